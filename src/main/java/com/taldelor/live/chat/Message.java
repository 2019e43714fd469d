/*
 * Mutable base for chat messages, holding text, extra data, sender and receiver identity, and a
 * status; each concrete subclass fixes its kind by returning one of the type constants from
 * getMessageType.
 */
package com.taldelor.live.chat;

public abstract class Message {
	/**
	 * 文本消息
	 */
	public static final int TEXT = 1;

	/**
	 * 通知消息
	 */
	public static final int NOTIFY = 3;

	private String text;
	private String extra;
	private String senderId;
	private String senderNickname;
	private String recvId;
	private String recvNickname;
	/**
	 * Plain int with no range check; it stays 0 until setStatus is called.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * There is no setter for the type, so it is fixed per subclass: TEXT for TextMessage and
	 * NOTIFY for NotifyMessage.
	 */
	public abstract int getMessageType();

	public String getRecvId() {
		return recvId;
	}

	public void setRecvId(String recvId) {
		this.recvId = recvId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getRecvNickname() {
		return recvNickname;
	}

	public void setRecvNickname(String recvNickname) {
		this.recvNickname = recvNickname;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}
}
