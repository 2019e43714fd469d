/*
 * Wraps onDisconnected as a Runnable, so the reason captured at creation reaches the listener when
 * the task runs.
 */
package com.taldelor.live.core.socketIO;

class DisconnectedNotifier extends ListenerNotifier {

    private String reason;

    DisconnectedNotifier(SocketIOClient client, SocketIOClient.Listener listener, String reason) {
        super(client, listener);
        this.reason = reason;
    }

    @Override
    public void run() {
        listener.onDisconnected(client, reason);
    }

}
