/*
 * Message whose type is always TEXT (1), whatever its fields contain.
 */
package com.taldelor.live.chat;

public class TextMessage extends Message {
	@Override
	public int getMessageType() {
		return TEXT;
	}
}
