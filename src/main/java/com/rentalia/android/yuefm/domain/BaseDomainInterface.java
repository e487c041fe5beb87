/*
 * Contract for serializable domain objects that can render themselves as a JSONObject.
 */
package com.rentalia.android.yuefm.domain;

import java.io.Serializable;

import org.json.JSONObject;

public interface BaseDomainInterface extends Serializable {
	/** 转成json的形式*/
	public JSONObject toJSON();
}
