/*
 * Serves as a settings menu: four rows open the account, notification, feedback and about screens,
 * and one button logs the user out. onCreate inflates the layout and swaps the action bar for a
 * custom title and back view. It then looks up the rows and registers the activity itself as the
 * click listener for all of them, so onClick dispatches by view id. Logout clears the cached user
 * on App and hands a result back to the caller before closing.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;

public class SetUpActivity extends ActionBarActivity implements View.OnClickListener{
	
	private View layout_security, layout_notification, layout_feedback, layout_about;
	private Button btn_exitLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up);				
		setActionbar();
		initView();
		setListener(this);
	}

	/**
	 * Hides the stock home icon and up arrow and shows a shared custom layout instead. Its back
	 * area finishes the activity, the same effect as the home item in onOptionsItemSelected.
	 */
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
				SetUpActivity.this.finish();
			}
			
		};
		latBack.setOnClickListener(listener);
		tv.setText("设置");
	}
	
	public void initView(){
		layout_security = findViewById(R.id.layout_security);
		layout_notification = findViewById(R.id.layout_notification);
		layout_feedback = findViewById(R.id.layout_feedback);
		layout_about = findViewById(R.id.layout_about);
		btn_exitLogin = (Button) findViewById(R.id.btn_exitLogin);
	}
	
	/**
	 * Must run after initView, because it dereferences the fields that method fills.
	 */
	public void setListener(View.OnClickListener listener){
		layout_security.setOnClickListener(listener);
		layout_notification.setOnClickListener(listener);
		layout_feedback.setOnClickListener(listener);
		layout_about.setOnClickListener(listener);
		btn_exitLogin.setOnClickListener(listener);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so all menu selections count as handled, not only home.
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_security:
			Intent intent = new Intent(SetUpActivity.this, UserInfoSetupActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_notification:
			Intent intent2 = new Intent(SetUpActivity.this, SetupNotification.class);
			startActivity(intent2);
			break;
			
		case R.id.layout_feedback:
			Intent intent3 = new Intent(SetUpActivity.this, FeedBackActivity.class);
			startActivity(intent3);
			break;
			
		case R.id.layout_about:
			Intent intent4 = new Intent(SetUpActivity.this, AboutActivity.class);
			startActivity(intent4);
			break;
			
		// The user is cleared and the result set before finish, since a result must be set before
		// the activity closes to reach the caller. The push alias call after finish still has a
		// live context because finish does not destroy the activity at once. The intent names
		// LoginActivity, but here it only carries the isEndHome extra to the caller with result
		// code 256.
		case R.id.btn_exitLogin:
			App.setUser(null);
			Intent intent5 = new Intent(SetUpActivity.this, LoginActivity.class);
			intent5.putExtra("isEndHome", 2);
			setResult(256, intent5);
			finish();
			JPushInterface.setAlias(this, "",null);
			break;
		}
	}


}
