/*
 * Callback run once an app auth token request finishes: on success it sends the held statistics
 * request through the manager's sender, otherwise it reports the failure code to the caller's
 * EventCallback without sending anything.
 */
package com.taldelor.live.core.utils;

import com.taldelor.live.core.Code;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.api.base.ApiResult;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.net.callback.EventCallback;
import com.taldelor.live.core.net.request.StatisticRequest;

/**
 * 取得应用令牌后发送统计请求
 */
class SendWhenTokenReady implements GLConfig.Callback<AuthToken> {

    private StatisticManager manager;
    private StatisticRequest request;
    private EventCallback callback;

    SendWhenTokenReady(StatisticManager manager, StatisticRequest request, EventCallback callback) {
        this.manager = manager;
        this.request = request;
        this.callback = callback;
    }

    /**
     * The token value is not read; only the code decides whether the request goes out.
     */
    @Override
    public void onCallback(AuthToken token, int code) {
        if (code == Code.SUCCESS) {
            manager.sender.execute(request, callback);
        } else {
            callback.onCallback(new ApiResult(code, null));
        }
    }

}
