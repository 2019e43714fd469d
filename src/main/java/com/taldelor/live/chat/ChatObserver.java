/*
 * Callback contract through which a chat session reports relogin progress and outcome,
 * disconnection, forced logout and incoming messages to a listener.
 */
package com.taldelor.live.chat;

public interface ChatObserver {
	/**
	 * 重新登录中
	 */
	void onRelogining(GLChatSession session);

	/**
	 * 重新登录成功
	 */
	void onReloginSuccess(GLChatSession session);

	/**
	 * 重新登录失败
	 */
	void onReloginFailed(GLChatSession session);

	/**
	 * 连接断开
	 */
	void onDisconnected(GLChatSession session);

	/**
	 * 强制退出
	 */
	void onForceLogout(GLChatSession session);

	/**
	 * 收到消息
	 */
	void onReceiveMessage(GLChatSession session, Message msg);
}
