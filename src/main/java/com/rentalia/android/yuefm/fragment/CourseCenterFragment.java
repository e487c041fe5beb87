/*
 * Shows the current user's missions and course progress in a list with a detail pane, and a badge
 * that counts the missions. When the fragment becomes visible, getActivitySid asks the server for
 * an activity sid, and findMisson then loads missions for it. Role id 0 gets student missions; any
 * other role gets teacher tasks. A radio group switches between the mission tab (pressWho 1) and
 * the progress tab (pressWho 2). Row clicks and tab changes call the show*Content methods, which
 * clear the pane and refill it from the selected row. The to-do button opens a screen for the
 * selected row, and the list reloads when that screen returns with data.
 */
package com.rentalia.android.yuefm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.AddActiviFileAttivity;
import com.rentalia.android.yuefm.activity.CourseActivity;
import com.rentalia.android.yuefm.activity.EvaluateStudentActivity;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.NameListActivity;
import com.rentalia.android.yuefm.adapter.CourseCenterAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.Activity;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.StudentMission;
import com.rentalia.android.yuefm.domain.TeacherTask;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.BadgeView;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCenterFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Root view inflated in onCreateView; it stays null until then, which is why
	 * setUserVisibleHint checks it before touching views.
	 */
	private View v;

	private TextView tv_course_center_target, tv_course_time,
			tv_course_center_profile, tvTimePrompt, tvProfilePrompt,
			tvTargetPrompt, tv_course_task_title;
	private Button btn_toDoTask;
	private RadioGroup centerRg;

	private ListView centerListview;

	private CourseCenterAdapter adapter;
	/**
	 * Filled from the response's record by getActivitySid and 0 before that; findMisson,
	 * reFreshListViewContent and showLearingProgress send whatever value it holds when they run.
	 */
	private long activitySid;
	/**
	 * Built only when showLearingProgress gets a non-empty course list, so it is null until the
	 * progress tab has loaded once.
	 */
	private CourseCenterAdapter learingAdapter;
	private LayoutInflater inflater;
	private boolean isLearingProgress = true;
	/**
	 * 1 while the mission tab is active and 2 on the progress tab; showContent and the row click
	 * listener use it to pick which list and adapter a position refers to.
	 */
	private int pressWho = 1;
	/**
	 * Course rows from the last progress load, indexed by the same positions as learingAdapter.
	 */
	private JSONArray courseDtoList;
	/**
	 * Passed to CourseCenterAdapter as its who argument to pick the row style; the value 1 also
	 * matches role id 0 in the loaders.
	 */
	public static int STUDENT = 1;
	public static int TERCHER = 2;
	public static int LEARINGPROGRESS = 3;
	/**
	 * Latest mission list from the server. It is null when the response has no "missionDtoList",
	 * because optJSONArray returns null for a missing key.
	 */
	private JSONArray jsonArray;
	private int selectPosition=0;
	private BadgeView badgeView;
	/**
	 * Number shown on the badge and passed to HomeActivity. The mission loaders set it from the
	 * list length.
	 */
	private int BadgeViewCount;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_course_center, container, false);
		// Kept because the adapters are built later, in async callbacks that have no inflater of
		// their own.
		this.inflater = inflater;
		
		initView();
		
		return v;
	}

	private void initView() {
		
		tvTimePrompt = (TextView) v
				.findViewById(R.id.tv_course_center_time_prompt);
		tvProfilePrompt = (TextView) v
				.findViewById(R.id.tv_course_center_profile_prompt);
		tvTargetPrompt = (TextView) v
				.findViewById(R.id.tv_course_center_target_prompt);
		tv_course_task_title = (TextView) v
				.findViewById(R.id.tv_course_task_title);

		btn_toDoTask = (Button) v.findViewById(R.id.btn_todo_task);
		tv_course_center_target = (TextView) v
				.findViewById(R.id.tv_course_center_target);
		tv_course_center_profile = (TextView) v
				.findViewById(R.id.tv_course_center_profile);

		tv_course_time = (TextView) v.findViewById(R.id.tv_course_time);
		centerListview = (ListView) v.findViewById(R.id.center_listview);
		centerRg = (RadioGroup) v.findViewById(R.id.center_radio_group);
		RadioButton rb = (RadioButton) v.findViewById(R.id.center_btn_course);
		rb.setChecked(true);
		centerListview = (ListView) v.findViewById(R.id.center_listview);
		centerRg.setOnCheckedChangeListener(this);
		
		btn_toDoTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toDoTask();
			}
		});
		setBadgeView();
	}
	
	/**
	 * Attaches a BadgeView to the station button, offset by dimension resources. setBadgeViewCount
	 * controls its visibility.
	 */
	private void setBadgeView(){
		Button btnStation = (Button) v.findViewById(R.id.btn_station);
		badgeView = new BadgeView(getActivity());
		//设置BadgeView关联的目标控件,最重要的一步  
		badgeView.setTargetView(btnStation);
		badgeView.setBackgroundResource(R.drawable.bg_badge);
		//设置间隔   
	    int marginsTop = getResources().getDimensionPixelSize(R.dimen.course_center_badge_marigins_top);
	    int marginsRight = getResources().getDimensionPixelSize(R.dimen.course_center_badge_marigins_right);
		badgeView.setBadgeMargin(0, marginsTop, marginsRight,0);
	}
	

	/**
	 * For role 0, the selected mission's type picks the target: 2 is a course and 1 is an
	 * activity, both sent to AddActiviFileAttivity with the sid as "ename" and stored in App. Any
	 * other type goes to NameListActivity. Other roles go to EvaluateStudentActivity with the
	 * task's target user.
	 */
	private void toDoTask() {
		Intent intent = new Intent(getActivity(),
				AddActiviFileAttivity.class);
		if (App.getCurrentUser().getRoleId() == 0) {
			
			StudentMission mission = new StudentMission(jsonArray.optJSONObject(selectPosition));
			

			intent.putExtra("type", mission.getMission().getType());
			if (mission.getMission().getType()==2) {
				intent.putExtra("ename", mission.getMission().getCourse()
						.getSid());
				App.setCourse(mission.getMission().getCourse());
			} 
			else if (mission.getMission().getType()==1) {
				intent.putExtra("ename", mission.getMission().getActivity()
						.getSid());
				App.setActivity(mission.getMission().getActivity());
			} else {
				intent = new Intent(getActivity(), NameListActivity.class);
				intent.putExtra("activitySid", mission.getMission().getActivity()
				.getSid());
				intent.putExtra("isRefush", 1);
			}
			// Runs after the branch, so every student intent carries the activity's sid as
			// "activitySid", including the NameListActivity one.
			intent.putExtra("activitySid",mission.getMission().getActivity()
					.getSid());
		} else {
			intent = new Intent(getActivity(), EvaluateStudentActivity.class);
			TeacherTask task = new TeacherTask(jsonArray.optJSONObject(selectPosition));
			

			// Teacher rows carry either a course or an activity. A non-null "course" key means
			// type 2 with the course sid; otherwise type 1 with the activity sid.
			if (!jsonArray.optJSONObject(selectPosition).isNull("course")) {
				intent.putExtra("type", 2);
				intent.putExtra("ename", task.getCourse().getSid());
			
			} else {
				intent.putExtra("type", 1);
				intent.putExtra("ename", task.getActivity().getSid());
			}
			
			intent.putExtra("targetSid", task.getRecord().getTarget().getId());
			intent.putExtra("targetName", task.getRecord().getTarget().getUserInfo().getRealName());
			
			
		}
		// onActivityResult matches this request code 0x101 to reload the list.
		startActivityForResult(intent, 0x101);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getActivitySid runs on every show. If the view already exists, missions are also fetched
		// right away with the current sid, then again once the new sid arrives.
		if (isVisibleToUser) {
			
			
			getActivitySid();
			if (v!=null) {
				RadioButton rButton = (RadioButton) v.findViewById(R.id.center_btn_course);
				// If the progress tab was checked, this switch fires onCheckedChanged, which
				// reloads missions as well.
				rButton.setChecked(true);
				findMisson();
			}
		}
	}

	/**
	 * Asks whether the user has joined; when that check succeeds, it stores the sid and loads
	 * missions.
	 */
	private void getActivitySid() {
		// 获取参加少年大学的活动和课程
		new YUEFMTask<String, String, JSONResult>(getActivity(), "") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					// optLong yields 0 when the record lacks "activitySid".
					activitySid = result.getRecord().optLong("activitySid");
					
					findMisson();
				} else {
					// A failed result means no joined course, so a dialog offers to open the
					// course screen.
					showDilog();
				}
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return Business.findActivityIsStartByUser();
			}
		}.execute("");
	}

	/**
	 * Loads missions for activitySid and shows them. A non-empty list fills the adapter and pane
	 * through showListView; an empty or missing list clears both.
	 */
	private void findMisson() {
		// 获取任务
		new YUEFMTask<String, String, JSONResult>(getActivity(), "") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					// 当前角色的任务或课程
					if (App.getCurrentUser().getRoleId() == 0) {

						 // isNull is true for both a missing key and a JSON null, so the length
						 // check that follows only runs on an existing array.
						 if(!(result.getRecord().isNull("missionDtoList"))&&result.getRecord().optJSONArray("missionDtoList").length()>0){
						jsonArray = result.getRecord().optJSONArray(
								"missionDtoList");
						showListView(jsonArray, STUDENT);
						 }else{
							 jsonArray = result.getRecord().optJSONArray(
										"missionDtoList");
							 BadgeViewCount=0;
							 centerListview.setAdapter(null);
							 cleanTextview();
							 setBadgeViewCount();
						 }
						// The listener is attached after each load, whichever branch ran.
						setOnclicklinstner();
					} else {
						 if(!(result.getRecord().isNull("missionDtoList"))&&result.getRecord().optJSONArray("missionDtoList").length()>0){
						jsonArray = result.getRecord().optJSONArray(
								"missionDtoList");

						showListView(jsonArray, TERCHER);
						 }else{
							 jsonArray = result.getRecord().optJSONArray(
										"missionDtoList");
							 BadgeViewCount=0;
							 centerListview.setAdapter(null);
							 cleanTextview();
							 setBadgeViewCount();
						 }
                        setOnclicklinstner();
					}
					// Recomputed from jsonArray after either branch. For example, 3 missions give
					// a badge of 3, and a null list gives 0.
					BadgeViewCount=getBadgeViewCount();
					setBadgeViewCount();
				} 
				else {
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return Business.findMission(activitySid);
			}
		}.execute("");
	}
	
	/**
	 * Hides the badge when the count is zero or below, and otherwise shows the number. Both cases
	 * pass the count to the host, which must be a HomeActivity for the cast to hold.
	 */
	private void setBadgeViewCount(){
		if(BadgeViewCount<=0){
			badgeView.setVisibility(View.GONE);
		}else{
			badgeView.setBadgeCount(BadgeViewCount);
			badgeView.setVisibility(View.VISIBLE);
		}
		((HomeActivity)getActivity()).changeBadgeView(BadgeViewCount);
	}

	/**
	 * Replaces the mission adapter with one built for the given role style. The pane is then
	 * filled from row 0, which also sets selectPosition to 0.
	 */
	private void showListView(JSONArray records, int who) {

		adapter = new CourseCenterAdapter(records, inflater, who);
		centerListview.setAdapter(adapter);

        showContent(0);
	}

	private void setOnclicklinstner() {
		centerListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// showContent already sets selectPosition; the assignment on the next line repeats
				// it.
				showContent(position);
			    selectPosition = position;
				// On the mission tab the clicked row is also greyed out. Each tab marks the
				// selection on its own adapter.
				if (pressWho == 1) {
					showMessageRead(view);
					adapter.setIsSelects(position);
				}else{
					learingAdapter.setIsSelects(position);
				}
			}
		});
	}

	/**
	 * Mission tab rows come from jsonArray: student rows go through StudentMission and teacher
	 * rows through showTeacherContent. Progress tab rows come from courseDtoList.
	 */
	private void showContent(int position){
		selectPosition = position;
		if (pressWho == 1) {

			if (App.getCurrentUser().getRoleId() == 0) {

				StudentMission mission = new StudentMission(jsonArray
						.optJSONObject(position));
			
				showStudentContent(mission);

			} else {

				showTeacherContent(position);
			}
		} else {
			showLearingProgressContent(position);
			
		}
	}
	/**
	 * Changes only the clicked row's view: it hides the to-do icon and greys the name.
	 */
	private void showMessageRead(View v) {
		ImageView img_is_todo = (ImageView) v.findViewById(R.id.img_is_todo);
		img_is_todo.setVisibility(View.INVISIBLE);
	    TextView tv = (TextView) v.findViewById(R.id.tv_center_item_name);
	    tv.setTextColor(getResources().getColor(R.color.grey));
	}
	
	private void markMessageRead(final StudentMission mission,final TeacherTask records){
		new YUEFMTask<String, String, JSONResult>(getActivity(), "") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					BadgeViewCount--;
					setBadgeViewCount();
				}
				
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				if (App.getCurrentUser().getRoleId()==0) {
					return Business.updateMission(mission.getSid());
				}
				return Business.updateMission(records.getSid());
			}
		}.execute("");
	}

	private void showLearingProgressContent(int position) {

		
		// Clearing first means the pane stays blank when the row has no course, or when its course
		// has no activity.
		cleanTextview();
		
		// Shows year-month-day, three spaces, then 24-hour hours and minutes.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm");

		// A row without a course leaves everything blank too, as its list row does.
		if (courseDtoList!=null&&courseDtoList.length()>0&&!courseDtoList.optJSONObject(position).isNull("course")) {
			JSONObject jsonObject = courseDtoList.optJSONObject(position);
			Course course = new Course(jsonObject.optJSONObject("course"));
			if(NullUtils.isNotNull(course.getActivity())){
			tv_course_time.setText(df.format(course.getStartDate()));
			tv_course_center_profile.setText(course.getProfile());

			// Role 0 sees the course targets; other roles see the appraisal points of the same
			// targets.
			if (App.getCurrentUser().getRoleId() == 0) {
				tvTargetPrompt.setText("课程目标:");
				setCourseTarget(course, 1);
			} else {
				tvTargetPrompt.setText("评价要点:");
				setCourseTarget(course, 2);
			}
			tv_course_task_title.setText(course.getTitle());

			tvTimePrompt.setText("时间:");
			tvProfilePrompt.setText("课程简介:");
			}
		}
	}

	/**
	 * Clears the values and their prompt labels and hides the to-do button, which the content
	 * methods show again for a row.
	 */
	private void cleanTextview() {
		btn_toDoTask.setVisibility(View.GONE);
		tv_course_time.setText("");
		tv_course_center_profile.setText("");
		
		tvProfilePrompt.setText("");
		tv_course_task_title.setText("");
		tvTimePrompt.setText("");
		tvTargetPrompt.setText("");
		tv_course_center_target.setText("");
	}
	/**
	 * type:1 课程目标 type:2 评价要点
	 */
	private void setCourseTarget(Course course, int type) {

		if (NullUtils.isNotNull(course.getCourseTarget())) {
			String s = "";
			for (int i = 0; i < course.getCourseTarget().size(); i++) {
				if (type == 1) {
					if (i < course.getCourseTarget().size() - 1) {
						s += course.getCourseTarget().get(i).getTarget() + "\n";
					} else {
						s += course.getCourseTarget().get(i).getTarget();
					}
				} else {
					if (i < course.getCourseTarget().size() - 1) {
						s += course.getCourseTarget().get(i).getAppraise()
								+ "\n";
					} else {
						s += course.getCourseTarget().get(i).getAppraise();
					}
				}
				tv_course_center_target.setText(s);
			}
		}
	}

	/**
	 * type:1 活动目标 type:2 评价要点
	 */
	private void setActivityTarget(Activity activity, int type) {

		if (NullUtils.isNotNull(activity.getActivityTarget())) {
			String s = "";
			for (int i = 0; i < activity.getActivityTarget().size(); i++) {
				if (type == 1) {
					if (i < activity.getActivityTarget().size() - 1) {
						s += activity.getActivityTarget().get(i).getTarget()
								+ "\n";
					} else {
						s += activity.getActivityTarget().get(i).getTarget();
					}
				} else {
					if (i < activity.getActivityTarget().size() - 1) {
						s += activity.getActivityTarget().get(i).getAppraise()
								+ "\n";
					} else {
						s += activity.getActivityTarget().get(i).getAppraise();
					}
				}
				tv_course_center_target.setText(s);
			}
		}
	}

	/**
	 * Fills the pane for a student mission. Type 2 reads the course; every other type reads the
	 * activity.
	 */
	private void showStudentContent(final StudentMission mission) {

		cleanTextview();
	
		// Status 1 shows the to-do button. Other statuses use INVISIBLE, which keeps the button's
		// space in the layout, unlike the GONE that cleanTextview sets.
		if (mission.getStatus()==1) {
			btn_toDoTask.setVisibility(View.VISIBLE);
		} else {
			btn_toDoTask.setVisibility(View.INVISIBLE);
		}
		if (mission.getMission().getType()==2) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
			
			Log.i("时间:", mission.getMission().getCourse().getStartDate().toString());
			tv_course_time.setText(df.format(mission.getMission().getCourse()
					.getStartDate()));
			tv_course_center_profile.setText(mission.getMission().getCourse()
					.getProfile());

			setCourseTarget(mission.getMission().getCourse(), 1);
			tv_course_task_title.setText(mission.getMission()
					.getCourse().getTitle());
			tvTimePrompt.setText("时间:");
			tvProfilePrompt.setText("课程简介:");
			tvTargetPrompt.setText("课程目标:");

		} else {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
			tv_course_time.setText(df.format(mission.getMission()
					.getActivity().getStartDate()));
			tv_course_center_profile.setText(mission.getMission()
					.getActivity().getProfile());
			tv_course_task_title.setText(mission.getMission()
					.getActivity().getTitle());
			setActivityTarget(mission.getMission().getActivity(), 1);
			tvTimePrompt.setText("时间:");
			tvProfilePrompt.setText("活动简介:");
			tvTargetPrompt.setText("活动目标:");
		}
		
	}

	/**
	 * Fills the pane for a teacher task at a position in jsonArray. The row's "course" key decides
	 * between the activity and course fields, and the appraisal points are always shown.
	 */
	private void showTeacherContent(int position) {

		cleanTextview();
		
		JSONObject jsonObject = jsonArray.optJSONObject(position);
		final TeacherTask records = new TeacherTask(jsonObject);

		if (jsonObject.isNull("course")) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
			tv_course_time.setText(df.format(records.getActivity()
					.getStartDate()));
			tv_course_center_profile.setText(records.getActivity()
					.getProfile());
			tv_course_task_title.setText(records.getActivity().getTitle());
			setActivityTarget(records.getActivity(), 2);
			tvTimePrompt.setText("时间:");
			tvProfilePrompt.setText("活动简介:");
			tvTargetPrompt.setText("评价要点:");
		} else {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
			tv_course_time.setText(df.format(records.getCourse().getStartDate()));
			tv_course_center_profile.setText(records.getCourse().getProfile());
			tv_course_task_title.setText(records.getCourse().getTitle());
			tvTimePrompt.setText("时间:");
			setCourseTarget(records.getCourse(), 2);
			tvProfilePrompt.setText("课程简介:");
			tvTargetPrompt.setText("评价要点:");
		}

		// As for students, only status 1 offers the to-do button.
		if (records.getStatus()==1) {
			btn_toDoTask.setVisibility(View.VISIBLE);
		} else {
			btn_toDoTask.setVisibility(View.INVISIBLE);
		}

		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The course tab rebinds the existing task adapter, shows row 0, then reloads missions
		// from the server. The progress tab rebinds the existing course adapter, fetches courses
		// and removes the button entirely.
		switch (checkedId) {
		case R.id.center_btn_course:

			pressWho = 1;
		    // The branch below is skipped when no missions are loaded, so the pane is cleared
		    // instead of reading row 0.
		    if(NullUtils.isNotNull(jsonArray)&&jsonArray.length()>0){
			if (App.getCurrentUser().getRoleId() == 0) {
				centerListview.setAdapter(adapter);
				StudentMission mission = new StudentMission(
						jsonArray.optJSONObject(0));
				showStudentContent(mission);
			} else {

				centerListview.setAdapter(adapter);
				showTeacherContent(0);
			}
			adapter.setIsSelects(0);
			selectPosition = 0;
		    }else{
		    	centerListview.setAdapter(null);
		    	cleanTextview();
		    }
		    
			// Reloads from the server whether or not cached rows were shown, so the adapter and
			// badge are replaced when the response arrives.
			reFreshListViewContent();
			
			
			break;
		case R.id.center_btn_pros:
			pressWho = 2;
			// Before the first progress load this is null, which leaves the list empty until
			// showLearingProgress answers.
			centerListview.setAdapter(learingAdapter);
			showLearingProgress();
			btn_toDoTask.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the courses for activitySid. If the record has "courseDto", it stores the list and
	 * shows row 0 selected, or clears the list when the array is empty. A missing or null key
	 * changes nothing.
	 */
	private void showLearingProgress() {
		new YUEFMTask<String, String, JSONResult>(getActivity(), "加载中...") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					if(!result.getRecord().isNull("courseDto")){
						courseDtoList = result.getRecord().optJSONArray(
								"courseDto");
						if(courseDtoList.length()>0){
						learingAdapter = new CourseCenterAdapter(courseDtoList,
								inflater, LEARINGPROGRESS);

						centerListview.setAdapter(learingAdapter);
						showLearingProgressContent(0);
		                 learingAdapter.setIsSelects(0);
						}else{
							centerListview.setAdapter(null);
							cleanTextview();
						}
					}
					
				} else {
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return Business.findCourse(activitySid);
			}
		}.execute("");
	}

	/**
	 * The dialog's button opens CourseActivity so the user can sign up.
	 */
	private void showDilog() {
		RegisterePromptDialog dialog = new RegisterePromptDialog(
				getActivity(), R.drawable.failure_img, "你还未参加少年大学的课程",
				"去报名");
		dialog.setRegisterePromptDialogLinster(new RegisterePromptDialog.RegisterePromptDialogLinster() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(getActivity(), CourseActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * 刷新任务列表的内容
	 */
	private void  reFreshListViewContent(){
		new YUEFMTask<String, String, JSONResult>(getActivity(), "加载中...") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					// 当前角色的任务或课程
					 if (App.getCurrentUser().getRoleId() == 0) {

						 if(!(result.getRecord().isNull("missionDtoList"))&&result.getRecord().optJSONArray("missionDtoList").length()>0){
						jsonArray = result.getRecord().optJSONArray("missionDtoList");
						adapter = new CourseCenterAdapter(jsonArray, inflater, STUDENT);
						centerListview.setAdapter(adapter);
						// An empty or missing list takes the else branch and gives 0.
						BadgeViewCount = jsonArray.length();
						showContent(0);
						adapter.setIsSelects(0);
							
						 }else{
							 jsonArray = result.getRecord().optJSONArray("missionDtoList");
							 BadgeViewCount = 0;
							 centerListview.setAdapter(null);
							 cleanTextview();
							  
						 }
						setBadgeViewCount();
					} else {
						 if(!(result.getRecord().isNull("missionDtoList"))&&result.getRecord().optJSONArray("missionDtoList").length()>0){
						jsonArray = result.getRecord().optJSONArray("missionDtoList");

						adapter = new CourseCenterAdapter(jsonArray, inflater, TERCHER);
						centerListview.setAdapter(adapter);
						BadgeViewCount = jsonArray.length();
						showContent(0);
						adapter.setIsSelects(0);
						 }else{
							 jsonArray = result.getRecord().optJSONArray("missionDtoList");
							 centerListview.setAdapter(null);
							 BadgeViewCount = 0;
							 cleanTextview();
						 }
						 setBadgeViewCount();
					}
					
				} 
				else {
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return Business.findMission(activitySid);
			}
		}.execute("");
	}
	
	
	/**
	 * Checking the course tab fires onCheckedChanged only if another tab was checked. Coming back
	 * from the progress tab therefore returns to missions and reloads them.
	 */
	@Override
    public void onResume() {
        super.onResume();
       RadioButton rButton = (RadioButton) v.findViewById(R.id.center_btn_course);
       rButton.setChecked(true);
        Log.i("onResume","onResume");
		
	}
     
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the launched screen returns data. The button stays hidden until the
		// reload shows a row whose status is 1.
		if(requestCode==0x101&&data!=null){
			reFreshListViewContent();
			btn_toDoTask.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Counts every loaded mission, or returns 0 when jsonArray is null.
	 */
	public int getBadgeViewCount(){
		return NullUtils.isNotNull(jsonArray)?jsonArray.length():0;
	}

}
