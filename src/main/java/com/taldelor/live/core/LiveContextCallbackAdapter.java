/*
 * Turns a successful live-context reply into a LiveContext with play-user count and recording
 * status, caching it on the session and passing it on; missing fields read as 0.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.model.LiveContext;

import org.json.JSONObject;

class LiveContextCallbackAdapter extends SessionCallbackAdapter<LiveContext> {

    LiveContextCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<LiveContext> callback) {
        super(session, callback);
    }

    @Override
    LiveContext onSuccess(JSONObject data) {
        LiveContext liveContext = new LiveContext();
        liveContext.setPlayUserCount(data.optInt("playUserCount"));
        liveContext.setRecordingStatus(data.optInt("recordingStatus"));
        session.liveContext = liveContext;
        return liveContext;
    }

}
