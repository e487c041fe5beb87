/*
 * Maps an activity-course JSON object onto typed fields: id, title, apply count, iframe URL,
 * maximum people, application start and end times, and two optional OCArticleImageInfo objects
 * read from minInage and maxInage. Numbers are read with optLong and optInt, so missing values
 * become 0, not null, even though the fields are boxed types.
 */
package com.rentalia.android.yuefm.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 活动课程
 * 
 */
public class OCActiveCourseTbl implements Serializable {

	private static final long serialVersionUID = 7111221313270443062L;

	public OCActiveCourseTbl(JSONObject json) {

		// Autoboxing optLong's result makes articleId non-null after construction, and 0 when the
		// key is absent.
		articleId = json.optLong("articleId");
		title = BaseDomain.optString(json, "title");
		apply = json.optInt("apply");
		iframeUrl = BaseDomain.optString(json, "iframeUrl");
		// The JSON key must match MAXPeople exactly, because org.json keys are case-sensitive.
		MAXPeople = json.optInt("MAXPeople");
		// A missing time gives a Date at 0 milliseconds, not null, and endApTime works the same
		// way.
		startApTime = new Date(json.optLong("startApTime"));
		endApTime = new Date(json.optLong("endApTime"));

		// Image objects are built only for present, non-null keys; otherwise MinInage and MaxInage
		// stay null.
		if (!json.isNull("minInage"))
			MinInage = new OCArticleImageInfo(json.optJSONObject("minInage"));
		if (!json.isNull("maxInage"))
			MaxInage = new OCArticleImageInfo(json.optJSONObject("maxInage"));
	}

	private Long articleId ;

	private String title ;

	private OCArticleImageInfo MinInage ;

	private OCArticleImageInfo MaxInage ;

	private Integer apply ;

	private String iframeUrl ;

	private Integer MAXPeople ;

	private Date startApTime ;

	private Date endApTime ;

	public Long getArticleId() {
		return articleId;
	}

	public void setArticleId(Long articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the object parsed from minInage in the constructor, or null when that key was
	 * absent.
	 */
	public OCArticleImageInfo getMinInage() {
		return MinInage;
	}

	public void setMinInageId(OCArticleImageInfo minInage) {
	}

	public OCArticleImageInfo getMaxInage() {
		return MaxInage;
	}

	public void setMaxInageId(OCArticleImageInfo maxInage) {
	}

	public Integer getApply() {
		return apply;
	}

	public void setApply(Integer apply) {
		this.apply = apply;
	}

	public String getIframeUrl() {
		return iframeUrl;
	}

	public void setIframeUrl(String iframeUrl) {
		this.iframeUrl = iframeUrl;
	}

	public Integer getMAXPeople() {
		return MAXPeople;
	}

	public void setMAXPeople(Integer mAXPeople) {
		MAXPeople = mAXPeople;
	}

	public Date getStartApTime() {
		return startApTime;
	}

	public void setStartApTime(Date startApTime) {
		this.startApTime = startApTime;
	}

	public Date getEndApTime() {
		return endApTime;
	}

	public void setEndApTime(Date endApTime) {
		this.endApTime = endApTime;
	}

}
