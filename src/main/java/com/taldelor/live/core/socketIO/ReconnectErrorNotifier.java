/*
 * Runnable that passes the error message captured at construction to
 * SocketIOClient.Listener.onReconnectError when it runs.
 */
package com.taldelor.live.core.socketIO;

class ReconnectErrorNotifier extends ListenerNotifier {

    private String errorMessage;

    ReconnectErrorNotifier(SocketIOClient client, SocketIOClient.Listener listener, String errorMessage) {
        super(client, listener);
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        listener.onReconnectError(client, errorMessage);
    }

}
