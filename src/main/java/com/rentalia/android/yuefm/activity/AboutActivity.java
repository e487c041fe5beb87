package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;

/**
 * 关于
 */
public class AboutActivity extends ActionBarActivity {

	private TextView tvAboutVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setActionbar();
		tvAboutVersion = (TextView) findViewById(R.id.tv_about_version);
		try {
			tvAboutVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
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
				AboutActivity.this.finish();
			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("关于");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
