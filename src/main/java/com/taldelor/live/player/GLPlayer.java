/*
 * Wraps a native live-stream player: it opens a URL, reports progress to a Listener on the main
 * thread, reconnects after failures and sends playback statistics over a socket. play() asks for
 * an app token in the background and immediately calls _play. That marks the state PLAYING, opens
 * the data source through DNSCache and connects to the statistics server. The native callback
 * onTaldelorLiveDataSourceLoaded then either starts playback and a one-second status timer, or
 * posts an error and schedules a reconnect through the main-looper handler. stop() and
 * stopPlayer() undo this, and release() must come last because it nulls the native player and the
 * handler.
 */
package com.taldelor.live.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.live.player.nativelib.TaldelorLivePlayerSDK;
import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;
import com.taldelor.live.player.nativelib.callback.TaldelorLiveListener;
import com.taldelor.live.player.nativelib.callback.LiveDataSource;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播播放器
 * <p><code>
 *     GLPlayer player = new GLPlayer(playUrl);
 *      ...
 *     player.play();
 * </code></p>
 *
 * 注意：请在{@link android.app.Activity#onResume()}中调用{@link #play()}<br>
 *     请在{@link android.app.Activity#onStop()}中调用{@link #stop()}<br>
 *     请在{@link android.app.Activity#onDestroy()}中调用{@link #release()}<br>
 *     切换直播时，需要重新setUrl(newPlayUrl)
 */
public class GLPlayer implements SocketIOClient.Listener, TaldelorLiveListener {

    static final String TAG = GLPlayer.class.getName();
    private static final boolean DISABLE_URL_MODE = true;

    /**
     * state is PLAYING from play or a reconnect until stop() sets it to STOPPED; isPlay separately
     * records whether the native stream is actually playing.
     */
    static final class PlayState {
        public static final int PLAYING = 1;
        public static final int STOPPED = 2;
    }

    private static final int MESSAGE_RECONNECT_PLAYER = 16;
    private static final int MESSAGE_ERROR = 17;

    /**
     * Bound to the main looper, so reconnect attempts and error callbacks reach the listener on
     * the UI thread.
     */
    final class ReconnectHandler extends Handler {
        public ReconnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_RECONNECT_PLAYER:
                    doReconnect();
                    break;
                // arg1 carries the reason code supplied to postError.
                case MESSAGE_ERROR:
                    if (getListener() != null) {
                        getListener().onPlayerError(GLPlayer.this, msg.arg1);
                    }
                default:
                    break;
            }
        }
    }

    public interface Listener {
        /**
         * 播放状态更新，可用于更新播放中的数据
         * 监听在UI线程中回调
         * @param player 播放器
         */
        void onPlayerStatusUpdate(GLPlayer player);

        /**
         * 连接成功回调
         * @param player 播放器
         */
        void onPlayerConnected(GLPlayer player);

        /**
         * 正在尝试重连
         * @param glPlayer 播放器
         */
        void onPlayerReconnecting(GLPlayer glPlayer);
        /**
         * 与直播服务器断开连接
         *
         * @param player 播放器
         */
        void onPlayerDisconnected(GLPlayer player);

        /**
         * 出错回调，监听在UI线程中回调
         * @param glPlayer
         * @param errorCode
         */
        void onPlayerError(GLPlayer glPlayer, int errorCode);
    }

    protected String playUrl;

    /** 已经播放 */
    protected boolean isPlay = false;
    protected int state = PlayState.STOPPED;

    private TaldelorLivePlayerSDK player;
    private boolean isMute = false;

    private Timer mStatusTimer;
    /**
     * release() sets this to null, and postError returns early in that case.
     */
    private Handler handler = new ReconnectHandler(Looper.getMainLooper());
    private Listener playerListener;

    protected String mAccessToken;
    protected SocketIOClient mSocket;
    protected GLRoomSession roomSession;
    /**
     * Becomes true only after the login packet is acknowledged in onConnected; while it is true,
     * trySendStatistic does not connect again.
     */
    protected boolean socketAvailable;
	
	protected StatisticManager mStatisticManager;

    /**
     * The sample count and bitrate sum are written by the status timer thread and build a
     * sixty-sample average.
     */
    private int mCounter;

    private int mSumOfBps;
    /**
     * Kept so that a surface view attached after the size is known can still get it.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Load time returned by endLoadTimeStatistic; startPlayer resets it to 0 on each attempt.
     */
    private long connectionTime;

    private GLSurfaceView surfaceView;

    /**
     * 构造直播播放器
     *
     * @param playUrl 直播播放地址
     */
    public GLPlayer(String playUrl) {
        // Only GLRoomPlayer instances get past this check; the native player is created and
        // initialized once for each instance.
        if (this instanceof GLRoomPlayer) {
            mStatisticManager = new StatisticManager();
            player = new TaldelorLivePlayerSDK(null);
            player.TaldelorLiveInit();
			this.playUrl = playUrl;
        } else {
            throw new UnsupportedOperationException("请联系星河人员");
        }
    }

    private void startStatusTimer() {
        // The null check makes repeated calls harmless; the task runs at once and then every 1000
        // ms on the Timer's own thread.
        if(mStatusTimer == null) {
            mStatusTimer = new Timer();
            mStatusTimer.schedule(new StatusTimerTask(), 0, 1000);
        }
    }

    private void stopStatusTimer() {
        if(mStatusTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the reference is cleared and
            // the next start builds a fresh Timer.
            mStatusTimer.cancel();
            mStatusTimer.purge();
            mStatusTimer = null;
        }
    }

    /**
     * 设置播放地址
     *
     * @param playUrl 直播播放地址
     */
    public void setUrl(String playUrl) {
        if (this instanceof GLRoomPlayer) {
            this.playUrl = playUrl;
            // Warms the DNS cache for the next startPlayer; playback is not restarted here.
            DNSCache.getInstance().refreshIP(playUrl);
        }else{
            throw new UnsupportedOperationException("请联系星河人员");
        }
    }

    /**
     * 获取当前播放器的播放地址
     * @return
     */
    public String getUrl() {
        return this.playUrl;
    }

    public void setRoomSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
    }

    public GLRoomSession getRoomSession() {
        return this.roomSession;
    }

    /**
     * 设置渲染播放图像的视图{@link GLSurfaceView}
     * @param surfaceView surfaceView
     */
    public void setSurfaceView(GLSurfaceView surfaceView) {
        if (this.surfaceView != null) {
            // The previous view is detached first, so it no longer refers to this player.
            this.surfaceView.setLivePlayer(null);
        }
        this.surfaceView = surfaceView;
        if (this.surfaceView != null) {
            this.surfaceView.setLivePlayer(this);
            // Before the first onGetVideoSize call this passes 0 by 0.
            this.surfaceView.setVideoSize(videoWidth, videoHeight);
        }
    }

    public GLSurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    /**
     * 设置是否静音
     * @param mute true=静音 false=不静音
     */
    public void setMute(boolean mute) {
        // Stored even without a player, because onDataSourceLoaded applies it again once the
        // native playback starts.
        this.isMute = mute;
        if (player != null) {
            if (mute) {
                player.mute();
            } else {
                player.unmute();
            }
        }
    }

    /**
     * 返回是否静音
     * @return true=静音 false=不静音
     */
    public boolean isMute() {
        return isMute;
    }

    /**
     * 开始播放直播视频，播放地址由{@link #setUrl(String)}设置
     * 注意：请在Activity#onResume()中调用该方法
     * @return true=播放中 false=不需要播放（已经在播放）
     */
    public boolean play() {
        if (state == PlayState.PLAYING) {
            return false;
        }
        // The token check runs in the background while playback starts without waiting; a later
        // null token or user status 0 stops playback and posts VERIFY_FAILED, unless the reason is
        // a network disconnect.
        GLConfig.getAppToken(new GLConfig.Callback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, int reason) {
                if ((authToken == null || authToken.getUserStatus() == 0)
				 && reason != Code.NETWORK_DISCONNECT) {
                    stop();
                    postError(Code.VERIFY_FAILED);
                }
            }
        });
        _play();
        return true;
    }

    protected void _play() {
        // A room session token is used first; otherwise trySendStatistic fills mAccessToken from
        // GLConfig.
        if (roomSession != null && roomSession.getAuthToken() != null) {
            mAccessToken = roomSession.getAuthToken().getAccessToken();
        }
        state = PlayState.PLAYING;
        startPlayer();
        trySendStatistic();
    }

    /**
     * 停止播放直播
     * 注意：请在Activity#onStop()中调用该方法
     */
    public void stop() {
        isPlay = false;
        // Setting STOPPED first means a data-source callback that arrives afterwards takes the
        // else branch of onDataSourceLoaded and does not resume playback.
        state = PlayState.STOPPED;
        stopPlayer();
        stopReconnect();
        logoutStatiServer();
    }
	
    /**
     * 释放播放器资源，播放器不能再使用
     * 注意：请在Activity#onDestroy()中调用该方法
     */
    public void release() {
        // After this the native player and the handler are null, so the instance cannot be used
        // again.
        stop();
        mStatisticManager.teardown();
        setListener(null);
        if (player != null) {
            player.destroy();
            player = null;
        }
        surfaceView = null;
        handler = null;
    }

    /**
     * 通知直播播放器需要恢复播放，播放器会尝试与服务器恢复连接继续播放
     * 注意：请在Activity#onResume()中调用该方法
     */
    public void onResume() {
        // Schedules an immediate reconnect only when the state is not STOPPED and nothing is
        // playing, which is the situation after onStop but not after stop.
        tryReconnect(true);
    }

    /**
     * 通知直播播放器暂停播放
     * 注意：请在Activity#onStop()中调用该方法
     */
    public void onStop() {
        // Unlike stop, this leaves state at PLAYING, which is what lets onResume reconnect.
        stopPlayer();
        isPlay = false;
    }

    public void onDestroy() {
        stop();
    }
	
    public void setListener(Listener listener){
        this.playerListener = listener;
    }


    /**
     * 获取直播流实时码率
     * @return direct bps
     */
    public int getBps() {
        if(player == null) return 0;

        // The raw value is divided by 1000, so a reading of 1500000 becomes 1500.
        return (int)(player.GetStreamBitrate() / 1000);
    }
	
    /**
     * 获取连接时间
     * @return cost time of connecting
     */
    public int getConnectionTime() {
        // Narrowed from long to int.
        return (int)connectionTime;
    }

    /**
     * 获取视频缓冲数量
     * @return v count
     */
    public int getNumOfVideoBuffer() {
        if(player == null) return 0;
        return (int) player.GetVideoBufferCount();
    }
	
    public int getNumOfAudioBuffer() {
        if(player == null) return 0;
        return (int) player.GetAudioBufferCount();
    }

    /** 数据延迟
     */
    public int getDelay() {
        if(player == null) return 0;
        return (int) player.GetStreamDelayTime();
    }


    /**
     * get user listener
     * @return listener
     */
    protected Listener getListener() {
        return playerListener;
    }

	protected void startPlayer(){
		// With an empty URL, no load statistic starts and no data source is set, so no callback
		// arrives and no reconnect is scheduled.
		if(TextUtils.isEmpty(playUrl)) {
            TaldelorLog.e(TAG, "playUrl is empty!");
            return;
        }
        mStatisticManager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_PLAY, playUrl);
        TaldelorLog.d(TAG, "opening " + playUrl);
        connectionTime = 0;
        // Stops any current stream before the new source is set.
        player.stop();

        // On a cache miss this is playUrl itself, and a lookup is queued for the next attempt.
        String dataSource = DNSCache.getInstance().getCdnUrl(playUrl);
		player.setListener(this);
        // The outcome is reported through onTaldelorLiveDataSourceLoaded.
        player.setDataSource(dataSource);
	}
	
    protected void stopPlayer(){
        isPlay = false;
        player.stop();
        // Refreshes the address so a later startPlayer is more likely to use a current one.
        DNSCache.getInstance().refreshIP(playUrl);
        stopStatusTimer();

        // Cancels the pending load-time measurement, so an aborted attempt is not reported as a
        // load time.
        mStatisticManager.cancelLoadTimeStatistic(StatisticManager.LOAD_TYPE_PLAY, playUrl);
    }
	
    protected void doReconnect() {
        if (getListener() != null) {
            getListener().onPlayerReconnecting(this);
        }
        // A reconnect tells the listener first and then simply runs startPlayer again.
        startPlayer();
    }

    protected void tryReconnect(boolean immediate) {
        // Schedules only when no reconnect is already pending, stop() has not been called and
        // nothing is playing; the delay is 0 ms when immediate and 5000 ms otherwise.
        if(!handler.hasMessages(MESSAGE_RECONNECT_PLAYER)
                && state != PlayState.STOPPED && !isPlay) {
            state = PlayState.PLAYING;
            Message msg = new Message();
            msg.what = MESSAGE_RECONNECT_PLAYER;
            handler.sendMessageDelayed(msg, immediate ? 0 : 5000);
        }
    }

    protected void stopReconnect() {
        handler.removeMessages(MESSAGE_RECONNECT_PLAYER);
    }

    protected void postError(int reason) {
        if (handler == null) {
            return;
        }
        // Takes a pooled Message rather than allocating a new one.
        Message msg = Message.obtain();
        msg.what = MESSAGE_ERROR;
        msg.arg1 = reason;
        handler.sendMessage(msg);
    }

    protected void onDataSourceLoaded() {
        stopReconnect();
        // If stop() ran while the source was loading, the state is STOPPED and stop() runs again
        // to close the stream.
        if (state == PlayState.PLAYING) {
            isPlay = true;
            player.play();
            // The stored mute choice is applied again now that native playback has begun.
            setMute(isMute);
            startStatusTimer();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onPlayerConnected(GLPlayer.this);
                    }
                }
            });
        } else {
            isPlay = false;
            stop();
        }
    }

    protected void trySendStatistic() {
        // Skipped while a logged-in statistics socket exists.
        if (!socketAvailable) {
            GLConfig.getServerUrl(new GLConfig.Callback<ServerUrl>() {
                @Override
                public void onCallback(ServerUrl serverUrl, int reason) {
                    // A missing token or user status 0 stops playback and posts VERIFY_FAILED
                    // instead of connecting.
                    if (GLConfig.getAuthToken() == null
                            || GLConfig.getAuthToken().getUserStatus() == 0) {
                        stop();
                        postError(Code.VERIFY_FAILED);
                        return;
                    }
                    final String statiWebServer = serverUrl.getStatiWebServer();

                    if (TextUtils.isEmpty(statiWebServer)) {
                        TaldelorLog.e(TAG, "get statiServers failed");
                    } else if (roomSession != null //
                            && (roomSession.getAuthToken() == null
                            || roomSession.getAuthToken().isExpired())) {
                        roomSession.auth(new GLRoomSession.Callback<AuthToken>() {
                            @Override
                            public void onFinish(int reason, AuthToken authToken) {
                                if (reason == Code.SUCCESS) {
                                    mAccessToken = authToken.getAccessToken();
                                    try {
                                        connectToStatisticServer(statiWebServer);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    TaldelorLog.e(TAG, "auth failed. " + reason);
                                }
                            }
                        });
                    } else {
                        // Falls back to the global token when no room token was taken in _play.
                        if (mAccessToken == null) {
                            mAccessToken = GLConfig.getAuthToken().getAccessToken();
                        }
                        try {
                            connectToStatisticServer(statiWebServer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    final void connectToStatisticServer(String statiWebServer) {
        // Any earlier socket is dropped first, and the flag stays false until the new login is
        // acknowledged.
        socketAvailable = false;
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }
        mSocket = new SocketIOClient(statiWebServer);
        mSocket.setListener(this);
        mSocket.connect();
        TaldelorLog.d(TAG, "connecting to socket: " + statiWebServer);
    }

    protected void logoutStatiServer() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }
        socketAvailable = false;
    }

    protected void attachSurface(Surface surface) {
        if (player != null) {
            player.attachTaldelorLiveSurface(surface);
        }
    }

    protected void detachSurface() {
        if (player != null) {
            player.stopTaldelorLiveRenderFrame();
        }
    }

    final class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            if(isPlay) {
                // With one sample per second, the average goes out about once a minute; for
                // example, a sum of 90000 over 60 samples sends 1500 with a duration of 60000. The
                // check runs before the current sample is added, so the sixty-first tick sends and
                // then becomes the first sample of the next window.
                if (mCounter == 60) {
                    int avgBps = mSumOfBps / mCounter;

                    mStatisticManager.sendPlayerStatistic(avgBps, getDelay(),
                            getNumOfVideoBuffer(), mCounter * 1000);

                    mCounter = 0;
                    mSumOfBps = 0;
                }
                mCounter++;
                mSumOfBps += getBps();
                // While playing, the listener is told of new status on the main thread every tick.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getListener() != null) {
                            getListener().onPlayerStatusUpdate(GLPlayer.this);
                        }
                    }
                });
            }
        }
    }

    //
    // TaldelorLiveListener interface
    //

    @Override
    public void onTaldelorLiveDataSourceLoaded(LiveDataSource liveDataSource) {
        // A null data source means success, giving reason 0; anything else gives -1.
        int reason = liveDataSource == null ? 0 : -1; // 0 success 

        connectionTime = mStatisticManager.endLoadTimeStatistic(
                StatisticManager.LOAD_TYPE_PLAY, playUrl, reason == 0);

        // dataSource：为空视为连接成功，不为空则连接有错。
        if (liveDataSource != null) {
            // On failure an error is posted and a reconnect is tried after 5000 ms.
            postError(Code.NETWORK_DISCONNECT);
            tryReconnect(false);
        } else {
            onDataSourceLoaded();
        }
    }

    @Override
    public void onTaldelorLivePlay(TaldelorNotLivePlayingException e) {
    }

    public void onTaldelorLivePause(TaldelorNotLivePlayingException e) {
    }

    @Override
    public void onTaldelorLiveStop() {
    }

    @Override
    public void onTaldelorLiveInterruptDone() {
        // stopPlayer clears isPlay, so the immediate reconnect passes tryReconnect's guard unless
        // stop() had been called.
        stopPlayer();
        postError(Code.NETWORK_DISCONNECT);
        tryReconnect(true);
    }

    @Override
    public void onGetVideoSize(int width, int height) {
        // Stored so that a surface view set later receives the size.
        this.videoWidth = width;
        this.videoHeight = height;
        if (surfaceView != null) {
            surfaceView.setVideoSize(width, height);
        }
    }

    //
    // SocketIOClient.Listener interface
    //

    @Override
    public void onConnected(SocketIOClient socket) {
        LoginReq req = new LoginReq();
        req.token = mAccessToken;
        // The login uses mAccessToken, and only an acknowledged login marks the socket as usable.
        mSocket.emitPacket(req, new SocketIOClient.SocketClientCallback() {
            public void onSuccess(SocketIOClient client, Object packet) {
                socketAvailable = true;
            }
            public void onFailure(SocketIOClient client, int code, String errMsg) {
                socketAvailable = false;
            }
        });
    }

    @Override
    public void onConnectFailed(SocketIOClient socket) {
        // Clearing the flag lets the next trySendStatistic connect again.
        socketAvailable = false;
    }

    @Override
    public void onReconnecting(SocketIOClient socket) {
    }

    @Override
    public void onReconnectError(SocketIOClient socket, String error) {
    }

    @Override
    public void onDisconnected(SocketIOClient socket, String error) {
        // Same as a failed connect: the next trySendStatistic will open a new socket.
        socketAvailable = false;
        TaldelorLog.d(TAG, "disconnect");
    }

    @Override
    public void onForceLogout(SocketIOClient socket) {
    }

    @Override
    public void onReceiveNotify(SocketIOClient socket, BaseSocketNotify nty) {
    }

}
