/*
 * Reports a recording-time update by code alone; success carries null data.
 */
package com.taldelor.live.core;

class RecordingTimeCallbackAdapter extends SessionCallbackAdapter<Void> {

    RecordingTimeCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<Void> callback) {
        super(session, callback);
    }

}
