/*
 * Drives an add-record screen shown as a pager tab. Each time the tab becomes visible it asks the
 * server whether the user takes part in an activity, then shows either the panels for recording
 * against that activity or the custom-activity form. Opening the activity path fetches the items
 * under the stored activitySid into jsonArray and a parallel name list, which feed a
 * ListViewDialog; a pick there fills the detail rows and sets spinnerSelect. The Next menu item
 * reads toWhoActivity to choose which screen to open and what extras to pass, so listeners, server
 * callbacks and the menu all share these fields.
 */
package com.rentalia.android.yuefm.fragment;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.AddActiviFileAttivity;
import com.rentalia.android.yuefm.activity.AddCustomActiviActivityNext;
import com.rentalia.android.yuefm.activity.NameListActivity;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.Activity;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.ListViewDialog;
import com.rentalia.android.yuefm.view.ListViewDialog.ListViewDialogLinster;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener only for the chooser text; the buttons get their own anonymous listeners
 * in viewOnClick.
 */
public class AddFileFragment extends Fragment implements OnClickListener{
	

	/**
	 * Built only after an item list arrives; onClick shows it only once it exists, so tapping the
	 * chooser earlier does nothing.
	 */
	private ListViewDialog listViewDialog;
	/**
	 * Holds the cname of each itemList entry in jsonArray's order, so one dialog position indexes
	 * both.
	 */
	private List<String> activityNameList=new ArrayList<String>();//活动列表
	private TextView ChoiceActivityOrCourse;
	private Button addActiviFile;
	private Button addCustomFile;
	private LinearLayout layoutLeft;

	private LinearLayout layoutCenter;
	private LinearLayout layoutRight;
	private TextView tvAddFileTitle;
	private TextView tvAddfileProfile;
	private TextView tvAddfilePrompt;
	private TextView tvTimePrompt;
	private TextView time;
	private TextView tvTime;
	private TextView tvTargetPrompt;
	private TextView tvTarget;
	private TableRow tbProfile;
	private TableRow tbTarget;
	private Button addActiviSpeech;
	
	//自定义活动填写界面控件
	private LinearLayout layout_show_left_edt;
	private LinearLayout layou_show_center_edt;
	private ScrollView scrollView;
	private EditText title;
	private MenuItem miNext;
	
	private ImageView line;
	
