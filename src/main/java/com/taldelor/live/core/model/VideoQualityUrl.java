/*
 * Groups playback addresses for one stream by quality: one VideoUrl each for original, high,
 * medium and low, plus a CDN count. GLRoomSession.getVideoUrl delivers it to its callback.
 */
package com.taldelor.live.core.model;

public class VideoQualityUrl {

    /**
     * Plain int as received; nothing here checks it against the quality fields, any of which may
     * be null.
     */
    private int cdnCount;
    private VideoUrl high;
    private VideoUrl original;
    private VideoUrl medium;
    private VideoUrl low;

    public int getCdnCount() {
        return cdnCount;
    }

    public VideoUrl getHigh() {
        return high;
    }

    public VideoUrl getLow() {
        return low;
    }

    public VideoUrl getMedium() {
        return medium;
    }

    public VideoUrl getOriginal() {
        return original;
    }

    public void setCdnCount(int cdnCount) {
        this.cdnCount = cdnCount;
    }

    public void setHigh(VideoUrl high) {
        this.high = high;
    }

    public void setLow(VideoUrl low) {
        this.low = low;
    }

    public void setMedium(VideoUrl medium) {
        this.medium = medium;
    }

    public void setOriginal(VideoUrl original) {
        this.original = original;
    }

}
