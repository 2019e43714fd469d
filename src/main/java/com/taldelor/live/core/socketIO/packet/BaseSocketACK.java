/*
 * Base reply packet that reads the integer result code from the reply JSON. Subclasses call
 * super.decodeData to keep it.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

public class BaseSocketACK extends BaseSocketNotify {
    private int code;

    public BaseSocketACK(int protocalId) {
        super(protocalId);
    }

    @Override
    protected void decodeData(JSONObject root) {
        // A missing or non-numeric code reads as 0.
        code = root.optInt("code");
    }

    /**
     * 获取数据包的返回编码。
     *
     * @return 返回编码。
     */
    public int getCode() {
        return code;
    }
}
