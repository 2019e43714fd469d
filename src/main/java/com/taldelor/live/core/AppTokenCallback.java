/*
 * Second step of the startup chain: once the api URL step reports, it posts an AppTokenRequest
 * with the registered app credentials, parses the reply into an AuthToken, caches it in
 * GLConfig.appToken and hands it to the wrapped callback. A failure code from either step is
 * passed on with a null token instead.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiResult;
import com.taldelor.live.core.api.request.AppTokenRequest;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.Role;

import org.json.JSONObject;

/**
 * 取得apiUrl后获取应用令牌
 */
class AppTokenCallback implements GLConfig.Callback<String>, ApiCallback<ApiResult> {

    private GLConfig.Callback<AuthToken> callback;

    AppTokenCallback(GLConfig.Callback<AuthToken> callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(String apiUrl, int code) {
        // The apiUrl argument is not read here; the request reaches that URL through
        // GLConfig.getApiUrl() in ApiRequest.getUrl.
        if (code == Code.SUCCESS) {
            AppTokenRequest request = new AppTokenRequest(GLConfig.appkey, GLConfig.accessSecret, GLConfig.companyId);
            GLConfig.requestExecutor.execute(request, this);
        } else {
            GLConfig.dispatchCallback(callback, null, code);
        }
    }

    @Override
    public void onCallback(ApiResult result) {
        if (result.getCode() == Code.SUCCESS) {
            JSONObject data = result.getData();
            AuthToken token = new AuthToken();
            // Missing fields default to empty text or 0 through the opt getters, and Role.getRole
            // maps the numeric role.
            token.setAccessToken(data.optString("accessToken"));
            token.setExpiresIn(data.optLong("expiresIn"));
            token.setUserStatus(data.optInt("userStatus"));
            token.setRole(Role.getRole(data.optInt("role")));
            GLConfig.appToken = token;
            GLConfig.dispatchCallback(callback, token, Code.SUCCESS);
        } else {
            GLConfig.dispatchCallback(callback, null, result.getCode());
        }
    }

}
