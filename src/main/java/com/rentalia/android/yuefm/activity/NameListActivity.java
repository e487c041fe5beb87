/*
 * Lets the user pick a student from a list sorted by the pinyin initial of each name, with a
 * letter side bar for jumping. getUserList loads users on a YUEFMTask and picks the query by the
 * current user's role. showStudentListView keeps the users in ocUsers, builds SortModel rows
 * through filledData and sorts them with PinyinComparator. Tapping a row opens IsAppraisalDialog;
 * on confirm, role 0 goes on to AddActiviFileAttivity, while other roles hand the chosen sid and
 * name back with result 0x11. The back key also answers 0x11, and result 0x101 from the next
 * screen is passed up.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.adapter.SortAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.domain.SortModel;
import com.rentalia.android.yuefm.fragment.CourseCenterFragment;
import com.rentalia.android.yuefm.utils.CharacterParser;
import com.rentalia.android.yuefm.utils.PinyinComparator;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.IsAppraisalDialog;
import com.rentalia.android.yuefm.view.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NameListActivity extends ActionBarActivity {

	private ListView sortListView;
	private SideBar sideBar;

	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Rows in sorted order; their indexes do not line up with ocUsers, which keeps the order the
	 * server sent.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private String[] names;
	private Long activitySid;
	
	/**
	 * Filled in step with names, so names[i] is the real name of ocUsers.get(i).
	 */
	private List<OCUser> ocUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_name_list);
		initViews();
		setActionbar();
		
		
	}
	
	private void setActionbar(){
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true); // 设置自定义标题栏显示

        getActionBar().setCustomView(R.layout.actionbar_layout);
        TextView tv = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
        LinearLayout latBack = (LinearLayout) actionBar.getCustomView().findViewById(R.id.layou_actionbar_back);
        // The bar's back control is hidden, so without a pick the way out is the back key handled
        // in onKeyDown.
        latBack.setVisibility(View.GONE);
        tv.setText("评价学生");
        
	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		// Defaults to 0 when the extra is absent; it is read only by the role-0 query and the
		// role-0 next screen.
		activitySid = getIntent().getLongExtra("activitySid", 0);

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				// -1 means no name starts with that letter, or the list has not loaded; the list
				// stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog gets the tapped row's name and is shown before its listener is
				// attached.
				final IsAppraisalDialog dialog = new IsAppraisalDialog(
						NameListActivity.this, SourceDateList
								.get(position).getName());
				dialog.show();
				dialog.setIsAppraisalDialogOnclickListener(new IsAppraisalDialog.IsAppraisalDialogOnclickListener() {
					
					@Override
					public void onClick(View v) {
						// Role 0 opens AddActiviFileAttivity with type 3 and the student's sid and
						// name; other roles return the pick to whoever started this screen.
						if(App.getCurrentUser().getRoleId()==0){
							Intent intent = new Intent(NameListActivity.this, AddActiviFileAttivity.class);
							intent.putExtra("activitySid", activitySid);
							intent.putExtra("type", 3);
							//学生的CID
							intent.putExtra("targetSid", findTargetSid(position));
							intent.putExtra("targetName", SourceDateList
										.get(position).getName());
							// With isRefush absent or 0 this screen is replaced by the next one;
							// otherwise it waits on request 0x101 so onActivityResult can pass the
							// result up.
							if(getIntent().getIntExtra("isRefush", 0)==0){
							startActivity(intent);
							NameListActivity.this.finish();
							}else{
								intent.putExtra("isRefush", 1);
								startActivityForResult(intent, 0x101);
							}
							dialog.dismiss();
						}else{
							Intent intent = new Intent();
							intent.putExtra("targetSid", findTargetSid(position));
							intent.putExtra("targetName", SourceDateList
									.get(position).getName());
							// The caller reads targetSid and targetName under result 0x11; the
							// back key sends the same code with sid 0.
							NameListActivity.this.setResult(0x11,intent);
							dialog.dismiss();
							finish();
						}
						
						
					}
				});
			}
		});

		getUserList();
	}

	/** 
	* @Title: findTargetSid 
	* @Description:  查找选择的名称是列表中的第几个学生的 cid
	* @param position
	* @return long
	*/
	private long findTargetSid(int position) {
		
		int i;
		// position indexes the sorted list, not ocUsers, so the loop walks ocUsers from 0 and
		// stops where a user's real name is the same String reference as the row's name (!=
		// compares references, not text), then returns that user's id.
		for (i = 0; i < ocUsers.size()
				&& SourceDateList.get(position).getName() != ocUsers.get(i).getUserInfo().getRealName(); i++) {
		}
		return ocUsers.get(i).getId();
	}

	/** 
	* @Title: getUserList 
	* @Description:  从服务器中取出学生姓名
	* @return void
	*/
	private void getUserList() {
		new YUEFMTask<String, String, JSONResult>(NameListActivity.this,
				"加载中...") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					showStudentListView(result);
				}else{
					Toast.makeText(NameListActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected JSONResult doInBack(String... arg0)
					throws HttpException, IOException, TaskResultException {
				// Role 0 calls findTeamUser with activitySid; other roles call
				// findstudentByTeacher with the "type" int and "sid" long extras, each 0 when
				// absent.
				if(App.getCurrentUser().getRoleId()==0){
				return Business
						.findTeamUser(activitySid);
				}else{
					 Log.i("type_ename", getIntent().getIntExtra("type", 0)+""+getIntent().getLongExtra("sid", 0));
					return Business.findstudentByTeacher(getIntent().getIntExtra("type", 0),getIntent().getLongExtra("sid", 0));
				}
			}

		}.execute("");
	}

	private void showStudentListView(JSONResult result) {

		// 处理数据
		JSONArray jsonArray;
		try {
			jsonArray = result.getRecord().getJSONArray("userList");
			ocUsers = new ArrayList<OCUser>();
			names = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				ocUsers.add(new OCUser(jsonArray.getJSONObject(i)));
						names[i] = ocUsers.get(i).getUserInfo().getRealName();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without a usable userList shows no list.
			return;
		}

		// 根据a-z进行排序源数据
		SourceDateList = filledData(names);
		// SortAdapter is built on the sorted list, so the side bar's section lookup and
		// findTargetSid both work in sorted positions.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(SourceDateList, NameListActivity.this);
		sortListView.setAdapter(adapter);

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_BACK)){
				// Back answers 0x11 with sid 0 and an empty name, the same code a real pick uses,
				// so only the values differ from a real pick.
				Intent intent = new Intent();
				intent.putExtra("targetSid",0);
				intent.putExtra("targetName","");
				NameListActivity.this.setResult(0x11,intent);
				finish();
				return true;
	     }
		
		return super.onKeyDown(keyCode, event);
	}
	
	/* 
	* 接收activity完成后返回的结果 
	*/
	@Override 

	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// The intent here only carries "isAddSure" back with result 0x101; it is not started.
		if(requestCode==0x101 && data!=null){
			Intent intent = new Intent(NameListActivity.this, CourseCenterFragment.class);
			intent.putExtra("isAddSure", 1);
			// resultCode is not checked: any non-null data returned for request 0x101 sends 0x101
			// with isAddSure 1 up and closes this screen too.
			setResult(0x101, intent);
			finish();		
		}
		super.onActivityResult(requestCode, resultCode, data); 

	} 

	
}
