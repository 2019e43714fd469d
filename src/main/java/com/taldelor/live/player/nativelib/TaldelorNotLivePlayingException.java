/*
 * Checked exception with optional message and cause, so code that throws it must catch or declare
 * it.
 */
package com.taldelor.live.player.nativelib;

public class TaldelorNotLivePlayingException extends Exception {
    /**
     * A fixed serial version keeps serialized instances compatible while the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public TaldelorNotLivePlayingException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaldelorNotLivePlayingException(String message) {
        super(message);
    }

    public TaldelorNotLivePlayingException() {
    }
}
