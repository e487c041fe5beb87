package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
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
 * 手机号密码登录
 */
public class LoginForMobileActivity extends ActionBarActivity implements View.OnClickListener {

	private EditText etPhone, etPassword;
	private Button btnLogin;
	private TextView tvForgetPassword, tvRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_for_mobile);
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
				LoginForMobileActivity.this.finish();
			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("手机登录");
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		btnLogin.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String phone = etPhone.getText().toString().trim();
			String password = etPassword.getText().toString();
			if (NullUtils.isEmpty(phone)) {
				Toast.makeText(LoginForMobileActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (NullUtils.isEmpty(password)) {
				Toast.makeText(LoginForMobileActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				doLogin(phone, password);
			}
			break;
		case R.id.tv_forget_password:
			Intent intent = new Intent(LoginForMobileActivity.this, FindpasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_register:
			Intent intent2 = new Intent(LoginForMobileActivity.this, RegisteredActivityStep1.class);
			startActivity(intent2);
			break;
		}
	}

	private void doLogin(final String phone, final String password) {
		new YUEFMTask<String, String, JSONResult>(this, "登录中...") {
			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					App.setUser(new OCUser(result.getRecord()));
					Intent intent = new Intent(LoginForMobileActivity.this, HomeActivity.class);
					intent.putExtra("taskCount", result.getRecord().optInt("taskCount"));
					// 清除登录、注册等页面，返回键不再回到登录
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					LoginForMobileActivity.this.finish();
				} else {
					Toast.makeText(LoginForMobileActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
				return Business.doLogin(phone, password);
			}
		}.execute("");
	}
}
