/*
 * Holds the HTTP, FLV, RTMP and upload address strings for one quality level.
 */
package com.taldelor.live.core.model;

public class VideoUrl {

    private String httpUrl;
    private String flvUrl;
    private String rtmpUrl;
    private String uploadUrl;

    public String getFlvUrl() {
        return flvUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    /**
     * Returns the RTMP address, the same value as getRtmpUrl, so setRtmpUrl also changes the play
     * address.
     */
    public String getPlayUrl() {
        return rtmpUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setFlvUrl(String flvUrl) {
        this.flvUrl = flvUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

}
