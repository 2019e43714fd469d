/*
 * Passes each incoming socket message event to SocketIOClient.handleMessage.
 */
package com.taldelor.live.core.socketIO;

class MessageListener extends SocketEventListener {

    MessageListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleMessage(client, message(args));
    }

}
