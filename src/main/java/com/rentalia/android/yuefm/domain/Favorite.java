/*
 * Links two users read from one JSON object, a student and a user. Each is parsed into an OCUser
 * only when its key is present and non-null.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 收藏老师
 * 
 */
public class Favorite extends BaseDomain {

	private static final long serialVersionUID = -8826589267405452557L;

	public Favorite(JSONObject json) {
		super(json);
		
		// Either field stays null when its key is missing or JSON null, so callers should check
		// before use.
		if (!json.isNull("student"))
			student = new OCUser(json.optJSONObject("student"));
		if (!json.isNull("user"))
			user = new OCUser(json.optJSONObject("user"));
	}

	private OCUser student ;

	private OCUser user ;

	public OCUser getStudent() {
		return student;
	}

	public void setStudent(OCUser student) {
		this.student = student;
	}

	public OCUser getUser() {
		return user;
	}

	public void setUser(OCUser user) {
		this.user = user;
	}

}
