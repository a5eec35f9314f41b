/*
 * Exercises the ChatDao singleton on its xUtils database under Robolectric, one scenario per test:
 * the stored login user, saving messages with unread counts and state changes, paged history,
 * friend requests and answer counts. setUp starts xUtils on the test application and clears the
 * session before each test. closeDb drops and closes the named database afterwards, so rows from
 * one test do not reach the next. The message helper uses the send time as the message id too, so
 * the asserts can name a message by its time.
 */
package com.dratarex.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatGroup;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.model.LoginUser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.DbManager;
import org.xutils.x;

/** The local store: the one stored user, conversations with their unread counts and pages, friend requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatDaoTest {
    /**
     * ME is the own user and PEER the other party; messages from PEER to ME are the received ones.
     */
    private static final int ME = 1;
    private static final int PEER = 7;
    /**
     * One instance shared by every test; only the reset in closeDb keeps the tests apart.
     */
    private final ChatDao dao = ChatDao.getInstance();

    @Before
    public void setUp() {
        x.Ext.init((Application) RuntimeEnvironment.getApplication());
        // Clears any session an earlier test left in the shared AppContext.
        AppContext.setUserSession(null);
    }

    @After
    public void closeDb() throws Exception {
        // The database file outlives the test and xUtils keeps it open per name: empty and close it.
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("yunyidoctor.db"));
        db.dropDb();
        db.close();
    }

    private static LoginUser user(int sysUserId, String token) {
        LoginUser user = new LoginUser();
        user.setSysUserId(sysUserId);
        user.setToken(token);
        user.setUserName("name" + sysUserId);
        return user;
    }

    private ChatMessage message(int sender, int receiver, long time, int state) {
        ChatMessage m = new ChatMessage();
        m.setMsgSender(sender);
        m.setMsgReceiver(receiver);
        m.setMsgSendTime(time);
        // The id equals the time, e.g. time 100 gives id 100, which is what findPendingMsgIds and
        // updateMsgStates return and take.
        m.setMsgId((int) time);
        m.setMsgState(state);
        m.setMsgType(0);
        m.setSenderType(1);
        m.setMsgContent("m" + time);
        return m;
    }

    @Test
    public void storedUserRoundTripKeepsOnlyTheLastOne() {
        assertNull(dao.findUserInfo());
        dao.replaceUserInfo(user(5, "t5"));
        // A second replace leaves only user 6, not two rows.
        dao.replaceUserInfo(user(6, "t6"));
        LoginUser stored = dao.findUserInfo();
        assertEquals(6, stored.getSysUserId());
        assertEquals("t6", stored.getToken());
        dao.deleteUserInfo();
        assertNull(dao.findUserInfo());
    }

    @Test
    public void receivedMessagesCountAsUnreadUntilTheChatIsRead() {
        // Two received messages in state 1, then one own message in state -1; the last save
        // returns the local id later given to updateMessageById.
        dao.saveMessage(message(PEER, ME, 100, 1), false, "张医生", "a.png", false);
        dao.saveMessage(message(PEER, ME, 101, 1), false, "张医生", "", false);
        int ownId = dao.saveMessage(message(ME, PEER, 102, -1), true, "张医生", "", false);

        // All three messages fold into one session keyed by the peer; the image stays a.png
        // although the later saves passed an empty one.
        List<ChatGroup> sessions = dao.findSessions(ME, 1);
        assertEquals(1, sessions.size());
        assertEquals(PEER, sessions.get(0).getMsgSender());
        assertEquals("张医生", sessions.get(0).getMsgSendname());
        assertEquals("a.png", sessions.get(0).getImage());
        // Only the two received messages count as unread.
        assertEquals(2, dao.sumUnreadCount(ME, 1));

        assertArrayEquals(new int[]{100, 101}, dao.findPendingMsgIds(PEER, ME));
        dao.updateMsgStates(new int[]{100, 101}, 2);
        // With no message pending the dao returns null, not an empty array.
        assertNull(dao.findPendingMsgIds(PEER, ME));

        // Turns the own message in state -1 into state 3.
        dao.cancelPendingMessages(ME, PEER);
        // Page 0 is the latest page, oldest first within it, so the own message at 102 comes last.
        List<ChatMessage> chat = dao.findChatHistory(PEER, 0);
        assertEquals(3, chat.size());
        assertEquals(102, chat.get(2).getMsgSendTime());
        assertEquals(3, chat.get(2).getMsgState());
        // Both received messages are now in state 2, so no message counts as unread.
        assertEquals(0, dao.sumUnreadCount(ME, 1));

        // Gives the local row the server id 555, which hasMessageByMsgId then finds.
        dao.updateMessageById(ownId, 555, 0, 0, "sent");
        assertTrue(dao.hasMessageByMsgId(555));
    }

    @Test
    public void historyPagesGoBackTenAtATimeAndNewerPagesFollow() {
        // Twelve received messages in state 2, at times 1 to 12.
        for (int i = 1; i <= 12; i++) {
            dao.saveMessage(message(PEER, ME, i, 2), false, "p", "", false);
        }
        List<ChatMessage> latest = dao.findChatHistory(PEER, 0);
        assertEquals(10, latest.size());
        // The latest page holds the last ten, times 3 to 12, in ascending order.
        assertEquals(3, latest.get(0).getMsgSendTime());
        assertEquals(12, latest.get(9).getMsgSendTime());
        // Page 1 holds the two that are left, times 1 and 2.
        List<ChatMessage> older = dao.findChatHistory(PEER, 1);
        assertEquals(2, older.size());
        assertEquals(1, older.get(0).getMsgSendTime());
        // findChatMessages pages differently: its page 1 is a full ten and its page 0 is empty.
        assertEquals(10, dao.findChatMessages(PEER, 1).size());
        assertTrue(dao.findChatMessages(PEER, 0).isEmpty());

        // Removes every message of the peer, and with them the session.
        dao.deleteConversation(PEER);
        assertEquals(0, dao.countAllMessages());
        assertTrue(dao.findSessions(ME, 1).isEmpty());
    }

    @Test
    public void aRepeatedFriendRequestReplacesTheOldOne() {
        FriendRequest first = new FriendRequest();
        first.setSender(9);
        first.setSenderType(2);
        first.setMessageId(1);
        dao.saveFriendRequest(first);
        FriendRequest again = new FriendRequest();
        again.setSender(9);
        again.setSenderType(2);
        again.setMessageId(2);
        // Same sender and sender type count as the same request, whatever the message id.
        assertTrue(dao.hasFriendRequest(again));
        dao.saveFriendRequest(again);

        // Stored once, holding the newer message id 2.
        List<FriendRequest> notices = dao.findFriendRequests(2);
        assertEquals(1, notices.size());
        assertEquals(2, notices.get(0).getMessageId());
        // Apply is still unset, so the request counts as unapplied.
        assertEquals(1, dao.countUnapplied(2));
        notices.get(0).setApply(1);
        dao.updateFriendRequest(notices.get(0));
        // Once applied, the request no longer counts.
        assertEquals(0, dao.getRequestCount(2));
    }

    @Test
    public void answerCountsAddUpAndClearOnce() {
        dao.addAnswerCount(30, 1);
        dao.addAnswerCount(30, 1);
        // Two adds of 1 under key 30 sum to 2.
        assertEquals(2, dao.findQuestionCounts().get(0).getCount());
        assertTrue(dao.removeAnswersWithCount(30));
        // The second removal finds nothing and returns false.
        assertFalse(dao.removeAnswersWithCount(30));
    }
}
