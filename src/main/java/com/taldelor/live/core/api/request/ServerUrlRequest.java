/*
 * Posts the given token to /app/servers under the api URL.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.base.ApiRequest;

/**
 * 获取聊天、统计服务器地址
 */
public class ServerUrlRequest extends ApiRequest {

    public ServerUrlRequest(String token) {
        super("/app/servers");
        put("token", token);
    }

}
