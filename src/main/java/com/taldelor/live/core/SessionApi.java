/*
 * Room operations the session layer calls against the cloud; each takes the session for its
 * identity and token and reports an ApiResult through an ApiCallback. SessionApiProvider supplies
 * the HTTP version.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiResult;
import com.taldelor.live.core.model.LiveStatus;

/**
 * 房间会话的云接口
 */
public interface SessionApi {

    void auth(GLRoomSession session, ApiCallback<ApiResult> callback);

    void getClientUrl(GLRoomSession session, ApiCallback<ApiResult> callback);

    void getLiveContext(GLRoomSession session, ApiCallback<ApiResult> callback);

    void getVideoUrl(GLRoomSession session, boolean renew, ApiCallback<ApiResult> callback);

    void setLiveStatus(GLRoomSession session, LiveStatus liveStatus, ApiCallback<ApiResult> callback);

    void setRecordingTime(GLRoomSession session, long startTime, long endTime, ApiCallback<ApiResult> callback);

}
