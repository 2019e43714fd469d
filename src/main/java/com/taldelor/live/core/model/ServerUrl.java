/*
 * Holder of three server address strings that GLConfig caches. getServerUrl() returns the cached
 * object. While it is null, getServerUrl(callback) starts the token and route lookups first.
 */
package com.taldelor.live.core.model;

public class ServerUrl {

    private String chatWebServerUrl;
    private String statiWebServer;
    private String statusWebServer;

    public String getChatWebServerUrl() {
        return chatWebServerUrl;
    }

    public String getStatiWebServer() {
        return statiWebServer;
    }

    public String getStatusWebServer() {
        return statusWebServer;
    }

    public void setChatWebServerUrl(String chatWebServerUrl) {
        this.chatWebServerUrl = chatWebServerUrl;
    }

    public void setStatiWebServer(String statiWebServer) {
        this.statiWebServer = statiWebServer;
    }

    public void setStatusWebServer(String statusWebServer) {
        this.statusWebServer = statusWebServer;
    }

}
