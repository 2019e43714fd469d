/*
 * Handles statistic upload results by logging any non-success code under the StatisticManager tag;
 * successes are ignored and nothing is retried.
 */
package com.taldelor.live.core.net.callback;

import com.taldelor.live.core.ApiCallback;
import com.taldelor.live.core.Code;
import com.taldelor.live.core.api.base.ApiResult;
import com.taldelor.live.core.utils.TaldelorLog;

/**
 * 统计事件发送结果，只记录日志
 */
public class EventCallback implements ApiCallback<ApiResult> {

    @Override
    public void onCallback(ApiResult result) {
        if (result.getCode() != Code.SUCCESS) {
            TaldelorLog.e("StatisticManager", "send event failed: " + result.getCode());
        }
    }

}
