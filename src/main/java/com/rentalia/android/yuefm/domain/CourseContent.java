/*
 * Plain mutable holder for one course choice shown to the user: id, title, date and place as text,
 * a signed-up flag and an int image reference. Nothing is parsed here, and every value arrives
 * through setters.
 */
package com.rentalia.android.yuefm.domain;

/**
 * 课程可选条件
 * 
 */
public class CourseContent {
	/**
	 * 课程id
	 */
	private String strContentNumber;
	/**
	 * 课程名称
	 */
	private String strContentTitle;
	/**
	 * 课程日期
	 */
	private String strContentTime;
	/**
	 * 课程地点
	 */
	private String strContentPlace;
	/**
	 * 课程是否报名
	 */
	private boolean IsSignUp;
	/**
	 * 课程图片
	 */
	private int IntCourseImg;

	/**
	 * Returns whatever int was last set, or 0 by default, since the class has only the implicit
	 * constructor.
	 */
	public int getIntCourseImg() {
		return IntCourseImg;
	}

	public void setIntCourseImg(int intCourseImg) {
		IntCourseImg = intCourseImg;
	}

	/**
	 * False until setIsSignUp is called.
	 */
	public boolean isSignUp() {
		return IsSignUp;
	}

	public void setIsSignUp(boolean isSignUp) {
		IsSignUp = isSignUp;
	}

	/**
	 * All text fields start as null until their setters are called.
	 */
	public String getStrContentTitle() {
		return strContentTitle;
	}

	public void setStrContentTitle(String strContentTitle) {
		this.strContentTitle = strContentTitle;
	}

	public String getStrContentNumber() {
		return strContentNumber;
	}

	public void setStrContentNumber(String strContentNumber) {
		this.strContentNumber = strContentNumber;
	}

	public String getStrContentTime() {
		return strContentTime;
	}

	public void setStrContentTime(String strContentTime) {
		this.strContentTime = strContentTime;
	}

	public String getStrContentPlace() {
		return strContentPlace;
	}

	public void setStrContentPlace(String strContentPlace) {
		this.strContentPlace = strContentPlace;
	}

}
