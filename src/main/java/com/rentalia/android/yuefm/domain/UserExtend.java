/*
 * Holds per-user settings parsed from JSON: two notification switches, an app session token, and
 * token and user-id pairs for three third-party sign-in services. After the base constructor runs,
 * it also sets the inherited id and timestamps itself from the same JSON. Its overridden base
 * accessors only read and write the inherited fields, adding no behavior.
 */
package com.rentalia.android.yuefm.domain;

import java.util.Date;

import org.json.JSONObject;

/**
 * 用户扩展
 *
 */
public class UserExtend extends BaseDomain {

	private static final long serialVersionUID = 7475290934163885229L;
	private Integer voiceNotify;	//接收声音通知
	private Integer vibrateNotify;			//接收震动通知
	
	private String sessionToken;	//App端的SessionToken
	
	private String weiboToken;		//微博TOKEN
	private String weiboUsid;		//微博用户ID
	
	private String weixinToken;		//微信TOKEN
	private String weixinUsid;		//微信用户ID
	
	private String qqToken;			//QQ TOKEN
	private String qqUsid;			//QQ用户ID
	
	public UserExtend(JSONObject userJSON) {
		super(userJSON);
		// optLong returns 0 for a missing key, so an absent createTime or updateTime yields the
		// epoch date rather than null.
		this.createTime = new Date(userJSON.optLong("createTime"));
		this.updateTime = new Date(userJSON.optLong("updateTime"));
		// sid is likewise 0, not null, when the key is absent, and this assignment replaces
		// whatever the base constructor stored.
		this.sid = userJSON.optLong("sid");
		// Both notification values default to 0 when missing, since optInt never returns null.
		this.voiceNotify = userJSON.optInt("voiceNotify");
		this.vibrateNotify = userJSON.optInt("vibrateNotify");
		this.sessionToken = optString(userJSON, "sessionToken");
		
		this.weiboToken = optString(userJSON, "weiboToken");
		this.weiboUsid = optString(userJSON, "weiboUsid");
		
		this.weixinToken = optString(userJSON, "weixinToken");
		this.weixinUsid = optString(userJSON, "weixinUsid");
		
		this.qqToken = optString(userJSON, "qqToken");
		this.qqUsid = optString(userJSON, "qqUsid");
	}
	
	public Integer getVoiceNotify() {
		return voiceNotify;
	}
	public void setVoiceNotify(Integer voiceNotify) {
		this.voiceNotify = voiceNotify;
	}
	public Integer getVibrateNotify() {
		return vibrateNotify;
	}
	public void setVibrateNotify(Integer vibrateNotify) {
		this.vibrateNotify = vibrateNotify;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getWeiboToken() {
		return weiboToken;
	}

	public void setWeiboToken(String weiboToken) {
		this.weiboToken = weiboToken;
	}

	public String getWeixinToken() {
		return weixinToken;
	}

	public void setWeixinToken(String weixinToken) {
		this.weixinToken = weixinToken;
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}

	/**
	 * Returns the inherited sid as assigned in the constructor or by setSid.
	 */
	@Override
	public Long getSid() {
		return sid;
	}

	@Override
	public void setSid(Long sid) {
		this.sid = sid;
	}

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public Date getUpdateTime() {
		return updateTime;
	}

	@Override
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	public String getWeiboUsid() {
		return weiboUsid;
	}

	public void setWeiboUsid(String weiboUsid) {
		this.weiboUsid = weiboUsid;
	}

	public String getWeixinUsid() {
		return weixinUsid;
	}

	public void setWeixinUsid(String weixinUsid) {
		this.weixinUsid = weixinUsid;
	}

	/**
	 * The accessor names spell QQ in capitals while the field is qqUsid, so callers use getQQUsid
	 * and setQQUsid.
	 */
	public String getQQUsid() {
		return qqUsid;
	}

	public void setQQUsid(String qqUsid) {
		this.qqUsid = qqUsid;
	}

}
