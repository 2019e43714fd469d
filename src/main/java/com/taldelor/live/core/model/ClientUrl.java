/*
 * Plain holder of two visitor URL strings; GLRoomSession keeps one in its clientUrl field and
 * clears it on release.
 */
package com.taldelor.live.core.model;

public class ClientUrl {

    private String educVisitorUrl;
    private String modVisitorShareUrl;

    public String getEducVisitorUrl() {
        return educVisitorUrl;
    }

    public String getModVisitorShareUrl() {
        return modVisitorShareUrl;
    }

    public void setEducVisitorUrl(String educVisitorUrl) {
        this.educVisitorUrl = educVisitorUrl;
    }

    public void setModVisitorShareUrl(String modVisitorShareUrl) {
        this.modVisitorShareUrl = modVisitorShareUrl;
    }

}