	private View v;
	private long activitySid;//定义当前参与的活动或者课程
	private int toWhoActivity=0;//跳到第二页面0表示当前用户没有参与课程活动,1代表有活动或者课程,2代表跳转到自定义活动设置页面
	private int spinnerSelect=-1;//获取下面Spinner的id 判断跳转到不同的Activity里面
	/**
	 * Latest itemList from the server, replaced on every fetch; spinnerSelect is a position within
	 * it.
	 */
	private JSONArray jsonArray;
	/**
	 * Set by the participation check: true when the record carries an activitySid, false
	 * otherwise.
	 */
	private boolean isActivi;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 v = inflater.inflate(R.layout.activity_addfile, container, false);
		initView();		
		// Needed for onCreateOptionsMenu to be called, so the Next item appears.
		setHasOptionsMenu(true);
		// A page the pager marked visible before it was attached (the first page) loads here.
		if (getUserVisibleHint()) {
			isActivi();
		}
		return v;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// onOptionsItemSelected matches this item by its id; SHOW_AS_ACTION_ALWAYS keeps it in the
		// action bar rather than the overflow.
		miNext = menu.add(Menu.NONE, R.id.menu_opt_next, 0, "下一步");
		miNext.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView() {
		tbProfile=(TableRow)v.findViewById(R.id.tablerow_profile);
		tbTarget=(TableRow)v.findViewById(R.id.tablerow_target);
		tvTimePrompt=(TextView)v.findViewById(R.id.tv_addfile_time_prompt);
		
		tvTime=(TextView)v.findViewById(R.id.tv_addfile_time);
		tvTargetPrompt=(TextView)v.findViewById(R.id.tv_addfile_target_prompt);
		tvTarget=(TextView)v.findViewById(R.id.tv_addfile_target);
		tvAddfilePrompt=(TextView)v.findViewById(R.id.tv_addfile_profile_prompt);
		scrollView=(ScrollView)v.findViewById(R.id.sview_addfile);
		
		ChoiceActivityOrCourse=(TextView)v.findViewById(R.id.sp_addfile_left);
		ChoiceActivityOrCourse.setOnClickListener(this);
		tvAddFileTitle=(TextView)v.findViewById(R.id.tv_addfile_title);
		tvAddfileProfile=(TextView)v.findViewById(R.id.tv_addfile_profile);
		layout_show_left_edt=(LinearLayout)v.findViewById(R.id.layout_show_left_edt);
		title=(EditText)v.findViewById(R.id.edt_activi_title);
		time=(TextView)v.findViewById(R.id.tv_activi_time);
		layou_show_center_edt=(LinearLayout)v.findViewById(R.id.layout_show_center_edt);
		addActiviFile=(Button)v.findViewById(R.id.btn_activi_files);
		layoutLeft=(LinearLayout)v.findViewById(R.id.layout_activi_files);
		layoutCenter=(LinearLayout)v.findViewById(R.id.layout_custom_activi);
		layoutRight=(LinearLayout)v.findViewById(R.id.layout_my_message);
		line=(ImageView)v.findViewById(R.id.img_line_addfile);
		addActiviSpeech=(Button)v.findViewById(R.id.btn_my_message);
		addCustomFile=(Button)v.findViewById(R.id.btn_custom_activi);
		
		// The divider appears only once one of the two add paths is opened.
		line.setVisibility(View.GONE);

		Calendar c = Calendar.getInstance();
		// The picker starts on today; dateSetListener replaces this dialog after each pick so it
		// reopens on the chosen day.
		dialog = new DatePickerDialog(getActivity(),dateSetListener,c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		DatePicker datePicker = dialog.getDatePicker();
		// Caps the selectable date at the current moment, so no future day can be picked.
		datePicker.setMaxDate(System.currentTimeMillis());
		
		viewOnClick();
	 }
	 
	 /**
	 * 判断用户是否已经参加课程活动
	 */
	@Override
	public void setUserVisibleHint (boolean isVisibleToUser) {
		  super.setUserVisibleHint(isVisibleToUser);
		  if (isVisibleToUser) {
				// The server is asked again each time the tab becomes visible. A hint that comes
				// before onCreateView has no activity or views yet, so onCreateView asks instead.
				if (v != null) {
					isActivi();
				}
			}else{
				 // Hiding the tab resets the detail rows to placeholder text and clears the pick;
				 // the null check skips hints that come before the views exist. toWhoActivity is
				 // kept.
				 if(tvAddFileTitle!=null){
				 tvAddFileTitle.setText(getResources().getString(R.string.add_file_fragment_title));
				 tvTimePrompt.setText("");
				 tvTime.setText(getResources().getString(R.string.add_file_fragment_content));
				 tvTarget.setText("");
				 tvTargetPrompt.setText("");
				 tvAddfilePrompt.setText("");
				 tvAddfileProfile.setText(""); 
				 tbTarget.setVisibility(View.GONE);
				 tbProfile.setVisibility(View.GONE);	
				 
				 spinnerSelect=-1;
				 }
		   }
	 }
	
	private void isActivi(){
		 // doInBack fetches the participation record and onSuccess applies it to the layout, with
		 // the given text shown while loading.
		 new YUEFMTask<String ,String ,JSONResult>(getActivity(),"加载中,请稍后"){

				@Override
				protected void onSuccess(JSONResult jsonResult) {
					// A failed result leaves the layout and toWhoActivity unchanged.
					if(jsonResult.isSuccess()){
						// isNull is true both for a missing key and for a JSON null, so either
						// counts as no participation.
						if(jsonResult.getRecord()!=null&&!jsonResult.getRecord().isNull("activitySid")){
							isActivi=true;
							showTwo();
							// The id saved here goes to the item fetch and to the name-list and
							// Next screens; until it is set it stays 0.
							activitySid=jsonResult.getRecord().optLong("activitySid");
						}else{//用户没有参与任何活动
							isActivi=false;
							layoutCenter.setVisibility(View.VISIBLE);
							// Next then takes the custom-activity branch.
							toWhoActivity=2;
						}						
					}
					
				}

				@Override
				protected JSONResult doInBack(String... arg0)throws HttpException, IOException, TaskResultException {
						return Business.findActivityIsStartByUser();
				}
			}.execute("");
	 }
	/**
	 * 按钮绑定监听事件
	 */
	private void viewOnClick(){
		
		//当用户有活动的时候点击此按钮
		addActiviFile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears any earlier pick, so Next asks for a choice until the dialog reports one.
				spinnerSelect=-1;
				toWhoActivity=1;
				ChoiceActivityOrCourse.setText("");
				line.setVisibility(View.VISIBLE);
				layout_show_left_edt.setVisibility(View.VISIBLE);//显示当前活动或者课程列表
				
				showCurrentActivity();//获取查找用户当前所参加的活动或者课程
			}
		});
		//新建自定义活动
		addCustomFile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switches Next to the custom path; showOne hides the activity panels and reveals
				// the title and date form.
				toWhoActivity=2;				
				showOne();
			}
		});
		//用户点击查询名单
		addActiviSpeech.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),NameListActivity.class);
				// activitySid is 0 unless the participation check has found one.
				intent.putExtra("activitySid", activitySid);
				startActivity(intent);
			}
		});
		//点击选择日期
		time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// After a pick this is the recreated dialog, opened on the picked date.
				dialog.show();
			}
		});

	}
	private void showCurrentActivity(){
		 new YUEFMTask<String ,String ,JSONResult>(getActivity(),"加载中,请稍后"){

				@Override
				protected void onSuccess(JSONResult jsonResult) {
					if(jsonResult.isSuccess()){
						try {
							// getJSONArray throws when itemList is missing or not an array; the
							// catch only logs, leaving the previous list and dialog in place.
							jsonArray=jsonResult.getRecord().getJSONArray("itemList");
							// An empty list still builds an empty dialog after the toast.
							if(jsonArray.length()<1){
								Toast.makeText(getActivity(), "当前没有可填写的活动或者课程", Toast.LENGTH_SHORT).show();
							}
							activityNameList=new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								// optString gives an empty string for an entry without cname, so
								// names stay aligned with jsonArray positions.
								activityNameList.add(jsonObject.optString("cname"));
							}
							initListViewDialog();//加载ListViewDialog
						} catch (JSONException e) {
							e.printStackTrace();
							
						}						
					}else{
						Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
					
				}

				@Override
				protected JSONResult doInBack(String... arg0)throws HttpException, IOException, TaskResultException {
						return Business.findCurrentActivityAndCourseNoRecord(activitySid);
				}
			}.execute("");
	}
	
	//设置界面布局
	private void showTwo(){
		// Layout for a participating user: the activity-record and name-list panels are visible,
		// while the custom form and the item area are hidden.
		layoutLeft.setVisibility(View.VISIBLE);
		layoutRight.setVisibility(View.VISIBLE);
		layoutCenter.setVisibility(View.GONE);
		layout_show_left_edt.setVisibility(View.GONE);
		layou_show_center_edt.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}
	private void showOne(){
		// Layout for the custom path: only the custom panel and its form stay visible.
		layoutCenter.setVisibility(View.VISIBLE);
		layoutLeft.setVisibility(View.GONE);
		layoutRight.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		layou_show_center_edt.setVisibility(View.VISIBLE);
		layout_show_left_edt.setVisibility(View.GONE);

		scrollView.refreshDrawableState();
		// Posting defers the scroll until after the pending layout pass, so fullScroll sees the
		// newly shown form and lands at its bottom.
		Handler handler=new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_opt_next){
			// Case 1 needs a pick from the dialog and case 2 needs a typed title; 0 and any other
			// value do nothing.
			switch (toWhoActivity) {
				case 1:
					if(spinnerSelect==-1){
						Toast.makeText(getActivity(), "请选择一个活动或者课程", Toast.LENGTH_SHORT).show();
					}else{
						try {
							// spinnerSelect is a dialog position, which matches this array because
							// the dialog's names were built from it.
							JSONObject jsonObject=jsonArray.getJSONObject(spinnerSelect);//根据位置找到需要跳转到哪一个Activity
							Intent intent=new Intent(getActivity(),AddActiviFileAttivity.class);//该跳转到activi 和couurse详细填写Act
							intent.putExtra("type", jsonObject.getInt("type"));
							// getLong throws if ename is missing or not numeric, which ends in the
							// toast below.
							intent.putExtra("ename", jsonObject.getLong("ename"));
							// type 2 stores the course in App for the next screen; any other type
							// is read as an activity.
							if (jsonObject.getInt("type")==2) {//如果当前用户参与课程
								App.setCourse(new Course(jsonArray.getJSONObject(spinnerSelect).optJSONObject("course")));
							}else {//如果当前用户参与活动
								App.setActivity(new Activity(jsonArray.getJSONObject(spinnerSelect).optJSONObject("activity")));
							}
							intent.putExtra("activitySid", activitySid);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "获取课程或者活动失败", Toast.LENGTH_SHORT).show();
							
						}
					}
					break;

				case 2:
					// Titles under three characters are rejected.
					if(title.getText().length()<3){
						Toast.makeText(getActivity(), "请输入正确活动名称", Toast.LENGTH_SHORT).show();
					}else{
				    	Intent intent=new Intent(getActivity(),AddCustomActiviActivityNext.class);
				    	intent.putExtra("title", title.getText().toString());
				    	// dateTime is still null if no date has been picked.
				    	intent.putExtra("time", dateTime);
						startActivity(intent);
					}
					break;
				case 0:
					break;	
				default:
					break;
				}			    	
		}
		return super.onOptionsItemSelected(item);		
	}

	
	/**
	 * 初始化自定义ListView对话框
	 */
	private void initListViewDialog() {
		
		listViewDialog=new ListViewDialog(getActivity(), activityNameList);
		listViewDialog.setListViewDialogLinster(new ListViewDialogLinster() {

			@Override
			public void onClick(int position) {
				// A position of -1 from the dialog changes nothing.
				if (position!=-1) {
					if(jsonArray!=null){
						// The two spaces between date and time are part of the displayed format.
						SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
						spinnerSelect=position;
						tvAddfilePrompt.setText("课程简介:");
						tvTargetPrompt.setText("课程目标:");
						tvTimePrompt.setText("　　时间:");
						tbTarget.setVisibility(View.VISIBLE);
						tbProfile.setVisibility(View.VISIBLE);
						if (jsonArray.optJSONObject(position).optInt("type")==2) {
							Course course=new Course(jsonArray.optJSONObject(position).optJSONObject("course"));	
							tvAddFileTitle.setText(course.getTitle().toString());
							tvAddfileProfile.setText(course.getProfile().toString());
							if(NullUtils.isNotNull(course.getCourseTarget())){
								String target="";
								// Joins the targets with a newline between each pair and none
								// after the last; targets a, b and c give a\nb\nc.
								for (int i = 0; i < course.getCourseTarget().size(); i++) {
									if(i<course.getCourseTarget().size()-1){
										target=target+course.getCourseTarget().get(i).getTarget()+"\n";
									}else{
										target=target+course.getCourseTarget().get(i).getTarget();
									}
								}
								tvTarget.setText(target);
								
							}else{
								tvTarget.setText("");
							}
							
							tvTime.setText(dateFormat.format(course.getStartDate()));
							tvAddfilePrompt.setText("课程简介:");
							tvTargetPrompt.setText("课程目标:");
							
						}else {
							Activity activity=new Activity(jsonArray.optJSONObject(position).optJSONObject("activity"));
							tvAddFileTitle.setText(activity.getTitle().toString());
							tvAddfileProfile.setText(activity.getProfile().toString());
							if(NullUtils.isNotNull(activity.getActivityTarget())){
								String target="";
								for (int i = 0; i < activity.getActivityTarget().size(); i++) {
									if(i<activity.getActivityTarget().size()-1){
										target=target+activity.getActivityTarget().get(i).getTarget()+"\n";
									}else{
										target=target+activity.getActivityTarget().get(i).getTarget();
									}
								}
								tvTarget.setText(target);							
							}else{
								tvTarget.setText("");
							}
							
							tvTime.setText(dateFormat.format(activity.getStartDate()));
							// The activity branch replaces the course labels set before the type
							// check.
							tvAddfilePrompt.setText("活动简介:");
							tvTargetPrompt.setText("活动目标:");
							
						}
						
						// Shows the picked name in the chooser text.
						ChoiceActivityOrCourse.setText(activityNameList.get(position));
					}					
				}			
			}
		});
	}
	@Override
	public void onClick(View arg0) {
		// Only the chooser text uses this fragment as its listener, so this opens the item dialog.
		if (listViewDialog!=null)
			listViewDialog.show();
		
	}

		@Override
		public void onResume() {
			super.onResume();
			// On return to this screen while on the activity path with names loaded, the pick is
			// cleared and the list fetched again.
			if (toWhoActivity==1) {
				if(activityNameList.size()>0){
					spinnerSelect=-1;
					toWhoActivity=1;
					ChoiceActivityOrCourse.setText("");
					line.setVisibility(View.VISIBLE);
					layout_show_left_edt.setVisibility(View.VISIBLE);//显示当前活动或者课程列表
					
					showCurrentActivity();//加载当前课程或者活动
					// Builds a dialog from the current names at once; showCurrentActivity rebuilds
					// it when the fresh list arrives.
					initListViewDialog();//加载ListViewDialog
				}
			}
		}
	/**
	 * 自定义活动记录时间
	 */
		DatePickerDialog dialog;
		private String dateTime;
		private OnDateSetListener dateSetListener=new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1.
				time.setText("你选择的时间为:"+year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
				// Recreates the dialog so its next opening starts on the picked date, with the
				// same cap at the present moment.
				dialog=new DatePickerDialog(getActivity(), dateSetListener,year,monthOfYear,dayOfMonth);
				DatePicker datePicker = dialog.getDatePicker();
				datePicker.setMaxDate(System.currentTimeMillis());
				// monthOfYear从0开始,月份为一位数时补0
				if(monthOfYear<9){
					// Only the month is padded: monthOfYear 8 gives month 09, 9 gives 10, and day
					// 5 stays 5.
					dateTime=year+"-0"+(monthOfYear+1)+"-"+dayOfMonth;
				}else{
					dateTime=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				}
				
			}
		};
		
		/**
		 * 下拉界面
		 */
		public static void scrollToBottom(final View scroll, final View inner) {
			// Handler() binds to the calling thread's looper, so this must be called from a thread
			// that has one, such as the main thread.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				public void run() {
					// Null views make the posted run a no-op.
					if (scroll == null || inner == null) {
						return;
					}
					// The target is the content height minus the visible height, floored at 0:
					// content 1200 in an 800 view gives 400, and content 500 gives 0.
					int offset = inner.getMeasuredHeight() - scroll.getHeight();
					if (offset < 0) {
						offset = 0;
					}
					scroll.scrollTo(0, offset);
				}
			});
		}

}
