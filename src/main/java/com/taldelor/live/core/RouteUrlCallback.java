/*
 * First step of the startup chain: on success it stores the reply's apiUrl in GLConfig.apiUrl and
 * passes it on with the success code; otherwise it passes null with the failure code.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiResult;

/**
 * 路由请求的回调：保存apiUrl
 */
class RouteUrlCallback implements ApiCallback<ApiResult> {

    private GLConfig.Callback<String> callback;

    RouteUrlCallback(GLConfig.Callback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(ApiResult result) {
        if (result.getCode() == Code.SUCCESS) {
            GLConfig.apiUrl = result.getData().optString("apiUrl");
            GLConfig.dispatchCallback(callback, GLConfig.apiUrl, Code.SUCCESS);
        } else {
            GLConfig.dispatchCallback(callback, null, result.getCode());
        }
    }

}
