/*
 * Parses a teacher's profile JSON: BaseDomain reads the common fields, then realName and image are
 * read as strings that stay null when missing or JSON null.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 老师信息
 *
 */
public class TeacherInfo extends BaseDomain {

	private static final long serialVersionUID = 2936625117416358240L;

	public TeacherInfo(JSONObject json) {
		super(json);
		realName = optString(json, "realName");
		image = optString(json, "image");
	}

	private String realName;

	private String image;

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
