/*
 * Forwards the socket's connect event to SocketIOClient.handleConnected; the event arguments are
 * ignored.
 */
package com.taldelor.live.core.socketIO;

class ConnectListener extends SocketEventListener {

    ConnectListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleConnected(client);
    }

}
