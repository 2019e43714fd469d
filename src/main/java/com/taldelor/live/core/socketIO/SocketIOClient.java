/*
 * Wraps a Socket.IO socket as an IM client that tracks a connection State and reports events to
 * one Listener. connect() creates the socket through SocketFactory, registers handler objects for
 * the lifecycle events and for "msg", then connects. The static handle* helpers change the State
 * at once and post Listener notifications to a main-looper Handler. Incoming "msg" text is
 * Base64-encoded JSON, which PacketFactory turns into notify packets. Outgoing requests go through
 * emitPacket and sendEvent, and their results are posted back through CallbackTask. setState keeps
 * the heartbeat task scheduled only while the state is Connected.
 */
package com.taldelor.live.core.socketIO;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;
import com.taldelor.live.core.socketIO.packet.ForceLogoutNotify;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.utils.StringUtil;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于socketIO协议的IM客户端，其中使用PacketFactory进行数据解包。
 *
 */
public class SocketIOClient {

    /**
     * 操作成功
     */
    public static final int OK = 200;
    /**
     * 连接错误。
     */
    public static final int CONNECT_ERROR = 300;
    /**
     * 连接超时。
     */
    public static final int CONNECT_TIMEOUT = 301;
    /**
     * socket no init.
     */
    public static final int SOCKET_NOT_INIT = 302;
    /**
     * 发生异常
     */
    public static final int EXCEPTION = 500;

    /**
     * socket状态。
     */
    public enum State {
        /**
         * 未连接
         */
        NotConnected,
        /**
         * 连接被关闭
         */
        Closed,
        /**
         * 正在连接
         */
        Connecting,
        /**
         * 已连接
         */
        Connected,
        /**
         * 正在重连
         */
        Reconnecting
    }

    /**
     * Bound to the main looper, so every callback and listener notification runs on the main
     * thread, after the call that posted it has returned.
     */
    Handler handler;
    /**
     * Null until connect() creates it and null again after disconnect(); sendEvent depends on this
     * to detect a missing socket.
     */
    private Socket socket;
    private String url;
    Listener listener;
    /**
     * Changed only through setState, so heartbeat scheduling always follows the current state.
     */
    private State state;
    /**
     * Incremented before each packet that has a callback, so the first such packet gets index 1.
     * It is never reset by connect or disconnect, and past Integer.MAX_VALUE it wraps to a
     * negative number.
     */
    private int packetIndex;
    /**
     * Delay in milliseconds before the heartbeat task runs after entering Connected.
     */
    private static final int HEARTBEAT_INTERVAL = 30000; // 30s

    /**
     * One shared instance, so removeCallbacks in setState can cancel exactly the heartbeat post
     * that is pending.
     */
    private Runnable heartbeatTask = new HeartbeatTask(this);

    public interface SocketClientCallback<T> {
        public void onSuccess(SocketIOClient client, T response);

        public void onFailure(SocketIOClient client, int errorCode, String errorMessage);
    }

    // 服务器推送事件监听器
    public interface Listener {
        public void onConnected(SocketIOClient client);

        public void onReconnecting(SocketIOClient client);

        public void onForceLogout(SocketIOClient client);

        public void onReconnectError(SocketIOClient client, String errorMessage);

        public void onDisconnected(SocketIOClient client, String errorMessage);

        public void onConnectFailed(SocketIOClient client);

        public void onReceiveNotify(SocketIOClient client, BaseSocketNotify packet);
    }

    /**
     * 构造一个新的IM客户端
     *
     * @param host 机器地址
     */
    public SocketIOClient(String host) {
        url = host;
        handler = new Handler(Looper.getMainLooper());
        // Starting in NotConnected lets the first connect() pass its state check; setState also
        // runs a harmless removeCallbacks here.
        setState(State.NotConnected);
    }

    @SuppressWarnings("unchecked")
    static final class CallbackTask<T> implements Runnable {
        private SocketIOClient client;
        private T result;
        private int errorCode;
        private String errorMessage;
        private boolean succeeded;
        private SocketClientCallback<T> callback;

        public CallbackTask(SocketIOClient client, SocketClientCallback<T> callback) {
            this.client = client;
            this.callback = callback;
        }

        public void setSuccess(T result) {
            this.succeeded = true;
            this.result = result;
        }

        public void setFailure(int errorCode, String errorMessage) {
            this.succeeded = false;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public final void run() {
            if (callback != null) {
                if (succeeded) {
                    callback.onSuccess(client, result);
                } else {
                    callback.onFailure(client, errorCode, errorMessage);
                }
            }
        }
    }

    /**
     * A null callback posts nothing. The failure is never delivered during the call itself, only
     * later on the main thread.
     */
    final <T> void postFailure(SocketClientCallback<T> callback, int errorCode, String errorMessage) {
        if (callback != null) {
            CallbackTask<T> task = new CallbackTask<T>(this, callback);
            task.setFailure(errorCode, errorMessage);
            handler.post(task);
        }
    }

