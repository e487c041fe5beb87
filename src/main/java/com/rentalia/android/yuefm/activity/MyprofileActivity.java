/*
 * Shows the activities of the user whose sid arrives in the "userSid" extra, as a pull-to-refresh
 * list. getContent runs Business.doFindActivityByUser on a YUEFMTask. On success it stores the
 * reply's activityDtoList in jsonArray and sets a fresh ActivitiesPageAdapter over it. The click
 * handler reads that same jsonArray to build the extras for WithMyfilesActivity. The list is
 * fetched from addListView during onCreate, again in every onResume and on each pull, and every
 * finished fetch stops the refresh indicator.
 */
package com.rentalia.android.yuefm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.adapter.ActivitiesPageAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.ActivityDTO;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import java.io.IOException;

import org.json.JSONArray;

/**
 * 学生档案列表
 * 
 * 每一次来到该页面都会重新接收一遍数据
 */
public class MyprofileActivity extends ActionBarActivity implements  PullToRefreshBase.OnRefreshListener<ListView> {
	
	private PullToRefreshListView listView;
	/** 搜索 布局 */
	private RelativeLayout layoutProfileSearch;
	/** 用户sid */
	private long userSid;
	/** 适配器 */
	private ActivitiesPageAdapter adapter;
	/** 用于存取服务器返回信息 */
	private JSONArray jsonArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myprofile);
		addListView();
		setActionBar();
}
	
	
	public void addListView() {
		layoutProfileSearch = (RelativeLayout) findViewById(R.id.layout_profile_search);
		layoutProfileSearch.setVisibility(View.GONE);
		// A missing extra gives 0, which is then used both for the fetch and as the "userSid"
		// extra passed on to WithMyfilesActivity.
		userSid = getIntent().getLongExtra("userSid", 0);
		listView = (PullToRefreshListView) findViewById(R.id.myprofile_listview);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyprofileActivity.this,WithMyfilesActivity.class);
				// Row positions run one ahead of array indexes here, so position 1 reads element 0
				// of jsonArray.
				ActivityDTO activityDTO = new ActivityDTO(jsonArray.optJSONObject(position-1));
				// An activity with zero records and zero sent words has nothing to open, so only a
				// toast appears and no screen starts.
				if ((activityDTO.getRecordCount()==0)&&(activityDTO.getSendWordCount()==0)) {
					Toast.makeText(MyprofileActivity.this,"对不起该同学没有可供查看的记录",Toast.LENGTH_SHORT).show();
				}else {
					intent.putExtra("activitySid", activityDTO.getActivity().getSid());
					intent.putExtra("activityTitle", activityDTO.getActivity().getTitle());
					intent.putExtra("userSid", userSid);
					startActivity(intent);
				}
				
			}
		});
		
		// The cast requires the list's parent to be a LinearLayout; all four margins are then
		// cleared to 0.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		listView.setLayoutParams(layoutParams);
		// 设置下拉刷新监听
		listView.setOnRefreshListener(this);
		
//		初始化连接接收数据
		getContent();
		
	}
	
	/**
	 * @title 设置actionbar
	 */
	private void setActionBar(){
		// The custom actionbar_layout replaces the home icon; its back layout closes this screen
		// and its title text is set at the end.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		TextView tv = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.layou_actionbar_back);
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyprofileActivity.this.finish();
			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("学生档案");
	}
	
	
	/**
	 * 
	 * @title 获取该用户的活动列表
	 * @return void
	 */
	private void getContent() {
		
		new YUEFMTask<String, String, JSONResult>(MyprofileActivity.this, "正在加载"){

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					// A null or missing activityDtoList leaves the previous jsonArray and adapter
					// in place.
					if(!result.getRecord().isNull("activityDtoList")) {
						jsonArray = result.getRecord().optJSONArray("activityDtoList");
						// A new adapter replaces the old one on every successful load, and the
						// list scrolls back to the top, so a refresh does not keep the previous
						// scroll place.
						adapter = new ActivitiesPageAdapter(jsonArray,getLayoutInflater());
						listView.setAdapter(adapter);
						listView.getRefreshableView().smoothScrollToPosition(0);  
					}
				}else {
					Toast.makeText(MyprofileActivity.this,result.getMsg(),Toast.LENGTH_SHORT).show();
				}
				// On failure or with no list too, or the refresh indicator never stops.
				listView.onRefreshComplete();
			}

			@Override
			protected void onError() {
				// Runs the task's default error handling first, then stops the pull indicator just
				// as onSuccess does.
				super.onError();
				listView.onRefreshComplete();
			}

			@Override
			protected JSONResult doInBack(String... arg0)throws HttpException, IOException, TaskResultException {
				// Runs in the task's background step; userSid is the field read from the intent in
				// addListView.
				return Business.doFindActivityByUser(userSid);
			}

		}.execute("");
	}
	
	@Override
	protected void onResume() {
		// onResume also follows onCreate, so the list is requested both from addListView and here
		// when the screen opens, and again each time it returns to the foreground.
		getContent();
		super.onResume();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull starts the same fetch; the indicator is cleared in onSuccess or onError.
		getContent();
	}
	
}
