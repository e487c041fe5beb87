/*
 * Edits the current user's school, plus a professional field for users whose role id is not 0.
 * onCreate shows or hides that field by role, and the action bar gets a custom back view and two
 * menu items, save and cancel. Save checks the school text locally and sends it with the matching
 * Business overload. The screen closes once the server reports success.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

public class UpdateSchoolAddressActivity extends ActionBarActivity {
	private EditText et_school_address,etProfessional;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_school_address);
		setActionbar();
		et_school_address = (EditText) findViewById(R.id.et_school_address);
		etProfessional = (EditText) findViewById(R.id.et_school_professional);
		// Role 0 gets only the school field. The same role test later picks the one-argument
		// request, so field visibility and the request stay in step.
		if(App.getCurrentUser().getRoleId() == 0L ){
			etProfessional.setVisibility(View.GONE);
		}else{
			etProfessional.setVisibility(View.VISIBLE);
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
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		};
		latBack.setOnClickListener(listener);
		tv.setText("修改学校");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem miSave = menu.add(Menu.NONE, R.id.menu_opt_seve, Menu.NONE,
				"保 存");
		MenuItem miCancel = menu.add(Menu.NONE, R.id.menu_opt_cancel,
				Menu.NONE, "取 消");
		// SHOW_AS_ACTION_ALWAYS puts both items in the action bar rather than the overflow menu.
		miSave.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		miCancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();

		if (id == R.id.menu_opt_seve) {
			// The text is not trimmed, so the length limit counts outer spaces. A 51-character
			// entry is refused before any request is made.
			final String strSchool = et_school_address.getText().toString();
			if (NullUtils.isEmpty(strSchool)) {
				Toast.makeText(getApplicationContext(), "学校地址不能为空!",
						Toast.LENGTH_SHORT).show();
			} else if (strSchool.length() > 50) {
				Toast.makeText(getApplicationContext(), "学校地址不能超过50个字符!",
						Toast.LENGTH_SHORT).show();
			} else {
				new YUEFMTask<String, String, JSONResult>(this, "加载中...") {
					@Override
					protected void onSuccess(JSONResult jsonResult) {
						if (jsonResult.isSuccess()) {
							// 个人中心和个人资料显示的是缓存用户的学校
							if (App.getCurrentUser().getRoleId() == 0) {
								App.getCurrentUser().getUserInfo().setSchool(strSchool);
							}
							Toast.makeText(UpdateSchoolAddressActivity.this,
									jsonResult.getMsg(), Toast.LENGTH_SHORT)
									.show();

							// Closes only on success, so a refused save keeps the entered text for
							// another try.
							finish();
						} else {
							Toast.makeText(UpdateSchoolAddressActivity.this,
									jsonResult.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					protected JSONResult doInBack(String... args)
							throws HttpException, IOException,
							TaskResultException {
						// The professional text is sent unchecked; only the school has emptiness
						// and length rules.
						return App.getCurrentUser().getRoleId() == 0? Business
								.updateSchoolAddress(strSchool)
								: Business.updateSchoolAddress(strSchool,etProfessional.getText().toString());
					}
				}.execute("");
			}
		} else if (id == R.id.menu_opt_cancel) {
			finish();
		} else {
			// Items other than save and cancel go to the default handling, and its result is
			// returned.
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
}
