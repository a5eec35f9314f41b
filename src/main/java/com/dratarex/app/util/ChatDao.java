/*
 * Wraps the app's local SQLite database through an xUtils DbManager built from one config, behind
 * a lazily created singleton. Single-row tables are replaced by delete-then-save, and user
 * settings are keyed by the current user's ID. Each stored chat message also updates a per-peer
 * conversation row, whose unread count saveMessage raises and findChatHistory resets. Waiting
 * counts from the server live in a separate table that findSessions adds into the conversation
 * list. Each method that touches the database catches DbException, logs it and falls back to null,
 * false, 0, an empty list or a default, so callers never see database errors.
 */
package com.dratarex.app.util;

import android.util.Log;

import com.dratarex.app.model.AppConfig;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Area;
import com.dratarex.app.model.AskStack;
import com.dratarex.app.model.AskStackMessageId;
import com.dratarex.app.model.ChatGroup;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.ChatSenderCount;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.model.SysConfig;
import com.dratarex.app.model.UserSettings;
import com.dratarex.app.model.bean.BaseUrlRecord;
import com.dratarex.app.model.bean.BloodPressureRecord;
import com.dratarex.app.model.bean.LoginRecord;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地数据库（xUtils DbManager）：登录用户、设置、地址记录、聊天记录与会话、好友申请、问诊回复数。
 * 会话表chatgroup每个对方一行：sender为对方ID，receiver为当前用户，msgcount为未读数。
 */
public class ChatDao {

    private static final String TAG = "ChatDao";
    /** 聊天记录每页条数 */
    public static final int PAGE_SIZE = 10;
    /** 系统消息的发送者类型 */
    public static final int SYSTEM_SENDER_TYPE = -100;
    /** 收到但还未回执的消息状态 */
    private static final int STATE_RECEIVED = 1;
    /** 正在发送 */
    private static final int STATE_SENDING = -1;
    /** 发送失败 */
    private static final int STATE_FAILED = 3;

    /**
     * Created by the first getInstance call; synchronizing that method keeps two threads from
     * creating two instances.
     */
    private static ChatDao instance;

    /**
     * Every DbManager is obtained from this one config, so all methods share the same database
     * name and version.
     */
    private final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("yunyidoctor.db")
            .setDbVersion(1)
            .setAllowTransaction(true);

    public static synchronized ChatDao getInstance() {
        if (instance == null) {
            instance = new ChatDao();
        }
        return instance;
    }

    /**
     * Obtained on each call rather than cached, always from the same config.
     */
    private DbManager db() throws DbException {
        return x.getDb(daoConfig);
    }

    /**
     * Turns a null result list into a new empty one, so callers can iterate without checks.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * With no logged-in session the ID is 0, so settings and answer counts then belong to user 0.
     */
    private static int currentUserId() {
        LoginUser user = AppContext.getUserSession();
        return user == null ? 0 : user.getSysUserId();
    }

    // ---------------------------------------------------------------- 登录用户与配置

    public LoginUser findUserInfo() {
        try {
            return db().findFirst(LoginUser.class);
        } catch (DbException e) {
            Log.e(TAG, "findUserInfo", e);
            return null;
        }
    }

    /** 只保留一个登录用户 */
    public void replaceUserInfo(LoginUser user) {
        try {
            // Deleting all rows first keeps at most one stored user. Resetting the ID to 0 makes
            // saveBindingId insert a new row and write its generated ID back onto the object. If
            // the save fails after the delete, no user is stored.
            db().delete(LoginUser.class);
            user.setId(0);
            db().saveBindingId(user);
        } catch (DbException e) {
            Log.e(TAG, "replaceUserInfo", e);
        }
    }

    public void deleteUserInfo() {
        try {
            db().delete(LoginUser.class);
        } catch (DbException e) {
            Log.e(TAG, "deleteUserInfo", e);
        }
    }

    public void replaceAppConfig(AppConfig profile) {
        replaceSingle(AppConfig.class, profile);
    }

    public SysConfig findSetting() {
        return findSingle(SysConfig.class);
    }

    public void replaceSetting(SysConfig config) {
        replaceSingle(SysConfig.class, config);
    }

    /** 服务地址记录，没有时返回null */
    public BaseUrlRecord findBaseUrlRecord() {
        return findSingle(BaseUrlRecord.class);
    }

