/*
 * Accumulates JSON parameters for one cloud call and carries the callback that RequestExecutor
 * attaches before sending.
 */
package com.taldelor.live.core.api.base;

import com.taldelor.live.core.ApiCallback;
import com.taldelor.live.core.GLConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taldelor云接口请求：以POST方式发送JSON参数到apiUrl下的path
 */
public class ApiRequest {

    private String path;
    private JSONObject params = new JSONObject();
    private ApiCallback<ApiResult> callback;

    public ApiRequest(String path) {
        this.path = path;
    }

    public String getUrl() {
        // Resolved when read, not at construction, so the api URL current in GLConfig is used;
        // RouteConfigRequest overrides this.
        return GLConfig.getApiUrl() + path;
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * Returns this for chaining; a JSONException, as for a non-finite number, is printed and that
     * key is skipped.
     */
    public ApiRequest put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ApiCallback<ApiResult> getCallback() {
        return callback;
    }

    public void setCallback(ApiCallback<ApiResult> callback) {
        this.callback = callback;
    }

}
