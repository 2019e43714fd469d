/*
 * Drives the SDK end to end as an app would. It starts a stub cloud and publishes its route URL,
 * then authorizes a room session and sets it live, logs a chat session in to send a text and count
 * members, and connects a room player. Each asynchronous answer lands in an Answer, whose await
 * pumps the Robolectric main looper until it arrives. Everything is released in reverse order of
 * creation.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldelor.live.chat.Ack;
import com.taldelor.live.chat.GLChatSession;
import com.taldelor.live.chat.GetMemberCountAck;
import com.taldelor.live.chat.LoginAck;
import com.taldelor.live.chat.SendMsgAck;
import com.taldelor.live.core.GLCore;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.player.GLPlayer;
import com.taldelor.live.player.GLRoomPlayer;
import com.taldelor.stub.StubCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Taldelor Live SDK as an app uses it, against the stub cloud, with Robolectric as the Android host.
 * Run it with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomExample {

    /** Holds one answer of the SDK; the app's main looper runs until it arrives. */
    static class Answer<T> implements GLRoomSession.Callback<T>, Ack<T> {
        /**
         * Set last in onFinish, after code and data, and volatile so the await loop sees all three
         * from whichever thread delivered the answer.
         */
        volatile boolean done;
        int code;
        T data;

        public void onFinish(int code, T data) {
            this.code = code;
            this.data = data;
            done = true;
        }

        /**
         * Chat acks carry no code of their own, so they are recorded as code 0.
         */
        public void ack(T data) {
            onFinish(0, data);
        }

        /**
         * Gives up after 1500 rounds of about 10 ms each, roughly 15 seconds, and returns this
         * either way; done tells whether an answer came.
         */
        Answer<T> await() throws InterruptedException {
            for (int i = 0; i < 1500 && !done; i++) {
                // RequestExecutor posts its callbacks to the main looper, so queued tasks must be
                // run here on the test thread for the answer to land.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void liveRoom() throws Exception {
        StubCloud cloud = StubCloud.start();
        // RouteConfigRequest reads this property as its URL, so it must be set before the SDK
        // sends its first request.
        System.setProperty("taldelor.route.url", cloud.getRouteUrl());

        GLCore.registerApp(RuntimeEnvironment.getApplication(), "taldelor-demo", "demo-secret", "taldelor");
        GLRoomSession session = GLCore.createSession("room-1", "host-pwd", "Teacher", RoomIdType.TALDELOR);
        Answer<AuthToken> auth = new Answer<AuthToken>();
        // The room calls below read their token from session.getAuthToken(), so authorization runs
        // first.
        session.auth(auth);
        System.out.println("auth: code " + auth.await().code + ", role " + auth.data.getRole());

        Answer<Void> live = new Answer<Void>();
        session.setLiveStatus(LiveStatus.LIVING, live);
        System.out.println("setLiveStatus(LIVING): code " + live.await().code);

        GLChatSession chat = new GLChatSession(session);
        Answer<LoginAck> login = new Answer<LoginAck>();
        chat.login(login);
        System.out.println("chat login: code " + login.await().data.getCode() + ", account " + chat.getAccount());
        Answer<SendMsgAck> sent = new Answer<SendMsgAck>();
        chat.sendText("Hello, room!", sent);
        System.out.println("sendText: code " + sent.await().data.getCode());
        Answer<GetMemberCountAck> members = new Answer<GetMemberCountAck>();
        chat.getRoomMemberCount(members);
        System.out.println("room members: " + members.await().data.getCount());

        // Final so the anonymous listener can fill it; onPlayerConnected stores code 200 and the
        // player's URL here.
        final Answer<String> connected = new Answer<String>();
        GLRoomPlayer player = new GLRoomPlayer(session);
        player.setListener(new GLRoomPlayer.Listener() {
            public void onLiveStateChanged(GLRoomPlayer player, GLRoomPlayer.LiveState liveState) {
            }

            public void onPlayerStatusUpdate(GLPlayer player) {
            }

            public void onPlayerConnected(GLPlayer player) {
                connected.onFinish(200, player.getUrl());
            }

            public void onPlayerReconnecting(GLPlayer player) {
            }

            public void onPlayerDisconnected(GLPlayer player) {
            }

            public void onPlayerError(GLPlayer player, int errorCode) {
                System.out.println("player error: " + errorCode);
            }
        });
        player.play();
        System.out.println("player connected: " + connected.await().data);

        // Player and chat are released before the session they were built on, and the stub cloud
        // is stopped last.
        player.release();
        chat.release();
        GLCore.destroySession(session);
        cloud.stop();
        System.out.println("released");
    }
}
