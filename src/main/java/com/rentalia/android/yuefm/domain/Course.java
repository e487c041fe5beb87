/*
 * Maps a course JSON object onto typed fields: title and other text, start and finish dates, a set
 * of Quality items, an optional nested Activity and an optional list of ActivityTarget entries.
 * The BaseDomain constructor runs first with the same JSON. After that each key is read on its
 * own, so a missing key leaves a default and construction still completes.
 */
package com.rentalia.android.yuefm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程.
 * 
 */
public class Course extends BaseDomain {

	private static final long serialVersionUID = -8087355634863182955L;

	public Course(JSONObject json) {
		super(json);

		title = optString(json, "title");

		// optLong defaults to 0, so a missing date becomes a Date at 0 milliseconds, not null.
		startDate = new Date(json.optLong("startDate"));
		finishDate = new Date(json.optLong("finishDate"));

		if (!json.isNull("qualitys")) {
			List<Quality> qualityLs = listFromJSONArray(
					json.optJSONArray("qualitys"), Quality.class);
			// addAll into the pre-initialised set keeps qualitys non-null when the key is absent,
			// and Quality values that are equal under equals and hashCode merge into one.
			qualitys.addAll(qualityLs);
		}

		address = optString(json, "address");
		target = optString(json, "target");
		appraise = optString(json, "appraise");
		if (!json.isNull("activity"))
			activity = new Activity(json.optJSONObject("activity"));
		profile = optString(json, "profile");
		// courseTarget is allocated only when the key is present, so it stays null, not empty, for
		// JSON without courseTarget. Each array element is wrapped in an ActivityTarget in array
		// order.
		if (!json.isNull("courseTarget")) {
			JSONArray jsonArray = json.optJSONArray("courseTarget");
			courseTarget = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				courseTarget.add(new ActivityTarget(jsonArray.optJSONObject(i)));
			}
		}
	}

	private String title ;

	private Date startDate ;

	private Date finishDate ;

	/**
	 * Initialised eagerly so the constructor can addAll into it and getQualitys returns an empty
	 * set by default.
	 */
	private Set<Quality> qualitys = new HashSet<Quality>();

	private String address ;

	private String target ;

	private String appraise ;

	private Activity activity ;

	private String profile ;

	/**
	 * Null unless the JSON carried a non-null courseTarget.
	 */
	private List<ActivityTarget> courseTarget ;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public Set<Quality> getQualitys() {
		return qualitys;
	}

	public void setQualitys(Set<Quality> qualitys) {
		this.qualitys = qualitys;
	}

	public List<ActivityTarget> getCourseTarget() {
		return courseTarget;
	}

	public void setCourseTarget(List<ActivityTarget> courseTarget) {
		this.courseTarget = courseTarget;
	}

}
