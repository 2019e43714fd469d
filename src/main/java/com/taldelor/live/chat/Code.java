package com.taldelor.live.chat;

public interface Code {
	/**
	 * 操作成功
	 */
	int SUCCESS = 200;
	/**
	 * 操作失败
	 */
	int FAILED = 300;
	/**
	 * 授权失败
	 */
	int VERIFY_FAILED = 401;
	/**
	 * 无效的角色
	 */
	int IVNALID_ROLE = 403;
	/**
	 * 系统错误
	 */
	int SYSTEM_ERROR = 500;
	/**
	 * 权限不足
	 */
	int PERMISSION_DENIED = 1001;
	/**
	 * 禁止聊天
	 */
	int DISABLE_SPEAK = 1003;
	/**
	 * 消息内容不能为空
	 */
	int CONTENT_IS_NULL = 1005;
	/**
	 * 无效的接收人ID
	 */
	int INVALID_TARGET_ID = 1007;
	/**
	 * 禁止访问
	 */
	int FORBIDDEN = 1009;

	/**
	 * 网络断开连接
	 */
	int NETWORK_DISCONNECT = -102;

	/**
	 * 未登录
	 */
	int NOT_LOGIN = -103;

	/**
	 * 获取不到server
	 */
	int GET_SERVER_URL_FAILED = -105;
}