    public LoginRecord findLoginRecord() {
        return findSingle(LoginRecord.class);
    }

    public void saveLoginRecord(LoginRecord record) {
        replaceSingle(LoginRecord.class, record);
    }

    public BloodPressureRecord findBloodPressureRecord() {
        return findSingle(BloodPressureRecord.class);
    }

    public void replaceBloodPressureRecord(BloodPressureRecord record) {
        replaceSingle(BloodPressureRecord.class, record);
    }

    /**
     * Returns the first row of the type's table, or null when the table is empty or the query
     * fails.
     */
    private <T> T findSingle(Class<T> type) {
        try {
            return db().findFirst(type);
        } catch (DbException e) {
            Log.e(TAG, "find " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Empties the table for that type and saves the entity, so the next findSingle returns it; a
     * failure after the delete leaves the table empty.
     */
    private void replaceSingle(Class<?> type, Object entity) {
        try {
            db().delete(type);
            db().save(entity);
        } catch (DbException e) {
            Log.e(TAG, "replace " + type.getSimpleName(), e);
        }
    }

    /** 当前用户的设置；还没有保存过时返回默认设置 */
    public UserSettings findUserSettings() {
        // Looks up the row owned by the current user; if there is none, or the query fails, a new
        // default object with that owner is returned without being saved.
        int owner = currentUserId();
        UserSettings settings = null;
        try {
            settings = db().selector(UserSettings.class).where("owner", "=", owner).findFirst();
        } catch (DbException e) {
            Log.e(TAG, "findUserSettings", e);
        }
        if (settings == null) {
            settings = new UserSettings();
            settings.setOwner(owner);
        }
        return settings;
    }

    public UserSettings getSettings() {
        return findUserSettings();
    }

    /**
     * saveOrUpdate chooses between insert and update from the entity's ID.
     */
    public void saveUserSettings(UserSettings settings) {
        try {
            db().saveOrUpdate(settings);
        } catch (DbException e) {
            Log.e(TAG, "saveUserSettings", e);
        }
    }

    /** 按定位地址找地区：地址里含有的最长地区名胜出，找不到时为默认地区 */
    public Area findArea(String address) {
        Area found = null;
        // A null address skips the scan and gives the default area.
        if (address != null) {
            try {
                // A name counts only if it is non-empty and appears in the address, and a longer
                // match replaces a shorter one. For example, names of 3 and 5 characters that both
                // appear give the 5-character area; of equal lengths, the first one found is kept.
                for (Area area : orEmpty(db().findAll(Area.class))) {
                    String name = area.getAreaName();
                    if (name != null && !name.isEmpty() && address.contains(name)
                            && (found == null || name.length() > found.getAreaName().length())) {
                        found = area;
                    }
                }
            } catch (DbException e) {
                Log.e(TAG, "findArea", e);
            }
        }
        return found == null ? Area.defaultArea() : found;
    }

    // ---------------------------------------------------------------- 聊天记录

    /**
     * 保存一条消息并更新与对方的会话。
     *
     * @param own    是否自己发出的消息
     * @param name   对方的名字（会话显示的名字）
     * @param image  对方的头像
     * @param synced 是否为同步下来的离线消息：同步后清除该发送者的待同步数
     * @return 消息的本地ID
     */
    public int saveMessage(ChatMessage message, boolean own, String name, String image, boolean synced) {
        // peer is the other party and me the current side: for an own message that means receiver
        // and sender, and for an incoming one sender and receiver.
        int peer = own ? message.getMsgReceiver() : message.getMsgSender();
        int me = own ? message.getMsgSender() : message.getMsgReceiver();
        try {
            DbManager db = db();
            // saveBindingId writes the new local ID into message, and that ID is what the method
            // returns.
            db.saveBindingId(message);

            // The conversation row is keyed by the peer in sender and the current side in
            // receiver, whichever way the message went.
            ChatGroup old = db.selector(ChatGroup.class).where("sender", "=", peer).and("receiver", "=", me).findFirst();
            ChatGroup group = ChatGroup.fromMessage(message);
            group.setMsgSender(peer);
            group.setMsgReceiver(me);
            group.setMsgSendname(name);
            group.setImage(image);
            group.setIsOwn(own);
            group.setSenderType(message.getSenderType());
            // An incoming message adds one unread and an own message keeps the count; an old count
            // of 2 plus an incoming message gives 3.
            group.setMsgCount((old == null ? 0 : old.getMsgCount()) + (own ? 0 : 1));
            // Reusing the old row's ID makes saveOrUpdate overwrite that conversation rather than
            // add a second row; an empty new image keeps the old avatar.
            if (old != null) {
                group.setId(old.getId());
                if (image == null || image.isEmpty()) {
                    group.setImage(old.getImage());
                }
            }
            db.saveOrUpdate(group);

            // Once a synced message is stored, the server's waiting count for that peer is
            // removed, so findSessions stops adding it.
            if (synced) {
                db.delete(ChatSenderCount.class, WhereBuilder.b("sender", "=", peer));
            }
        } catch (DbException e) {
            Log.e(TAG, "saveMessage", e);
        }
        return message.getId();
    }

    /**
     * Matches every message in which the peer is sender or receiver, whoever the other party is.
     */
    private static WhereBuilder withPeer(int peer) {
        return WhereBuilder.b("sender", "=", peer).or("receiver", "=", peer);
    }

    /**
     * 与对方的第pageIndex页记录（每页10条，0为最新一页），按时间先后排列；打开会话即清零未读数。
     */
    public List<ChatMessage> findChatHistory(int peer, int pageIndex) {
        List<ChatMessage> list = new ArrayList<>();
        try {
            DbManager db = db();
            // Sorted newest first, with id breaking ties in send time, then offset to the
            // requested page; page 1 reads the 11th to 20th newest rows, and reversing puts them
            // oldest first.
            list = orEmpty(db.selector(ChatMessage.class).where(withPeer(peer))
                    .orderBy("msgsendtime", true).orderBy("id", true)
                    .limit(PAGE_SIZE).offset(pageIndex * PAGE_SIZE).findAll());
            Collections.reverse(list);
            // Opening history on any page resets the unread count of every conversation row whose
            // sender is the peer.
            db.update(ChatGroup.class, WhereBuilder.b("sender", "=", peer), new KeyValue("msgcount", 0));
        } catch (DbException e) {
            Log.e(TAG, "findChatHistory", e);
        }
        return list;
    }

    /** 比第pageIndex页更新的记录（第0到pageIndex-1页），按时间先后排列 */
    public List<ChatMessage> findChatMessages(int peer, int pageIndex) {
        List<ChatMessage> list = new ArrayList<>();
        // Page 0 or lower has nothing newer than it, so an empty list is returned without a query.
        if (pageIndex <= 0) {
            return list;
        }
        try {
            // Fetches the newest pageIndex times 10 rows in one query; pageIndex 2 gives the 20
            // newest, oldest first after reversing.
            list = orEmpty(db().selector(ChatMessage.class).where(withPeer(peer))
                    .orderBy("msgsendtime", true).orderBy("id", true)
                    .limit(pageIndex * PAGE_SIZE).findAll());
            Collections.reverse(list);
        } catch (DbException e) {
            Log.e(TAG, "findChatMessages", e);
        }
        return list;
    }

    /** 对方发来、已收到但还没回执的消息ID；没有时返回null */
    public int[] findPendingMsgIds(int peer, int me) {
        try {
            // The returned values are the server msgId values of the matched rows, not their local
            // IDs.
            List<ChatMessage> list = orEmpty(db().selector(ChatMessage.class)
                    .where("sender", "=", peer).and("receiver", "=", me)
                    .and("msgstate", "=", STATE_RECEIVED).findAll());
            // Returns null rather than an empty array when nothing is pending.
            if (list.isEmpty()) {
                return null;
            }
            int[] ids = new int[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i).getMsgId();
            }
            return ids;
        } catch (DbException e) {
            Log.e(TAG, "findPendingMsgIds", e);
            return null;
        }
    }

    /** 把自己发给对方、仍在发送中的消息标为发送失败 */
    public void cancelPendingMessages(int me, int peer) {
        try {
            // Only the user's own messages to this peer that are still sending (-1) become failed
            // (3).
            db().update(ChatMessage.class, WhereBuilder.b("sender", "=", me).and("receiver", "=", peer)
                    .and("msgstate", "=", STATE_SENDING), new KeyValue("msgstate", STATE_FAILED));
        } catch (DbException e) {
            Log.e(TAG, "cancelPendingMessages", e);
        }
    }

    /**
     * Matched on the local id column, while the msgid-keyed updates below match the server message
     * ID; msgid, state, type and content are set together.
     */
    public void updateMessageById(int id, int msgId, int state, int msgType, String content) {
        update(WhereBuilder.b("id", "=", id), new KeyValue("msgid", msgId), new KeyValue("msgstate", state),
                new KeyValue("msgtype", msgType), new KeyValue("msgcontent", content));
    }

    public void updateMsgContent(int msgId, String content) {
        update(WhereBuilder.b("msgid", "=", msgId), new KeyValue("msgcontent", content));
    }

    public void updateMsgSize(int msgId, int size) {
        update(WhereBuilder.b("msgid", "=", msgId), new KeyValue("size", size));
    }

    public void updateMsgStateByMsgId(int msgId, int state) {
        update(WhereBuilder.b("msgid", "=", msgId), new KeyValue("msgstate", state));
    }

    public void updateMsgStateById(int id, int state) {
        update(WhereBuilder.b("id", "=", id), new KeyValue("msgstate", state));
    }

    /**
     * A null or empty array returns without a query; otherwise a single update with an in clause
     * sets the state of every listed msgid.
     */
    public void updateMsgStates(int[] msgIds, int state) {
        if (msgIds == null || msgIds.length == 0) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (int id : msgIds) {
            ids.add(id);
        }
        update(WhereBuilder.b("msgid", "in", ids), new KeyValue("msgstate", state));
    }

    /**
     * Shared by all the message updates; a failure is only logged.
     */
    private void update(WhereBuilder where, KeyValue... values) {
        try {
            db().update(ChatMessage.class, where, values);
        } catch (DbException e) {
            Log.e(TAG, "update chat", e);
        }
    }

    /**
     * Checks by count whether a row with this server message ID exists; also false on error.
     */
    public boolean hasMessageByMsgId(int msgId) {
        try {
            return db().selector(ChatMessage.class).where("msgid", "=", msgId).count() > 0;
        } catch (DbException e) {
            Log.e(TAG, "hasMessageByMsgId", e);
            return false;
        }
    }

    public void deleteMessageByMsgId(int msgId) {
        try {
            db().delete(ChatMessage.class, WhereBuilder.b("msgid", "=", msgId));
        } catch (DbException e) {
            Log.e(TAG, "deleteMessageByMsgId", e);
        }
    }

    public int countAllMessages() {
        try {
            return (int) db().selector(ChatMessage.class).count();
        } catch (DbException e) {
            Log.e(TAG, "countAllMessages", e);
            return 0;
        }
    }

    /** 清空所有聊天记录和会话 */
    public void deleteAllMessages() {
        try {
            // Messages and conversation rows are deleted in separate calls, and the waiting counts
            // in ChatSenderCount are kept.
            db().delete(ChatMessage.class);
            db().delete(ChatGroup.class);
        } catch (DbException e) {
            Log.e(TAG, "deleteAllMessages", e);
        }
    }

    /** 删除与对方的会话、全部聊天记录及待同步的消息数 */
    public void deleteConversation(int peer) {
        try {
            // Messages in either direction are deleted, while conversation and waiting-count rows
            // are matched on sender only.
            db().delete(ChatMessage.class, withPeer(peer));
            db().delete(ChatGroup.class, WhereBuilder.b("sender", "=", peer));
            db().delete(ChatSenderCount.class, WhereBuilder.b("sender", "=", peer));
        } catch (DbException e) {
            Log.e(TAG, "deleteConversation", e);
        }
    }

    public void deleteChatRecords(int peer) {
        deleteConversation(peer);
    }

    // ---------------------------------------------------------------- 会话与未读数

    /**
     * 当前用户与某类对方（发送者类型）的会话，最新的在前。服务器上待同步的消息数（saveNewMessageCounts）
     * 加到与该发送者的会话的未读数上，还没有会话的发送者排在后面，打开聊天时取回消息（MessageHelper.syncUnreadMessages）。
     */
    public List<ChatGroup> findSessions(int userId, int senderType) {
        try {
            // Conversations of this user and sender type, newest first by send time.
            List<ChatGroup> sessions = orEmpty(db().selector(ChatGroup.class).where("receiver", "=", userId)
                    .and("sendertype", "=", senderType).orderBy("msgsendtime", true).findAll());
            for (ChatSenderCount waiting : orEmpty(db().selector(ChatSenderCount.class)
                    .where("sendertype", "=", senderType).findAll())) {
                ChatGroup session = null;
                // If several rows have the same sender, the last one in the list receives the
                // waiting count.
                for (ChatGroup group : sessions) {
                    if (group.getMsgSender() == waiting.getSender()) {
                        session = group;
                    }
                }
                // A sender with waiting messages but no conversation gets a bare row holding only
                // the sender ID and count, added after the sorted rows.
                if (session == null) {
                    session = new ChatGroup();
                    session.setMsgSender(waiting.getSender());
                    sessions.add(session);
                }
                // For example, 2 unread locally plus 3 waiting on the server shows 5; the sums
                // exist only on the returned objects and are never saved.
                session.setMsgCount(session.getMsgCount() + waiting.getCount());
            }
            return sessions;
        } catch (DbException e) {
            Log.e(TAG, "findSessions", e);
            return new ArrayList<>();
        }
    }

    public List<ChatGroup> getChatGroups(int userId, int senderType) {
        return findSessions(userId, senderType);
    }

    /** 某类会话的未读总数 */
    public int sumUnreadCount(int userId, int senderType) {
        // Sums the merged counts, so messages still waiting on the server count as unread.
        int sum = 0;
        for (ChatGroup group : findSessions(userId, senderType)) {
            sum += group.getMsgCount();
        }
        return sum;
    }

    public int countSystemUnread(int userId) {
        return sumUnreadCount(userId, SYSTEM_SENDER_TYPE);
    }

    public int getUnreadSystemMessageCount(int userId) {
        return countSystemUnread(userId);
    }

    /** 服务器上各发送者待同步的消息数，按发送者类型整体替换 */
    public void saveNewMessageCounts(int senderType, List<ChatSenderCount> counts) {
        try {
            DbManager db = db();
            // All rows of this sender type are replaced, so a sender missing from counts loses its
            // waiting count. Each row gets the type and a zero ID, so it is inserted as a new row.
            db.delete(ChatSenderCount.class, WhereBuilder.b("sendertype", "=", senderType));
            for (ChatSenderCount count : counts) {
                count.setSenderType(senderType);
                count.setId(0);
                db.saveBindingId(count);
            }
        } catch (DbException e) {
            Log.e(TAG, "saveNewMessageCounts", e);
        }
    }

    /** 该发送者是否有待同步的消息 */
    public boolean hasSenderMessage(int senderId) {
        // Counts only rows whose count is above 0, across all sender types.
        try {
            return db().selector(ChatSenderCount.class).where("sender", "=", senderId)
                    .and("count", ">", 0).count() > 0;
        } catch (DbException e) {
            Log.e(TAG, "hasSenderMessage", e);
            return false;
        }
    }

    // ---------------------------------------------------------------- 好友申请

    public List<FriendRequest> findFriendRequests(int senderType) {
        try {
            // Newest request first.
            return orEmpty(db().selector(FriendRequest.class).where("sendertype", "=", senderType)
                    .orderBy("requesttime", true).findAll());
        } catch (DbException e) {
            Log.e(TAG, "findFriendRequests", e);
            return new ArrayList<>();
        }
    }

    private FriendRequest findFriendRequest(FriendRequest request) {
        try {
            // A request is identified by its sender ID together with its sender type.
            return db().selector(FriendRequest.class).where("sender", "=", request.getSender())
                    .and("sendertype", "=", request.getSenderType()).findFirst();
        } catch (DbException e) {
            Log.e(TAG, "findFriendRequest", e);
            return null;
        }
    }

    public boolean hasFriendRequest(FriendRequest request) {
        return findFriendRequest(request) != null;
    }

    /** 同一申请人（ID与类型）只保留最新一条申请 */
    public void saveFriendRequest(FriendRequest request) {
        FriendRequest old = findFriendRequest(request);
        // Reusing the old row's ID makes the update overwrite that request, so each sender and
        // type keeps one row; a new request is inserted with ID 0.
        request.setId(old == null ? 0 : old.getId());
        try {
            if (old == null) {
                db().saveBindingId(request);
            } else {
                db().update(request);
            }
        } catch (DbException e) {
            Log.e(TAG, "saveFriendRequest", e);
        }
    }

    public void updateFriendRequest(FriendRequest request) {
        try {
            db().update(request);
        } catch (DbException e) {
            Log.e(TAG, "updateFriendRequest", e);
        }
    }

    public void deleteFriendRequest(FriendRequest request) {
        try {
            db().delete(request);
        } catch (DbException e) {
            Log.e(TAG, "deleteFriendRequest", e);
        }
    }

    public void deleteFriendRequestsBySenderType(int senderType) {
        try {
            db().delete(FriendRequest.class, WhereBuilder.b("sendertype", "=", senderType));
        } catch (DbException e) {
            Log.e(TAG, "deleteFriendRequestsBySenderType", e);
        }
    }

    /** 某类申请中还没处理（apply为0）的条数 */
    public int countUnapplied(int senderType) {
        // Only apply 0 counts as unhandled; any other value is left out.
        try {
            return (int) db().selector(FriendRequest.class).where("sendertype", "=", senderType)
                    .and("apply", "=", 0).count();
        } catch (DbException e) {
            Log.e(TAG, "countUnapplied", e);
            return 0;
        }
    }

    public int getRequestCount(int senderType) {
        return countUnapplied(senderType);
    }

    // ---------------------------------------------------------------- 问诊回复数

    public boolean hasMessageRead(int msgId) {
        // A row here marks a message ID as read. saveMessageRead inserts without checking for an
        // existing row, so a repeated ID adds a duplicate, which this count still treats as read.
        try {
            return db().selector(AskStackMessageId.class).where("messageid", "=", msgId).count() > 0;
        } catch (DbException e) {
            Log.e(TAG, "hasMessageRead", e);
            return false;
        }
    }

    public void saveMessageRead(int msgId) {
        AskStackMessageId record = new AskStackMessageId();
        record.setMsgId(msgId);
        try {
            db().saveBindingId(record);
        } catch (DbException e) {
            Log.e(TAG, "saveMessageRead", e);
        }
    }

    private AskStack findAnswerCount(int questionId) {
        try {
            return db().selector(AskStack.class).where("questionid", "=", questionId).findFirst();
        } catch (DbException e) {
            Log.e(TAG, "findAnswerCount", e);
            return null;
        }
    }

    /** 问题的新回复数加上count */
    public void addAnswerCount(int questionId, int count) {
        // A stored count of 2 plus 3 saves 5; a missing row starts from 0.
        AskStack stack = findAnswerCount(questionId);
        saveAnswerCount(questionId, (stack == null ? 0 : stack.getCount()) + count);
    }

    /** 设置问题的新回复数 */
    public void saveAnswerCount(int questionId, int count) {
        // The lookup uses the question ID alone. A missing row is created for the question and the
        // current user; an existing row keeps its owner and only gets the new count.
        AskStack stack = findAnswerCount(questionId);
        if (stack == null) {
            stack = new AskStack();
            stack.setQuestionId(questionId);
            stack.setSysId(currentUserId());
        }
        stack.setCount(count);
        try {
            db().saveOrUpdate(stack);
        } catch (DbException e) {
            Log.e(TAG, "saveAnswerCount", e);
        }
    }

    public List<AskStack> findQuestionCounts() {
        try {
            return orEmpty(db().findAll(AskStack.class));
        } catch (DbException e) {
            Log.e(TAG, "findQuestionCounts", e);
            return new ArrayList<>();
        }
    }

    public void clearAnswerCount(int questionId) {
        try {
            db().delete(AskStack.class, WhereBuilder.b("questionid", "=", questionId));
        } catch (DbException e) {
            Log.e(TAG, "clearAnswerCount", e);
        }
    }

    /** 清除问题的新回复数；原来有新回复时返回true */
    public boolean removeAnswersWithCount(int questionId) {
        // Deletes the row whenever one exists and returns true only if its count was above 0; a
        // stored 0 gives false but is still deleted.
        AskStack stack = findAnswerCount(questionId);
        if (stack == null) {
            return false;
        }
        clearAnswerCount(questionId);
        return stack.getCount() > 0;
    }
}
