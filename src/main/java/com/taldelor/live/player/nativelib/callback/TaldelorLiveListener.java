/*
 * Callbacks from the player for data source load results, playback start and stop, abnormal
 * interruption, and the video's width and height.
 */
package com.taldelor.live.player.nativelib.callback;

import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;

/**
 * 播放器SDK的回调，在主线程中回调
 */
public interface TaldelorLiveListener {

    /**
     * 数据源加载完成
     * @param dataSource 为null表示连接成功，否则为连接错误
     */
    void onTaldelorLiveDataSourceLoaded(LiveDataSource dataSource);

    void onTaldelorLivePlay(TaldelorNotLivePlayingException e);

    void onTaldelorLiveStop();

    /**
     * 播放异常中断
     */
    void onTaldelorLiveInterruptDone();

    void onGetVideoSize(int width, int height);
}
