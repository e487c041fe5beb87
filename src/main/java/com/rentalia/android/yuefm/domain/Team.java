/*
 * Parses a team from JSON: its name, an optional teacher parsed as a user, and the member array
 * gathered into a set of users. The activity field is not read from the JSON, so it stays null
 * until setActivity is called.
 */
package com.rentalia.android.yuefm.domain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Team extends BaseDomain {

	private static final long serialVersionUID = -2363251293081763264L;
	private String cname;//名称
	private OCUser teacher;
	private Activity activity;
	/**
	 * Starts empty, so a team without a users key still returns a non-null set from getUsers.
	 */
	private Set<OCUser> users = new HashSet<OCUser>();
	
	public Team(JSONObject json) {
		super(json);
		this.cname = optString(json, "cname");
		if (!json.isNull("teacher")) {
			this.teacher = new OCUser(json.optJSONObject("teacher"));
		}
		
		if (!json.isNull("users")) {
			List<OCUser> ocusers = listFromJSONArray(json.optJSONArray("users"), OCUser.class);
			users.addAll(ocusers);
		}
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public OCUser getTeacher() {
		return teacher;
	}

	public void setTeacher(OCUser teacher) {
		this.teacher = teacher;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Set<OCUser> getUsers() {
		return users;
	}

	public void setUsers(Set<OCUser> users) {
		this.users = users;
	}
	
	
}
