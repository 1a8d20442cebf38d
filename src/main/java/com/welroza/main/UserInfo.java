package com.welroza.main;

import java.io.Serializable;

/**
 * One message of the chat, sent to and read from the chat server as a serialized object: type
 * ("loginStart", "textStart", "logout"; "OutLine" when the server hands back a message whose
 * receiver is not connected), content, sender and receiver (staff ids), sendTime, isLeft ("0" for
 * the sender's own bubble, "1" for the partner's) and the sender's name.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String content;
	public String sender;
	public String receiver;
	public String sendTime;
	public String isLeft;
	public String sendername;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getIsLeft() {
		return isLeft;
	}

	public void setIsLeft(String isLeft) {
		this.isLeft = isLeft;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
}
