/*
 * Lazily creates one shared HttpSessionApi and hands it out. Each room operation becomes a
 * RoomRequest posted through GLConfig.requestExecutor with the session's room token. auth differs:
 * it first obtains the app token through GLConfig.getAppToken and sends that, with room ID,
 * password, nickname and ID type. Results reach the given ApiCallback unchanged.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiRequest;
import com.taldelor.live.core.api.base.ApiResult;
import com.taldelor.live.core.api.request.RoomRequest;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.LiveStatus;

/**
 * 提供通过HTTP访问Taldelor云的SessionApi
 */
public class SessionApiProvider {

    private static SessionApi instance;

    public static SessionApi getInstance() {
        // The instance is built only on first use; later calls return the same object.
        if (instance == null) {
            instance = new HttpSessionApi();
        }
        return instance;
    }

    static class HttpSessionApi implements SessionApi {

        /**
         * Gives null when the session has no auth token yet; ApiRequest.put then leaves the token
         * key out of the JSON.
         */
        private static String token(GLRoomSession session) {
            AuthToken authToken = session.getAuthToken();
            return authToken == null ? null : authToken.getAccessToken();
        }

        private static void execute(ApiRequest request, ApiCallback<ApiResult> callback) {
            GLConfig.requestExecutor.execute(request, callback);
        }

        @Override
        public void auth(final GLRoomSession session, final ApiCallback<ApiResult> callback) {
            // 进入房间需要应用令牌
            GLConfig.getAppToken(new GLConfig.Callback<AuthToken>() {
                @Override
                public void onCallback(AuthToken appToken, int code) {
                    // A failed app-token step reaches the caller as an ApiResult with that code
                    // and no data, so both stages share one failure path.
                    if (code != Code.SUCCESS) {
                        callback.onCallback(new ApiResult(code, null));
                        return;
                    }
                    // roomIdType is sent as the enum's ordinal, so reordering RoomIdType constants
                    // changes what the cloud receives.
                    execute(new RoomRequest("auth", appToken.getAccessToken())
                            .put("roomId", session.getRoomId())
                            .put("pwd", session.getPwd())
                            .put("nickName", session.getNickName())
                            .put("roomIdType", session.getRoomIdType().ordinal()), callback);
                }
            });
        }

        @Override
        public void getClientUrl(GLRoomSession session, ApiCallback<ApiResult> callback) {
            execute(new RoomRequest("clientUrl", token(session)), callback);
        }

        @Override
        public void getLiveContext(GLRoomSession session, ApiCallback<ApiResult> callback) {
            execute(new RoomRequest("context", token(session)), callback);
        }

        @Override
        public void getVideoUrl(GLRoomSession session, boolean renew, ApiCallback<ApiResult> callback) {
            execute(new RoomRequest("videoUrl", token(session)).put("renew", renew), callback);
        }

        @Override
        public void setLiveStatus(GLRoomSession session, LiveStatus liveStatus, ApiCallback<ApiResult> callback) {
            // As with roomIdType, the status travels as its ordinal position in LiveStatus.
            execute(new RoomRequest("liveStatus", token(session)).put("status", liveStatus.ordinal()), callback);
        }

        @Override
        public void setRecordingTime(GLRoomSession session, long startTime, long endTime, ApiCallback<ApiResult> callback) {
            execute(new RoomRequest("recordingTime", token(session))
                    .put("startTime", startTime).put("endTime", endTime), callback);
        }

    }

}
