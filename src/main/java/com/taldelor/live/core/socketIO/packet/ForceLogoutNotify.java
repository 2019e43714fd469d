/*
 * Forced-logout notice; it has no fields, so decoding ignores the data object.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

public class ForceLogoutNotify extends BaseSocketNotify {

    public ForceLogoutNotify() {
        super(PacketFactory.ForceLogout);
    }

    @Override
    protected void decodeData(JSONObject data) {
    }
}
