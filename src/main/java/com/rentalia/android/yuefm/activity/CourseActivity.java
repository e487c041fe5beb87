/*
 * Shows a list of activity courses under two radio tabs. On creation it fetches the full list with
 * Business.doActivityCourse(1) in a YUEFMTask and builds one CourseListviewAdapter from it.
 * Checking a tab swaps that adapter's data between jsonArrayAll and jsonArrayNew. jsonArrayNew is
 * fetched with argument 2 the first time its tab is checked, then cached. Tapping a row builds an
 * OCCourseInfoTbl from the shown JSON object and opens a detail page for its article id through an
 * ACTION_VIEW intent.
 */
package com.rentalia.android.yuefm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.adapter.CourseListviewAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.OCCourseInfoTbl;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
	
	private ListView courseListview;
	private RadioGroup rbtn_courese_activity;
	/**
	 * Result of the first load; stays null until that load succeeds, and it is the array the
	 * adapter is first built from.
	 */
	private JSONArray jsonArrayAll;
	/**
	 * Second tab's data; null means it has not been fetched yet, so checking that tab starts a
	 * request.
	 */
	private JSONArray jsonArrayNew;
	private int position= 0;
	/**
	 * Created only in the first load's success handler, after which both tabs reuse it through
	 * updateListView.
	 */
	private CourseListviewAdapter courseListviewAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        initView();
    }
	private void initView() {
		// The task is started before courseListview is looked up below; its onSuccess handler
		// reads that field when the result arrives.
		getContent();
		courseListview=(ListView) findViewById(R.id.course_listview);
		courseListview.setOnItemClickListener(new listviewListener());
		rbtn_courese_activity=(RadioGroup) findViewById(R.id.rbtn_courese_activity);
		rbtn_courese_activity.setOnCheckedChangeListener(this);
	}
	//加载全部
	private void getContent() {
		// The second argument is the progress text shown while loading; doInBack ignores the
		// string passed to execute.
		new YUEFMTask<String, String, JSONResult>(this, "正在读取请稍等...") {
			@Override
			protected void onSuccess(JSONResult jsonResult) {
				if (jsonResult.isSuccess()) {
					// optJSONArray gives null when the key is missing or not an array.
					jsonArrayAll =jsonResult.getRecord().optJSONArray("activityCourseList");
					Log.i("getContent", jsonArrayAll.toString());
					
					courseListviewAdapter =new CourseListviewAdapter(jsonArrayAll, getLayoutInflater());
					courseListview.setAdapter(courseListviewAdapter);
					
				} else {
					Toast.makeText(CourseActivity.this, jsonResult.getMsg(),
							Toast.LENGTH_SHORT).show();
					
				}
			}

			@Override
			protected JSONResult doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				// The second tab's request passes 2 instead.
				return Business.doActivityCourse(1);

			}
		}.execute("");
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.btn_course_all:
			// No adapter exists while the first load has failed or not yet finished.
			if (courseListviewAdapter != null) {
				courseListviewAdapter.updateListView(jsonArrayAll);
			}
			break;
		case R.id.btn_course_now:
			// A failed or pending fetch leaves jsonArrayNew null, so checking the tab again
			// retries; once fetched, the cached array is reused.
			if (jsonArrayNew==null) {
				new YUEFMTask<String, String, JSONResult>(this, "正在读取请稍等...") {
					@Override
					protected void onSuccess(JSONResult jsonResult) {
						if (jsonResult.isSuccess()) {
							jsonArrayNew =jsonResult.getRecord().optJSONArray("activityCourseList");
							// If the first load has not produced an adapter, the fetched array is
							// cached but only shown when the tab is checked again.
							if (courseListviewAdapter != null) {
								courseListviewAdapter.updateListView(jsonArrayNew);
							}
							
						} else {
							Toast.makeText(CourseActivity.this, jsonResult.getMsg(),
									Toast.LENGTH_SHORT).show();
							
						}
					}
				
					@Override
					protected JSONResult doInBack(String... params) throws HttpException,
							IOException, TaskResultException {
						return Business.doActivityCourse(2);

					}
				}.execute("");
			}else if (courseListviewAdapter != null) {
				courseListviewAdapter.updateListView(jsonArrayNew);
			}
			break;

		default:
			break;
		}
		
	}
	private class listviewListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row of the list shown, which on the second tab is not jsonArrayAll.
			OCCourseInfoTbl courseInfoTbl = new OCCourseInfoTbl((JSONObject) parent.getItemAtPosition(position));
			
			Log.i("uri", courseInfoTbl.getArticle().getIframeUrl().toString());
			
			// Navigation uses the article id; the iframe URL logged above is only written to the
			// log.
			String uri = "http://m.school-portal.example/query/sndx_toActiveDetail.action?activeId="+courseInfoTbl.getArticle().getArticleId();
			
			if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
				Uri url =Uri.parse(uri);
				Intent i = new Intent();
	         	i.setAction(Intent.ACTION_VIEW);
	         	i.setData(url);
	         	// Hands the URL to whichever app handles ACTION_VIEW; startActivity throws
	         	// ActivityNotFoundException if none does.
	         	startActivity(i);
			} else {
				Toast.makeText(CourseActivity.this, "无法访问", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
}
