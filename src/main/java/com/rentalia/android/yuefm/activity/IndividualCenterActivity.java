package com.rentalia.android.yuefm.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.TaskResultException;
import com.rentalia.android.base.utils.AsynImageLoader;
import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.utils.PictureProcessing;
import com.rentalia.android.yuefm.utils.YUEFMTask;
import com.rentalia.android.yuefm.view.AddpicDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 个人资料：头像、姓名、学校
 */
public class IndividualCenterActivity extends ActionBarActivity implements View.OnClickListener {

	private CircleImageView img_head;
	private TextView tv_individual_name, tv_individual_school;
	private View layout_individual_school;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_center);
		setActionbar();
		initView();
	}

	private void setActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		TextView tv = (TextView) getActionBar().getCustomView().findViewById(
				R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.layou_actionbar_back);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IndividualCenterActivity.this.finish();
			}
		};
		latBack.setOnClickListener(listener);
		tv.setText("个人资料");
	}

	private void initView() {
		img_head = (CircleImageView) findViewById(R.id.img_individual_head);
		tv_individual_name = (TextView) findViewById(R.id.tv_individual_name);
		tv_individual_school = (TextView) findViewById(R.id.tv_individual_school);
		layout_individual_school = findViewById(R.id.layout_individual_school);
		img_head.setOnClickListener(this);
		layout_individual_school.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setView();
	}

	// 学校修改后返回时重新显示
	private void setView() {
		String image;
		if (App.getCurrentUser().getRoleId() == 0) {
			image = App.getCurrentUser().getUserInfo().getImage();
			tv_individual_name.setText(App.getCurrentUser().getUserInfo().getRealName());
			tv_individual_school.setText(App.getCurrentUser().getUserInfo().getSchool());
		} else {
			image = App.getCurrentUser().getTeacherInfo().getImage();
			tv_individual_name.setText(App.getCurrentUser().getTeacherInfo().getRealName());
		}
		if ("".equals(image)) {
			img_head.setImageResource(R.drawable.img_head_portrait);
		} else {
			setImagePhoto(img_head, "http://www.school-media.example/pic//" + image);
		}
	}

	private void setImagePhoto(CircleImageView img, String imgPath) {
		AsynImageLoader asynImageLoader = new AsynImageLoader(App.client(), img.getContext());
		asynImageLoader.showImageAsyn(new SoftReference<CircleImageView>(img)
				,imgPath, R.drawable.img_head_portrait);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_individual_head:
			AddpicDialog addpicDialog = new AddpicDialog(IndividualCenterActivity.this);
			addpicDialog.show();
			addpicDialog.setItemOnclickListener(new AddpicDialog.addPicDialogLinstener() {
				/* 图片管理器 */
				@Override
				public void onShowpic() {
					Intent intent = new Intent(IndividualCenterActivity.this, MultiplePicturesActivity.class);
					intent.putExtra("maxpic", 1);
					startActivityForResult(intent, 258);
				}

				/* 照相机 */
				@Override
				public void onShowCallalbum() {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					File file = new File(getSDPath());
					if (file.exists()) {
						file.delete();
					}
					Uri uri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 259);
				}
			});
			break;
		case R.id.layout_individual_school:
			Intent intent = new Intent(IndividualCenterActivity.this, UpdateSchoolAddressActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从本地相册选择
		if (requestCode == 258 && data != null) {
			List<String> getMSelectedImage = data.getStringArrayListExtra("getmSelectedImage");
			if (getMSelectedImage.size() > 0) {
				uploadPhoto(getMSelectedImage.get(0));
			}
			// 拍照
		} else if (requestCode == 259 && resultCode == RESULT_OK) {
			uploadPhoto(getSDPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadPhoto(String path) {
		final File file;
		try {
			file = new File(PictureProcessing.getThumbUploadPath(path, 480));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(IndividualCenterActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		new YUEFMTask<String, String, JSONResult>(this, "上传中...") {
			@Override
			protected void onSuccess(JSONResult result) {
				if (result.isSuccess()) {
					String image = result.getRecord().optString("image");
					if (App.getCurrentUser().getRoleId() == 0) {
						App.getCurrentUser().getUserInfo().setImage(image);
					} else {
						App.getCurrentUser().getTeacherInfo().setImage(image);
					}
					setImagePhoto(img_head, "http://www.school-media.example/pic//" + image);
					Toast.makeText(IndividualCenterActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(IndividualCenterActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected JSONResult doInBack(String... strings) throws HttpException, IOException, TaskResultException {
				return Business.uploadPhoto(file);
			}
		}.execute("");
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
