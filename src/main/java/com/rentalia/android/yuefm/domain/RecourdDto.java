/*
 * Wraps one JSON response that bundles a record, its course, an evaluation record and a list of
 * picture strings, parsing each part only when its key holds a non-null value. Fields for absent
 * keys stay null.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecourdDto {

	private String[] picList;
	private Record record;
	private Course course;
	private Record evaluation;
	
	public RecourdDto(JSONObject json) {
		if (!json.isNull("picList")) {
			JSONArray jsonArray = json.optJSONArray("picList"); 
			// The array is sized to the JSON array, so picList keeps the same count and order; an
			// empty JSON array gives a zero-length array, not null.
			this.picList = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				this.picList[i] = jsonArray.optString(i);
			}
		}
		if (!json.isNull("record")) {
			this.record = new Record(json.optJSONObject("record"));
		}
		if (!json.isNull("course")) {
			this.course = new Course(json.optJSONObject("course"));
		}
		if (!json.isNull("evaluation")) {
			this.evaluation = new Record(json.optJSONObject("evaluation"));
		}
	}

	public String[] getPicList() {
		return picList;
	}

	public void setPicList(String[] picList) {
		this.picList = picList;
	}

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public Record getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(Record evaluation) {
		this.evaluation = evaluation;
	}
	
}
