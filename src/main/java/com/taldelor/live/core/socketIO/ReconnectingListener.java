/*
 * Receives a socket reconnecting event and calls SocketIOClient.handleReconnecting, ignoring every
 * event argument.
 */
package com.taldelor.live.core.socketIO;

class ReconnectingListener extends SocketEventListener {

    ReconnectingListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleReconnecting(client);
    }

}
