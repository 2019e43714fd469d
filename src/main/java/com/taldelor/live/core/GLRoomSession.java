/*
 * Represents one room, identified by room id, password, nickname and room id type. Each request
 * method passes this session and an adapter around the caller's callback to the shared SessionApi.
 * The package-private fields authToken, clientUrl and liveContext are what the no-argument getters
 * return; this class only clears them. destroy resets the token and validity. release also
 * unregisters from GLCore and drops the api and the held values.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ClientUrl;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.VideoQualityUrl;

import java.util.concurrent.atomic.AtomicBoolean;

public class GLRoomSession {

    public interface Callback<T> {

        public void onFinish(int code, T data);

    }

    private String roomId;
    private String nickName;
    private String pwd;
    private RoomIdType roomIdType = RoomIdType.TALDELOR;

    /**
     * Taken from SessionApiProvider.getInstance() in the constructor and set to null by release,
     * so request methods must not be called after release.
     */
    private SessionApi sessionApi;

    AuthToken authToken;
    ClientUrl clientUrl;
    LiveContext liveContext;
    /**
     * Starts false; isValid also accepts the null that release leaves here and reports false.
     */
    AtomicBoolean valid = new AtomicBoolean(false);

    public GLRoomSession() {
        this(null, null, null, RoomIdType.TALDELOR);
    }

    public GLRoomSession(String roomId, String pwd, String nickName, RoomIdType roomIdType) {
        this.roomId = roomId;
        this.pwd = pwd;
        this.nickName = nickName;
        this.roomIdType = roomIdType;

        sessionApi = SessionApiProvider.getInstance();
    }

    public void auth(Callback<AuthToken> callback) {
        sessionApi.auth(this, new AuthCallbackAdapter(this, callback));
    }

    /**
     * Called through GLCore.destroySession; clientUrl and liveContext stay set until release.
     */
    public void destroy() {
        authToken = null;
        if (valid != null) {
            valid.set(false);
        }
    }

    /**
     * Compares the same four fields that make up GLCore's session key, so equal sessions share one
     * map entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GLRoomSession that = (GLRoomSession) o;

        if (roomId != null ? !roomId.equals(that.roomId) : that.roomId != null) {
            return false;
        }
        if (pwd != null ? !pwd.equals(that.pwd) : that.pwd != null) {
            return false;
        }
        if (nickName != null ? !nickName.equals(that.nickName) : that.nickName != null) {
            return false;
        }
        if (roomIdType != that.roomIdType) {
            return false;
        }

        return true;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public ClientUrl getClientUrl() {
        return clientUrl;
    }

    public void getClientUrl(Callback<ClientUrl> callback) {
        sessionApi.getClientUrl(this, new ClientUrlCallbackAdapter(this, callback));
    }

    public LiveContext getLiveContext() {
        return liveContext;
    }

    public void getLiveContext(Callback<LiveContext> callback) {
        sessionApi.getLiveContext(this, new LiveContextCallbackAdapter(this, callback));
    }

    public String getNickName() {
        return nickName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRoomId() {
        return roomId;
    }

    public RoomIdType getRoomIdType() {
        return roomIdType;
    }

    /**
     * renew is passed through unchanged to SessionApi.
     */
    public void getVideoUrl(boolean renew, Callback<VideoQualityUrl> callback) {
        sessionApi.getVideoUrl(this, renew, new VideoUrlCallbackAdapter(this, callback));
    }

    /**
     * Combines the same four fields with factor 31, so equal sessions get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = roomId != null ? roomId.hashCode() : 0;
        result = 31 * result + (pwd != null ? pwd.hashCode() : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (roomIdType != null ? roomIdType.hashCode() : 0);
        return result;
    }

    public boolean isValid() {
        return valid != null && valid.get();
    }

    /**
     * GLCore.destroySession runs first, while the key fields are unchanged; it removes the map
     * entry, calls destroy and clears the current session if equal, then the remaining references
     * are dropped.
     */
    public void release() {
        GLCore.destroySession(this);

        sessionApi = null;
        clientUrl = null;
        liveContext = null;
        valid = null;
    }

    public void setLiveStatus(LiveStatus liveStatus, Callback<Void> callback) {
        sessionApi.setLiveStatus(this, liveStatus, new LiveStatusCallbackAdapter(this, callback));
    }

    /**
     * Changing roomId, pwd, nickName or roomIdType after createSession changes equals, hashCode
     * and the GLCore key.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRecordingTime(long startTime, long endTime, Callback<Void> callback) {
        sessionApi.setRecordingTime(this, startTime, endTime, new RecordingTimeCallbackAdapter(this, callback));
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomIdType(RoomIdType roomIdType) {
        this.roomIdType = roomIdType;
    }

}
