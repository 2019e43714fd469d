/*
 * Holds the protocol ID and sequence index shared by requests and notifications, plus the JSON key
 * names of the packet envelope.
 */
package com.taldelor.live.core.socketIO.packet;

public abstract class BaseSocketPacket {

    /**
     * 协议ID
     */
    public static final String KEY_PROTOCOL_ID = "protocalId";
    /**
     * 数据
     */
    public static final String KEY_DATA = "data";
    /**
     * 数据包序号
     */
    public static final String KEY_INDEX = "index";

    private int packetId;
    /**
     * Zero means no reply callback is expected; encodePacket writes the index only when it is
     * above 0.
     */
    private int index;


    public BaseSocketPacket() {
    }

    public BaseSocketPacket(int packetId) {
        this.packetId = packetId;
    }

    /**
     * 获取数据包索引（若数据包没有请求回调，则为0）。
     *
     * @return 数据包索引。
     */
    public int getIndex() {
        return index;
    }

    /**
     * 获取协议ID。
     *
     * @return 协议ID。
     */
    public int getPacketID() {
        return packetId;
    }

    public void setIndex(int value) {
        index = value;
    }
}
