/*
 * Holds one target-and-appraisal entry read from a JSON object, with the text fields taken through
 * BaseDomain.optString and sid through optLong.
 */
package com.rentalia.android.yuefm.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动评价
 * 
 */
public class ActivityTarget implements Serializable {

	private static final long serialVersionUID = 3640857204816356741L;

	public ActivityTarget(JSONObject json) {
		target = BaseDomain.optString(json, "target");
		// optLong returns 0 for a missing sid, and autoboxing stores that as a non-null Long, so
		// sid is never null after construction.
		sid = json.optLong("sid");
		appraise = BaseDomain.optString(json, "appraise");
		qualityCname = BaseDomain.optString(json, "qualityCname");
	}

	private String target ;

	private Long sid ;

	private String appraise ;

	private String qualityCname ;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}

	public String getQualityCname() {
		return qualityCname;
	}

	public void setQualityCname(String qualityCname) {
		this.qualityCname = qualityCname;
	}
}
