/*
 * Holds process-wide settings: the app credentials written by GLCore.registerApp and cached
 * results of three chained lookups. getServerUrl(callback) asks for the app token, and getAppToken
 * asks for the route. getRouteConfig sends a RouteConfigRequest through the shared executor while
 * apiUrl is empty. Each layer wraps the caller's callback in its own callback class. When a value
 * is already cached, the callback gets it with Code.SUCCESS and no request is sent.
 */
package com.taldelor.live.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.live.core.api.base.RequestExecutor;
import com.taldelor.live.core.api.request.RouteConfigRequest;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;

public class GLConfig {

    public static interface Callback<T> {

        public void onCallback(T object, int code);

    }

    static RequestExecutor requestExecutor = new RequestExecutor();
    static ServerUrl serverUrl;
    static String apiUrl;
    static AuthToken appToken;
    public static String appkey;
    public static String accessSecret;
    public static String companyId;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posting to the main looper runs callbacks on the UI thread after the caller returns, even
     * for cached values; a null callback is dropped.
     */
    static void dispatchCallback(Callback callback, Object obj, int code) {
        if (callback != null) {
            mainHandler.post(new CallbackRunnable(callback, obj, code));
        }
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void getAppToken(Callback<AuthToken> callback) {
        if (appToken != null && !appToken.isExpired()) {
            dispatchCallback(callback, appToken, Code.SUCCESS);
        } else {
            // While the lookup runs, this placeholder has userStatus -1 and no access token, so
            // isExpired reports it as expired.
            appToken = new AuthToken();
            appToken.setUserStatus(-1);
            GLConfig.getRouteConfig(new AppTokenCallback(callback));
        }
    }

    public static AuthToken getAuthToken() {
        return appToken;
    }

    public static void getRouteConfig(Callback<String> callback) {
        if (!TextUtils.isEmpty(apiUrl)) {
            dispatchCallback(callback, apiUrl, Code.SUCCESS);
        } else {
            RouteConfigRequest request = new RouteConfigRequest(appkey);
            request.setCallback(new RouteUrlCallback(callback));
            requestExecutor.execute(request, request.getUrl());
        }
    }

    public static ServerUrl getServerUrl() {
        return serverUrl;
    }

    public static void getServerUrl(Callback<ServerUrl> callback) {
        if (serverUrl != null) {
            dispatchCallback(callback, serverUrl, Code.SUCCESS);
        } else {
            GLConfig.getAppToken(new ServerUrlCallback(callback));
        }
    }

}
