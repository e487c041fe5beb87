/*
 * Plain value object for one row of a message list, filled in a single constructor call; only the
 * isShow flag can change afterwards, through setIsShow, while the image, name, time and content
 * strings keep the values given.
 */
package com.rentalia.android.yuefm.domain;

/**
 * 消息列表中的一条
 *
 */
public class MyMessage {

	private boolean isShow;
	private String messageImg;
	private String messageName;
	private String messageTime;
	private String messageContent;

	public MyMessage(boolean isShow, String messageImg, String messageName, String messageTime,
			String messageContent) {
		this.isShow = isShow;
		this.messageImg = messageImg;
		this.messageName = messageName;
		this.messageTime = messageTime;
		this.messageContent = messageContent;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getMessageImg() {
		return messageImg;
	}

	public String getMessageName() {
		return messageName;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public String getMessageContent() {
		return messageContent;
	}

}
