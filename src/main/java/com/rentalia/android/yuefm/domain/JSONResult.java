/*
 * Wraps a server response envelope. It reads a success flag, a message, an error code and a record
 * payload that may be either one object or an array, and at most one of record and records ends up
 * non-null. Custom writeObject and readObject carry the payload as JSON text so the wrapper
 * survives Java serialization.
 */
package com.rentalia.android.yuefm.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的json数据
 * 
 */
public class JSONResult implements Serializable {

	public JSONResult(JSONObject json) {
		success = json.optBoolean("success");

		// msg takes precedence, and message is read only when msg is missing or null; if both are
		// absent, msg stays null.
		if (!json.isNull("msg")) {
			msg = BaseDomain.optString(json, "msg");
		} else if (!json.isNull("message")) {
			msg = BaseDomain.optString(json, "message");
		}

		// opt returns the raw value, so an object payload goes to record. Anything else, including
		// a missing key, is tried as an array, and records stays null unless the value is one.
		if (json.opt("record") instanceof JSONObject) {
			record = json.optJSONObject("record");
		} else {
			records = json.optJSONArray("record");
		}

		if (!json.isNull("errCode"))
			errCode = json.optString("errCode");
	}

	/**
	 * The constructor always overwrites this initializer, and optBoolean also yields false for a
	 * missing key.
	 */
	private boolean success = false;
	private String msg;
	private String errCode;

	// JSONObject and JSONArray are not Serializable: writeObject and readObject carry their JSON text.
	private transient JSONObject record;
	private transient JSONArray records;

	/**
	 * The two strings are written in a fixed order after the default fields, and readObject must
	 * read them back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(record == null ? null : record.toString());
		out.writeObject(records == null ? null : records.toString());
	}

	/**
	 * A parse failure while rebuilding either payload is rethrown as an IOException with the
	 * JSONException as its cause.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String recordText = (String) in.readObject();
		String recordsText = (String) in.readObject();
		try {
			record = recordText == null ? null : new JSONObject(recordText);
			records = recordsText == null ? null : new JSONArray(recordsText);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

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
