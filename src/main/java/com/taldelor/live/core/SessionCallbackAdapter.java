/*
 * Converts an ApiResult into a code and typed data for a GLRoomSession.Callback. onSuccess, which
 * subclasses override to parse the JSON, runs only for the success code, and failures always get
 * null data.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiResult;

import org.json.JSONObject;

/**
 * 把云接口的返回转换为GLRoomSession.Callback的回调
 */
class SessionCallbackAdapter<T> implements ApiCallback<ApiResult> {

    final GLRoomSession session;
    private GLRoomSession.Callback<T> callback;

    SessionCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<T> callback) {
        this.session = session;
        this.callback = callback;
    }

    /**
     * 解析成功返回的数据，没有返回数据时为null
     */
    T onSuccess(JSONObject data) {
        return null;
    }

    @Override
    public void onCallback(ApiResult result) {
        T data = result.getCode() == Code.SUCCESS ? onSuccess(result.getData()) : null;
        // A null callback is allowed; side effects of onSuccess, such as caching on the session,
        // still happen.
        if (callback != null) {
            callback.onFinish(result.getCode(), data);
        }
    }

}
