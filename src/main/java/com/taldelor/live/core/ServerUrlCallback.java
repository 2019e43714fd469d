/*
 * Third step of the startup chain: once an app token arrives, it requests the chat and statistics
 * server addresses with that token, fills a ServerUrl from the reply, stores it in
 * GLConfig.serverUrl and forwards it. A failure at either stage forwards null with the failing
 * code, so the wrapped callback gets one answer per attempt.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiResult;
import com.taldelor.live.core.api.request.ServerUrlRequest;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;

import org.json.JSONObject;

/**
 * 取得应用令牌后获取服务器地址
 */
class ServerUrlCallback implements GLConfig.Callback<AuthToken>, ApiCallback<ApiResult> {

    private GLConfig.Callback<ServerUrl> callback;

    ServerUrlCallback(GLConfig.Callback<ServerUrl> callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(AuthToken token, int code) {
        if (code == Code.SUCCESS) {
            GLConfig.requestExecutor.execute(new ServerUrlRequest(token.getAccessToken()), this);
        } else {
            GLConfig.dispatchCallback(callback, null, code);
        }
    }

    @Override
    public void onCallback(ApiResult result) {
        if (result.getCode() == Code.SUCCESS) {
            JSONObject data = result.getData();
            ServerUrl serverUrl = new ServerUrl();
            // Absent fields become empty strings through optString.
            serverUrl.setChatWebServerUrl(data.optString("chatWebServerUrl"));
            serverUrl.setStatiWebServer(data.optString("statiWebServer"));
            serverUrl.setStatusWebServer(data.optString("statusWebServer"));
            GLConfig.serverUrl = serverUrl;
            GLConfig.dispatchCallback(callback, serverUrl, Code.SUCCESS);
        } else {
            GLConfig.dispatchCallback(callback, null, result.getCode());
        }
    }

}
