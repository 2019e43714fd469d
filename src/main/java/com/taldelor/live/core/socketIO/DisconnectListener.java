/*
 * Passes the socket's disconnect event, with its message, to SocketIOClient.handleDisconnected.
 */
package com.taldelor.live.core.socketIO;

class DisconnectListener extends SocketEventListener {

    DisconnectListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleDisconnected(client, message(args));
    }

}
