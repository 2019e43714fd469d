/*
 * Login acknowledgement that adds account and nickname strings to the inherited integer code.
 */
package com.taldelor.live.chat;

public class LoginAck extends Data {
	/**
	 * Both strings stay null until their setters are called.
	 */
	private String account;
	private String nickname;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
