/*
 * Builds an AuthToken from a successful authorisation reply's JSON, stores it on the session,
 * marks the session valid when it has a validity flag, and returns the token.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.Role;

import org.json.JSONObject;

/**
 * 进入房间的回调：保存房间令牌，会话生效
 */
class AuthCallbackAdapter extends SessionCallbackAdapter<AuthToken> {

    AuthCallbackAdapter(GLRoomSession session, GLRoomSession.Callback<AuthToken> callback) {
        super(session, callback);
    }

    @Override
    AuthToken onSuccess(JSONObject data) {
        AuthToken token = new AuthToken();
        // The opt getters fall back to defaults when a key is missing instead of throwing.
        token.setAccessToken(data.optString("accessToken"));
        token.setExpiresIn(data.optLong("expiresIn"));
        token.setRole(Role.getRole(data.optInt("role")));
        session.authToken = token;
        // The flag may be null, so it is set only when present.
        if (session.valid != null) {
            session.valid.set(true);
        }
        return token;
    }

}
