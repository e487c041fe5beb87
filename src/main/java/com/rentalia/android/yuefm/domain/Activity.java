/*
 * Holds one activity record parsed from a JSON object: BaseDomain's constructor first reads the
 * shared id, times and status, then this constructor reads the text fields, counts, start and
 * finish times and the list of ActivityTarget children. Text fields go through optString, so
 * absent or JSON null keys stay null, while numbers use optInt or optLong and become 0 when
 * missing. The rest are plain accessors over the parsed values.
 */
package com.rentalia.android.yuefm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动.
 * 
 */
public class Activity extends BaseDomain {

	private static final long serialVersionUID = -3390436812519623851L;

	public Activity(JSONObject json) {
		super(json);

		title = optString(json, "title");
		profile = optString(json, "profile");
		target = optString(json, "target");
		address = optString(json, "address");
		type = json.optInt("type");
		// Times are epoch milliseconds; a missing key gives optLong's 0, so the Date becomes the
		// epoch instant instead of null, unlike BaseDomain's createTime and updateTime.
		startDate = new Date(json.optLong("startDate"));
		finishDate = new Date(json.optLong("finishDate"));
		createSid = json.optLong("createSid");
		teacherNum = json.optInt("teacherNum");
		studentNum = json.optInt("studentNum");
		// activityTarget stays null when the key is absent or JSON null, so callers must check it;
		// an empty JSON array gives an empty list instead.
		if (!json.isNull("activityTarget")) {
			JSONArray jsonArray = json.optJSONArray("activityTarget");
			activityTarget = new ArrayList<ActivityTarget>();
			for (int i = 0; i < jsonArray.length(); i++) {
				activityTarget.add(new ActivityTarget(jsonArray.optJSONObject(i)));
			}
		}
	}

	private String title;

	private String profile;

	private String target;

	private String address;

	/**
	 * The boxed Integer and Long fields are always filled by the constructor from optInt or
	 * optLong, so after parsing they are never null unless a setter sets them so.
	 */
	private Integer type;

	private Date startDate;

	private Date finishDate;

	private Long createSid;

	private Integer teacherNum;

	private Integer studentNum;

	private List<ActivityTarget> activityTarget;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public Long getCreateSid() {
		return createSid;
	}

	public void setCreateSid(Long createSid) {
		this.createSid = createSid;
	}

	public Integer getTeacherNum() {
		return teacherNum;
	}

	public void setTeacherNum(Integer teacherNum) {
		this.teacherNum = teacherNum;
	}

	public Integer getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(Integer studentNum) {
		this.studentNum = studentNum;
	}

	public List<ActivityTarget> getActivityTarget() {
		return activityTarget;
	}

	public void setActivityTarget(List<ActivityTarget> activityTarget) {
		this.activityTarget = activityTarget;
	}

}
