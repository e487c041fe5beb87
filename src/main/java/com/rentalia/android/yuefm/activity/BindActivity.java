package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

/**
 * 绑定手机号或邮箱：含"@"的按邮箱(2)，11位数字按手机号(1)
 */
public class BindActivity extends ActionBarActivity implements View.OnClickListener {

	private EditText etBindAccount, etBindCode;
	private Button btnSendCode, btnBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		setActionbar();
		initView();
	}

	private void setActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		TextView tv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.layou_actionbar_back);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindActivity.this.finish();
			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("绑定手机/邮箱");
	}

	private void initView() {
		etBindAccount = (EditText) findViewById(R.id.et_bind_account);
		etBindCode = (EditText) findViewById(R.id.et_bind_code);
		btnSendCode = (Button) findViewById(R.id.btn_bind_send_code);
		btnBind = (Button) findViewById(R.id.btn_bind);
		btnSendCode.setOnClickListener(this);
		btnBind.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * 1手机 2邮箱 0格式不对
	 */
	private int getFlag(String data) {
		if (data.contains("@")) {
			return 2;
		} else if (data.matches("\\d{11}")) {
			return 1;
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		String data = etBindAccount.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_bind_send_code:
			if (NullUtils.isEmpty(data)) {
				Toast.makeText(BindActivity.this, "请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
			} else if (getFlag(data) == 0) {
				Toast.makeText(BindActivity.this, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
			} else {
				getValidateCode(getFlag(data), data);
			}
			break;
		case R.id.btn_bind:
			String code = etBindCode.getText().toString().trim();
			if (NullUtils.isEmpty(data)) {
				Toast.makeText(BindActivity.this, "请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
			} else if (getFlag(data) == 0) {
				Toast.makeText(BindActivity.this, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
			} else if (NullUtils.isEmpty(code)) {
				Toast.makeText(BindActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				bind(code, data);
			}
			break;
		}
	}

	private void getValidateCode(final int flag, final String data) {
		new YUEFMTask<String, String, JSONResult>(this, "") {
			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					TimeCount timeCount = new TimeCount(60000, 1000);
					timeCount.start();
					Toast.makeText(BindActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BindActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
				return Business.getValidateCode(flag, data);
			}
		}.execute("");
	}

	private void bind(final String code, final String data) {
		new YUEFMTask<String, String, JSONResult>(this, "提交中...") {
			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					OCUser user = App.getCurrentUser();
					if (getFlag(data) == 2) {
						user.setEmail(data);
					} else {
						user.setPhone(data);
					}
					App.setUser(user);
					Toast.makeText(BindActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(BindActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
				return Business.bindPhoneOrEamil(code, data);
			}
		}.execute("");
	}

	//验证码倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnSendCode.setClickable(true);
			btnSendCode.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnSendCode.setClickable(false);
			btnSendCode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}
}
