/*
 * Wraps the JSON array text of events for /statistic; the token is chosen again each time the
 * parameters are read.
 */
package com.taldelor.live.core.net.request;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.base.ApiRequest;
import com.taldelor.live.core.model.AuthToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送统计事件，使用房间令牌，没有房间会话时使用应用令牌
 */
public class StatisticRequest extends ApiRequest {

    private GLRoomSession roomSession;

    /**
     * If content is not a valid JSON array, the error is printed and the request has no events
     * key.
     */
    public StatisticRequest(String content) {
        super("/statistic");
        try {
            put("events", new JSONArray(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRoomSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
    }

    @Override
    public JSONObject getParams() {
        // Reading the token here makes it the session or app token current at send time; a null
        // token removes the key.
        AuthToken token = roomSession != null ? roomSession.getAuthToken() : GLConfig.getAuthToken();
        put("token", token == null ? null : token.getAccessToken());
        return super.getParams();
    }

}
