/*
 * Robolectric tests of the chat session against a stub cloud that is started and registered before
 * each test and stopped after it. The tests cover login, delivery of text, direct and notify
 * messages, refusals, member counts, duplicate logins and loss of the chat server. Each test
 * enters the room through TestCloud and logs chats in through a helper that keeps them for release
 * in tearDown. It then waits for SDK callbacks by idling the main looper until a Result finishes
 * or a Recorder condition holds, so assertions read fields that those callbacks have already set.
 */
package com.taldelor.live.chat;

import static com.taldelor.live.core.TestCloud.HOST_PWD;
import static com.taldelor.live.core.TestCloud.PLAYER_PWD;
import static com.taldelor.live.core.TestCloud.ROOM;
import static com.taldelor.live.core.TestCloud.enter;
import static com.taldelor.live.core.TestCloud.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.TestCloud;
import com.taldelor.live.core.TestCloud.Result;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.stub.StubCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {

    /** Records what reaches an observer. */
    static class Recorder implements ChatObserver {
        /**
         * Messages are appended in arrival order, so tests index them by the order in which they
         * were sent.
         */
        final List<Message> messages = new ArrayList<Message>();
        /**
         * The counters are only ever incremented and never reset, so each Recorder should watch a
         * single chat for exact-count assertions to mean anything.
         */
        int relogining;
        int disconnected;
        int forceLogout;

        public void onRelogining(GLChatSession session) {
            relogining++;
        }

        /**
         * Relogin outcomes are not recorded; only the start of a relogin is counted.
         */
        public void onReloginSuccess(GLChatSession session) {
        }

        public void onReloginFailed(GLChatSession session) {
        }

        public void onDisconnected(GLChatSession session) {
            disconnected++;
        }

        public void onForceLogout(GLChatSession session) {
            forceLogout++;
        }

        public void onReceiveMessage(GLChatSession session, Message msg) {
            messages.add(msg);
        }

        /**
         * Uses at least rather than exactly, so a wait still ends if further messages arrive
         * before the check runs.
         */
        TestCloud.Condition received(final int count) {
            return new TestCloud.Condition() {
                public boolean holds() {
                    return messages.size() >= count;
                }
            };
        }
    }

    private StubCloud cloud;
    /**
     * Every chat made by a test is added here, including chats that never log in, so tearDown can
     * release it even when an assertion fails part way through.
     */
    private final List<GLChatSession> chats = new ArrayList<GLChatSession>();

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        // Chats are released before the cloud stops, which also ends their statistic threads.
        for (GLChatSession chat : chats) {
            chat.release();
        }
        cloud.stop();
    }

    /**
     * The observer is added before login, so events raised during login already reach it; any
     * login code other than SUCCESS fails the test.
     */
    private GLChatSession login(GLRoomSession session, ChatObserver observer) {
        GLChatSession chat = new GLChatSession(session);
        chats.add(chat);
        chat.addObserver(observer);
        Result<LoginAck> login = new Result<LoginAck>();
        chat.login(login);
        assertEquals(Code.SUCCESS, login.await().data.getCode());
        return chat;
    }

    private static int send(GLChatSession chat, Message msg) {
        Result<SendMsgAck> ack = new Result<SendMsgAck>();
        chat.sendMessage(msg, ack);
        // Returns the ack code instead of asserting it, so callers can check refusals as well as
        // success.
        return ack.await().data.getCode();
    }

    private static long memberCount(GLChatSession chat) {
        Result<GetMemberCountAck> count = new Result<GetMemberCountAck>();
        chat.getRoomMemberCount(count);
        assertEquals(Code.SUCCESS, count.await().data.getCode());
        // await has already filled count, so data is read straight from it.
        return count.data.getCount();
    }

    @Test
    public void loginGivesAccountAndAnUnauthorisedSessionIsRefused() {
        // Snapshot of the running GLStatistic threads, taken so the end of the test can wait for
        // the count to drop back to this level.
        int threads = TestCloud.statisticThreads();
        GLChatSession chat = login(enter(HOST_PWD, "Ann"), new Recorder());
        assertEquals("Ann", chat.getNickname());
        assertFalse(chat.getAccount().isEmpty());

        // This session is built directly and never authorised, so login is refused and no account
        // is assigned.
        GLChatSession never = new GLChatSession(new GLRoomSession(ROOM, HOST_PWD, "Eve", RoomIdType.TALDELOR));
        Result<LoginAck> refused = new Result<LoginAck>();
        never.login(refused);
        assertEquals(Code.VERIFY_FAILED, refused.await().data.getCode());
        assertNull(never.getAccount());
        // releasing the chats ends their statistic threads
        chat.release();
        never.release();
        // Passes once at most as many statistic threads run as before the test.
        idleUntil(TestCloud.statisticThreads(threads));
    }

    @Test
    public void textAndNotifyReachTheOtherMembersAndARecvIdReachesItAlone() {
        Recorder annSees = new Recorder();
        Recorder bobSees = new Recorder();
        Recorder cidSees = new Recorder();
        GLChatSession ann = login(enter(HOST_PWD, "Ann"), annSees);
        GLChatSession bob = login(enter(PLAYER_PWD, "Bob"), bobSees);
        // Three members: Ann sends, and Bob and Cid receive. The assertion at the end shows that a
        // sender does not receive its own messages.
        login(enter(PLAYER_PWD, "Cid"), cidSees);

        Result<SendMsgAck> text = new Result<SendMsgAck>();
        ann.sendText("hello 大家", text);
        assertEquals(Code.SUCCESS, text.await().data.getCode());
        idleUntil(bobSees.received(1));
        Message msg = bobSees.messages.get(0);
        assertTrue(msg instanceof TextMessage);
        assertEquals("hello 大家", msg.getText());
        assertEquals(ann.getAccount(), msg.getSenderId());
        assertEquals("Ann", msg.getSenderNickname());
        // A broadcast arrives carrying the receiving member's account as its recvId.
        assertEquals(bob.getAccount(), msg.getRecvId());

        TextMessage direct = new TextMessage();
        direct.setText("just Bob");
        direct.setExtra("{\"k\":1}");
        // Addressed to Bob only, so Cid receives two messages (the broadcast text and the notify)
        // while Bob receives three.
        direct.setRecvId(bob.getAccount());
        assertEquals(Code.SUCCESS, send(ann, direct));
        Result<SendMsgAck> notify = new Result<SendMsgAck>();
        ann.sendNotify("class starts", notify);
        assertEquals(Code.SUCCESS, notify.await().data.getCode());

        // Bob's list follows send order: index 0 is the broadcast text, 1 is the direct message
        // and 2 is the notify.
        idleUntil(bobSees.received(3));
        assertEquals("just Bob", bobSees.messages.get(1).getText());
        assertEquals("{\"k\":1}", bobSees.messages.get(1).getExtra());
        assertTrue(bobSees.messages.get(2) instanceof NotifyMessage);
        idleUntil(cidSees.received(2));
        assertEquals("hello 大家", cidSees.messages.get(0).getText());
        assertEquals("class starts", cidSees.messages.get(1).getText());
        assertEquals(2, cidSees.messages.size());
        assertTrue(annSees.messages.isEmpty());
    }

    @Test
    public void sendingIsRefusedBeforeLoginForAnEmptyTextAndAnUnknownMember() {
        // Entered but never logged in; it is added to chats by hand because the login helper is
        // bypassed.
        GLChatSession notLoggedIn = new GLChatSession(enter(HOST_PWD, "Ann"));
        chats.add(notLoggedIn);
        Result<SendMsgAck> early = new Result<SendMsgAck>();
        notLoggedIn.sendText("too early", early);
        assertEquals(Code.NOT_LOGIN, early.await().data.getCode());
        Result<GetMemberCountAck> count = new Result<GetMemberCountAck>();
        notLoggedIn.getRoomMemberCount(count);
        assertEquals(Code.NOT_LOGIN, count.await().data.getCode());

        GLChatSession bob = login(enter(PLAYER_PWD, "Bob"), new Recorder());
        Result<SendMsgAck> empty = new Result<SendMsgAck>();
        // An empty text is refused with CONTENT_IS_NULL rather than being sent.
        bob.sendText("", empty);
        assertEquals(Code.CONTENT_IS_NULL, empty.await().data.getCode());
        TextMessage stranger = new TextMessage();
        stranger.setText("anyone?");
        // No member has the account nobody, so the target is reported as invalid.
        stranger.setRecvId("nobody");
        assertEquals(Code.INVALID_TARGET_ID, send(bob, stranger));
    }

    @Test
    public void memberCountFollowsLoginsAndLogouts() {
        final GLChatSession ann = login(enter(HOST_PWD, "Ann"), new Recorder());
        GLChatSession bob = login(enter(PLAYER_PWD, "Bob"), new Recorder());
        assertEquals(2, memberCount(ann));
        assertEquals(2, memberCount(bob));

        // Logout clears the account at once, as the next line checks, and later sends and counts
        // are refused as not logged in.
        bob.logout();
        assertNull(bob.getAccount());
        Result<SendMsgAck> afterLogout = new Result<SendMsgAck>();
        bob.sendText("still here?", afterLogout);
        assertEquals(Code.NOT_LOGIN, afterLogout.await().data.getCode());
        Result<GetMemberCountAck> countAfterLogout = new Result<GetMemberCountAck>();
        bob.getRoomMemberCount(countAfterLogout);
        assertEquals(Code.NOT_LOGIN, countAfterLogout.await().data.getCode());
        // Ann's count is awaited rather than asserted, because the server may still count Bob just
        // after logout; each check runs a full memberCount round trip, which itself idles the
        // looper.
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                return memberCount(ann) == 1;
            }
        });
    }

    @Test
    public void secondLoginOfAnAccountForcesTheFirstOut() {
        Recorder first = new Recorder();
        GLChatSession older = login(enter(PLAYER_PWD, "Bob"), first);
        final Recorder second = new Recorder();
        // Same password and nickname give the same account, as asserted below, so this login
        // collides with the older one.
        GLChatSession newer = login(enter(PLAYER_PWD, "Bob"), second);
        assertEquals(older.getAccount(), newer.getAccount());

        // Copies first into a final variable so the anonymous condition can read it.
        final Recorder forced = first;
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                return forced.forceLogout == 1;
            }
        });
        assertEquals(0, second.forceLogout);
        // After the older chat is forced out, only the newer one is counted.
        assertEquals(1, memberCount(newer));
    }

    @Test
    public void chatServerGoingAwayDisconnectsAndFailsPendingAcks() throws Exception {
        final Recorder observer = new Recorder();
        GLChatSession ann = login(enter(HOST_PWD, "Ann"), observer);

        // Stops only the chat server; the rest of the stub cloud keeps running.
        cloud.stopChat();
        // Polls without idling, for up to 500 × 10 ms = 5 s, until the main looper has a queued
        // task, meaning the disconnect has been posted but has not yet run.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // the disconnect is queued on the main looper: a message sent now waits for its ack
        Result<SendMsgAck> pending = new Result<SendMsgAck>();
        ann.sendText("lost", pending);
        // Idling runs the queued disconnect, which fails the pending ack with NETWORK_DISCONNECT
        // and reports exactly one disconnect to the observer.
        assertEquals(Code.NETWORK_DISCONNECT, pending.await().data.getCode());
        assertEquals(1, observer.disconnected);
        // After the disconnect, the session starts trying to log in again.
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                return observer.relogining > 0;
            }
        });
    }
}
