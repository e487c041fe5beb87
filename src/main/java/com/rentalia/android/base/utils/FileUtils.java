package com.rentalia.android.base.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {
	private static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	
	/**
	 * 获取文件扩展名
	 * @param f	文件路径
	 * @return String 文件扩展名
	 */
	public static String getFileExtension(File f){
		// Returns the text after the last dot. A name without a dot returns the whole name
		// ("readme" gives "readme"), and "a.tar.gz" gives "gz".
		String[] strArray = f.getName().split("\\.");
		return NullUtils.isNotEmpty(strArray) ? strArray[strArray.length - 1] : "";
	}
	/**
	 * 获取文件 MIME 类型
	 * @param f	文件路径
	 * @return String 文件 MIME 类型
	 */
	public static String getFileMimeType(File f){
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(FileUtils.getFileExtension(f));
		if(!NullUtils.isNotEmpty(mimeType)){
			// 无法识别扩展名时使用通用类型
			mimeType = "application/octet-stream";
		}
		return mimeType;
	}
}
