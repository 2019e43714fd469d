/*
 * Login reply that reads the result code through the base class, then the account and nickname.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * 登录请求返回
 * 
 */
public class LoginAck extends BaseSocketACK {
	private String account;
	private String nickname;

	public LoginAck() {
		super(PacketFactory.Login);
	}

	@Override
	protected void decodeData(JSONObject root) {
        super.decodeData(root);
		// optString yields an empty string for a missing key, so these fields are non-null after
		// decoding.
		account = root.optString("account");
		nickname = root.optString("nickname");
	}

	/**
	 * 获取登录成功的帐号。
	 *
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 获取登录用户的昵称。
	 * 
	 */
	public String getNickname() {
		return nickname;
	}
}
