/*
 * Holds an article image's path and image name read from JSON; it does not extend BaseDomain, so
 * it carries no sid or times, but it borrows BaseDomain.optString so missing keys become null.
 */
package com.rentalia.android.yuefm.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章图片
 *
 */
public class OCArticleImageInfo implements Serializable {

	private static final long serialVersionUID = -1549827153046307718L;

	public OCArticleImageInfo(JSONObject json) {
		path = BaseDomain.optString(json, "path");
		imageName = BaseDomain.optString(json, "imageName");
	}

	private String path;

	private String imageName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

}
