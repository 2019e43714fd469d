/*
 * Outgoing request packet that serializes itself and turns the server's reply into a typed
 * acknowledgement. encodePacket puts the protocol ID, the index if positive, and the subclass's
 * encodeData result into a JSON envelope, then Base64-encodes the bytes of its string. decodeACK
 * creates an instance of the ack class given at construction and lets it parse the reply.
 */
package com.taldelor.live.core.socketIO.packet;

import android.util.Base64;

import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSocketReq<T extends BaseSocketACK> extends BaseSocketPacket {

    private Class<T> ackClass;
    private JSONObject data;

    /**
     * 构造数据包。
     *
     * @param packetId 数据包ID。
     */
    public BaseSocketReq(int packetId, Class<T> ackClass) {
        super(packetId);
        // Created once per request, so subclasses that fill it through getData keep earlier keys
        // across repeated encodes.
        data = new JSONObject();
        this.ackClass = ackClass;
    }

    protected abstract JSONObject encodeData() throws JSONException;

    /**
     * 把数据包进行编码。
     *
     * @return 编码后的数据包。
     */
    public String encodePacket() {
        JSONObject root = new JSONObject();
        try {
            root.put(KEY_PROTOCOL_ID, getPacketID());
            if (getIndex() > 0) {
                root.put(KEY_INDEX, getIndex());
            }

            JSONObject data = encodeData();
            if (data != null) {
                root.put(KEY_DATA, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String originData = root.toString();
        byte[] encodeBytes = StringUtil.getBytes(originData);
        return Base64.encodeToString(encodeBytes, Base64.DEFAULT);
    }

    /**
     * 获取数据包数据。
     *
     * @return 数据包数据。
     */
    protected JSONObject getData() {
        return data;
    }

    /**
     * 解析返回的数据
     *
     * @param data 收到回调的数据
     * @return 解析后的返回包，无返回包类型或创建失败时为null
     */
    public T decodeACK(JSONObject data) {
        T ack;
        // Requests built with a null ack class, such as heartbeat and logout, decode to null.
        if (ackClass == null) {
            ack = null;
        } else {
            try {
                // Needs an accessible no-argument constructor; if creation fails, null is
                // returned.
                ack = ackClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            ack.decodeData(data);
        }
        return ack;
    }
}
