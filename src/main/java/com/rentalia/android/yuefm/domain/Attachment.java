/*
 * Wraps an attachment JSON object, keeping only the sid, create and update times and status that
 * BaseDomain reads.
 */
package com.rentalia.android.yuefm.domain;

import org.json.JSONObject;

/**
 * 记录附件
 *
 */
public class Attachment extends BaseDomain {

	private static final long serialVersionUID = 4178862954018562803L;

	public Attachment(JSONObject json) {
		super(json);
	}

}
