/*
 * Maps protocol IDs to notification classes and builds incoming notifications from an already
 * Base64-decoded JSON envelope. The table starts with the forced-logout entry, and
 * addNotifyPacketMapping adds further entries. decodeNotifyPacket reads the ID, looks up the
 * class, creates an instance and passes it the data object.
 */
package com.taldelor.live.core.socketIO.packet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 生成特定数据包的工厂类。
 *
 */
public class PacketFactory {
    /**
     * 登录
     */
    public static final int Login = 1001;
    /**
     * 登出
     */
    public static final int Logout = 1003;
    /**
     * 强制下线
     */
    public static final int ForceLogout = 1005;
    /**
     * 心跳包
     */
    public static final int Heartbeat = 1015;


    private static Map<Integer, Class<? extends BaseSocketNotify>> notifyClasses = new HashMap<Integer, Class<? extends BaseSocketNotify>>();

    static {
        notifyClasses.put(ForceLogout, ForceLogoutNotify.class);
    }

    /**
     * 添加一个通知类与packet id的映射。
     *
     * @param packetId 数据包ID。
     * @param aClass   对应通知类。
     */
    public static void addNotifyPacketMapping(int packetId, Class<? extends BaseSocketNotify> aClass) {
        // A second mapping for the same ID replaces the first.
        notifyClasses.put(packetId, aClass);
    }

    /**
     * 解码服务端来的命令包。
     *
     * @param rootJSON 已经进行base64解码的数据。
     * @return 对应的命令包，若找不到则返回null。
     */
    public static BaseSocketNotify decodeNotifyPacket(JSONObject rootJSON) {
        BaseSocketNotify packet;
        if (rootJSON == null) {
            packet = null;
        } else {
            // A missing or non-numeric ID reads as 0, which yields null unless a mapping for 0 was
            // added.
            int packetId = rootJSON.optInt(BaseSocketPacket.KEY_PROTOCOL_ID);
            Class<? extends BaseSocketNotify> aClass = notifyClasses.get(packetId);
            if (aClass == null) {
                packet = null;
            } else {
                try {
                    // Needs an accessible no-argument constructor; if creation fails, null is
                    // returned.
                    packet = aClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // If the envelope has no data object, decodeData receives null.
                JSONObject dataJSON = rootJSON.optJSONObject(BaseSocketPacket.KEY_DATA);
                packet.decodeData(dataJSON);
            }
        }
        return packet;
    }
}
