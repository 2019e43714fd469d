/*
 * Base for acknowledgement payloads, carrying one integer code inherited by subclasses.
 */
package com.taldelor.live.chat;

public class Data {
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
