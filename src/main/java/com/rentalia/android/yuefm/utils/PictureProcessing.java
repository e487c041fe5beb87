/*
 * Decodes local image files into smaller bitmaps, first reading only the bounds to choose a sample
 * size so the full-size image is not decoded. getThumbUploadPath writes a downscaled JPEG copy
 * into the cache directory for uploading, and getImageThumbnail returns a center-cropped bitmap
 * for display.
 */
package com.rentalia.android.yuefm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.rentalia.android.yuefm.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class PictureProcessing {

	/**
	 * 压缩图片用于上传，最长边不超过 size，返回缓存目录中 JPEG 文件的路径
	 */
	public static String getThumbUploadPath(String path, int size) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles the sample while the halved longer side still reaches size, e.g. a 4000 px side
		// with size 1000 goes 1, 2, 4 and stops, decoding about 1000 px.
		while (longer / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Sampling can leave the image above size, so an exact scale keeps the aspect ratio: 1500
		// x 1000 with size 1000 becomes 1000 x 667.
		if (Math.max(width, height) > size) {
			float scale = (float) size / Math.max(width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
					Math.round(height * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		// Each call creates a new uniquely named file in the cache directory; nothing in this
		// method deletes it.
		File file = File.createTempFile("upload_", ".jpg", App.getAppContext().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality is 80; the finally block closes the stream and recycles the bitmap even when
			// compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 按宽高取图片缩略图
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Samples by the smaller ratio so the decoded image still covers the target box, e.g. 3000
		// x 2000 into 360 x 360 gives min(8, 5) = 5.
		int sampleSize = Math.min(options.outWidth / width, options.outHeight / height);
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// extractThumbnail center-crops to exactly width x height, and OPTIONS_RECYCLE_INPUT makes
		// it recycle the decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
