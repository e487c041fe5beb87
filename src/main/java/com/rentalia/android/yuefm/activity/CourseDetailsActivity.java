/*
 * Shows the course details layout and replaces the action bar with the shared custom bar layout.
 * The bar gets a fixed title, and its back area closes the screen.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.domain.OCCourseInfoTbl;

public class CourseDetailsActivity extends ActionBarActivity {

	private ImageView img_top;
	private TextView tv_time;
	private TextView tv_jieshao;
	private TextView tv_tedian;
	private TextView tv_content;
	private OCCourseInfoTbl courseInfoTbl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_details);

		// The custom view has to be set before getCustomView is queried below, since getCustomView
		// returns null when none is set.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);// 允许
		actionBar.setDisplayShowHomeEnabled(false);// 除去
		actionBar.setCustomView(R.layout.actionbar_layout);

		TextView tv = (TextView) actionBar.getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.layou_actionbar_back);
		// Finishing returns to whichever screen started this one.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CourseDetailsActivity.this.finish();

			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("注册");
	}

}
