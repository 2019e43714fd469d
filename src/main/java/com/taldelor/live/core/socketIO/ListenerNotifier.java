/*
 * Holds the client and listener shared by every notifier; each subclass's run() makes one specific
 * listener call.
 */
package com.taldelor.live.core.socketIO;

/**
 * 在主线程中通知SocketIOClient.Listener的基类
 */
abstract class ListenerNotifier implements Runnable {

    final SocketIOClient client;
    final SocketIOClient.Listener listener;

    ListenerNotifier(SocketIOClient client, SocketIOClient.Listener listener) {
        this.client = client;
        this.listener = listener;
    }

}
