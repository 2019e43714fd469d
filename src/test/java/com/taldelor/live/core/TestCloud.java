package com.taldelor.live.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldelor.live.chat.Ack;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.stub.StubCloud;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the stub cloud for a test, registers the app as an app does, and waits for callbacks
 * by idling the paused main looper.
 */
public final class TestCloud {

    public static final String APPKEY = "taldelor-demo";
    public static final String SECRET = "demo-secret";
    public static final String COMPANY = "taldelor";
    public static final String ROOM = "room-1";
    public static final String HOST_PWD = "host-pwd";
    public static final String PLAYER_PWD = "player-pwd";

    public interface Condition {
        boolean holds();
    }

    /** Starts the stub cloud and registers the demo app. */
    public static StubCloud start() throws IOException {
        StubCloud cloud = StubCloud.start();
        // Registration reads the route url from this property. Clearing it makes registration fail
        // with NETWORK_ERROR.
        System.setProperty("taldelor.route.url", cloud.getRouteUrl());
        register(APPKEY, SECRET);
        return cloud;
    }

    /** Registers an app as the first one of the process: no route, token or server url is left. */
    public static void register(String appkey, String secret) {
        // These fields are static and live for the whole JVM, so without this reset a later test
        // would reuse an earlier test's route, token or server url.
        GLConfig.apiUrl = null;
        GLConfig.appToken = null;
        GLConfig.serverUrl = null;
        GLCore.registerApp(RuntimeEnvironment.getApplication(), appkey, secret, COMPANY);
    }

    /** Idles the main looper until the condition holds, for 15 seconds at most. */
    public static void idleUntil(Condition condition) {
        // Idles before checking, so a condition met by callbacks already queued returns without
        // sleeping.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Holds once no more statistic work threads run than count. */
    public static Condition statisticThreads(final int count) {
        return new Condition() {
            public boolean holds() {
                return statisticThreads() <= count;
            }
        };
    }

    public static int statisticThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are counted by name only, so any thread named GLStatistic counts.
            if (thread.getName().equals("GLStatistic")) {
                count++;
            }
        }
        return count;
    }

    /** An authorised session of a new user of the room. */
    public static GLRoomSession enter(String pwd, String nickName) {
        GLRoomSession session = new GLRoomSession(ROOM, pwd, nickName, RoomIdType.TALDELOR);
        Result<AuthToken> auth = new Result<AuthToken>();
        session.auth(auth);
        assertEquals(Code.SUCCESS, auth.await().code);
        return session;
    }

    /** Catches one callback of the SDK. */
    public static class Result<T> implements GLRoomSession.Callback<T>, GLConfig.Callback<T>, Ack<T>, Condition {
        /**
         * done is volatile and written last, so a thread that reads it as true also sees code and
         * data.
         */
        public volatile boolean done;
        public int code;
        public T data;

        @Override
        public void onFinish(int code, T data) {
            this.code = code;
            this.data = data;
            done = true;
        }

        @Override
        public void onCallback(T object, int code) {
            onFinish(code, object);
        }

        @Override
        public void ack(T data) {
            onFinish(0, data);
        }

        @Override
        public boolean holds() {
            return done;
        }

        /**
         * done is never reset, so awaiting a reused Result returns at once with the old answer.
         */
        public Result<T> await() {
            idleUntil(this);
            return this;
        }
    }
}
