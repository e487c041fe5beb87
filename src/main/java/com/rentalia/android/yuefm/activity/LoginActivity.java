package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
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
 * 启动页：有保存的token时自动登录，否则显示手机登录和注册
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	private View layoutLoginChoices;
	private Button btnLoginMobile, btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setActionbar();
		initView();

		String token = PreferenceManager.getDefaultSharedPreferences(this).getString("token", null);
		if (NullUtils.isEmpty(token)) {
			showChoices();
		} else {
			tokenLogin(token);
		}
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
		latBack.setVisibility(View.GONE);
		tv.setText("登录");
	}

	private void initView() {
		layoutLoginChoices = findViewById(R.id.layout_login_choices);
		btnLoginMobile = (Button) findViewById(R.id.btn_login_mobile);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnLoginMobile.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	private void showChoices() {
		layoutLoginChoices.setVisibility(View.VISIBLE);
	}

	private void tokenLogin(final String token) {
		new YUEFMTask<String, String, JSONResult>(this, "登录中...") {
			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					App.setUser(new OCUser(result.getRecord()));
					Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
					intent.putExtra("taskCount", result.getRecord().optInt("taskCount"));
					startActivity(intent);
					LoginActivity.this.finish();
				} else {
					Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					showChoices();
				}
			}

			@Override
			protected void onError() {
				super.onError();
				showChoices();
			}

			@Override
			protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
				return Business.tokenLogin(token);
			}
		}.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_mobile:
			Intent intent = new Intent(LoginActivity.this, LoginForMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register:
			Intent intent2 = new Intent(LoginActivity.this, RegisteredActivityStep1.class);
			startActivity(intent2);
			break;
		}
	}
}
