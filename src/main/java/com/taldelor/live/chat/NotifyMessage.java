/*
 * Message whose type is always NOTIFY (3), whatever its fields contain.
 */
package com.taldelor.live.chat;

public class NotifyMessage extends Message {
	@Override
	public int getMessageType() {
		return NOTIFY;
	}
}
