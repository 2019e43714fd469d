/*
 * Parses a successful video-URL reply into a VideoQualityUrl with a CDN count and up to four
 * quality levels. Each level is a VideoUrl of RTMP, HTTP, FLV and upload addresses. Unlike the
 * client-URL and live-context adapters, it stores nothing on the session.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.model.VideoUrl;

import org.json.JSONObject;

class VideoUrlCallbackAdapter extends SessionCallbackAdapter<VideoQualityUrl> {

    VideoUrlCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<VideoQualityUrl> callback) {
        super(session, callback);
    }

    private static VideoUrl toVideoUrl(JSONObject json) {
        // optJSONObject returns null for a missing or non-object key, so an absent quality level
        // stays null rather than becoming an empty VideoUrl.
        if (json == null) {
            return null;
        }
        VideoUrl videoUrl = new VideoUrl();
        videoUrl.setRtmpUrl(json.optString("rtmpUrl"));
        videoUrl.setHttpUrl(json.optString("httpUrl"));
        videoUrl.setFlvUrl(json.optString("flvUrl"));
        videoUrl.setUploadUrl(json.optString("uploadUrl"));
        return videoUrl;
    }

    @Override
    VideoQualityUrl onSuccess(JSONObject data) {
        VideoQualityUrl url = new VideoQualityUrl();
        url.setCdnCount(data.optInt("cdnCount"));
        url.setOriginal(toVideoUrl(data.optJSONObject("original")));
        url.setHigh(toVideoUrl(data.optJSONObject("high")));
        url.setMedium(toVideoUrl(data.optJSONObject("medium")));
        url.setLow(toVideoUrl(data.optJSONObject("low")));
        return url;
    }

}
