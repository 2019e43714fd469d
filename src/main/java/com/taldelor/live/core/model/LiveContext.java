/*
 * Plain holder of an int user count and an int recording status, which GLRoomSession returns from
 * getLiveContext.
 */
package com.taldelor.live.core.model;

public class LiveContext {

    private int playUserCount;// 播放人数
    /**
     * Raw int; nothing here maps it to named states.
     */
    private int recordingStatus;

    public int getPlayUserCount() {
        return playUserCount;
    }

    public int getRecordingStatus() {
        return recordingStatus;
    }

    public void setPlayUserCount(int playUserCount) {
        this.playUserCount = playUserCount;
    }

    public void setRecordingStatus(int recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

}
