/*
 * Treats a null or zero-length URL string as empty, through Android's TextUtils.
 */
package com.taldelor.live.chat.utils;

import android.text.TextUtils;

public class ChatUrlHelper {
	public static boolean isEmpty(String url) {
		return TextUtils.isEmpty(url);
	}
}
