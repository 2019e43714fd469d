/*
 * Holds the error code of a failed data source load; it is set only in the constructor.
 */
package com.taldelor.live.player.nativelib.callback;

/**
 * 数据源加载失败时的结果
 */
public class LiveDataSource {

    private int errorCode;

    public LiveDataSource(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
