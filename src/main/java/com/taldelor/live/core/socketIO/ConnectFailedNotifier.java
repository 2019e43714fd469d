/*
 * Wraps onConnectFailed as a Runnable so the failure notice can be queued and run later.
 */
package com.taldelor.live.core.socketIO;

class ConnectFailedNotifier extends ListenerNotifier {

    ConnectFailedNotifier(SocketIOClient client, SocketIOClient.Listener listener) {
        super(client, listener);
    }

    @Override
    public void run() {
        listener.onConnectFailed(client);
    }

}
