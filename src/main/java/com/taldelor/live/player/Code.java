/*
 * Integer result codes, shared as interface constants that are implicitly public, static and
 * final.
 */
package com.taldelor.live.player;

public interface Code {

    int SUCCESS = 200;
    int FAILED = 300;

    int VERIFY_FAILED = 401;
    /**
     * Negative values set these codes apart from the positive, status-like codes above.
     */
    int GET_LIVE_STATE_FAILED = -101;
    int GET_LIVE_URL_FAILED = -103;
    int LIVE_NOT_STARTTEDYET = -104;

    int NETWORK_DISCONNECT = -102;
}
