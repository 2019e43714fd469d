/*
 * Holds two nested annotations with no elements; with default retention neither is readable at
 * runtime.
 */
package com.tp.venus.config;

public class Status {

    /**
     * 请求是否需要令牌
     */
    public @interface TokenStatus {
    }

    /**
     * 收藏的类型
     */
    public @interface Favorite {
    }
}
