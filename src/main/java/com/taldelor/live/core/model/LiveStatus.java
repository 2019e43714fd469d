/*
 * Live state read from an int code: 0 gives STOP, 1 gives LIVING, and any other value gives
 * UNKOWN.
 */
package com.taldelor.live.core.model;

public enum LiveStatus {

    STOP, LIVING,UNKOWN;

    public static LiveStatus getLiveStatus(int value) {
        switch (value) {
        case 0:
            return STOP;
        case 1:
            return LIVING;
        default:
            return UNKOWN;
        }
    }

}
