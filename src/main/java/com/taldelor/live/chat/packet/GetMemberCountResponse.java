/*
 * Decodes the member-count answer: the base class decodes first, then count is read as a long, 0
 * when the key is missing.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

import org.json.JSONObject;

public class GetMemberCountResponse extends BaseSocketACK {
	private long count;

	public GetMemberCountResponse() {
		super(GetMemberCountRequest.ID);
	}

	@Override
	protected void decodeData(JSONObject root) {
		super.decodeData(root);
		count = root.optLong("count");
	}

	public long getCount() {
		return count;
	}
}
