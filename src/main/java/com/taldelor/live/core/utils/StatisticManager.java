/*
 * Times play, publish and socket operations and reports them, together with player and publisher
 * throughput figures, as JSON events to a statistics endpoint. Callers bracket an operation with
 * beginLoadTimeStatistic and endLoadTimeStatistic. Start times are kept in a map keyed by load
 * type and URL, and a finished measurement is posted as a LoadTimeTask to a private worker thread.
 * Each event carries the device info, the current time and either the room id or the app key, and
 * is sent as a one-element JSON array. Without a room session, sending first waits for an app
 * token. teardown stops the worker thread and drops the start times and session.
 */
package com.taldelor.live.core.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.base.RequestExecutor;
import com.taldelor.live.core.net.request.StatisticRequest;
import com.taldelor.live.core.net.callback.EventCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {
    /**
     * Each load type is joined with the URL to form the start-time key. Only PLAY, PUBLISH,
     * SOCKET_CONNECT and SOCKET_LOGIN map to an event name in endLoadTimeStatistic, so WEB_API
     * timings are returned to the caller but not posted.
     */
    public static final int LOAD_TYPE_PLAY = 0;
    public static final int LOAD_TYPE_PUBLISH = 1;
    public static final int LOAD_TYPE_WEB_API = 2;
    public static final int LOAD_TYPE_SOCKET_CONNECT = 3;
    public static final int LOAD_TYPE_SOCKET_LOGIN = 4;

    
    private Handler workHandler;
    /**
     * Maps a "type_url" key to its start time in milliseconds; it is a plain HashMap with no
     * locking.
     */
    private Map<String, Long> loadStartTimes;
    private GLRoomSession roomSession;
    /**
     * Built once in the constructor and reused in every event.
     */
    private JSONObject deviceInfo;
    RequestExecutor sender;

    public StatisticManager(){
        this(null);
    }
    
    public StatisticManager(GLRoomSession roomSession) {
        // The worker thread started here lives until teardown quits its looper.
        HandlerThread workThread = new HandlerThread("GLStatistic");
        workThread.start();

        workHandler = new Handler(workThread.getLooper());
        loadStartTimes = new HashMap<String, Long>();
        this.roomSession = roomSession;

        deviceInfo = new JSONObject();
        sender = new RequestExecutor();
        try {
            // Spaces become underscores, so a model of "Pixel 7" is reported as "Pixel_7".
            deviceInfo.put("model", Build.MODEL.replace(" ", "_"));
            deviceInfo.put("system_name", "Android");
            deviceInfo.put("system_version", Build.VERSION.RELEASE);
            deviceInfo.put("manufacturer", Build.MANUFACTURER.replace(" ", "_"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static String buildKey(int loadType, String url) {
        return loadType + "_" + url;
    }

    final JSONObject buildLoadEvent(String eventName, long timecost, String url) {
        JSONObject retObj = null;
        // host_ip holds the resolved IP when host info is found, otherwise the bare domain.
        String host = NetworkUtil.getDomainFromUrl(url);
        NetworkUtil.HostInfo hostInfo = NetworkUtil.getHostInfo(host);
        if(null != hostInfo){
            host = hostInfo.ip;
        }

        JSONObject loadData = new JSONObject();
        try {
            loadData.put("load_time", "" + timecost);
            loadData.put("host_ip", host);
            loadData.put("url", url);
            retObj = buildEvent(eventName, loadData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retObj;
    }

    /**
     * Returns null if any put fails, and sendEvent then drops the event.
     */
    private JSONObject buildEvent(String eventName, JSONObject dataObj){
        JSONObject event = new JSONObject();

        try {
            event.put("event", eventName);
            event.put("data", dataObj);
            event.put("device_info", deviceInfo);
            event.put("system_time", "" + System.currentTimeMillis());

            // A session's room id takes precedence; the app key is used only when there is no
            // session.
            if(null != roomSession){
                event.put("room_id", roomSession.getRoomId());
            }else {
                event.put("app_key", GLConfig.appkey);
            }

        } catch (Exception e) {
            e.printStackTrace();
            event = null;
        }

        return event;
    }


    /**
     * Null events are ignored. The request gets the session only when one is set; otherwise it
     * waits on the app token callback.
     */
    final void sendEvent(JSONObject event) {
        if (event != null) {
            JSONArray events = new JSONArray();
            events.put(event);
            final String content = events.toString();
            StatisticRequest request = new StatisticRequest(content);
            final EventCallback callback = new EventCallback();
            if (null != roomSession) {
                request.setRoomSession(roomSession);
                sender.execute(request, callback);
            } else {
                // 没有房间会话时先获取应用令牌再发送
                GLConfig.getAppToken(new SendWhenTokenReady(this, request, callback));
            }
        }

    }


    /**
     * @param apiName 事件名称，目前是api接口链接
     * @brief 开始记录事件耗时，在需要记录的api接口调用前使用此方法
     */
    public void beginLoadTimeStatistic(int loadType, String apiName) {
        String key = buildKey(loadType, apiName);
        // Only the first begin counts, so repeated begins before an end keep the earliest start
        // time.
        if (!loadStartTimes.containsKey(key)) {
            loadStartTimes.put(key, System.currentTimeMillis());
        }
    }

    public void cancelLoadTimeStatistic(int loadType, String apiName) {
        String key = buildKey(loadType, apiName);
        loadStartTimes.remove(key);
    }

    /**
     * @param apiName 事件名称，目前是api接口链接
     * @param success 该事件是否成功，成功会统计事件耗时，失败则不统计该事件耗时
     * @return 返回该事件耗时，即开始统计到结束统计的时间间隔(ms)，失败返回-1，事件未开始统计则返回0
     * @brief 结束记录、并发送事件耗时，在需要记录的api接口调用结束后使用此方法
     */
    public long endLoadTimeStatistic(int loadType, String apiName, boolean success) {
        long ret = 0;
        final String key = buildKey(loadType, apiName);
        if (loadStartTimes.containsKey(key)) {
            // If begin ran at 1000 and a successful end runs at 1350, the result is 350. A failed
            // end returns -1 and still posts -1. An end without a begin returns 0 and sends
            // nothing.
            ret = success ? System.currentTimeMillis() - loadStartTimes.get(key) : -1;
            String eventName = null;
            switch (loadType) {
                case LOAD_TYPE_SOCKET_CONNECT:
                    eventName = "socket_connect";
                    break;

                case LOAD_TYPE_SOCKET_LOGIN:
                    eventName = "socket_login";
                    break;

                case LOAD_TYPE_PUBLISH:
                    eventName = "publish_video";
                    break;

                case LOAD_TYPE_PLAY:
                    eventName = "play_video";
                    break;
            }

            if (null != eventName) {
                workHandler.post(new LoadTimeTask(this, eventName, ret, apiName));
            }
            // The key is removed whether or not an event was posted, so the next begin starts a
            // fresh measurement.
            loadStartTimes.remove(key);
        }
        return ret;
    }
    
    /**
     * Builds and sends on the caller's thread, unlike load-time events. If a put fails, the partly
     * filled data is still sent.
     */
    public void sendPlayerStatistic(long bps, long delay, long bufferSize, int interval) {
        JSONObject data = new JSONObject();
        try {
            data.put("bps", bps);
            data.put("delay", delay);
            data.put("buffer_size", bufferSize);
            data.put("interval", interval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject event = buildEvent("player_info", data);
        sendEvent(event);
    }


    public void sendPublisherStatistic(long bps, long bufferSize, int interval) {
        JSONObject data = new JSONObject();
        try {
            data.put("bps", bps);
            data.put("buffer_size", bufferSize);
            data.put("interval", interval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject event = buildEvent("publisher_info", data);
        sendEvent(event);
    }
    

    /**
     * Affects only events built after this call, switching them between room_id and app_key.
     */
    public void setRoomSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
    }

    public void teardown(){
        // quitSafely lets tasks already due run before the looper stops; tasks posted later are
        // not run.
        this.workHandler.getLooper().quitSafely();
        this.workHandler = null;
        this.loadStartTimes = null;
        this.roomSession = null;
    }
}
