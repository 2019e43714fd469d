/*
 * Maps int codes 1 to 4 to APP_USER, HOST, ASSISTENT and PLAYER; any other value, including 0,
 * gives NONE.
 */
package com.taldelor.live.core.model;

public enum Role {

    NONE,APP_USER,HOST,ASSISTENT,PLAYER;

    public static Role getRole(int value) {
        switch (value) {
        case 1:
            return APP_USER;
        case 2:
            return HOST;
        case 3:
            return ASSISTENT;
        case 4:
            return PLAYER;
        default:
            return NONE;
        }
    }
}
