/*
 * A java.util.logging Handler that sends socket.io log records to TaldelorLog under the
 * "socket.io" tag; flush and close have nothing to do.
 */
package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.utils.TaldelorLog;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 把io.socket的日志输出到TaldelorLog
 */
class SocketIoLogger extends Handler {

    private static final String TAG = "socket.io";

    @Override
    public void publish(LogRecord record) {
        // WARNING and higher, such as SEVERE, log as errors; INFO and lower log as debug.
        if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
            TaldelorLog.e(TAG, record.getMessage());
        } else {
            TaldelorLog.d(TAG, record.getMessage());
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

}
