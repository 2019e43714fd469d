/*
 * Builds the member-count request packet, which carries no data fields; its ID also tags the
 * matching GetMemberCountResponse.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketReq;

import org.json.JSONObject;

/**
 * 获取房间成员数
 */
public class GetMemberCountRequest extends BaseSocketReq<GetMemberCountResponse> {
	public static final int ID = 2003;

	public GetMemberCountRequest() {
		super(ID, GetMemberCountResponse.class);
	}

	@Override
	protected JSONObject encodeData() {
		return null;
	}
}
