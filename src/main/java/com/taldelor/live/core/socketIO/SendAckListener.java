/*
 * Adapts a socket.io acknowledgement into a success callback delivered through
 * SocketIOClient.postSuccess.
 */
package com.taldelor.live.core.socketIO;

import io.socket.client.Ack;

/**
 * 把socket.io的Ack转为SocketClientCallback的回调
 */
class SendAckListener implements Ack {

    private SocketIOClient client;
    private SocketIOClient.SocketClientCallback<String> callback;

    SendAckListener(SocketIOClient client, SocketIOClient.SocketClientCallback<String> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        // No arguments give null, but a null first argument becomes the text "null", unlike
        // SocketEventListener.message.
        SocketIOClient.postSuccess(client, callback, args.length > 0 ? String.valueOf(args[0]) : null);
    }

}
