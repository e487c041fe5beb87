/*
 * Carries one download request for DownloadTask: its URL, its save path, optional request
 * parameters and a Callback. DownloadTask's doInBack reads the getters, and its onSuccess calls
 * doCallback to pass the save path on.
 */
package com.rentalia.android.base.utils;

import java.util.Map;

public class DownloadCallback {
	public interface Callback{
		public void doCallback(String savePath);
	}
	
	private String url;
	private String savePath;
	/**
	 * Stays null with the three-argument constructor.
	 */
	private Map<String,Object> params;
	private Callback callback;
	
	public DownloadCallback(String url,String savePath,Callback callback){
		this.url = url;
		this.savePath = savePath;
		this.callback = callback;
	}
	
	public DownloadCallback(String url,String savePath,Callback callback,Map<String,Object> params){
		this.url = url;
		this.savePath = savePath;
		this.callback = callback;
		this.params = params;
	}
	
	public void doCallback(){
		this.callback.doCallback(this.savePath);
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
