/*
 * Lets the user pick up to maxpic images from the device's MediaStore images in a three-column
 * grid and returns their file paths to the caller. onCreate reads the limit, then initView loads
 * every image path into mImgs before the adapter is attached, so grid positions index straight
 * into that list. Taps toggle a path in mSelectedImage and redraw the grid, where a cell shows its
 * check mark only when its path is in the selection. The confirm menu item returns mSelectedImage
 * under "getmSelectedImage" with RESULT_OK, while the back area finishes without setting a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.rentalia.android.yuefm.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.utils.PictureProcessing;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册多选图片，最多选择maxpic张，确定后以"getmSelectedImage"返回所选图片路径
 */
public class MultiplePicturesActivity extends ActionBarActivity {

	private GridView gridView;
	private PicturesAdapter adapter;
	/** 相册中的全部图片路径，最新的在前 */
	private List<String> mImgs = new ArrayList<String>();
	/** 已选择的图片路径 */
	private ArrayList<String> mSelectedImage = new ArrayList<String>();
	private int maxpic;
	private TextView actionBarTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_pictures);
		// Defaults to 9 when the caller passes no "maxpic" extra; a value of 0 or less makes every
		// new tap fall into the limit toast, since size 0 is already >= the limit.
		maxpic = getIntent().getIntExtra("maxpic", 9);
		initView();
		setActionBar();
	}

	private void setActionBar() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_layout);
		// The title view and the back area live inside the custom layout, so they can only be
		// looked up through getCustomView after setCustomView has inflated it.
		actionBarTv = (TextView) getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
		LinearLayout latBack = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.layou_actionbar_back);
		latBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiplePicturesActivity.this.finish();
			}
		});
		actionBarTv.setText("选择图片");
	}

	private void initView() {
		// Must run before the adapter is set because getCount reads mImgs; the list is filled once
		// per onCreate, so images added later appear only when the activity is created again.
		getImages();
		gridView = (GridView) findViewById(R.id.gv_multiple_pictures);
		adapter = new PicturesAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImgs.get(position);
				// 再次点击取消选择
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
				} else if (mSelectedImage.size() >= maxpic) {
					Toast.makeText(MultiplePicturesActivity.this, "最多选择" + maxpic + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					mSelectedImage.add(path);
				}
				// Redraws the visible cells so every check mark matches the new selection; the
				// toast branch reaches this too and changes nothing.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 查询本地相册中的图片
	 */
	private void getImages() {
		// Reads only the file-path column, newest modification first, with no selection filter, so
		// every image row in external storage is included.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves mImgs empty and the grid shows no cells.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mImgs.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			}
			cursor.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is created in code under R.id.menu_opt_seve, the same id onOptionsItemSelected
		// checks to confirm the selection.
		MenuItem item = menu.add(0, R.id.menu_opt_seve, 0, "确定");
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_opt_seve) {
			Intent intent = new Intent();
			// The list is passed as it stands and may be empty when nothing was tapped; callers
			// read it with getStringArrayListExtra.
			intent.putStringArrayListExtra("getmSelectedImage", mSelectedImage);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	class PicturesAdapter extends BaseAdapter {

		// 一行三张
		private int size = getResources().getDisplayMetrics().widthPixels / 3;

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mImgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.item_multiple_pictures, parent, false);
				viewHolder.imgPicture = (ImageView) view.findViewById(R.id.img_multiple_pictures_item);
				viewHolder.imgSelect = (ImageView) view.findViewById(R.id.img_multiple_pictures_select);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			String path = mImgs.get(position);
			// The thumbnail is decoded from the file on every bind, including recycled views, so
			// scrolling back to a cell decodes its image again.
			viewHolder.imgPicture.setImageBitmap(PictureProcessing.getImageThumbnail(path, size, size));
			viewHolder.imgSelect.setVisibility(mSelectedImage.contains(path) ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	/**
	 * Keeps a cell's two image views so they are looked up once per inflated view and then fetched
	 * back through the view tag.
	 */
	final static class ViewHolder {
		ImageView imgPicture;
		ImageView imgSelect;
	}
}
