/*
 * Parses a message JSON object into its read flag, text and an optional linked Record, with
 * BaseDomain supplying the common fields.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 消息
 *
 */
public class Message extends BaseDomain {

	private static final long serialVersionUID = -4706513981264027359L;
	private Integer isRead;
	private String content;
	private Record record;

	public Message(JSONObject json) {
		super(json);
		// A missing isRead gives 0 from optInt, so the boxed field is not null after parsing.
		this.isRead = json.optInt("isRead");
		this.content = optString(json, "content");
		// record stays null when the key is absent or JSON null.
		if (!json.isNull("record")) {
			this.record = new Record(json.optJSONObject("record"));
		}
	}

	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

}
