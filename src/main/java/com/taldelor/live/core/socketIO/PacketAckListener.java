/*
 * Bridges the raw string response for one request packet to a typed callback. The response is
 * Base64-decoded, parsed as JSON and decoded by the request into its ack type, and the outcome is
 * then posted to the callback through the client.
 */
package com.taldelor.live.core.socketIO;

import android.util.Base64;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;
import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONObject;

/**
 * 解析请求包的返回：返回码200或请求包没有返回类型时成功，否则以返回码失败
 */
class PacketAckListener<T extends BaseSocketACK> implements SocketIOClient.SocketClientCallback<String> {

    private SocketIOClient client;
    private SocketIOClient.SocketClientCallback<T> callback;
    private BaseSocketReq<T> packet;

    PacketAckListener(SocketIOClient client, SocketIOClient.SocketClientCallback<T> callback, BaseSocketReq<T> packet) {
        this.client = client;
        this.callback = callback;
        this.packet = packet;
    }

    @Override
    public void onSuccess(SocketIOClient client, String response) {
        T ack;
        try {
            // Bad Base64, invalid JSON or a decode error all end in an EXCEPTION failure whose
            // message names the exception.
            ack = packet.decodeACK(new JSONObject(StringUtil.getString(Base64.decode(response, Base64.DEFAULT))));
        } catch (Exception e) {
            client.postFailure(callback, SocketIOClient.EXCEPTION, "invalid ack: " + e);
            return;
        }
        if (ack == null || ack.getCode() == SocketIOClient.OK) {
            SocketIOClient.postSuccess(client, callback, ack);
        } else {
            // The ack's own code becomes the failure code, and the message names the packet ID; a
            // rejected send-message ack, for example, reports "packet 2001 failed".
            client.postFailure(callback, ack.getCode(), "packet " + packet.getPacketID() + " failed");
        }
    }

    @Override
    public void onFailure(SocketIOClient client, int errorCode, String errorMessage) {
        // Transport-level failures pass through with their code and message unchanged.
        client.postFailure(callback, errorCode, errorMessage);
    }

}
