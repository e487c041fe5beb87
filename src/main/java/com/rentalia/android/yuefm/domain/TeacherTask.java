/*
 * Parses a teacher task JSON object into its content text plus optional Activity, Course and
 * Record objects. Each nested object is built through its own JSONObject constructor only when its
 * key holds a non-null value, so any of the three may be null and callers must check before use.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 老师任务
 *
 */
public class TeacherTask extends BaseDomain {

	private static final long serialVersionUID = 1873502916743561042L;
	private String content;
	private Activity activity;
	private Course course;
	private Record record;

	public TeacherTask(JSONObject json) {
		super(json);
		// content is null, not an empty string, when the key is missing.
		this.content = optString(json, "content");
		if (!json.isNull("activity")) {
			this.activity = new Activity(json.optJSONObject("activity"));
		}
		if (!json.isNull("course")) {
			this.course = new Course(json.optJSONObject("course"));
		}
		if (!json.isNull("record")) {
			this.record = new Record(json.optJSONObject("record"));
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

}
