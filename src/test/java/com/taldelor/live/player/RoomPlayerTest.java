/*
 * Runs GLRoomPlayer end to end against StubCloud. A host session sets the room live and a player
 * session plays. The tests check listener callbacks, the stub's play user count and the statistic
 * events it stored. Waiting goes through idleUntil conditions and, for timed retries, the
 * Robolectric main looper clock. newPlayer keeps the last player in a field, which tearDown
 * releases before stopping the cloud.
 */
package com.taldelor.live.player;

import static com.taldelor.live.core.TestCloud.HOST_PWD;
import static com.taldelor.live.core.TestCloud.PLAYER_PWD;
import static com.taldelor.live.core.TestCloud.enter;
import static com.taldelor.live.core.TestCloud.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.TestCloud;
import com.taldelor.live.core.TestCloud.Result;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.stub.StubCloud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomPlayerTest {

    /** Records what reaches the player's listener. */
    static class Events implements GLRoomPlayer.Listener, GLRoomPlayer.VideoQualityCallback {
        final List<Integer> errors = new ArrayList<Integer>();
        final List<GLRoomPlayer.LiveState> liveStates = new ArrayList<GLRoomPlayer.LiveState>();
        List<VideoQuality> qualities;
        volatile int connected;
        int statusUpdates;
        int reconnecting;

        public void onLiveStateChanged(GLRoomPlayer player, GLRoomPlayer.LiveState liveState) {
            liveStates.add(liveState);
        }

        public void onPlayerStatusUpdate(GLPlayer player) {
            statusUpdates++;
        }

        public void onPlayerConnected(GLPlayer player) {
            connected++;
        }

        public void onPlayerReconnecting(GLPlayer glPlayer) {
            reconnecting++;
        }

        public void onPlayerDisconnected(GLPlayer player) {
        }

        public void onPlayerError(GLPlayer glPlayer, int errorCode) {
            errors.add(errorCode);
        }

        public void onGetVideoQualities(List<VideoQuality> qualities) {
            // The list is copied, so later changes to the caller's list do not alter what the test
            // compares.
            this.qualities = new ArrayList<VideoQuality>(qualities);
        }

        /**
         * Holds at count or more, so a wait for 1 also passes after extra connections.
         */
        TestCloud.Condition connections(final int count) {
            return new TestCloud.Condition() {
                public boolean holds() {
                    return connected >= count;
                }
            };
        }

        /**
         * Holds once the code has ever been recorded; tests clear errors before waiting for a new
         * one.
         */
        TestCloud.Condition error(final int code) {
            return new TestCloud.Condition() {
                public boolean holds() {
                    return errors.contains(code);
                }
            };
        }
    }

    private StubCloud cloud;
    private GLRoomSession host;
    private GLRoomPlayer player;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        // Each test has a host session for the same room, used to set the live status and to read
        // the room context.
        host = enter(HOST_PWD, "Ann");
    }

    @After
    public void tearDown() {
        // player is null when the test made none, or already released it and cleared the field.
        if (player != null) {
            player.release();
        }
        cloud.stop();
    }

    private GLRoomPlayer newPlayer(GLRoomSession session) {
        player = new GLRoomPlayer(session);
        player.setListener(events);
        player.setVideoQualityCallback(events);
        return player;
    }

    private void setLive(LiveStatus status) {
        Result<Void> result = new Result<Void>();
        host.setLiveStatus(status, result);
        // The stub lets only the host role change live status; other roles get 403.
        assertEquals(200, result.await().code);
    }

    private int playUserCount() {
        Result<LiveContext> context = new Result<LiveContext>();
        host.getLiveContext(context);
        // The stub counts the /stat logins whose token belongs to this room, so this shows whether
        // a player's statistics socket is logged in.
        return context.await().data.getPlayUserCount();
    }

    private TestCloud.Condition noPlayers() {
        return new TestCloud.Condition() {
            public boolean holds() {
                return playUserCount() == 0;
            }
        };
    }

    /**
     * Scans every stored event on each check and keeps the last match, so the newest event of that
     * name is returned.
     */
    private JSONObject event(final String name) {
        final JSONObject[] found = new JSONObject[1];
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                for (JSONObject event : cloud.getEvents()) {
                    if (name.equals(event.optString("event"))) {
                        found[0] = event;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static int port(String url) {
        return Uri.parse(url).getPort();
    }

    @Test
    public void playWaitsForTheLiveThenConnectsAndSendsStatistics() throws Exception {
        final GLRoomPlayer player = newPlayer(enter(PLAYER_PWD, "Bob"));
        // play accepts even before the live starts; the not-started error then arrives as a
        // callback and the state stays STOPPED.
        assertTrue(player.play());
        idleUntil(events.error(Code.LIVE_NOT_STARTTEDYET));
        assertEquals(GLRoomPlayer.LiveState.STOPPED, player.getLiveState());
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                return player.socketAvailable;
            }
        });
        // The player is counted once its statistics socket is up, even though the live has not
        // started.
        assertEquals(1, playUserCount());

        setLive(LiveStatus.LIVING);
        // the next live state check, five seconds on, asks the logged-in statistics socket
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(events.connections(1));
        // Exactly one state change, to STARTING, has reached the listener.
        assertEquals(Arrays.asList(GLRoomPlayer.LiveState.STARTING), events.liveStates);
        assertEquals(GLRoomPlayer.LiveState.STARTING, player.getLiveState());

        JSONObject load = event("play_video");
        assertEquals(player.getUrl(), load.getJSONObject("data").optString("url"));
        assertEquals("127.0.0.1", load.getJSONObject("data").optString("host_ip"));
        assertEquals(TestCloud.ROOM, load.optString("room_id"));
    }

    @Test
    public void qualitiesAreListedAndEachOpensItsUrl() {
        setLive(LiveStatus.LIVING);
        GLRoomPlayer player = newPlayer(enter(PLAYER_PWD, "Bob"));
        assertTrue(player.play(VideoQuality.Low));
        // A second play while the first is under way is refused.
        assertFalse(player.play(VideoQuality.High));
        idleUntil(events.connections(1));
        // The qualities arrive in this order, and the callback's list matches
        // getAvailableVideoQualities.
        assertEquals(Arrays.asList(VideoQuality.Original, VideoQuality.High, VideoQuality.Low), events.qualities);
        assertEquals(events.qualities, player.getAvailableVideoQualities());
        assertEquals(VideoQuality.Low, player.getVideoQuality());
        // The stub names each stream roomId_quality, so the end of the URL shows which quality was
        // opened.
        assertTrue(player.getUrl(), player.getUrl().endsWith("/live/room-1_low"));

        // Changing the quality reconnects, which is why a second connection is awaited.
        player.setVideoQuality(VideoQuality.High);
        idleUntil(events.connections(2));
        assertEquals(VideoQuality.High, player.getVideoQuality());
        assertTrue(player.getUrl(), player.getUrl().endsWith("/live/room-1_high"));
        // Medium is not among the listed qualities, so the quality stays High.
        player.setVideoQuality(VideoQuality.Medium);
        assertEquals(VideoQuality.High, player.getVideoQuality());
    }

    @Test
    public void nextCdnByHandAndAfterACdnThatDoesNotAnswer() {
        setLive(LiveStatus.LIVING);
        // Closing acceptor 1 makes its port refuse connections while the other CDNs still accept.
        cloud.stopCdn(1);
        GLRoomPlayer player = newPlayer(enter(PLAYER_PWD, "Bob"));
        player.play();
        // the first play takes the next CDN, which does not answer
        idleUntil(events.error(Code.NETWORK_DISCONNECT));
        String refused = player.getUrl();
        assertEquals(0, events.connected);
        // After five seconds the player retries: it reports reconnecting once and connects on a
        // different port.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(events.connections(1));
        assertEquals(1, events.reconnecting);
        assertNotEquals(port(refused), port(player.getUrl()));

        String before = player.getUrl();
        events.errors.clear();
        // Switching by hand moves on again and lands back on the refused port, so the error
        // returns.
        assertTrue(player.switchToNextPlayUrl());
        idleUntil(events.error(Code.NETWORK_DISCONNECT));
        assertEquals(port(refused), port(player.getUrl()));
        assertNotEquals(port(before), port(player.getUrl()));

        // With automatic switching off, the next retry stays on the refused URL instead of moving
        // on.
        player.setAutoSwitchPlayUrl(false);
        events.errors.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(events.error(Code.NETWORK_DISCONNECT));
        assertEquals(port(refused), port(player.getUrl()));
    }

    @Test
    public void statusUpdatesEachSecondUntilStopAndRelease() throws Exception {
        setLive(LiveStatus.LIVING);
        // This is the thread count before the player exists; the end waits for the count to come
        // back to it after release.
        int threads = TestCloud.statisticThreads();
        GLRoomPlayer player = newPlayer(enter(PLAYER_PWD, "Bob"));
        player.play();
        idleUntil(events.connections(1));
        player.setMute(true);
        assertTrue(player.isMute());
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                return events.statusUpdates >= 2;
            }
        });

        player.stop();
        // stop clears the live state and the URL, and the player leaves the room's statistics
        // login.
        assertNull(player.getLiveState());
        assertNull(player.getUrl());
        idleUntil(noPlayers());
        int updates = events.statusUpdates;
        // 1.5 s of real time followed by a looper run gives any periodic update a chance to
        // arrive; none may come after stop.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(updates, events.statusUpdates);
        // A stopped player can play again.
        assertTrue(player.play());
        idleUntil(events.connections(2));

        player.release();
        player.onDestroy();
        // Cleared so tearDown does not release the player a second time.
        this.player = null;
        idleUntil(noPlayers());
        idleUntil(TestCloud.statisticThreads(threads));
    }

    @Test
    public void playerStatisticsGoWithTheRoomTokenElseTheAppToken() throws Exception {
        newPlayer(enter(PLAYER_PWD, "Bob"));
        // A player's statistic goes out with its room token, so the stored event carries the room
        // id; the other numbers are passed as is.
        player.mStatisticManager.sendPlayerStatistic(800, 20, 3, 60000);
        JSONObject info = event("player_info");
        assertEquals(800, info.getJSONObject("data").getInt("bps"));
        assertEquals(TestCloud.ROOM, info.optString("room_id"));

        // A StatisticManager made without a room falls back to the app token, so its event carries
        // the app key.
        new StatisticManager().sendPublisherStatistic(900, 4, 60000);
        JSONObject publisher = event("publisher_info");
        assertEquals(TestCloud.APPKEY, publisher.optString("app_key"));
    }

    @Test
    public void unauthorisedSessionsAndSuspendedAppsMayNotPlay() {
        // A session that never entered a room has no room token: play is refused at once and
        // VERIFY_FAILED follows.
        GLRoomPlayer never = newPlayer(new GLRoomSession());
        assertFalse(never.play());
        idleUntil(events.error(Code.VERIFY_FAILED));
        never.release();

        setLive(LiveStatus.LIVING);
        // After the suspended app is registered, the player's entry runs under it and play fails
        // verification; the userStatus read back from the app token is 0.
        TestCloud.register("taldelor-suspended", "suspended-secret");
        events.errors.clear();
        GLRoomPlayer suspended = newPlayer(enter(PLAYER_PWD, "Bob"));
        suspended.play();
        idleUntil(events.error(Code.VERIFY_FAILED));
        assertEquals(0, GLConfig.getAuthToken().getUserStatus());
    }

    @Test
    public void aPlainPlayerOfAnUrlStaysRefused() {
        try {
            // A GLPlayer built straight from a URL must throw, with exactly this message.
            new GLPlayer("rtmp://127.0.0.1:1935/live/room-1_original");
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("请联系星河人员", e.getMessage());
        }
    }
}
