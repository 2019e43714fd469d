/*
 * On a connect-timeout event, reports failure with the CONNECT_TIMEOUT code and the event's
 * message, through the same path as connect errors.
 */
package com.taldelor.live.core.socketIO;

class ConnectTimeoutListener extends SocketEventListener {

    ConnectTimeoutListener(SocketIOClient client) {
        super(client);
    }

    @Override
    public void call(Object... args) {
        SocketIOClient.handleConnectFailed(client, SocketIOClient.CONNECT_TIMEOUT, message(args));
    }

}
