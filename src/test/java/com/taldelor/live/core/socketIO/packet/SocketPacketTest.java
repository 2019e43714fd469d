/*
 * Checks the socket packet codec in three parts. Requests encode to Base64 of a JSON object
 * holding protocalId, an optional index and a data object. Acks decode from a JSON reply into the
 * request's ack class. PacketFactory turns a notify's protocol id into its notify class.
 */
package com.taldelor.live.core.socketIO.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketPacketTest {

    /**
     * Reverses the encoding: Base64 bytes to a string through StringUtil, then parsed as JSON.
     */
    private static JSONObject decode(String packet) throws Exception {
        return new JSONObject(StringUtil.getString(Base64.decode(packet, Base64.DEFAULT)));
    }

    @Test
    public void requestEncodesProtocolIndexAndDataAsBase64Json() throws Exception {
        LoginReq login = new LoginReq();
        // A non-ASCII token checks that text survives the byte and Base64 round trip.
        login.token = "令牌-1";
        login.setIndex(7);
        JSONObject root = decode(login.encodePacket());
        assertEquals(PacketFactory.Login, root.getInt("protocalId"));
        assertEquals(7, root.getInt("index"));
        assertEquals("令牌-1", root.getJSONObject("data").getString("token"));

        // A heartbeat has no index set and no fields, and its encoding leaves out both keys.
        JSONObject heartbeat = decode(new HeartbeatReq().encodePacket());
        assertEquals(PacketFactory.Heartbeat, heartbeat.getInt("protocalId"));
        assertFalse(heartbeat.has("index"));
        assertFalse(heartbeat.has("data"));
    }

    @Test
    public void ackDecodesCodeAndFieldsOnlyWithAnAckClass() throws Exception {
        LoginAck ack = new LoginReq().decodeACK(new JSONObject("{\"code\":200,\"account\":\"u1\",\"nickname\":\"Ann\"}"));
        assertEquals(200, ack.getCode());
        assertEquals("u1", ack.getAccount());
        assertEquals("Ann", ack.getNickname());
        // A request without an ack class decodes any reply to null.
        assertNull(new LogoutReq().decodeACK(new JSONObject("{\"code\":200}")));
    }

    @Test
    public void factoryDecodesRegisteredNotifyAndNullForUnknownId() throws Exception {
        assertTrue(PacketFactory.decodeNotifyPacket(new JSONObject("{\"protocalId\":1005,\"data\":{}}"))
                instanceof ForceLogoutNotify);
        // An unregistered id and a null packet both give null instead of throwing.
        assertNull(PacketFactory.decodeNotifyPacket(new JSONObject("{\"protocalId\":9999,\"data\":{}}")));
        assertNull(PacketFactory.decodeNotifyPacket(null));
    }
}
