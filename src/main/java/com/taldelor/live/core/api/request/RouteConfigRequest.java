/*
 * Sends the app key to the URL held in the system property rather than the api URL; the null path
 * is never read because getUrl is overridden.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.base.ApiRequest;

/**
 * 获取appkey对应的apiUrl，路由地址由系统属性taldelor.route.url给出
 */
public class RouteConfigRequest extends ApiRequest {

    public static final String ROUTE_URL_PROPERTY = "taldelor.route.url";

    public RouteConfigRequest(String appkey) {
        super(null);
        put("appkey", appkey);
    }

    @Override
    public String getUrl() {
        return System.getProperty(ROUTE_URL_PROPERTY);
    }

}
