/*
 * Reply to LiveStateRequest, sharing its ID, that decodes the base fields and then a status value.
 */
package com.taldelor.live.player.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

import org.json.JSONObject;

public class LiveStateResponse extends BaseSocketACK {
  private int status;

  public LiveStateResponse() {
    super(LiveStateRequest.ID);
  }

  @Override
  protected void decodeData(JSONObject root) {
    super.decodeData(root);
    // -1 if "status" is absent or cannot be converted to an int.
    status = root.optInt("status", -1);
  }

  /**
   * 0 未直播，1 直播中
   */
  public int getStatus() {
    return status;
  }
}
