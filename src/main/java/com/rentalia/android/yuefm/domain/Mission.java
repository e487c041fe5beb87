/*
 * Parses a task JSON object into its title and type, plus an Activity and a Course that are each
 * built only when their key holds a non-null value and otherwise stay null. BaseDomain reads the
 * common fields first.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 任务
 *
 */
public class Mission extends BaseDomain {

	private static final long serialVersionUID = 8420719462264318395L;
	private String title;
	private Integer type;
	private Activity activity;
	private Course course;

	public Mission(JSONObject json) {
		super(json);
		this.title = optString(json, "title");
		// type becomes 0 when the key is missing.
		this.type = json.optInt("type");
		// Nested objects are parsed eagerly through their own JSONObject constructors, so an
		// Activity arrives with its target list already built.
		if (!json.isNull("activity")) {
			this.activity = new Activity(json.optJSONObject("activity"));
		}
		if (!json.isNull("course")) {
			this.course = new Course(json.optJSONObject("course"));
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

}
