/*
 * Drives a SocketIOClient against the stub cloud's socket server through one connection lifetime.
 * The steps are: emitting before connecting, logins with a bad and a good token, a heartbeat after
 * idle time, a forced logout when the same token logs in on a second client, and a reconnect after
 * the server drops the peer. Recorder is both listener and packet callback; its login helper
 * clears the code, emits a LoginReq and idles the main looper until onSuccess or onFailure sets a
 * nonzero code. The cloud is started inside the test and stopped in finally.
 */
package com.taldelor.live.core.socketIO;

import static com.taldelor.live.core.TestCloud.HOST_PWD;
import static com.taldelor.live.core.TestCloud.enter;
import static com.taldelor.live.core.TestCloud.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.corundumstudio.socketio.SocketIOServer;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.TestCloud;
import com.taldelor.live.core.TestCloud.Result;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginAck;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.stub.StubCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SocketIOClientTest {

    /** Records the listener's events and one packet's answer. */
    static class Recorder implements SocketIOClient.Listener, SocketIOClient.SocketClientCallback<LoginAck> {
        /**
         * Volatile because the conditions polled in idleUntil loops read these fields.
         */
        volatile int connected;
        volatile int forceLogout;
        volatile int code;
        LoginAck ack;

        public void onConnected(SocketIOClient client) {
            connected++;
        }

        public void onReconnecting(SocketIOClient client) {
        }

        public void onForceLogout(SocketIOClient client) {
            forceLogout++;
        }

        public void onReconnectError(SocketIOClient client, String errorMessage) {
        }

        public void onDisconnected(SocketIOClient client, String errorMessage) {
        }

        public void onConnectFailed(SocketIOClient client) {
        }

        public void onReceiveNotify(SocketIOClient client, BaseSocketNotify packet) {
        }

        public void onSuccess(SocketIOClient client, LoginAck response) {
            ack = response;
            code = response.getCode();
        }

        public void onFailure(SocketIOClient client, int errorCode, String errorMessage) {
            code = errorCode;
        }

        int login(SocketIOClient client, String token) {
            // Zero marks "no answer yet", so an answer that itself carried code 0 would leave the
            // wait running until idleUntil fails after its 15 s limit.
            code = 0;
            LoginReq login = new LoginReq();
            login.token = token;
            client.emitPacket(login, this);
            idleUntil(new TestCloud.Condition() {
                public boolean holds() {
                    return code != 0;
                }
            });
            return code;
        }
    }

    /**
     * Waits for connected == 1, so this helper only fits a fresh Recorder; the later reconnect
     * waits for 2.
     */
    private static SocketIOClient connect(String url, final Recorder recorder) {
        SocketIOClient client = new SocketIOClient(url);
        client.setListener(recorder);
        client.connect();
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                return recorder.connected == 1;
            }
        });
        return client;
    }

    @Test
    public void packetsAreAnsweredAndHeartbeatsSentWhileConnected() throws Exception {
        final StubCloud cloud = TestCloud.start();
        try {
            String token = enter(HOST_PWD, "Ann").getAuthToken().getAccessToken();
            Result<ServerUrl> servers = new Result<ServerUrl>();
            GLConfig.getServerUrl(servers);
            String url = servers.await().data.getChatWebServerUrl();

            final Recorder first = new Recorder();
            SocketIOClient client = new SocketIOClient(url);
            // On a client that has never connected, emitting fails with SOCKET_NOT_INIT; this
            // client object is then replaced by a connected one.
            assertEquals(SocketIOClient.SOCKET_NOT_INIT, first.login(client, token));
            client = connect(url, first);
            assertEquals(SocketIOClient.State.Connected, client.getState());
            // An unknown token is refused with 401.
            assertEquals(401, first.login(client, "not-a-token"));
            assertEquals(SocketIOClient.OK, first.login(client, token));
            assertEquals("Ann", first.ack.getNickname());

            // Advances the looper clock by 30 s so delayed work such as the heartbeat runs, then
            // waits until the stub has counted exactly one heartbeat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idleUntil(new TestCloud.Condition() {
                public boolean holds() {
                    return cloud.getHeartbeats() == 1;
                }
            });

            // the same account logs in elsewhere: the first connection is forced out and closed
            final Recorder second = new Recorder();
            final SocketIOClient newer = connect(url, second);
            assertEquals(SocketIOClient.OK, second.login(newer, token));
            idleUntil(new TestCloud.Condition() {
                public boolean holds() {
                    return first.forceLogout == 1;
                }
            });
            // The forced-out client is closed, not just notified.
            assertEquals(SocketIOClient.State.Closed, client.getState());

            // the server closes the newer connection: connecting again opens a new one
            Field sio = StubCloud.class.getDeclaredField("sio");
            sio.setAccessible(true);
            for (com.corundumstudio.socketio.SocketIOClient peer : ((SocketIOServer) sio.get(cloud)).getAllClients()) {
                peer.disconnect();
            }
            idleUntil(new TestCloud.Condition() {
                public boolean holds() {
                    return newer.getState() == SocketIOClient.State.Closed;
                }
            });
            // Calling connect on a closed client opens a new connection, which the listener
            // reports a second time.
            newer.connect();
            idleUntil(new TestCloud.Condition() {
                public boolean holds() {
                    return second.connected == 2;
                }
            });
        } finally {
            cloud.stop();
        }
    }
}
