/*
 * Posts the app key, access secret and company ID to /app/token under the api URL to obtain the
 * app token.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.base.ApiRequest;

/**
 * 获取应用令牌
 */
public class AppTokenRequest extends ApiRequest {

    public AppTokenRequest(String appkey, String accessSecret, String companyId) {
        super("/app/token");
        put("appkey", appkey);
        put("accessSecret", accessSecret);
        put("companyId", companyId);
    }

}
