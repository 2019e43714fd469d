/*
 * Sends a heartbeat packet without a response callback, and only while the client is connected.
 */
package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.packet.HeartbeatReq;

/**
 * 连接期间每30秒发送一次心跳包
 */
class HeartbeatTask implements Runnable {

    private SocketIOClient client;

    HeartbeatTask(SocketIOClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // In any other state nothing is sent and setState is not called, so this task schedules no
        // further heartbeat.
        if (client.getState() == SocketIOClient.State.Connected) {
            client.emitPacket(new HeartbeatReq(), null);
            // 重新设置为已连接状态，安排下一次心跳
            client.setState(SocketIOClient.State.Connected);
        }
    }

}
