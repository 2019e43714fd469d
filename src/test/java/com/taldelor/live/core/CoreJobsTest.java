/*
 * Robolectric tests of the SDK's core calls against the stub cloud: app registration and its
 * server urls, session bookkeeping in GLCore, room authorisation and roles, client urls, live
 * context and status, recording time, video url renewal across CDNs, and the debug log switch.
 * setUp starts the stub and registers the demo app through TestCloud, and tearDown stops it. Each
 * asynchronous call reports into a TestCloud.Result, whose await idles the paused main looper
 * until the callback has run, so later assertions read the code and data it set.
 */
package com.taldelor.live.core;

import static com.taldelor.live.core.TestCloud.HOST_PWD;
import static com.taldelor.live.core.TestCloud.PLAYER_PWD;
import static com.taldelor.live.core.TestCloud.ROOM;
import static com.taldelor.live.core.TestCloud.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.core.TestCloud.Result;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ClientUrl;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.Role;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.stub.StubCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private StubCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void registerAppGivesRouteTokenAndServerUrls() {
        Result<ServerUrl> servers = new Result<ServerUrl>();
        GLConfig.getServerUrl(servers);
        assertEquals(Code.SUCCESS, servers.await().code);
        // The chat url points at the stub on the loopback address, and the statistic url is that
        // url with /stat appended.
        assertTrue(servers.data.getChatWebServerUrl().startsWith("http://127.0.0.1:"));
        assertEquals(servers.data.getChatWebServerUrl() + "/stat", servers.data.getStatiWebServer());
        // The synchronous getter returns the value cached by the asynchronous call above.
        assertEquals(servers.data.getChatWebServerUrl(), GLConfig.getServerUrl().getChatWebServerUrl());

        Result<AuthToken> token = new Result<AuthToken>();
        GLConfig.getAppToken(token);
        assertEquals(Code.SUCCESS, token.await().code);
        // The app token carries user status 1 and the APP_USER role.
        assertEquals(1, token.data.getUserStatus());
        assertEquals(Role.APP_USER, token.data.getRole());
        assertFalse(token.data.isExpired());
        assertEquals(cloud.getBaseUrl() + "/api", GLConfig.getApiUrl());
    }

    /**
     * Registers again with the given credentials after clearing the cached route, token and server
     * url, checks that no server url results (neither from the callback nor from the cache), and
     * returns the callback's code.
     */
    private int registerAndGetServerUrl(String appkey, String secret) {
        TestCloud.register(appkey, secret);
        Result<ServerUrl> servers = new Result<ServerUrl>();
        GLConfig.getServerUrl(servers);
        assertNull(servers.await().data);
        assertNull(GLConfig.getServerUrl());
        return servers.code;
    }

    @Test
    public void refusedRegistrationsEndWithTheirCodeAndNoServerUrl() {
        // An unknown appkey yields the HTTP status 404 as the code, while a known appkey with the
        // wrong secret yields VERIFY_FAILED.
        assertEquals(404, registerAndGetServerUrl("no-such-app", TestCloud.SECRET));
        assertEquals(Code.VERIFY_FAILED, registerAndGetServerUrl(TestCloud.APPKEY, "wrong-secret"));
        // TestCloud.start supplied the route url through this property; with it gone, registration
        // ends in NETWORK_ERROR.
        System.clearProperty("taldelor.route.url");
        assertEquals(Code.NETWORK_ERROR, registerAndGetServerUrl(TestCloud.APPKEY, TestCloud.SECRET));
    }

    @Test
    public void sessionsAreKeptUntilDestroyed() {
        GLRoomSession session = GLCore.createSession(ROOM, HOST_PWD, "Ann", RoomIdType.TALDELOR);
        // The same four arguments return the same instance until it is destroyed or released, and
        // the latest session created becomes the current one.
        assertSame(session, GLCore.createSession(ROOM, HOST_PWD, "Ann", RoomIdType.TALDELOR));
        GLRoomSession other = GLCore.createSession(ROOM, PLAYER_PWD, "Bob", RoomIdType.TALDELOR);
        assertNotSame(session, other);
        assertSame(other, GLCore.currentSession());

        Result<AuthToken> auth = new Result<AuthToken>();
        other.auth(auth);
        assertEquals(Code.SUCCESS, auth.await().code);
        assertTrue(other.isValid());
        // Destroying clears the current session, invalidates it and drops its token, so creating
        // with the same arguments afterwards yields a new instance.
        GLCore.destroySession(other);
        assertNull(GLCore.currentSession());
        assertFalse(other.isValid());
        assertNull(other.getAuthToken());
        assertNotSame(other, GLCore.createSession(ROOM, PLAYER_PWD, "Bob", RoomIdType.TALDELOR));

        // a released session is invalid and no longer handed out; keys keep their parts apart
        session.release();
        assertFalse(session.isValid());
        assertNotSame(session, GLCore.createSession(ROOM, HOST_PWD, "Ann", RoomIdType.TALDELOR));
        GLCore.destroySession(session);
        // Joined as plain strings, both pairs would read abc; distinct instances show that the key
        // keeps room id and password apart.
        assertNotSame(GLCore.createSession("ab", "c", "Ann", RoomIdType.TALDELOR),
                GLCore.createSession("a", "bc", "Ann", RoomIdType.TALDELOR));
        // Destroying a session that GLCore never created is accepted without an exception.
        GLCore.destroySession(new GLRoomSession());
    }

    @Test
    public void passwordGivesTheRoleAndAWrongOneIsRefused() {
        // The role follows the password: the host password gives HOST and the player password
        // gives PLAYER.
        assertEquals(Role.HOST, enter(HOST_PWD, "Ann").getAuthToken().getRole());
        assertEquals(Role.PLAYER, enter(PLAYER_PWD, "Bob").getAuthToken().getRole());

        // A room id of type THIRD is also accepted with the player password.
        GLRoomSession third = new GLRoomSession("course-1", PLAYER_PWD, "Cid", RoomIdType.THIRD);
        Result<AuthToken> auth = new Result<AuthToken>();
        third.auth(auth);
        assertEquals(Code.SUCCESS, auth.await().code);
        assertTrue(third.isValid());

        // A wrong password gives VERIFY_FAILED with null data, and the session stays invalid with
        // no token.
        GLRoomSession wrong = GLCore.createSession(ROOM, "wrong-pwd", "Eve", RoomIdType.TALDELOR);
        Result<AuthToken> refused = new Result<AuthToken>();
        wrong.auth(refused);
        assertEquals(Code.VERIFY_FAILED, refused.await().code);
        assertNull(refused.data);
        assertFalse(wrong.isValid());
        assertNull(wrong.getAuthToken());
    }

    @Test
    public void clientUrlsAreStoredOnTheSession() {
        GLRoomSession session = enter(PLAYER_PWD, "Bob");
        Result<ClientUrl> urls = new Result<ClientUrl>();
        session.getClientUrl(urls);
        assertEquals(Code.SUCCESS, urls.await().code);
        // Both urls are the stub base url plus a path segment and the room id.
        assertEquals(cloud.getBaseUrl() + "/visitor/" + ROOM, urls.data.getEducVisitorUrl());
        assertEquals(cloud.getBaseUrl() + "/share/" + ROOM, urls.data.getModVisitorShareUrl());
        // The fetched urls object is kept on the session, and the getter returns that same object.
        assertSame(urls.data, session.getClientUrl());
    }

    private LiveContext liveContext(GLRoomSession session) {
        Result<LiveContext> context = new Result<LiveContext>();
        session.getLiveContext(context);
        assertEquals(Code.SUCCESS, context.await().code);
        // Also checks that the fetched context is kept on the session.
        assertSame(context.data, session.getLiveContext());
        return context.data;
    }

    private int setLiveStatus(GLRoomSession session, LiveStatus status) {
        Result<Void> result = new Result<Void>();
        session.setLiveStatus(status, result);
        return result.await().code;
    }

    @Test
    public void onlyTheHostStartsAndStopsTheLive() {
        GLRoomSession host = enter(HOST_PWD, "Ann");
        GLRoomSession player = enter(PLAYER_PWD, "Bob");
        // Before anyone starts the live, the recording status is 0.
        assertEquals(0, liveContext(player).getRecordingStatus());

        // A player's request is refused with HTTP 403, and the recording status stays 0.
        assertEquals(403, setLiveStatus(player, LiveStatus.LIVING));
        assertEquals(0, liveContext(player).getRecordingStatus());
        assertEquals(Code.SUCCESS, setLiveStatus(host, LiveStatus.LIVING));
        // LiveStatus.getLiveStatus maps the context's integer status back to the enum.
        assertEquals(LiveStatus.LIVING, LiveStatus.getLiveStatus(liveContext(player).getRecordingStatus()));
        assertEquals(0, liveContext(player).getPlayUserCount());
        assertEquals(Code.SUCCESS, setLiveStatus(host, LiveStatus.STOP));
        assertEquals(LiveStatus.STOP, LiveStatus.getLiveStatus(liveContext(host).getRecordingStatus()));
    }

    @Test
    public void recordingTimeIsReported() {
        Result<Void> result = new Result<Void>();
        // Start 1000 and end 5000 are stored by the stub as a single pair for the room.
        enter(HOST_PWD, "Ann").setRecordingTime(1000L, 5000L, result);
        assertEquals(Code.SUCCESS, result.await().code);
        List<long[]> times = cloud.getRecordingTimes(ROOM);
        assertEquals(1, times.size());
        assertEquals(1000L, times.get(0)[0]);
        assertEquals(5000L, times.get(0)[1]);
    }

    private VideoQualityUrl videoUrl(GLRoomSession session, boolean renew) {
        Result<VideoQualityUrl> result = new Result<VideoQualityUrl>();
        session.getVideoUrl(renew, result);
        assertEquals(Code.SUCCESS, result.await().code);
        return result.data;
    }

    @Test
    public void renewMovesToTheNextCdnsUrls() {
        GLRoomSession session = enter(PLAYER_PWD, "Bob");
        VideoQualityUrl first = videoUrl(session, false);
        // The stub offers two CDNs and no medium-quality stream.
        assertEquals(2, first.getCdnCount());
        // The assertion message shows the rtmp url if the play url does not match.
        assertTrue(first.getOriginal().getRtmpUrl(), first.getOriginal().getPlayUrl().matches("rtmp://127\\.0\\.0\\.1:\\d+/live/room-1_original"));
        assertTrue(first.getHigh().getFlvUrl().endsWith("/live/room-1_high.flv"));
        assertNull(first.getMedium());
        assertTrue(first.getLow().getHttpUrl().endsWith("/live/room-1_low.m3u8"));

        // Renewing moves to the other CDN, and a non-renewing call keeps the current one. With two
        // CDNs, a second renewal returns to the first CDN's urls.
        VideoQualityUrl renewed = videoUrl(session, true);
        assertNotEquals(first.getOriginal().getPlayUrl(), renewed.getOriginal().getPlayUrl());
        assertEquals(renewed.getLow().getPlayUrl(), videoUrl(session, false).getLow().getPlayUrl());
        assertEquals(first.getLow().getPlayUrl(), videoUrl(session, true).getLow().getPlayUrl());
    }

    @Test
    public void debugLogSwitchSilencesTheSdkLog() {
        // While logging is disabled, both debug and error lines are dropped; after it is enabled,
        // only the line logged afterwards appears.
        GLCore.setDebugLogEnbaled(false);
        TaldelorLog.d("Switch", "hidden");
        TaldelorLog.e("Switch", "hidden");
        GLCore.setDebugLogEnbaled(true);
        TaldelorLog.d("Switch", "shown");
        List<String> messages = new ArrayList<String>();
        // The SDK logs under one tag, with lines formatted as [tag], a tab, then the message;
        // filtering on the [Switch] prefix ignores the SDK's other log lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TaldelorLiveSDK")) {
            if (item.msg.startsWith("[Switch]")) {
                messages.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("[Switch]\tshown"), messages);
    }
}
