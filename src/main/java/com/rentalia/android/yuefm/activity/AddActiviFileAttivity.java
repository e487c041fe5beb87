/*
 * Screen that adds a record, made of a text comment and up to nine photos, to an activity (type
 * 1), a course (type 2) or a camper (type 3), chosen by the "type" extra. initView reads the
 * extras and sizes the plus button, then ShowContent fills the header: for types 1 and 2 from
 * App's handoff slots, for type 3 from a server lookup. Photos come from MultiplePicturesActivity
 * (request 258) or from the camera (request 259), which writes to one fixed file. Each photo
 * becomes a processed upload file in picList and a thumbnail in imageViews, two lists kept at the
 * same index. The save menu item posts the text and files through Business.save, and a
 * confirmation dialog then returns result code 257.
 */
package com.rentalia.android.yuefm.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.rentalia.android.yuefm.domain.Activity;
import com.rentalia.android.yuefm.domain.ActivityTarget;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.fragment.CourseCenterFragment;
import com.rentalia.android.yuefm.utils.PictureProcessing;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.AddpicDialog;
import com.rentalia.android.yuefm.view.FlowLayout;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*活动记录档案*/
public class AddActiviFileAttivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Files to upload; index i always matches imageViews index i, and onClick relies on this to
	 * drop the right file when a thumbnail is tapped.
	 */
	private List<File> picList = new ArrayList<File>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private TextView tv_concise_show;
	private TextView tv_target_show;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_brief;
	private TextView tv_target;
	private TextView tvTargetGroworLovely;
	// 加号
	private Button addImage;
	/* 放置imageView的隐形容器 */
	private FlowLayout layoutContainer;
	private MenuItem item;

	private EditText addMessage;
	// 1活动 2课程 3营员
	private int activityType;
	/**
	 * Read from the "ename" extra (0 if absent) and passed unchanged to Business.save for types 1
	 * and 2.
	 */
	private long ename;
	// activitySid 活动id/课程id
	private Long activitySid;
	private Course course;
	// 标题
	private TextView actionBarTv;
	/**
	 * Set only for type 3, from the "targetSid" extra, and sent only by the type 3 save call.
	 */
	private Long targetSid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_growth_record);
		// initView runs before setActionBar, so the header content is filled before the custom
		// title bar is installed.
		initView();

		setActionBar();
	}

	private void setActionBar() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		actionBarTv = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.layou_actionbar_back);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddActiviFileAttivity.this.finish();
			}
		};
		latBack.setOnClickListener(onClickListener);
		int padding = getResources().getDimensionPixelSize(R.dimen.actionbar_title_panddingg);
		actionBarTv.setPadding(padding, 0, 0, 0);
		actionBarTv.setText("添加档案");

	}

	private void initView() {
		tvTargetGroworLovely = (TextView) findViewById(R.id.tv_target_growor_lovely);
		tv_concise_show = (TextView) findViewById(R.id.tv_concise_show);
		tv_target_show = (TextView) findViewById(R.id.tv_target_show);

		addMessage = (EditText) findViewById(R.id.tv_add_file_message);
		// With no "type" extra this is 0: ShowContent fills no header fields but still attaches
		// the plus-button listener, and saving takes the type 3 call.
		activityType = getIntent().getIntExtra("type", 0);
		ename = getIntent().getLongExtra("ename", 0);
		activitySid = getIntent().getLongExtra("activitySid", 0);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_brief = (TextView) findViewById(R.id.tv_brief);
		tv_target = (TextView) findViewById(R.id.tv_target);

		// addImg
		addImage = (Button) findViewById(R.id.btn_addimg);
		// 容器栏
		layoutContainer = (FlowLayout) findViewById(R.id.layou_add_img);

		// 加号设置为正方形
		FlowLayout.LayoutParam layoutParam = (FlowLayout.LayoutParam) addImage.getLayoutParams();
		// The plus button uses the same computed width for both sides, so it is square and the
		// same size as one grid cell.
		layoutParam.height = getImgWidth();
		layoutParam.width = getImgWidth();
		int margins = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		layoutParam.setMargins(margins, margins, 0, 0);
		addImage.setLayoutParams(layoutParam);
		ShowContent();
	}

	private void ShowContent() {
		if (activityType == 1) {
			Activity activity = App.getActivity();
			// Clearing the slot right after reading makes the handoff one-shot; the opener must
			// set it again before each launch of this screen.
			App.setActivity(null);/* 清空 */
			tv_title.setText(activity.getTitle().toString());
			tv_concise_show.setText("活动简介 ");
			tv_target_show.setText("活动目标 ");

			// The pattern gives the date, three spaces, then the 24-hour time.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd" + "   " + "HH:mm");
			tv_time.setText(format.format(activity.getStartDate()));
			tv_brief.setText(activity.getProfile().toString());
			if (NullUtils.isNotNull(activity.getActivityTarget())) {
				String target = "";
				// Joins the targets with newlines and adds none after the last; for example,
				// targets A, B and C give "A\nB\nC".
				for (int i = 0; i < activity.getActivityTarget().size(); i++) {
					// 最后一行不加换行
					if (i < activity.getActivityTarget().size() - 1) {
						target = target + activity.getActivityTarget().get(i).getTarget() + "\n";
					} else {
						target = target + activity.getActivityTarget().get(i).getTarget();
					}
				}
				tv_target.setText(target);
			} else {
				tv_target.setText("");
			}
		} else if (activityType == 2) {

			tv_concise_show.setText("课程简介 ");
			tv_target_show.setText("课程目标 ");

			course = App.getCourse();
			// Same one-shot handoff as for activities: the course slot is emptied once it is read.
			App.setCourse(null);
			tv_title.setText(course.getTitle().toString());
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd" + "   " + "HH:mm");
			tv_time.setText(format.format(course.getStartDate()));
			tv_brief.setText(course.getProfile().toString());
			if (NullUtils.isNotNull(course.getCourseTarget())) {
				String target = "";
				for (int i = 0; i < course.getCourseTarget().size(); i++) {
					// 最后一行不加换行
					if (i < course.getCourseTarget().size() - 1) {
						target = target + course.getCourseTarget().get(i).getTarget() + "\n";
					} else {
						target = target + course.getCourseTarget().get(i).getTarget();
					}
				}
				tv_target.setText(target);
			} else {
				tv_target.setText("");
			}

		} else if (activityType == 3) {
			tvTargetGroworLovely.setText("我身边可爱的营员");
			addImage.setBackgroundResource(R.drawable.btn_add_round);
			// For type 3 the header describes the activity found by activitySid, while targetSid
			// names the camper the record is about.
			targetSid = getIntent().getLongExtra("targetSid", 0);
			if (NullUtils.isNotNull(getIntent().getStringExtra("targetName"))) {
				// Only the first character of targetName goes into the hint.
				addMessage.setHint("@" + getIntent().getStringExtra("targetName").charAt(0)
						+ "同学：请输入同学值得钦佩的事迹");
			}
			// The lookup by activitySid runs in doInBack; onSuccess updates the views only when
			// the result reports success.
			new YUEFMTask<String, String, JSONResult>(this, "加载中....") {

				@Override
				protected void onSuccess(JSONResult result) {
					if (result.isSuccess()) {
						Activity activity = null;
						try {
							activity = new Activity(result.getRecord().getJSONObject("activity"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						tv_title.setText(activity.getTitle().toString());
						tv_concise_show.setText("活动简介:");
						tv_target_show.setText("活动目标:");
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd" + "   " + "HH:mm");
						tv_time.setText(format.format(activity.getStartDate()));
						tv_brief.setText(activity.getProfile().toString());
						// Type 3 shows the activity's single target string rather than joining a
						// list of targets as types 1 and 2 do.
						tv_target.setText(activity.getTarget().toString());
					}
				}

				@Override
				protected JSONResult doInBack(String... params) throws HttpException, IOException,
						TaskResultException {

					return Business.findOne(activitySid);
				}
			}.execute("");
		}
		// The listener is attached for every type, including 0.
		addImage.setOnClickListener(new addImageLinster());

	}

	class addImageLinster implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddpicDialog addpicDialog = new AddpicDialog(AddActiviFileAttivity.this);
			addpicDialog.show();
			addpicDialog.setItemOnclickListener(new AddpicDialog.addPicDialogLinstener() {
				/* 图片管理器 */
				@Override
				public void onShowpic() {

					Callalbum();
				}

				/* 照相机 */
				@Override
				public void onShowCallalbum() {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The camera writes to the fixed path from getSDPath, and onActivityResult
					// reads that same path, so each capture replaces the previous file.
					File file = new File(getSDPath());
					// 如果已存在同名文件，则先删除文件
					if (file.exists()) {
						file.delete();
					}

					Uri uri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// 259 marks a camera result in onActivityResult; 258 marks an album result.
					startActivityForResult(intent, 259);

				}
			});

		}
	}

	/* 图片管理器 */
	private void Callalbum() {
		Intent intent = new Intent(AddActiviFileAttivity.this, MultiplePicturesActivity.class);
		// Type 1 lets the picker return one picture per pick; other types allow the free slots,
		// for example 4 attached gives 9 - 4 = 5.
		if (activityType == 1) {
			intent.putExtra("maxpic", 1);
		} else {
			intent.putExtra("maxpic", 9 - picList.size());
		}
		startActivityForResult(intent, 258);
	}

	/* 图片管理器,回调父类返回值 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从本地相册添加图片
		if (requestCode == 258 && data != null) {
			// Every returned path goes through setAddPicture in order, so each one adds a file and
			// a thumbnail.
			List<String> getMSelectedImage = data.getStringArrayListExtra("getmSelectedImage");
			for (int i = 0; i < getMSelectedImage.size(); i++) {
				setAddPicture(getMSelectedImage.get(i));
			}
			// 从照相机添加图片
		} else if (requestCode == 259 && resultCode == RESULT_OK) {
			setAddPicture(getSDPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 添加配图
	 */
	private void setAddPicture(String path) {
		try {
			// The file added is the processed one returned by getThumbUploadPath, not the original
			// at path.
			File getImageFile = new File(PictureProcessing.getThumbUploadPath(path, 480));
			picList.add(getImageFile);
		} catch (Exception e) {
			e.printStackTrace();
			// No file to upload, so no picture is shown either: picList and imageViews stay in step.
			return;
		}

		ImageView imageView = new ImageView(this);
		FlowLayout.LayoutParam layoutParam = new FlowLayout.LayoutParam(
				(int) getResources().getDimension(R.dimen.activity_picture_width),
				(int) getResources().getDimension(R.dimen.activity_picture_heigth));

		int margins = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		layoutParam.setMargins(margins, margins, 0, 0);
		imageView.setLayoutParams(layoutParam);
		// 居中裁剪
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view is added only after picList.add has succeeded, which keeps the two lists at the
		// same index.
		imageViews.add(imageView);
		imageView.setOnClickListener(this);
		// 加载图片到ImageView
		int imgWidthAndHieght = getImgWidth();
		// The thumbnail is decoded from the original path at the plus-button size, in both width
		// and height.
		imageView.setImageBitmap(PictureProcessing.getImageThumbnail(path, imgWidthAndHieght, imgWidthAndHieght));
		// Inserting at index 0 places the newest picture first in the container.
		layoutContainer.addView(imageView, 0);
		// At nine pictures the plus button is hidden and the container gets a fixed height.
		if (picList.size() >= 9) {
			setAddImageGone();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Uses the same id that onOptionsItemSelected checks to start the save.
		item = menu.add(0, R.id.menu_opt_seve, 0, "保存");
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == R.id.menu_opt_seve) {
			// Only an empty comment is rejected; text made only of spaces still passes.
			if (addMessage.getText().toString().length() < 1) {
				Toast.makeText(AddActiviFileAttivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
			} else {
				// 提交期间禁用按钮，防止重复点击
				item.setEnabled(false);
				new YUEFMTask<String, String, JSONResult>(this, "正在提交...") {
					@Override
					protected void onSuccess(JSONResult result) {
						/* 添加成功提示框 */
						if (result.isSuccess()) {
							sureDialogShow();
						} else {
							Toast.makeText(AddActiviFileAttivity.this, result.getMsg() + "", Toast.LENGTH_SHORT).show();
							Log.i("错误", result.getMsg());
							// The button is enabled again only on a failed result; on success the
							// dialog ends the screen.
							item.setEnabled(true);
						}
					}

					@Override
					protected JSONResult doInBack(String... params) throws HttpException, IOException, TaskResultException {

						// Type 1 sends ename, type 2 sends activitySid and ename, and any other
						// type sends activitySid and targetSid. picList goes with every call. The
						// text is read inside doInBack, so it is the text at the moment the task
						// runs.
						return activityType == 1 ? Business.save(activityType, addMessage.getText().toString(), ename, picList)
								: activityType == 2 ? Business.save(activityType, addMessage.getText().toString(), activitySid,
										ename, picList) : Business.save(activityType, addMessage.getText().toString(),
										activitySid, picList, targetSid);
					}
				}.execute("");
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/* 添加确定框 */
	private void sureDialogShow() {
		RegisterePromptDialog dialog = new RegisterePromptDialog(AddActiviFileAttivity.this,
				R.drawable.dialog_success_img, "已完成评论", "确定");
		dialog.setRegisterePromptDialogLinster(new RegisterePromptDialog.RegisterePromptDialogLinster() {
			@Override
			public void onClick() {
				// A missing or 0 "isRefush" extra puts CourseCenterFragment in the result intent,
				// and any other value puts NameListActivity. Both carry isAddSure=1 and result
				// code 257.
				if(getIntent().getIntExtra("isRefush", 0)==0)
				{
					Intent intent = new Intent(AddActiviFileAttivity.this, CourseCenterFragment.class);
					intent.putExtra("isAddSure", 1);
					setResult(257, intent);
					AddActiviFileAttivity.this.finish();
				}else {
					Intent intent = new Intent(AddActiviFileAttivity.this, NameListActivity.class);
					intent.putExtra("isAddSure", 1);
					setResult(257, intent);
					AddActiviFileAttivity.this.finish();
				}
			}
		});
		dialog.show();
	}

	// 取得加号宽度
	private int getImgWidth() {
		WindowManager wm = getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		// Screen width in pixels, the base for a three-column grid.
		int windowWidth = size.x;

		int contentMargis = getResources().getDimensionPixelSize(R.dimen.myprofile_item_content_margis);
		int imgMarigis = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Takes four content margins and four image margins from the screen width and splits the
		// rest into three columns. For example, width 1080 with margins 20 and 10 gives (1080 - 80
		// - 40) / 3 = 320. Integer division drops any remainder.
		int imgWidth = (windowWidth - contentMargis * 4 - 4 * imgMarigis) / 3;

		return imgWidth;

	}

	@Override
	public void onClick(View v) {

		// 点击删除图片
		layoutContainer.removeView(v);

		for (int i = 0; i < imageViews.size(); i++) {
			if (imageViews.get(i).equals(v)) {
				// Removing from both lists at the same index keeps the file list in step with the
				// thumbnails.
				picList.remove(i);
				imageViews.remove(i);
				Log.i("==================", "picList" + picList.size() + "imageViews" + imageViews.size());
			}

		}

		// With no pictures left the plus button shows again and the container goes back to
		// wrapping its content.
		if (picList.size() <= 0) {
			addImage.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

			layoutContainer.setLayoutParams(layoutParams);
		} else if (activityType != 1 && picList.size() < 9) {
			addImage.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

			layoutContainer.setLayoutParams(layoutParams);
		}

	}

	/* 图片超出9张，消失 */
	private void setAddImageGone() {
		addImage.setVisibility(View.GONE);
		int img = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Fixes the height at three rows: three image widths plus four margins, for example 3 ×
		// 320 + 4 × 10 = 1000.
		int h = getImgWidth() * 3 + img * 4;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
		layoutParams.height = h;
		layoutContainer.setLayoutParams(layoutParams);
	}

	public String getSDPath() {
		String FILE_PATH;
		// Uses the external storage root when it is mounted and a fixed path otherwise; either way
		// every capture goes to one file named syscamera.jpg.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/syscamera.jpg";
		} else {
			FILE_PATH = "/storage/syscamera.jpg";
		}
		Log.i("=====", FILE_PATH);
		return FILE_PATH;

	}

}
