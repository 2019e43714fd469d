/*
 * Turns a successful client-URL reply into a ClientUrl, storing it on the session's clientUrl
 * field as well as returning it to the callback.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.model.ClientUrl;

import org.json.JSONObject;

class ClientUrlCallbackAdapter extends SessionCallbackAdapter<ClientUrl> {

    ClientUrlCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<ClientUrl> callback) {
        super(session, callback);
    }

    @Override
    ClientUrl onSuccess(JSONObject data) {
        ClientUrl clientUrl = new ClientUrl();
        clientUrl.setEducVisitorUrl(data.optString("educVisitorUrl"));
        clientUrl.setModVisitorShareUrl(data.optString("modVisitorShareUrl"));
        session.clientUrl = clientUrl;
        return clientUrl;
    }

}
