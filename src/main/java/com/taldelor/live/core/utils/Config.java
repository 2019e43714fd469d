/*
 * Holds one compile-time constant, DEBUG, fixed at true.
 */
package com.taldelor.live.core.utils;

public class Config {
    public static final boolean DEBUG = true;
}
