/*
 * Base of the JSON-backed entities: its constructor reads the shared sid, createTime, updateTime
 * and status, and its static helpers let subclasses and other domain classes read nullable strings
 * and build typed lists. Subclasses call super(json) first, then read their own keys from the same
 * object.
 */
package com.rentalia.android.yuefm.domain;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实体基类，sid、createTime、updateTime、status 为所有实体共有.
 */
public class BaseDomain implements Serializable {

	private static final long serialVersionUID = 5160472834912736541L;

	protected Long sid;

	protected Date createTime;

	protected Date updateTime;

	protected int status;

	public BaseDomain(JSONObject json) {
		// sid and the two times stay null when the key is absent or JSON null; times are read as
		// epoch milliseconds.
		if (!json.isNull("sid")) {
			this.sid = json.optLong("sid");
		}
		if (!json.isNull("createTime")) {
			this.createTime = new Date(json.optLong("createTime"));
		}
		if (!json.isNull("updateTime")) {
			this.updateTime = new Date(json.optLong("updateTime"));
		}
		// status is a primitive, so a missing key gives 0 rather than null.
		this.status = json.optInt("status");
	}

	/**
	 * 取字符串，键不存在或为 null 时返回 null
	 */
	public static String optString(JSONObject json, String key) {
		// Checking isNull first keeps missing or JSON null keys as Java null; optString alone
		// would turn a missing key into an empty string.
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * 用各实体的 JSONObject 构造方法把 JSONArray 转为实体列表
	 */
	public static <T> List<T> listFromJSONArray(JSONArray jsonArray, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			// The class must have a public constructor taking a JSONObject, as Activity or Message
			// do; if it has none, or if that constructor throws, the checked exception is rethrown
			// wrapped in a RuntimeException.
			Constructor<T> constructor = clazz.getConstructor(JSONObject.class);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(constructor.newInstance(jsonArray.optJSONObject(i)));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
