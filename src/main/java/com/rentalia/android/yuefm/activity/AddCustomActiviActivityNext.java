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
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.PictureProcessing;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.AddpicDialog;
import com.rentalia.android.yuefm.view.FlowLayout;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*自定义活动记录档案*/
public class AddCustomActiviActivityNext extends ActionBarActivity implements View.OnClickListener {

	private List<File> picList = new ArrayList<File>();
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private TextView tv_title;
	private TextView tv_time;
	// 加号
	private Button addImage;
	/* 放置imageView的隐形容器 */
	private FlowLayout layoutContainer;
	private MenuItem item;

	private EditText addMessage;
	// 活动名称
	private String title;
	// 活动时间,未选择日期时为今天
	private Date startDate;
	private TextView actionBarTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_custom_next);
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
				AddCustomActiviActivityNext.this.finish();
			}
		};
		latBack.setOnClickListener(onClickListener);
		int padding = getResources().getDimensionPixelSize(R.dimen.actionbar_title_panddingg);
		actionBarTv.setPadding(padding, 0, 0, 0);
		actionBarTv.setText("自定义活动");

	}

	private void initView() {
		addMessage = (EditText) findViewById(R.id.tv_add_file_message);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);

		title = getIntent().getStringExtra("title");
		// "time" is yyyy-MM-dd, or null when no date was picked
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		startDate = new Date();
		if (NullUtils.isNotEmpty(getIntent().getStringExtra("time"))) {
			try {
				startDate = format.parse(getIntent().getStringExtra("time"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		tv_title.setText(title);
		tv_time.setText(format.format(startDate));

		// addImg
		addImage = (Button) findViewById(R.id.btn_addimg);
		// 容器栏
		layoutContainer = (FlowLayout) findViewById(R.id.layou_add_img);

		// 加号设置为正方形
		FlowLayout.LayoutParam layoutParam = (FlowLayout.LayoutParam) addImage.getLayoutParams();
		layoutParam.height = getImgWidth();
		layoutParam.width = getImgWidth();
		int margins = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		layoutParam.setMargins(margins, margins, 0, 0);
		addImage.setLayoutParams(layoutParam);
		addImage.setOnClickListener(new addImageLinster());
	}

	class addImageLinster implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddpicDialog addpicDialog = new AddpicDialog(AddCustomActiviActivityNext.this);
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
					File file = new File(getSDPath());
					// 如果已存在同名文件，则先删除文件
					if (file.exists()) {
						file.delete();
					}

					Uri uri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 259);

				}
			});

		}
	}

	/* 图片管理器 */
	private void Callalbum() {
		Intent intent = new Intent(AddCustomActiviActivityNext.this, MultiplePicturesActivity.class);
		intent.putExtra("maxpic", 9 - picList.size());
		startActivityForResult(intent, 258);
	}

	/* 图片管理器,回调父类返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从本地相册添加图片
		if (requestCode == 258 && data != null) {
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
			File getImageFile = new File(PictureProcessing.getThumbUploadPath(path, 480));
			picList.add(getImageFile);
		} catch (Exception e) {
			e.printStackTrace();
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
		imageViews.add(imageView);
		imageView.setOnClickListener(this);
		// 加载图片到ImageView
		int imgWidthAndHieght = getImgWidth();
		imageView.setImageBitmap(PictureProcessing.getImageThumbnail(path, imgWidthAndHieght, imgWidthAndHieght));
		layoutContainer.addView(imageView, 0);
		if (picList.size() >= 9) {
			setAddImageGone();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		item = menu.add(0, R.id.menu_opt_seve, 0, "保存");
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == R.id.menu_opt_seve) {
			if (addMessage.getText().toString().length() < 1) {
				Toast.makeText(AddCustomActiviActivityNext.this, "请输入活动内容", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(AddCustomActiviActivityNext.this, result.getMsg() + "", Toast.LENGTH_SHORT).show();
							Log.i("错误", result.getMsg());
							item.setEnabled(true);
						}
					}

					@Override
					protected JSONResult doInBack(String... params) throws HttpException, IOException, TaskResultException {
						return Business.saveCustomActivityAndRecord(title, startDate, addMessage.getText().toString(),
								picList);
					}
				}.execute("");
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/* 添加确定框 */
	private void sureDialogShow() {
		RegisterePromptDialog dialog = new RegisterePromptDialog(AddCustomActiviActivityNext.this,
				R.drawable.dialog_success_img, "已完成添加", "确定");
		dialog.setRegisterePromptDialogLinster(new RegisterePromptDialog.RegisterePromptDialogLinster() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra("isAddSure", 1);
				setResult(257, intent);
				AddCustomActiviActivityNext.this.finish();
			}
		});
		dialog.show();
	}

	// 取得加号宽度
	private int getImgWidth() {
		WindowManager wm = getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		int windowWidth = size.x;

		int contentMargis = getResources().getDimensionPixelSize(R.dimen.myprofile_item_content_margis);
		int imgMarigis = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		int imgWidth = (windowWidth - contentMargis * 4 - 4 * imgMarigis) / 3;

		return imgWidth;

	}

	@Override
	public void onClick(View v) {

		// 点击删除图片
		layoutContainer.removeView(v);

		for (int i = 0; i < imageViews.size(); i++) {
			if (imageViews.get(i).equals(v)) {
				picList.remove(i);
				imageViews.remove(i);
			}

		}

		if (picList.size() < 9) {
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
		int h = getImgWidth() * 3 + img * 4;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
		layoutParams.height = h;
		layoutContainer.setLayoutParams(layoutParams);
	}

	public String getSDPath() {
		String FILE_PATH;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/syscamera.jpg";
		} else {
			FILE_PATH = "/storage/syscamera.jpg";
		}
		return FILE_PATH;

	}

}
