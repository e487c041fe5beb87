package com.rentalia.android.yuefm.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.AsynImageLoader;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.IndividualCenterActivity;
import com.rentalia.android.yuefm.activity.LoginActivity;
import com.rentalia.android.yuefm.activity.SetUpActivity;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 个人中心Fragment(学生/老师)
 */
public class IndividualCenterFragment extends Fragment implements
		View.OnClickListener {

	private View v;

	private CircleImageView img_head;

	private TextView tv_my_account_name;

	private TextView tv_my_school_name;

	private TextView tv_activi_number;

	private TextView tv_course_number;

	private TextView tv_grow_number;

	private TextView tv_msg_number;

	private View layout_activi;

	private View layout_course;

	private View layout_grow;

	private View layout_msg;

	private TextView tv_label_activi_number;

	private TextView tv_label_course_number;

	private TextView tv_label_grow_number;

	private TextView tv_label_msg_number;

	private String recordCount;

	private String activityCount;

	private String sendWordCount;

	private String courseCount;

	private JSONResult result;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_my_account, container, false);
		// Must run before setListener, because the listener is attached to the views found here.
		initView();
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		setActionBar();
		setListener(this);
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The visibility hint can arrive while the fragment is not attached to an activity, so
		// loading only starts once an activity exists.
		if (isVisibleToUser && getActivity() != null) {
			getInformation();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void setImagePhoto(CircleImageView img, String imgPath) {
		AsynImageLoader asynImageLoader = new AsynImageLoader(App.client(), img.getContext());
		// The image view is passed through a SoftReference, so a pending load does not keep the
		// view from being collected.
		asynImageLoader.showImageAsyn(new SoftReference<CircleImageView>(img)
				,imgPath, R.drawable.img_head_portrait);
	}

	private void getInformation() {

		new YUEFMTask<String, String, JSONResult>(v.getContext(), "加载中,请稍后....") {

			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					IndividualCenterFragment.this.result = result;
					// Role id 0 selects the student layout and counts. Every other role id falls
					// through to the teacher layout.
					if (App.getCurrentUser().getRoleId() == 0) {
						// An empty image name shows the bundled portrait. Any other value is
						// appended to the picture URL and loaded asynchronously.
						if("".equals(App.getCurrentUser().getUserInfo().getImage())) {
							img_head.setImageResource(R.drawable.img_head_portrait);
						} else{
							setImagePhoto(img_head, "http://www.school-media.example/pic//" + App.getCurrentUser().getUserInfo().getImage());
						}
						studentView();
					} else {
						if("".equals(App.getCurrentUser().getTeacherInfo().getImage())) {
							img_head.setImageResource(R.drawable.img_head_portrait);
						} else {
							setImagePhoto(img_head, "http://www.school-media.example/pic//" + App.getCurrentUser().getTeacherInfo().getImage());
						}
						teacherView();
					}
				} else {
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... strings)
					throws HttpException, IOException, TaskResultException {
				return Business.getInformation();
			}

		}.execute("");
	}


	
	/**
	 * 设置 actionBar
	 */
	public void setActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_individual_action, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the menu item with id individual opens settings. Request code 256 must match the
		// check in onActivityResult.
		if(item.getItemId() == R.id.individual) {
			Intent intent = new Intent(getActivity(), SetUpActivity.class);
			startActivityForResult(intent, 256);
		}
		return super.onOptionsItemSelected(item);
	}


	private void studentView() {

		tv_label_activi_number.setText("参加活动");
		tv_label_course_number.setText("参加课程");
		tv_label_grow_number.setText("成长记录");
		tv_label_msg_number.setText("同学寄语");

		tv_my_school_name.setText(App.getCurrentUser().getUserInfo().getSchool());
		tv_my_account_name.setText(App.getCurrentUser().getUserInfo().getRealName());
		// If the record or any of the four keys cannot be read, all four counters show "0". Values
		// set earlier in this block are also overwritten.
		try {
			recordCount = result.getRecord().getString("recordCount");
			activityCount = result.getRecord().getString("activityCount");
			sendWordCount = result.getRecord().getString("sendWordCount");
			courseCount = result.getRecord().getString("courseCount");
			
			tv_activi_number.setText(activityCount);
			tv_course_number.setText(courseCount);
			tv_grow_number.setText(recordCount);
			tv_msg_number.setText(sendWordCount);
		} catch (Exception e) {
			tv_activi_number.setText("0");
			tv_course_number.setText("0");
			tv_grow_number.setText("0");
			tv_msg_number.setText("0");
		}
	}

	private void teacherView() {
		// INVISIBLE keeps the school name's space in the layout, so the header does not shift for
		// teachers.
		tv_my_school_name.setVisibility(View.INVISIBLE);

		tv_label_activi_number.setText("学生人数");
		tv_label_course_number.setText("活动感言");
		tv_label_grow_number.setText("课程感言");
		tv_label_msg_number.setText("同学寄语");

		tv_my_account_name.setText(App.getCurrentUser().getTeacherInfo()
				.getRealName());
		// The same four fields are reused with teacher meanings: recordCount holds studentCount
		// and fills the first slot. Keep these keys aligned with the teacher labels set above.
		try {
			recordCount = result.getRecord().getString("studentCount");
			activityCount = result.getRecord().getString(
					"activityRecordCount");
			courseCount = result.getRecord().getString("courseRecordCount");
			sendWordCount = result.getRecord().getString("sendWordCount");

			tv_activi_number.setText(recordCount);
			tv_course_number.setText(activityCount);
			tv_grow_number.setText(courseCount);
			tv_msg_number.setText(sendWordCount);
		} catch (Exception e) {
			tv_activi_number.setText("0");
			tv_course_number.setText("0");
			tv_grow_number.setText("0");
			tv_msg_number.setText("0");
		}
	}

	private void initView() {
		img_head = (CircleImageView) v.findViewById(R.id.img_my_head);
		tv_my_account_name = (TextView) v
				.findViewById(R.id.tv_my_account_name);
		tv_my_school_name = (TextView) v.findViewById(R.id.tv_my_school_name);

		tv_activi_number = (TextView) v.findViewById(R.id.tv_activi_number);
		tv_course_number = (TextView) v.findViewById(R.id.tv_course_number);
		tv_grow_number = (TextView) v.findViewById(R.id.tv_grow_number);
		tv_msg_number = (TextView) v.findViewById(R.id.tv_msg_number);

		layout_activi = v.findViewById(R.id.layout_activi);
		layout_course = v.findViewById(R.id.layout_course);
		layout_grow = v.findViewById(R.id.layout_grow);
		layout_msg = v.findViewById(R.id.layout_msg);

		tv_label_activi_number = (TextView) v
				.findViewById(R.id.tv_label_activi_number);
		tv_label_course_number = (TextView) v
				.findViewById(R.id.tv_label_course_number);
		tv_label_grow_number = (TextView) v
				.findViewById(R.id.tv_label_grow_number);
		tv_label_msg_number = (TextView) v
				.findViewById(R.id.tv_label_msg_number);

	}

	public void setListener(View.OnClickListener listener) {
		img_head.setOnClickListener(listener);
		layout_activi.setOnClickListener(listener);
		layout_course.setOnClickListener(listener);
		layout_grow.setOnClickListener(listener);
		layout_msg.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_my_head:
			Intent intent = new Intent(getActivity(),
					IndividualCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_activi:
		case R.id.layout_course:
		case R.id.layout_grow:
		// All four counter panels lead to the same place: page 0 of the host's pager.
		case R.id.layout_msg:
			// This cast requires the host activity to be HomeActivity.
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.homePager.setCurrentItem(0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from the settings screen with isEndHome == 2 sends the user to login and closes
		// the host. Any other value, or no returned Intent, leaves the screen as it is.
		if(requestCode == 256 && data != null) {
			if(data.getIntExtra("isEndHome", 0) == 2) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// This cast assumes the fragment is hosted by HomeActivity.
				HomeActivity homeActivity = (HomeActivity) getActivity();
				homeActivity.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// Redraws at once from the last cached result, then onResume always fetches again. The
		// view is filled twice when data is already cached.
		if (result != null) {
			if (App.getCurrentUser().getRoleId() == 0) {
				studentView();
			} else {
				teacherView();
			}
		}
		getInformation();
		super.onResume();
	}
}
