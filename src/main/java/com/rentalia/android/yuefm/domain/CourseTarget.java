/*
 * Declares target, sid, appraise and qualityCname fields, with a constructor that accepts a JSON
 * object.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 课程目标
 * 
 */
public class CourseTarget{

	private String target;
	private Long sid;
	private String appraise;
	private String qualityCname;

	public CourseTarget(JSONObject json) {
	}
}
