/*
 * Holds a result code and the reply JSON; RequestExecutor leaves data null when no reply was
 * parsed.
 */
package com.taldelor.live.core.api.base;

import org.json.JSONObject;

/**
 * Taldelor云接口的返回：code以及返回的JSON对象
 */
public class ApiResult {

    private int code;
    private JSONObject data;

    public ApiResult(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

}
