/*
 * Maps a user JSON object onto typed fields: id, email, phone, password, userName and roleId, plus
 * optional nested OCUserBaseInfo, TeacherInfo and UserExtend objects. Each nested object is built
 * only when its key is present and not JSON null. The BaseDomain constructor runs on the same JSON
 * first.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * User Domain ,用户实体.
 * 
 */
public class OCUser extends BaseDomain {

	private static final long serialVersionUID = -829853699345742493L;

	public OCUser(JSONObject json) {
		super(json);

		if (!json.isNull("userInfo")) {
			userInfo = new OCUserBaseInfo(json.optJSONObject("userInfo"));
		}
		// optLong gives 0 for a missing id or roleId, and the result is autoboxed into a non-null
		// Long.
		id = json.optLong("id");
		email = optString(json, "email");
		phone = optString(json, "phone");
		password = optString(json, "password");
		userName = optString(json, "userName");
		roleId = json.optLong("roleId");

		if (!json.isNull("userInfo")) {
			userInfo = new OCUserBaseInfo(json.optJSONObject("userInfo"));
		}

		// teacherInfo and userExtend stay null when their keys are absent, so callers must
		// null-check them before use.
		if (!json.isNull("teacherInfo")) {
			teacherInfo = new TeacherInfo(json.optJSONObject("teacherInfo"));
		}

		if (!json.isNull("userExtend")) {
			userExtend = new UserExtend(json.optJSONObject("userExtend"));
		}

	}

	/**
	 * Returns the nested teacher details, or null when the JSON had no teacherInfo.
	 */
	public TeacherInfo getTeacherInfo() {
		return teacherInfo;
	}

	public void setTeacherInfo(TeacherInfo teacherInfo) {
		this.teacherInfo = teacherInfo;
	}

	private Long id;

	private String email;

	private String phone;

	private String password;

	private Long roleId;

	private String userName;

	private OCUserBaseInfo userInfo;

	/**
	 * Set in the constructor only from a non-null teacherInfo key, and later only through
	 * setTeacherInfo.
	 */
	private TeacherInfo teacherInfo;

	private UserExtend userExtend;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public OCUserBaseInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(OCUserBaseInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserExtend getUserExtend() {
		return userExtend;
	}

	public void setUserExtend(UserExtend userExtend) {
		this.userExtend = userExtend;
	}

}
