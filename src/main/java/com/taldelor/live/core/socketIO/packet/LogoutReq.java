/*
 * Logout request with no payload; the null ack class makes decodeACK return null.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

public class LogoutReq extends BaseSocketReq<BaseSocketACK> {

    public LogoutReq() {
        super(PacketFactory.Logout, null);
    }

    @Override
    protected JSONObject encodeData() {
        return null;
    }
}
