/*
 * Lets the user change their password with three fields: the old password, the new one and its
 * confirmation. The button checks them locally before asking the server. initView finds the views,
 * and toUpdate attaches the button listener, which calls updatePassword only when every check
 * passes. The activity closes only after the server reports success.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

public class UpdatePassword extends ActionBarActivity {

	private EditText oldPassword,newPassword,newPasswrodSure;
	private Button toUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		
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
				UpdatePassword.this.finish();
			}

		};
		latBack.setOnClickListener(listener);
		tv.setText("修改密码");
	}
	
	public void initView(){
		oldPassword = (EditText) findViewById(R.id.et_update_old_password);
		newPassword = (EditText) findViewById(R.id.et_update_new_password);
		newPasswrodSure = (EditText) findViewById(R.id.et_update_new_password_sure);
		toUpdate = (Button) findViewById(R.id.btn_to_update);
		toUpdate();
	}
	
	private void toUpdate() {
		toUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and each failure shows its own toast and stops. The
				// two new entries must match, the new one must be at least 8 characters, and the
				// old one at least 6. For example, matching new entries of 7 characters fail the
				// length check even when the old password is valid.
				String OldPassword = oldPassword.getText().toString().trim();
				String NewPassword = newPassword.getText().toString().trim();
				// Compared after trimming, so entries that differ only in outer spaces count as
				// equal.
				if(newPassword.getText().toString().trim().equals(newPasswrodSure.getText().toString().trim())){
					// Counts the trimmed text, the value that gets sent.
					if(NewPassword.length() >= 8){
						if(OldPassword.equals("") || OldPassword.length() < 6){
							Toast.makeText(UpdatePassword.this, "请输入正确密码", Toast.LENGTH_SHORT).show();
						}else{
							updatePassword();
						}
					}else{
						Toast.makeText(UpdatePassword.this, "密码为8位以上数字", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(UpdatePassword.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}
	
	/**
	 * 修改密码
	 */
	private void updatePassword() {
		new YUEFMTask<String, String, JSONResult>(this, "") {
			@Override
			protected void onSuccess(JSONResult jsonResult) {
				// Success and failure both show the server's message, but only success closes the
				// screen.
				if (jsonResult.isSuccess()) {
					Toast.makeText(UpdatePassword.this, jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UpdatePassword.this, jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... arg0) throws HttpException,
					IOException, TaskResultException {
				// Reads the fields again rather than using the validated locals. It sends the same
				// trimmed strings as long as the text has not changed since the tap.
				return Business.updatePassword(oldPassword.getText().toString().trim(),newPassword.getText().toString().trim());
			}
		}.execute("");
	}
}
