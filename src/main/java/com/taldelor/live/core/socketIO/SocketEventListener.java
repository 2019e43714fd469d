/*
 * Base for socket event listeners, holding the SocketIOClient their events are forwarded to.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

/**
 * socket事件监听的基类，把事件交给SocketIOClient处理
 */
abstract class SocketEventListener implements Emitter.Listener {

    final SocketIOClient client;

    SocketEventListener(SocketIOClient client) {
        this.client = client;
    }

    /**
     * Null when there are no arguments or the first one is null.
     */
    static String message(Object[] args) {
        return args.length > 0 && args[0] != null ? String.valueOf(args[0]) : null;
    }

}
