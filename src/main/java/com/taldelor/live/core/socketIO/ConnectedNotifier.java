/*
 * Wraps onConnected as a Runnable so the connected notice can be queued and run later.
 */
package com.taldelor.live.core.socketIO;

class ConnectedNotifier extends ListenerNotifier {

    ConnectedNotifier(SocketIOClient client, SocketIOClient.Listener listener) {
        super(client, listener);
    }

    @Override
    public void run() {
        listener.onConnected(client);
    }

}
