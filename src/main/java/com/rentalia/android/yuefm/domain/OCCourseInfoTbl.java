/*
 * Maps a course-session JSON object onto typed fields, with an optional nested OCActiveCourseTbl
 * under article, so one course info carries its activity-course details. Missing numbers default
 * to 0 and missing times to a Date at 0 milliseconds.
 */
package com.rentalia.android.yuefm.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 课程详细信息
 * 
 */
public class OCCourseInfoTbl implements Serializable {

	private static final long serialVersionUID = 5799243669332907244L;

	
	public OCCourseInfoTbl(JSONObject json) {
		couId = json.optLong("couId");
		// optLong defaults to 0, so an absent startAcTime or endAcTime is still a non-null Date.
		startAcTime = new Date(json.optLong("startAcTime"));
		endAcTime = new Date(json.optLong("endAcTime"));
		repair = BaseDomain.optString(json, "repair");
		address = BaseDomain.optString(json, "address");
		// pCouId is read with optInt into an Integer, so it is 0, never null, when the key is
		// absent.
		pCouId = json.optInt("pCouId");
		// article stays null when its key is missing or holds JSON null.
		if (!json.isNull("article"))
			article = new OCActiveCourseTbl(json.optJSONObject("article"));

	}
	
	private Long couId ;

	private Date startAcTime ;

	private Date endAcTime ;

	private String repair ;

	private String address ;

	private Integer pCouId ;

	private OCActiveCourseTbl article ;

	public Long getCouId() {
		return couId;
	}

	public void setCouId(Long couId) {
		this.couId = couId;
	}

	public Date getStartAcTime() {
		return startAcTime;
	}

	public void setStartAcTime(Date startAcTime) {
		this.startAcTime = startAcTime;
	}

	public Date getEndAcTime() {
		return endAcTime;
	}

	public void setEndAcTime(Date endAcTime) {
		this.endAcTime = endAcTime;
	}

	public String getRepair() {
		return repair;
	}

	public void setRepair(String repair) {
		this.repair = repair;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getpCouId() {
		return pCouId;
	}

	public void setpCouId(Integer pCouId) {
		this.pCouId = pCouId;
	}

	/**
	 * Returns the nested activity-course details, or null when the JSON carried none.
	 */
	public OCActiveCourseTbl getArticle() {
		return article;
	}

	public void setArticle(OCActiveCourseTbl article) {
		this.article = article;
	}
	
}
