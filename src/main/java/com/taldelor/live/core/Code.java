/*
 * Status codes handed to callbacks with their results; GLConfig reports cached values with
 * SUCCESS.
 */
package com.taldelor.live.core;

public interface Code {

    public static final int SUCCESS = 200;
    public static final int CANCELED = -101;
    public static final int NETWORK_ERROR = -102;
    public static final int GET_SERVER_URL_FAILED = -103;
    public static final int VERIFY_FAILED = 401;

}
