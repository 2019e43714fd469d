/*
 * Base for packets pushed by the server, which PacketFactory creates by protocol ID and fills
 * through decodeData.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * 基础数据包通知类
 */
public abstract class BaseSocketNotify extends BaseSocketPacket {
    public BaseSocketNotify(int packetId) {
        super(packetId);
    }

    /**
     * Receives the envelope's "data" object, which is null when it is absent.
     */
    protected abstract void decodeData(JSONObject data);
}
