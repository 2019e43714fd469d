/*
 * Acknowledgement for a sent message, tied to SendMessageRequest by sharing its packet ID.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

public class SendMessageResponse extends BaseSocketACK {
	public SendMessageResponse() {
		super(SendMessageRequest.ID);
	}
}
