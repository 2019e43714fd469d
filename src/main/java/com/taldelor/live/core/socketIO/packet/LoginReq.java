/*
 * Login request that sends the public token field under "token"; set it before encoding, and the
 * reply decodes into LoginAck.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReq extends BaseSocketReq<LoginAck> {

	public String token;

	/**
	 * 登录
	 */
	public LoginReq() {
		super(PacketFactory.Login, LoginAck.class);
	}

	@Override
	protected JSONObject encodeData() throws JSONException {
		JSONObject data = getData();

		data.put("token", token);
		return data;
	}
}
