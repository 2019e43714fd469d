/*
 * Prefixes the path with /room/ and adds the token, so "auth" posts to the api URL plus
 * /room/auth.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.base.ApiRequest;

/**
 * 房间接口请求(/room/...)，token为房间令牌(进入房间时为应用令牌)
 */
public class RoomRequest extends ApiRequest {

    public RoomRequest(String path, String token) {
        super("/room/" + path);
        put("token", token);
    }

}
