/*
 * Static entry point that copies app credentials into GLConfig and keeps one GLRoomSession for
 * each distinct room id, password, nickname and room id type. createSession reuses the stored
 * session for the same four values and makes it current. destroySession removes that session from
 * the map, destroys it and clears current if equal. registerApp must run before createSession,
 * because it creates the session map.
 */
package com.taldelor.live.core;

import android.content.Context;

import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.utils.TaldelorLog;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashMap;

public class GLCore {

    private static HashMap<String, GLRoomSession> sessions;
    private static GLRoomSession currentSession;

    /**
     * A JSON array keeps the values apart, so ("a","bc") and ("ab","c") give different keys; e.g.
     * ("101","abc","Ann",TALDELOR) gives ["101","abc","Ann",0].
     */
    private static String buildSessionKey(String roomId, String pwd, String nickName, RoomIdType roomIdType) {
        return new JSONArray(Arrays.asList(roomId, pwd, nickName, roomIdType.ordinal())).toString();
    }

    public static GLRoomSession createSession(String roomId, String pwd, String nickName, RoomIdType roomIdType) {
        String key = buildSessionKey(roomId, pwd, nickName, roomIdType);
        GLRoomSession session = sessions.get(key);
        if (session == null) {
            session = new GLRoomSession(roomId, pwd, nickName, roomIdType);
            sessions.put(key, session);
        }
        currentSession = session;
        return session;
    }

    public static GLRoomSession currentSession() {
        return currentSession;
    }

    public static void destroySession(GLRoomSession session) {
        if (session == null) {
            return;
        }
        // The key is rebuilt from the current fields, so it matches the stored entry only if no
        // setter changed them since createSession.
        String key = buildSessionKey(session.getRoomId(), session.getPwd(), session.getNickName(), session.getRoomIdType());
        sessions.remove(key);
        session.destroy();
        if (session.equals(currentSession)) {
            currentSession = null;
        }
    }

    public static void registerApp(Context context, String appkey, String accessSecret, String companyId) {
        GLConfig.appkey = appkey;
        GLConfig.accessSecret = accessSecret;
        GLConfig.companyId = companyId;
        // Starts the route, token and server-url lookups ahead of use, with no callback to notify.
        GLConfig.getServerUrl(null);

        // Each call replaces the map and drops sessions created before it.
        sessions = new HashMap<>();
    }

    public static void setDebugLogEnbaled(boolean enabled) {
        TaldelorLog.init(enabled);
    }

}
