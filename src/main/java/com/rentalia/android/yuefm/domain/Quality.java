/*
 * Holds one quality benchmark item read from JSON: an integer index plus observe and quality text.
 * BaseDomain reads the same object first.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 质量基准项.
 * 
 */
public class Quality extends BaseDomain {

	private static final long serialVersionUID = 7815669165050602801L;
	public Quality(JSONObject json) {
		super(json);
		// optInt defaults to 0, so classAIndex is a non-null Integer even when the key is missing.
		classAIndex = json.optInt("classAIndex");
		observe = optString(json, "observe");
		quality = optString(json, "quality");
	}

	private Integer classAIndex;

	private String observe;

	private String quality;

	public Integer getClassAIndex() {
		return classAIndex;
	}

	public void setClassAIndex(Integer classAIndex) {
		this.classAIndex = classAIndex;
	}

	public String getObserve() {
		return observe;
	}

	public void setObserve(String observe) {
		this.observe = observe;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

}
