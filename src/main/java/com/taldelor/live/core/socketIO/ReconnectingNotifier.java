/*
 * Runnable that calls SocketIOClient.Listener.onReconnecting for the stored client when run,
 * carrying no extra data.
 */
package com.taldelor.live.core.socketIO;

class ReconnectingNotifier extends ListenerNotifier {

    ReconnectingNotifier(SocketIOClient client, SocketIOClient.Listener listener) {
        super(client, listener);
    }

    @Override
    public void run() {
        listener.onReconnecting(client);
    }

}
