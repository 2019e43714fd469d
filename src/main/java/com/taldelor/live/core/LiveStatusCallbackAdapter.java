/*
 * Reports a live-status change by code alone; success carries null data.
 */
package com.taldelor.live.core;

class LiveStatusCallbackAdapter extends SessionCallbackAdapter<Void> {

    LiveStatusCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<Void> callback) {
        super(session, callback);
    }

}
