/*
 * Wraps onForceLogout as a Runnable so the forced-logout notice can be queued and run later.
 */
package com.taldelor.live.core.socketIO;

class ForceLogoutNotifier extends ListenerNotifier {

    ForceLogoutNotifier(SocketIOClient client, SocketIOClient.Listener listener) {
        super(client, listener);
    }

    @Override
    public void run() {
        listener.onForceLogout(client);
    }

}
