/*
 * On a socket connect-error event, reports a connect failure to SocketIOClient with the
 * CONNECT_ERROR code and the event's message.
 */
package com.taldelor.live.core.socketIO;

class ConnectErrorListener extends SocketEventListener {

    ConnectErrorListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleConnectFailed(client, SocketIOClient.CONNECT_ERROR, message(args));
    }

}
