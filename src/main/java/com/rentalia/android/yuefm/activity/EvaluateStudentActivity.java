/*
 * Lets the user write a comment on another student's record for an activity or a course. initView
 * reads the target student, the activity or course sid, the record type and a "who" flag from the
 * intent, then loads the record and its picture list in a YUEFMTask. showCourseOrActivity fills
 * title, start date, profile and evaluation points for type 1 or 2, lays the pictures out three
 * per row, and sets isWhether when the record has content. The Save menu item submits through
 * Business.save only when isWhether is set and the text has at least three characters. When no
 * record exists, the screen closes instead.
 */
package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.Record;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.utils.ZooImagefromThumb;
import com.rentalia.android.yuefm.view.FlowLayout;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 给同学评价
 * 
 */

public class EvaluateStudentActivity extends ActionBarActivity {
	/**
	 * Built from the "record" object of the load response; null until then, and the save task
	 * reads its sid and activity.
	 */
	private Record record;// 记录
	/**
	 * 2 means closing on an empty record also starts WithMyfilesActivity with refresh=1; any other
	 * value only finishes.
	 */
	private int who;
	private TextView tvTimePrompt;// 时间提示
	private FlowLayout layou_add_img_teaher;//图片
	private TextView tv_weather;
	private TextView tv_target_show;// 评价要点提示
	private TextView tv_concise_show;// 简介提示
	private TextView tv_evaluate_profile;// 时间
	private TextView tv_title_teach;// 标题
	private TextView tv_brief_teach;// 简介
	private TextView tv_target_teach;// 评价要点
	private EditText tv_add_file_message_teach;// 评语
	private TextView who_message__teach;// 某某的活动评价
	/**
	 * Set only when the loaded record has content; the save action checks it, so a record without
	 * content cannot be evaluated.
	 */
	private boolean isWhether;//是否可以评价
	/**
	 * Picture paths from the load response; each is appended to the image host for display and
	 * passed unchanged to the zoom viewer.
	 */
	private JSONArray picList;
	/**
	 * Missing long extras read as 0, as do the missing int extras type and who.
	 */
	private long targetSid;// 评价学生的sid
	private long ename;// 活动或课程的sid
	private int type;// 记录的类型是课程还是活动
	private String targetName;// 被评价学生的名字
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_student);
		// setActionbar runs after initView, so its settings (no up icon, logo clicks off) replace
		// the ones initView applies.
		initView();
		setActionbar();
	}

	/**
	 * Repeats the custom bar setup from initView and adds the back area, which finishes the
	 * screen.
	 */
	private void setActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);// 点击 Logo  不会触发 onOptionsItemSelected
		/**
		 * 设置actionbar的左边是否显示回退按钮
		 */
		actionBar.setDisplayHomeAsUpEnabled(false);// 设置是否显示‘回折’图标
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);// 允许
		getActionBar().setCustomView(R.layout.actionbar_layout);

		TextView tv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.layou_actionbar_back);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EvaluateStudentActivity.this.finish();

			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("评价学生");
	}

	/**
	 * The intent extras must be assigned before getShowContent, because its doInBack sends
	 * targetSid, type and ename.
	 */
	private void initView() {
		tvTimePrompt = (TextView) findViewById(R.id.tv_time_prompt);
		layou_add_img_teaher=(FlowLayout) findViewById(R.id.layou_add_img_teaher);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_target_show = (TextView) findViewById(R.id.tv_target_show);
		tv_concise_show = (TextView) findViewById(R.id.tv_concise_show);
		tv_evaluate_profile = (TextView) findViewById(R.id.tv_evaluate_profile);
		tv_title_teach = (TextView) findViewById(R.id.tv_title_teach);
		tv_brief_teach = (TextView) findViewById(R.id.tv_brief_teach);
		tv_target_teach = (TextView) findViewById(R.id.tv_target_teach);
		who_message__teach = (TextView) findViewById(R.id.who_message__teach);
		tv_add_file_message_teach = (EditText) findViewById(R.id.tv_add_file_message_teach);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);

		TextView tv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		tv.setText("评价学生");
		targetName=getIntent().getStringExtra("targetName");
		targetSid = getIntent().getLongExtra("targetSid", 0);
		ename = getIntent().getLongExtra("ename", 0);// 拿到活动或课程sid
		//课程和活动
		type = getIntent().getIntExtra("type", 0);
		who = getIntent().getIntExtra("who",0);
		getShowContent();

	}

	/**
	 * 加载学生记录
	 */
	private void getShowContent() {
		new YUEFMTask<String, String, JSONResult>(this, "加载中..") {
			@Override
			protected void onSuccess(JSONResult jsonResult) {
				if (jsonResult.isSuccess()) {
					// A null "record" shows a toast and closes the screen instead of rendering.
					if (!jsonResult.getRecord().isNull("record")) {
						record = new Record(jsonResult.getRecord().optJSONObject(
								"record"));
						picList=jsonResult.getRecord().optJSONArray("picList");
						try {
							// A JSONException while rendering, for example from picList.get, is
							// only printed, leaving the remaining views unfilled.
							showCourseOrActivity();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						
						Toast.makeText(EvaluateStudentActivity.this,"当前学生无活动记录",Toast.LENGTH_SHORT).show();
						if (who==2) {
							Intent intent=new Intent(EvaluateStudentActivity.this,WithMyfilesActivity.class);
							intent.putExtra("refresh", 1);
							startActivity(intent);
							finish();
						}else {
							finish();
						}
						
					}

				} else {
					Toast.makeText(EvaluateStudentActivity.this,
							jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {

				// Asks for targetSid's record of the given type for activity or course ename.
				return Business.findOneRecordByUserAndActivityOrCourse(targetSid, type, ename);

			}

		}.execute("");
	}

	/***
	 * 显示课程或活动介绍
	 * 
	 * @throws JSONException
	 */
	private void showCourseOrActivity() throws JSONException {
		// 表示活动
		if (record.getType().intValue() == 1) {
			// Type 1 reads the activity part of the record and type 2 the course part; any other
			// type fills no text, but the pictures below are still laid out.
			tv_title_teach.setText(record.getActivity().getTitle());// 标题
			// Only exactly two year letters truncate in SimpleDateFormat, so "yyy" prints the full
			// year.
			SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd  HH:mm");// 时间
			tv_evaluate_profile.setText(sdf.format(record.getActivity().getStartDate()));

			tvTimePrompt.setText("时间:");// 时间提示
			tv_concise_show.setText("活动简介:");// 简介提示
			tv_target_show.setText("评价要点:");// 评价要点提示
			tv_brief_teach.setText(record.getActivity().getProfile());// 简介

			tv_target_teach.setText(record.getActivity().getTarget());// 评价要点
			// When NullUtils.isNotNull accepts the list, the points are joined by newlines with
			// none at the end and replace the target text set above; points A, B, C give
			// "A\nB\nC".
			if (NullUtils.isNotNull(record.getActivity().getActivityTarget())) {
				String target = "";

				for (int i = 0; i < record.getActivity().getActivityTarget()
						.size(); i++) {
					if (i < record.getActivity().getActivityTarget().size() - 1) {
						target += record.getActivity().getActivityTarget()
								.get(i).getAppraise()
								+ "\n";
					} else {
						target += record.getActivity().getActivityTarget()
								.get(i).getAppraise();
					}
				}
				tv_target_teach.setText(target);
			}

			who_message__teach.setText(targetName + "的活动评价");
			// Content present makes the record evaluable; without it the save item does nothing.
			if (record.getContent() != null) {

				tv_weather.setText(record.getContent());
				isWhether =true;

			} else {
				tv_weather.setText("该同学暂时没有评价活动;现在还不能评价");

			}

		} else if (record.getType().intValue() == 2) {

			tv_title_teach.setText(record.getCourse().getTitle().toString());// 课程标题
			SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd  HH:mm");// 时间
			tv_evaluate_profile.setText(sdf.format(record.getCourse().getStartDate()));

			tvTimePrompt.setText("时间:");// 时间提示
			tv_concise_show.setText("课程简介:");// 简介提示
			tv_target_show.setText("评价要点:");// 评价要点提示
			tv_brief_teach.setText(record.getCourse().getProfile().toString());// 课程简介
			// Same newline join as the activity branch, over the course's points.
			if (NullUtils.isNotNull(record.getCourse().getCourseTarget())) {
				String target = "";

				for (int i = 0; i < record.getCourse().getCourseTarget().size(); i++) {
					if (i < record.getCourse().getCourseTarget().size() - 1) {// 课程要点
						target += record.getCourse().getCourseTarget().get(i)
								.getAppraise()
								+ "\n";
					} else {
						target += record.getCourse().getCourseTarget().get(i)
								.getAppraise();
					}
				}
				tv_target_teach.setText(target);// 评价要点
			}
			 who_message__teach.setText(targetName+"的课程评价");
			if (record.getContent() != null) {

				tv_weather.setText(record.getContent());
				isWhether =true;

			} else {
				tv_weather.setText("该同学暂时没有评价活动;现在还不能评价");

			}
		}
		// Three per row: indices 0, 3, 6… start a row with no left margin, others get
		// activity_horizontal_margin on the left; every picture gets it on top.
		if (picList !=null &&picList.length()>0) {
			for (int i = 0; i < picList.length(); i++) {
				ImageView imageView =new ImageView(this);
				int padding =getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			// Width and height both come from getImgWidth, so each cell is square.
			FlowLayout.LayoutParam params =new FlowLayout.LayoutParam(getImgWidth(), getImgWidth());
			if (i%3==0) {
				params.setMargins(0, padding, 0, 0);
			}else {
				params.setMargins(padding, padding, 0, 0);
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 图片拉伸效果
			imageView.setLayoutParams(params);
			setImageLinstner(imageView, i);
			// Inserting at index i keeps the views in picture order.
			layou_add_img_teaher.addView(imageView, i);
		// The image loads asynchronously into a SoftReference to the view, with img_default as
		// placeholder.
		App.imageLoader().showImageAsyn(new SoftReference<ImageView>(imageView),
					"http://img.school-portal.example" +picList.get(i), R.drawable.img_default);
	}
		}
	}
	/**
	 * 添加图片监听器
	 */
	private void setImageLinstner(ImageView imageView, final int position){
		// The path array is rebuilt from picList on every click, and the zoom view opens at the
		// tapped position.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EvaluateStudentActivity.this, ShowPictureActivity.class);
				String[] imgs = new String[picList.length()];
				for(int i = 0 ; i < picList.length(); i++){
					imgs[i] = picList.optString(i);
				}
				View layout =findViewById(R.id.layout_wai);
				// layout_wai is the container handed to ZooImagefromThumb along with the tapped
				// index and the paths.
				new ZooImagefromThumb(layout, position, EvaluateStudentActivity.this,imgs,3);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// SHOW_AS_ACTION_ALWAYS keeps Save in the bar; its id is matched in onOptionsItemSelected.
		menu.add(Menu.NONE, R.id.menu_opt_seve, 0, "保存").setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without isWhether a Save click falls through to the home check and the super call.
		if (item.getItemId() == R.id.menu_opt_seve && isWhether) {
				
					// Comments under three characters, e.g. "ok", are rejected with a toast and no
					// request is sent.
					if (tv_add_file_message_teach.getText().length()<3) {
						Toast.makeText(EvaluateStudentActivity.this, "请输入正确的评语再保存", Toast.LENGTH_SHORT).show();
					}else {
						new YUEFMTask<String, String, JSONResult>(this, "正在提交...") {
							@Override
							protected void onSuccess(JSONResult jsonResult) {
								if (jsonResult.isSuccess()) {

									// On success, the dialog's confirm button returns result 257
									// with isAddSure=1 to the caller and then finishes.
									RegisterePromptDialog promptDialog =new RegisterePromptDialog(EvaluateStudentActivity.this, R.drawable.dialog_success_img, "提交成功", "确定");
									promptDialog.show();
									promptDialog.setRegisterePromptDialogLinster(new RegisterePromptDialog.RegisterePromptDialogLinster() {
									
									@Override
									public void onClick() {
										Intent data =new Intent();
										data.putExtra("isAddSure", 1);
										EvaluateStudentActivity.this.setResult(257, data);
										EvaluateStudentActivity.this.finish();
										
									}
								});
									
								} else {
									// On failure the same result 257 with isAddSure=1 is set and
									// the screen closes before the server message is toasted.
									Intent data =new Intent();
									data.putExtra("isAddSure", 1);
									EvaluateStudentActivity.this.setResult(257, data);
									EvaluateStudentActivity.this.finish();
									Toast.makeText(EvaluateStudentActivity.this, jsonResult.getMsg(),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							}

							@Override
							protected JSONResult doInBack(String... params)
									throws HttpException, IOException,
									TaskResultException {
								JSONResult json ;
								// Both branches pass 4 first, then the comment. Type 1 then passes
								// ename, targetSid and the record sid. Other types pass the
								// record's activity sid before those.
								if (type ==1) {
									Log.i("参数", "sid"+record.getActivity().getSid()+"ename"+ename+"targetSid"+targetSid);
									// 课程的type 是2
									json =Business.save          (4, tv_add_file_message_teach.getText().toString(),
	                                        ename, targetSid,record.getSid());
								}else {
									Log.i("参数", "sid"+record.getActivity().getSid()+"ename"+ename+"targetSid"+targetSid);
									// 课程的type 是2
									json =Business.save          (4, tv_add_file_message_teach.getText().toString(),
									                                           record.getActivity().getSid(), ename, targetSid,record.getSid());
								}
								return json;
							
							}
						}.execute("");
					}
					
			} else if (item.getItemId() == R.id.home) {
				finish();
			}
		// super is called for every item, including after a save task has started.
		return super.onOptionsItemSelected(item);
	
	}
	/**
	 * 获取图片的宽
	 */
	private int getImgWidth(){
		int padding = getResources().getDimensionPixelSize(R.dimen.myprofile_item_content_margis);//左右的边距
		WindowManager wm= this.getWindowManager();
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		int width = p.x;
		int defaultPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Three equal columns. Screen width minus four myprofile_item_content_margis and two
		// activity_horizontal_margin, divided by 3 with truncation. E.g. 1080 px with margins 30
		// and 48 gives (1080-120-96)/3 = 288.
		width=(width-padding*4-defaultPadding*2)/3;
		return  width;
	}
}
