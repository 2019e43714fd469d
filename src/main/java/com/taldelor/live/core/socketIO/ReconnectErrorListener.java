/*
 * Receives a socket reconnect-error event and passes its first argument, as text, to
 * SocketIOClient.handleReconnectError.
 */
package com.taldelor.live.core.socketIO;

class ReconnectErrorListener extends SocketEventListener {

    ReconnectErrorListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleReconnectError(client, message(args));
    }

}
