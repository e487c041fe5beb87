/*
 * Maps a JSON object to a student's mission entry: the user and mission sub-objects are parsed
 * into their own types when present, and the read flag and two name strings are copied from
 * top-level keys.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

public class StudentMission extends BaseDomain {

	private static final long serialVersionUID = -276529471900003285L;
	private OCUser user;
	private Mission mission;
	private Integer isRead;
	private String teamCName;
	private String studentCName;
	
	public StudentMission(JSONObject json) {
		super(json);
		// Each isNull check treats a missing key and an explicit JSON null alike, leaving the
		// field null.
		if (!json.isNull("user")) {
			this.user = new OCUser(json.optJSONObject("user"));
		}
		if (!json.isNull("mission")) {
			this.mission = new Mission(json.optJSONObject("mission"));
		}

		// A missing or non-numeric isRead becomes 0, so the field is never null right after
		// construction.
		this.isRead = json.optInt("isRead");
		this.teamCName = optString(json, "teamCName");
		this.studentCName = optString(json, "studentCName");
	}

	public OCUser getUser() {
		return user;
	}

	public void setUser(OCUser user) {
		this.user = user;
	}

	public Mission getMission() {
		return mission;
	}

	public void setMission(Mission mission) {
		this.mission = mission;
	}

	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public String getTeamCName() {
		return teamCName;
	}

	public void setTeamCName(String teamCName) {
		this.teamCName = teamCName;
	}

	public String getStudentCName() {
		return studentCName;
	}

	public void setStudentCName(String studentCName) {
		this.studentCName = studentCName;
	}
	
}
