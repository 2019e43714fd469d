/*
 * Converts between strings and UTF-8 bytes, returning null for null input instead of throwing.
 */
package com.taldelor.live.core.utils;

import java.nio.charset.Charset;

/**
 * 字符串与UTF-8字节的转换
 */
public class StringUtil {

    /**
     * Looked up once and reused by both methods.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String getString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, UTF_8);
    }

    public static byte[] getBytes(String string) {
        return string == null ? null : string.getBytes(UTF_8);
    }

}
