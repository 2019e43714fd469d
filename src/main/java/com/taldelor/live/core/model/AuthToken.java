/*
 * Holds an access token with its lifetime, role and user status, and judges expiry against the
 * time the object was created.
 */
package com.taldelor.live.core.model;

import android.text.TextUtils;

public class AuthToken {

    private String accessToken;
    /**
     * Creation time in whole seconds; setExpiresIn does not change it.
     */
    private long issueTime = System.currentTimeMillis() / 1000;
    private long expiresIn;
    private Role role;
    private int userStatus;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public Role getRole() {
        return role;
    }

    public int getUserStatus() {
        return userStatus;
    }

    /**
     * An empty token counts as expired; otherwise expiry is 30 minutes early, e.g. issued at 1000
     * with expiresIn 7200, it is expired from 6400 on, and expiresIn 0 expires it at once.
     */
    public boolean isExpired() {
        return (TextUtils.isEmpty(accessToken) || this.issueTime + expiresIn - 30 * 60 <= System.currentTimeMillis() / 1000);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

}