    /**
     * Entering Connected schedules a heartbeat HEARTBEAT_INTERVAL ms later, and any other state
     * cancels a pending one. This stops heartbeats while the client is closed or reconnecting.
     */
    final void setState(State state) {
        this.state = state;
        if (state == State.Connected) {
            handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
        } else {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * The state becomes Closed at once, on the calling thread. errorCode and errorMessage are not
     * passed on to the notifier.
     */
    static void handleConnectFailed(SocketIOClient client, int errorCode, String errorMessage) {
        client.setState(State.Closed);
        if (client.listener != null) {
            client.handler.post(new ConnectFailedNotifier(client, client.listener));
        }
    }

    /**
     * Same as postFailure, but it carries a result. The callback runs on the main thread only if
     * it is not null.
     */
    static <T> void postSuccess(SocketIOClient client, SocketClientCallback<T> callback, T result) {
        if (callback != null) {
            CallbackTask<T> task = new CallbackTask<T>(client, callback);
            task.setSuccess(result);
            client.handler.post(task);
        }
    }

    /**
     * The Closed state lets a later connect() build a fresh socket. The listener is read now, so
     * it must be set before the event arrives.
     */
    static void handleDisconnected(SocketIOClient client, String reason) {
        client.setState(State.Closed);
        if (client.listener != null) {
            client.handler.post(new DisconnectedNotifier(client, client.listener, reason));
        }
    }

    /**
     * Entering Connected through setState also starts the heartbeat cycle.
     */
    static void handleConnected(SocketIOClient client) {
        client.setState(State.Connected);
        if (client.listener != null) {
            client.handler.post(new ConnectedNotifier(client, client.listener));
        }
    }

    /**
     * Treated like a disconnect: the state becomes Closed, so a later connect() is allowed.
     */
    static void handleReconnectError(SocketIOClient client, String errorMessage) {
        client.setState(State.Closed);
        if (client.listener != null) {
            client.handler.post(new ReconnectErrorNotifier(client, client.listener, errorMessage));
        }
    }

    /**
     * Reconnecting cancels the heartbeat and makes connect() ignore calls until the state changes
     * again.
     */
    static void handleReconnecting(SocketIOClient client) {
        client.setState(State.Reconnecting);
        if (client.listener != null) {
            client.handler.post(new ReconnectingNotifier(client, client.listener));
        }
    }

    /**
     * Empty data is ignored. Bad Base64 makes Base64.decode throw IllegalArgumentException, while
     * malformed JSON is logged and dropped.
     */
    static void handleMessage(SocketIOClient client, String data) {
        if (!TextUtils.isEmpty(data)) {
            // 消息内容为base64编码的JSON
            String json = StringUtil.getString(Base64.decode(data, Base64.DEFAULT));
            if (!TextUtils.isEmpty(json)) {
                JSONObject root;
                try {
                    root = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                BaseSocketNotify notify = PacketFactory.decodeNotifyPacket(root);
                // Disconnecting first leaves the state Closed and the socket handlers removed
                // before the listener is told about the forced logout.
                if (notify instanceof ForceLogoutNotify) {
                    client.disconnect();
                    if (client.listener != null) {
                        client.handler.post(new ForceLogoutNotifier(client, client.listener));
                    }
                } else if (client.listener != null) {
                    client.handler.post(new NotifyPacketNotifier(client, client.listener, notify));
                }
            }
        }
    }

    /**
     * 进行网络连接。
     */
    public void connect() {
        // Calls made while Connecting, Connected or Reconnecting are ignored, so a second
        // connect() cannot create a second socket.
        if (getState() == State.NotConnected || getState() == State.Closed) {
            disconnect(); // 丢弃服务器断开或连接失败后留下的旧socket
            setState(State.Connecting);

            // 初始化socket
            socket = SocketFactory.createSocket(url);
            // The handlers are registered before socket.connect(), so no early event is missed.
            socket.on("connect", new ConnectListener(this));
            socket.on("connect_error", new ConnectErrorListener(this));
            socket.on("connect_timeout", new ConnectTimeoutListener(this));
            socket.on("disconnect", new DisconnectListener(this));
            socket.on("reconnecting", new ReconnectingListener(this));
            socket.on("reconnect_error", new ReconnectErrorListener(this));

            socket.on("msg", new MessageListener(this));
            socket.connect();
        }
    }

    /**
     * 主动断开网络连接。
     */
    public void disconnect() {
        // off() removes every handler first, so events raised by socket.disconnect() reach none of
        // the handlers registered in connect().
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
        // Runs even when socket is already null, so the state always ends Closed and connect() is
        // allowed again.
        setState(State.Closed);
    }

    /**
     * 发送一个请求包到服务端。
     *
     * @param packet   请求包，会调用packet.encodePacket()对其数据进行封装。
     * @param callback 回调函数
     */
    public <T extends BaseSocketACK> void emitPacket(BaseSocketReq<T> packet, SocketClientCallback<T> callback) {
        // Without a callback the packet is sent with no index and no acknowledgement. With
        // callbacks, three calls in a row get indexes 1, 2 and 3.
        if (callback == null) {
            sendEvent("msg", packet.encodePacket(), null);
        } else {
            packet.setIndex(++packetIndex);
            sendEvent("msg", packet.encodePacket(), new PacketAckListener<T>(this, callback, packet));
        }
    }

    /**
     * 获取IM监听器
     *
     * @return IM监听器。
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * IM连接状态
     *
     * @return 连接状态
     */
    public State getState() {
        return state;
    }

    /**
     * 发送一个事件到服务器。
     *
     * @param event    事件名称
     * @param msg      消息内容
     * @param callback 回调函数
     */
    public void sendEvent(String event, String msg, final SocketClientCallback<String> callback) {
        // With no socket the callback fails with SOCKET_NOT_INIT (302) on the main thread. A null
        // callback means the message is dropped without notice.
        if (socket == null) {
            postFailure(callback, SOCKET_NOT_INIT, "You must initialize socket before sending msg");
            return;
        }

        if (callback == null) {
            socket.emit(event, msg);
        } else {
            // The message is wrapped as the single event argument so that the acknowledgement form
            // of emit can be used.
            socket.emit(event, new Object[]{msg}, new SendAckListener(this, callback));
        }
    }

    /**
     * 设置IM监听器
     *
     * @param listener 新的监听器
     */
    public void setListener(Listener listener) {
        // The listener field is read each time an event is handled, so a new listener only gets
        // later notifications, and null stops them.
        this.listener = listener;
    }

}
