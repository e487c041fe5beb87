/*
 * Plain mutable holder for one row of a user's activity list. It carries name, type and time as
 * text, several int counts, an int image reference, and speech and teacher-evaluation text.
 * Nothing is parsed, and every value comes through setters.
 */
package com.rentalia.android.yuefm.domain;

/**
 * 我的活动用到的简单条件
 * 
 */
public class MyActivities {

	private String strActivityName;

	private String strActivityType;

	private String strActivitytime;

	/**
	 * Counts default to 0 until set, and no range checks are made, so negative values are stored
	 * as given.
	 */
	private int couresNumber;

	private int growNumber;

	/**
	 * Int image reference that the class only stores, with no lookup or check of its own.
	 */
	private int ImgActivity;

	private int messageNumber;

	/**
	 * Text fields default to null until their setters are called.
	 */
	private String activitySpeech;
	private String teacherEvaluation; // 老师评价

	/**
	 * Returns the last value set, or 0 by default.
	 */
	public int getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getStrActivityName() {
		return strActivityName;
	}

	public void setStrActivityName(String strActivityName) {
		this.strActivityName = strActivityName;
	}

	public String getStrActivityType() {
		return strActivityType;
	}

	public void setStrActivityType(String strActivityType) {
		this.strActivityType = strActivityType;
	}

	public String getStrActivitytime() {
		return strActivitytime;
	}

	public void setStrActivitytime(String strActivitytime) {
		this.strActivitytime = strActivitytime;
	}

	public int getCouresNumber() {
		return couresNumber;
	}

	public void setCouresNumber(int couresNumber) {
		this.couresNumber = couresNumber;
	}

	public int getGrowNumber() {
		return growNumber;
	}

	public void setGrowNumber(int growNumber) {
		this.growNumber = growNumber;
	}

	public int getImgActivity() {
		return ImgActivity;
	}

	public void setImgActivity(int imgActivity) {
		ImgActivity = imgActivity;
	}

	public String getActivitySpeech() {
		return activitySpeech;
	}

	public void setActivitySpeech(String activitySpeech) {
		this.activitySpeech = activitySpeech;
	}

	public String getTeacherEvaluation() {
		return teacherEvaluation;
	}

	public void setTeacherEvaluation(String teacherEvaluation) {
		this.teacherEvaluation = teacherEvaluation;
	}

}
