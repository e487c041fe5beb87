/*
 * Shows the second registration screen with name and school fields, a submit button and a custom
 * title bar. The bar's back layout finishes the screen. An options item that always shows in the
 * bar opens HomeActivity.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

public class RegisteredActivityStep2 extends ActionBarActivity implements
		View.OnClickListener {
	/** 姓名 */
	private EditText edtName;
	/** 学校 */
	private EditText edtSchool;
	/** 提交 */
	private Button btnSubmit;
	/**
	 * Set only once onCreateOptionsMenu runs; null before that.
	 */
	private MenuItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_step2);
		getActionBar().setDisplayShowHomeEnabled(false);
		setActionbar();
		initView();
	}

	private void setActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		// The up arrow stays hidden; the custom bar's own back layout is what finishes the screen.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true); // 设置自定义标题栏显示

		getActionBar().setCustomView(R.layout.actionbar_layout);
		TextView tv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.layou_actionbar_back);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisteredActivityStep2.this.finish();
			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("注册");

	}

	private void initView() {
		edtName = (EditText) findViewById(R.id.edt_registere_step2_name);
		edtSchool = (EditText) findViewById(R.id.edt_registere_step2_school);
		btnSubmit = (Button) findViewById(R.id.edt_registere_step2_submit);
		// Clicks on the submit button arrive in onClick, which branches on the view id.
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group, id and order are all 0; id 0 is what case 0 in onOptionsItemSelected matches, so
		// the two must change together.
		item = menu.add(0, 0, 0, "跳过");
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);// 位于右上角
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { // 功能菜单(常态)被点击后
		case android.R.id.home:
			finish();
			break;

		case 0:
			Intent intent = new Intent(RegisteredActivityStep2.this,
					HomeActivity.class);
			// This screen is not finished, so going back from HomeActivity returns here.
			startActivity(intent);
			break;
		}
		// Returning true marks every item as handled, unlisted ids included, so none falls through
		// to the default handling.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_registere_step2_submit:

			break;

		default:
			break;
		}
	}

	private void doSubmit() {
		new YUEFMTask<String, String, JSONResult>(
				RegisteredActivityStep2.this, "") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {

				}

			}

			@Override
			protected JSONResult doInBack(String... arg)
					throws HttpException, IOException, TaskResultException {
				return null;
			}

		}.execute("");
	}
}
