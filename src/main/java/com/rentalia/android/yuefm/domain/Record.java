/*
 * Builds a post-like record from a server JSON object, turning each nested object (creator,
 * target, activity, course) into its own domain object and the attachment array into a set. Absent
 * or JSON-null keys leave the matching field null, while type falls back to 0. Getters and setters
 * then hand out and replace the parsed values directly, with no copying.
 */
package com.rentalia.android.yuefm.domain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Record extends BaseDomain {

	private static final long serialVersionUID = 3336384539062754497L;
	private OCUser create;
	private String content;//文字内容
	private Integer type;
	private OCUser target;
	private Activity activity;
	private Course course;
	/**
	 * Starts empty, so getAttachents returns a non-null set after construction unless
	 * setAttachents is given null; being a HashSet, it keeps only one of any attachments that
	 * compare equal.
	 */
	private Set<Attachment> attachents = new HashSet<Attachment>();
	
	public Record(JSONObject json) {
		super(json);
		if (!json.isNull("create")) {
			this.create = new OCUser(json.optJSONObject("create"));
		}
		this.content = optString(json, "content");
		// optInt yields 0 when the key is missing or not numeric, so type is never null right
		// after parsing.
		this.type = json.optInt("type");
		if (!json.isNull("target")) {
			this.target = new OCUser(json.optJSONObject("target"));
		}
		if (!json.isNull("activity")) {
			this.activity = new Activity(json.optJSONObject("activity"));
		}
		if (!json.isNull("course")) {
			this.course = new Course(json.optJSONObject("course"));
		}
		if (!json.isNull("attachents")) {
			List<Attachment> attachments = listFromJSONArray(json.optJSONArray("attachents"), Attachment.class);
			this.attachents.addAll(attachments);
		}
	}
	
	public OCUser getCreate() {
		return create;
	}
	public void setCreate(OCUser create) {
		this.create = create;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public OCUser getTarget() {
		return target;
	}
	public void setTarget(OCUser target) {
		this.target = target;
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

	public Set<Attachment> getAttachents() {
		return attachents;
	}

	public void setAttachents(Set<Attachment> attachents) {
		this.attachents = attachents;
	}

}
