/*
 * Parses a user's base profile: after BaseDomain's common fields it reads realName, image and
 * school as strings that stay null when the key is absent or JSON null. The remaining methods are
 * plain accessors.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 用户基本信息（学生）
 *
 */
public class OCUserBaseInfo extends BaseDomain {

	private static final long serialVersionUID = -6012465738519873120L;

	public OCUserBaseInfo(JSONObject json) {
		super(json);
		realName = optString(json, "realName");
		image = optString(json, "image");
		school = optString(json, "school");
	}

	private String realName;

	private String image;

	private String school;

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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

}
