/*
 * Wraps onReceiveNotify with an already decoded notify packet as a Runnable, so the packet reaches
 * the listener when the task runs.
 */
package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;

class NotifyPacketNotifier extends ListenerNotifier {

    private BaseSocketNotify packet;

    NotifyPacketNotifier(SocketIOClient client, SocketIOClient.Listener listener, BaseSocketNotify packet) {
        super(client, listener);
        this.packet = packet;
    }

    @Override
    public void run() {
        listener.onReceiveNotify(client, packet);
    }

}
