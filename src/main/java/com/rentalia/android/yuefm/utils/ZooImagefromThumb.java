/*
 * Opens ShowPictureActivity as soon as it is constructed, passing the image paths as "imgPath" and
 * the tapped index as "press".
 */
package com.rentalia.android.yuefm.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentalia.android.yuefm.activity.ShowPictureActivity;

/**
 * 点击缩略图，打开大图浏览
 */
public class ZooImagefromThumb {

	public ZooImagefromThumb(View view, int position, Context context, String[] imgs, int type) {
		Intent intent = new Intent(context, ShowPictureActivity.class);
		intent.putExtra("imgPath", imgs);
		intent.putExtra("press", position);
		context.startActivity(intent);
	}
}
