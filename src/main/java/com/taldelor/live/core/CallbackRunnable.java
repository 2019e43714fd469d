/*
 * Captures a callback with its result object and code so the call can be queued and run later; the
 * raw types leave the result type unchecked.
 */
package com.taldelor.live.core;

/**
 * 在主线程中回调GLConfig.Callback
 */
class CallbackRunnable implements Runnable {

    private GLConfig.Callback callback;
    private Object object;
    private int code;

    CallbackRunnable(GLConfig.Callback callback, Object object, int code) {
        this.callback = callback;
        this.object = object;
        this.code = code;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        callback.onCallback(object, code);
    }

}
