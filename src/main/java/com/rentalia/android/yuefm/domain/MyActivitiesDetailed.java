/*
 * Plain mutable holder for one entry in an activity detail list. It carries title, time, type and
 * content text, a teacher remark, nine separate int image slots, a TYPE value and a head value. No
 * logic ties the fields together: callers set what an entry needs, and anything left unset reads
 * as its default, null for text and 0 for ints.
 */
package com.rentalia.android.yuefm.domain;

/**
 * 我的活动详细信息
 * 
 * 各个类型数据
 */
public class MyActivitiesDetailed {

	private String courseTitle;

	private String courseTime;

	private String courseType;

	/**
	 * Nine fixed slots instead of an array, each with its own getter and setter, and a slot that
	 * was never set reads 0.
	 */
	private int courseImg1;
	private int courseImg2;
	private int courseImg3;
	private int courseImg4;
	private int courseImg5;
	private int courseImg6;
	private int courseImg7;
	private int courseImg8;
	private int courseImg9;
	
	/**
	 * No constraints apply to TYPE or head here, and getTYPE and getHead return exactly what was
	 * last set.
	 */
	private int TYPE;
	private int head;


	private String courseContent;

	private String teacherSay;

	public int getTYPE() {
		return TYPE;
	}

	/**
	 * The parameter is spelled tYPE, so the assignment to TYPE needs no this qualifier.
	 */
	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getCourseContent() {
		return courseContent;
	}

	public void setCourseContent(String courseContent) {
		this.courseContent = courseContent;
	}

	/**
	 * A tenth image would need a new field plus its own getter and setter, because nothing
	 * iterates over the slots.
	 */
	public int getCourseImg1() {
		return courseImg1;
	}

	public void setCourseImg1(int courseImg1) {
		this.courseImg1 = courseImg1;
	}

	public int getCourseImg2() {
		return courseImg2;
	}

	public void setCourseImg2(int courseImg2) {
		this.courseImg2 = courseImg2;
	}

	public int getCourseImg3() {
		return courseImg3;
	}

	public void setCourseImg3(int courseImg3) {
		this.courseImg3 = courseImg3;
	}

	public int getCourseImg4() {
		return courseImg4;
	}

	public void setCourseImg4(int courseImg4) {
		this.courseImg4 = courseImg4;
	}

	public int getCourseImg5() {
		return courseImg5;
	}

	public void setCourseImg5(int courseImg5) {
		this.courseImg5 = courseImg5;
	}

	public int getCourseImg6() {
		return courseImg6;
	}

	public void setCourseImg6(int courseImg6) {
		this.courseImg6 = courseImg6;
	}

	public int getCourseImg7() {
		return courseImg7;
	}

	public void setCourseImg7(int courseImg7) {
		this.courseImg7 = courseImg7;
	}

	public int getCourseImg8() {
		return courseImg8;
	}

	public void setCourseImg8(int courseImg8) {
		this.courseImg8 = courseImg8;
	}

	public int getCourseImg9() {
		return courseImg9;
	}

	public void setCourseImg9(int courseImg9) {
		this.courseImg9 = courseImg9;
	}

	public String getTeacherSay() {
		return teacherSay;
	}

	public void setTeacherSay(String teacherSay) {
		this.teacherSay = teacherSay;
	}

}
