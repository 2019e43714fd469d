/*
 * Socket request packet asking for the live state, answered by LiveStateResponse; it carries no
 * payload.
 */
package com.taldelor.live.player.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketReq;

import org.json.JSONObject;

/**
 * 通过统计服务器获取直播状态
 */
public class LiveStateRequest extends BaseSocketReq<LiveStateResponse> {
  /**
   * LiveStateResponse reuses this ID for its reply.
   */
  public static final int ID = 3001;

  public LiveStateRequest() {
    super(ID, LiveStateResponse.class);
  }

  @Override
  protected JSONObject encodeData() {
    return null;
  }
}
