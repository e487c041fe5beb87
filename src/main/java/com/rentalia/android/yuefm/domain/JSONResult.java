package com.rentalia.android.yuefm.domain;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回的json数据
 * 
 */
public class JSONResult implements Serializable {

	public JSONResult(JSONObject json) {
		success = json.optBoolean("success");

		// "msg" wins when both keys are present; "message" is only the fallback.
		if (!json.isNull("msg")) {
			msg = BaseDomain.optString(json, "msg");
		} else if (!json.isNull("message")) {
			msg = BaseDomain.optString(json, "message");
		}

		// At most one of record and records is set. A missing or scalar "record" leaves both null.
		if (json.opt("record") instanceof JSONObject) {
			record = json.optJSONObject("record");
		} else {
			records = json.optJSONArray("record");
		}

		if (!json.isNull("errCode"))
			errCode = json.optString("errCode");
	}

	private boolean success = false;
	private String msg;
	private String errCode;

	private JSONObject record;
	private JSONArray records;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}


	public String getErrCode() {
		return errCode;
	}

	public JSONObject getRecord() {
		return record;
	}

	public JSONArray getRecords() {
		return records;
	}
}
