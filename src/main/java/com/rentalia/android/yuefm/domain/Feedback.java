/*
 * Holds a feedback entry built from JSON: content and opinion as text, plus an optional nested
 * OCUser read from the key users.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 反馈意见．
 * 
 */
public class Feedback extends BaseDomain {

	private static final long serialVersionUID = -862670546776905118L;

	public Feedback(JSONObject json) {
		super(json);
		content = optString(json, "content");
		opinion = optString(json, "opinion");
		
		// The single OCUser field is read from the key users and stays null when that key is
		// missing or holds JSON null.
		if(!json.isNull("users"))
			users = new OCUser(json.optJSONObject("users"));
	}

	private String content;

	private String opinion;

	// 这是用户
	private OCUser users;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public OCUser getUsers() {
		return users;
	}

	public void setUsers(OCUser users) {
		this.users = users;
	}
}
