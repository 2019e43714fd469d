/*
 * Keep-alive request with no payload and no acknowledgement type.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

public class HeartbeatReq extends BaseSocketReq<BaseSocketACK> {

    public HeartbeatReq() {
        super(PacketFactory.Heartbeat,null);
    }

    @Override
    protected JSONObject encodeData() {
        return null;
    }
}
