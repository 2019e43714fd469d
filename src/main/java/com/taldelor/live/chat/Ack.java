/*
 * Receives the result of a chat operation as its only argument, with no separate code.
 */
package com.taldelor.live.chat;

/**
 * 聊天操作的回执回调，在主线程中回调
 */
public interface Ack<T> {
	void ack(T data);
}
