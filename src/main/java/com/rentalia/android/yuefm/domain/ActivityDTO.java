/*
 * Builds a combined activity view from one server JSON object. The Activity constructor runs on
 * the same JSON first, then several inherited properties are set through Activity's setters, and
 * this class adds counts, a picture list, the participating users and nested activity, realize and
 * evaluation records. Each nested value is read only when its key is present and not JSON null;
 * otherwise it keeps its default: null, or an empty set for userList.
 */
package com.rentalia.android.yuefm.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动及活动评价
 * 
 */
public class ActivityDTO extends Activity {

	private static final long serialVersionUID = 2404791119570095167L;

	public ActivityDTO(JSONObject json) {
		super(json);
		// optInt yields 0 when the key is missing or not numeric, so absent counts read as zero
		// instead of failing; courseCount and recordCount behave the same way.
		sendWordCount = json.optInt("sendWordCount");

		setAddress(optString(json, "address"));
		setCreateSid(json.optLong("createSid"));
		// optLong yields 0 for a missing key, so an absent startDate becomes a Date at 0
		// milliseconds, not null; finishDate below works the same way.
		setStartDate(new Date(json.optLong("startDate")));
		setTeacherNum(json.optInt("teacherNum"));
		setTitle(optString(json, "title"));
		setStudentNum(json.optInt("studentNum"));
		setProfile(optString(json, "profile"));
		setTarget(optString(json, "target"));
		setType(json.optInt("type"));
		setFinishDate(new Date(json.optLong("finishDate")));

		// isNull is true both for a missing key and for an explicit JSON null, and in either case
		// the field initializer's empty set is kept.
		if (!json.isNull("users")) {
			List<OCUser> userLs = listFromJSONArray(json.optJSONArray("users"),
					OCUser.class);
			// Copying into a HashSet replaces the initial empty set and merges any entries that
			// OCUser's equals and hashCode treat as equal.
			userList = new HashSet<OCUser>(userLs);
		}

		courseCount = json.optInt("courseCount");
		recordCount = json.optInt("recordCount");

		if (!json.isNull("picList")) {
			JSONArray jsonArray = json.optJSONArray("picList");
			// The array is sized from the JSON length and filled by index, and each element is
			// taken as text via optString.
			picList = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				picList[i] = jsonArray.optString(i);
			}
		}

		// activity, realize and evaluation each stay null unless their key holds a non-null value.
		if (!json.isNull("activity"))
			activity = new Activity(json.optJSONObject("activity"));
		if (!json.isNull("realize"))
			realize = new Record(json.optJSONObject("realize"));

		if (!json.isNull("evaluation"))
			evaluation = new Record(json.optJSONObject("evaluation"));
	}

	private int sendWordCount;
	private int courseCount;
	private int recordCount;
	private String[] picList;
	/**
	 * Starts as an empty set, so getUserList returns a non-null set when the JSON carried no
	 * users.
	 */
	private Set<OCUser> userList = new HashSet<OCUser>();
	private Activity activity;
	private Record realize;
	private Record evaluation;

	public int getSendWordCount() {
		return sendWordCount;
	}

	public void setSendWordCount(int sendWordCount) {
		this.sendWordCount = sendWordCount;
	}

	public Record getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(Record evaluation) {
		this.evaluation = evaluation;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getCourseCount() {
		return courseCount;
	}

	public void setCourseCount(int courseCount) {
		this.courseCount = courseCount;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public Record getRealize() {
		return realize;
	}

	public void setRealize(Record realize) {
		this.realize = realize;
	}

	public String[] getPicList() {
		return picList;
	}

	public void setPicList(String[] picList) {
		this.picList = picList;
	}

	public Set<OCUser> getUserList() {
		return userList;
	}

	public void setUserList(Set<OCUser> userList) {
		this.userList = userList;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
