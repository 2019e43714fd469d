/*
 * Builds an outgoing chat message packet: callers set type, text, extra and receiver, and
 * encodeData writes them into the base's data object at encoding time.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息
 */
public class SendMessageRequest extends BaseSocketReq<SendMessageResponse> {
	public static final int ID = 2001;

	private int messageType;
	private String text;
	private String extra;
	private String recvId;

	public SendMessageRequest() {
		super(ID, SendMessageResponse.class);
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setRecvId(String recvId) {
		this.recvId = recvId;
	}

	@Override
	protected JSONObject encodeData() throws JSONException {
		JSONObject data = getData();
		data.put("messageType", messageType);
		data.put("text", text);
		// org.json removes a key when its value is null, so an unset extra or recvId is left out
		// of the packet.
		data.put("extra", extra);
		data.put("recvId", recvId);
		return data;
	}
}
