/*
 * Code and message pair exposing getters only; no method here assigns either field.
 */
package com.tp.venus.model;

/**
 * 服务端返回的JSON消息
 */
public class JsonMessage {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
