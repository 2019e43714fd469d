package com.taldelor.live.chat;

/**
 * 发送消息的回执
 */
public class SendMsgAck extends Data {

}
