/*
 * Room id kind; GLCore's session key uses its ordinal, so reordering changes keys.
 */
package com.taldelor.live.core.model;

public enum RoomIdType {

    TALDELOR, THIRD

}
