/*
 * Decodes a pushed chat message into its type, text, extra data and sender fields, all filled by
 * decodeData from the notify's JSON.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;

import org.json.JSONObject;

/**
 * 收到消息的推送
 */
public class ReceiveMessageNotify extends BaseSocketNotify {
	private int messageType;
	private String text;
	private String extra;
	private String senderId;
	private String senderNickname;

	public ReceiveMessageNotify() {
		super(2002);
	}

	@Override
	protected void decodeData(JSONObject data) {
		// Missing keys give 0 for messageType and empty strings for text and the sender fields.
		messageType = data.optInt("messageType");
		text = data.optString("text");
		// Unlike the other strings, extra stays null when the key is missing.
		extra = data.optString("extra", null);
		senderId = data.optString("senderId");
		senderNickname = data.optString("senderNickname");
	}

	public int getMessageType() {
		return messageType;
	}

	public String getText() {
		return text;
	}

	public String getExtra() {
		return extra;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderNickname() {
		return senderNickname;
	}
}
