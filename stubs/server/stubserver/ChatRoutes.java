// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The endpoints of the message jobs: chat over the socket (ImManager's "send", "Arrive",
 * "Accept", "Accepts": a message is stored, answered to the sender with its id and pushed to
 * the receiver as "onReceive"), the picture and voice files of a message (ChatActivity's upload,
 * ChatItemView's download), the messages kept for a user who was away (MessageHelper's sync),
 * the history (MessagesActivity) and the call events of ImManager (ApplyTalk and its answers,
 * pushed to the other side).
 * <p>
 * Table "messages" holds ChatMessage rows (the field names the app's model reads) with the
 * server's own "Arrived" (the receiver has it) and "Read" (the receiver opened it);
 * table "talks" holds the calls, one row a channel. The contact groups (GroupManageActivity,
 * RemoveGroupActivity, GroupLinkListActivity) change PatientRoutes' tables "sysLinkGroups" and
 * "sysLinks"; table "friendApplies" holds the friend requests sent over the socket
 * ("ApplyFriend", answered with AgreeApply / RejectApply; those made while the user asked was away
 * reach them through GetApplyFriendMessages). System messages are "messages" rows from sender 0,
 * counted by GetNewSystemMessageCount and fetched by GetNewMessages. GetRelationId and GetUserPhoto serve
 * the chat rows, conversations and requests (a user's DoctId or MemberId, their photo).
 */
final class ChatRoutes {

    /** Sender types as the app counts them: 1 a doctor (peer), 2 a patient. */
    static final int DOCTOR = 1;
    static final int PATIENT = 2;

    private final StubServer server;
    private final Store store;

    private ChatRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        ChatRoutes r = new ChatRoutes(server);
        server.socketRoute("send", r::send);
        server.socketRoute("Arrive", r::arrive);
        server.socketRoute("Accept", r::accept);
        server.socketRoute("Accepts", r::accepts);
        server.socketRoute("ApplyTalk", r::applyTalk);
        server.socketRoute("ApplyTalkCancel", (user, a) -> r.talkAction(user, a, "onApplyTalkCancel", "cancelled"));
        server.socketRoute("AgreeTalk", (user, a) -> r.talkAction(user, a, "onAgreeTalk", "talking"));
        server.socketRoute("RejectTalk", (user, a) -> r.talkAction(user, a, "onRejectTalk", "rejected"));
        server.socketRoute("CloseTalk", (user, a) -> r.talkAction(user, a, "onCloseTalk", "closed"));
        server.route("/api/Message/UploadImage", req -> r.upload(req, "jpg"));
        server.route("/api/Message/UploadAudio", req -> r.upload(req, "amr"));
        server.route("/api/Message/DownloadImage", r::download);
        server.route("/api/Message/DownloadAudio", r::download);
        server.route("/api/Message/GetNewMessages", r::getNewMessages);
        server.route("/api/Message/GetNewMsgSenders", r::getNewMsgSenders);
        server.route("/api/Message/GetAllMessages", r::getAllMessages);
        server.route("/api/Message/GetNewSystemMessageCount", r::getNewSystemMessageCount);
        server.route("/api/Sys/GetSelfSysLinkGorupByUserId", r::getSelfGroups);
        server.route("/api/Sys/UpdateSysLinkGorupName", r::renameGroup);
        server.route("/api/Sys/DeleteSysLinkGorup", r::deleteGroup);
        server.route("/api/Sys/UpdateUserGroupByUserToId", r::moveLink);
        server.route("/api/Sys/DeleteSysLink", r::deleteLink);
        server.socketRoute("ApplyFriend", r::applyFriend);
        server.route("/api/Linker/AgreeApply", r::agreeApply);
        server.route("/api/Linker/RejectApply", r::rejectApply);
        server.route("/api/Message/GetApplyFriendMessages", r::getApplyFriendMessages);
        server.route("/api/Sys/GetRelationId", r::getRelationId);
        server.route("/api/User/GetUserPhoto", r::getUserPhoto);
    }

    // ---- users -----------------------------------------------------------------------------

    /** The doctor or patient row of a SysUserId, or null. */
    JsonObject user(int sysUserId) {
        JsonObject doctor = store.find("doctors", "SysUserId", sysUserId);
        return doctor != null ? doctor : store.find("patients", "SysUserId", sysUserId);
    }

    int userType(int sysUserId) {
        return store.find("doctors", "SysUserId", sysUserId) != null ? DOCTOR : PATIENT;
    }

    String userName(int sysUserId) {
        JsonObject doctor = store.find("doctors", "SysUserId", sysUserId);
        if (doctor != null) {
            return Store.text(doctor, "DoctName");
        }
        JsonObject patient = store.find("patients", "SysUserId", sysUserId);
        return patient == null ? "" : Store.text(patient, "Name");
    }

    /** The SysUserId of the request's Bearer token, or 0. */
    private int currentUser(Request req) {
        Integer id = store.tokens.get(req.token);
        return id == null ? 0 : id;
    }


    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- chat over the socket --------------------------------------------------------------

    /**
     * ImManager.sendMessage: A = [local id (text), sender, receiver, msgType, content]. A picture
     * or voice message names the file uploaded before it, whose id it takes. The sender gets
     * {M:"send",A:["localId,msgId"]}, the receiver {M:"onReceive",A:[sender, senderType,
     * senderName, msgId, sendTime, msgType, content]} (the order ChatEventHandler reads).
     */
    private void send(int sender, JsonArray a) {
        String localId = a.get(0).getAsString();
        int receiver = a.get(2).getAsInt();
        int msgType = a.get(3).getAsInt();
        String content = a.get(4).getAsString();

        JsonObject upload = msgType == 0 ? null : store.find("messageFiles", "Name", content);
        int msgId = upload != null ? Store.integer(upload, "MsgId") : nextMsgId();
        JsonObject msg = new JsonObject();
        msg.addProperty("MsgId", msgId);
        msg.addProperty("MsgSender", sender);
        msg.addProperty("MsgSendname", userName(sender));
        msg.addProperty("MsgReceiver", receiver);
        msg.addProperty("MsgReceivername", userName(receiver));
        msg.addProperty("SenderType", userType(sender));
        msg.addProperty("MsgType", msgType);
        msg.addProperty("MsgContent", content);
        msg.addProperty("MsgSendTime", now());
        msg.addProperty("MsgState", 0);
        msg.addProperty("Size", 0);
        msg.addProperty("Image", "");
        msg.addProperty("Arrived", false);
        msg.addProperty("Read", false);
        store.table("messages").add(msg);

        server.socket().push(sender, "send", localId + "," + msgId);
        server.socket().push(receiver, "onReceive", sender, userType(sender), userName(sender),
                msgId, Store.integer(msg, "MsgSendTime"), msgType, content);
    }

    private int nextMsgId() {
        return store.nextId("MsgId", "messages", "messageFiles");
    }

    /** ImManager's ack of an "onReceive": A = [msgId, msgType]; the sender hears "onArrive". */
    private void arrive(int user, JsonArray a) {
        JsonObject msg = store.find("messages", "MsgId", a.get(0).getAsInt());
        if (msg != null && Store.integer(msg, "MsgReceiver") == user) {
            msg.addProperty("Arrived", true);
            server.socket().push(Store.integer(msg, "MsgSender"), "onArrive", Store.integer(msg, "MsgId"));
        }
    }

    /** ChatActivity read a received message: A = [the other side, msgId]; they hear "onAccept". */
    private void accept(int user, JsonArray a) {
        int msgId = a.get(1).getAsInt();
        if (markRead(user, msgId)) {
            server.socket().push(a.get(0).getAsInt(), "onAccept", msgId);
        }
    }

    /** ChatActivity read the synced messages: A = [the other side, [msgId...]]; they hear "onAccepts". */
    private void accepts(int user, JsonArray a) {
        List<Integer> read = new ArrayList<>();
        for (JsonElement id : a.get(1).getAsJsonArray()) {
            if (markRead(user, id.getAsInt())) {
                read.add(id.getAsInt());
            }
        }
        server.socket().push(a.get(0).getAsInt(), "onAccepts", read);
    }

    private boolean markRead(int user, int msgId) {
        JsonObject msg = store.find("messages", "MsgId", msgId);
        if (msg == null || Store.integer(msg, "MsgReceiver") != user) {
            return false;
        }
        msg.addProperty("Arrived", true);
        msg.addProperty("Read", true);
        return true;
    }

    // ---- files of picture and voice messages -----------------------------------------------

    /**
     * ChatActivity uploads the file of a picture or voice message (part "uploadFile", key = its
     * local id) before sending it; data "msgId,fileName": the message's id, issued here, and the
     * content that the "send" then carries.
     */
    private Reply upload(Request req, String defaultExt) {
        if (currentUser(req) == 0) {
            return Reply.notLoggedIn();
        }
        Request.Part part = req.files.get("uploadFile");
        if (part == null || part.data.length == 0) {
            return Reply.fail("没有收到文件");
        }
        int dot = part.fileName.lastIndexOf('.');
        String ext = dot >= 0 ? part.fileName.substring(dot + 1) : defaultExt;
        String name = "msg-" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        store.files.put(name, new Store.StoredFile(part.contentType, part.data));
        int msgId = nextMsgId();
        JsonObject row = new JsonObject();
        row.addProperty("MsgId", msgId);
        row.addProperty("Name", name);
        row.addProperty("Key", req.param("key"));
        store.table("messageFiles").add(row);
        return Reply.ok(msgId + "," + name);
    }

    /** The file of a picture or voice message, to its sender or receiver. */
    private Reply download(Request req) {
        int user = currentUser(req);
        JsonObject msg = store.find("messages", "MsgId", req.intParam("messageId", 0));
        if (msg == null || (Store.integer(msg, "MsgSender") != user && Store.integer(msg, "MsgReceiver") != user)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        Store.StoredFile file = store.files.get(Store.text(msg, "MsgContent"));
        return file == null ? new Reply(404, "text/plain", new byte[0])
                : new Reply(200, file.contentType, file.data);
    }

    // ---- messages kept while away, history -------------------------------------------------

    /** The messages of sender to the user that have not reached them, sent up to timestamp; they count as arrived now. */
    private Reply getNewMessages(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        long until = Long.parseLong(req.param("timestamp").isEmpty() ? "0" : req.param("timestamp"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject msg : store.where("messages", "MsgReceiver", user)) {
            if (Store.integer(msg, "MsgSender") == req.intParam("sender", -1)
                    && !msg.get("Arrived").getAsBoolean() && msg.get("MsgSendTime").getAsLong() <= until) {
                msg.addProperty("Arrived", true);
                result.add(chatMessage(msg));
            }
        }
        return Reply.ok(result);
    }

    /** The number of system messages (sender 0) that have not reached the user. */
    private Reply getNewSystemMessageCount(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        int count = 0;
        for (JsonObject msg : store.where("messages", "MsgReceiver", user)) {
            if (Store.integer(msg, "MsgSender") == 0 && !msg.get("Arrived").getAsBoolean()) {
                count++;
            }
        }
        return Reply.ok(count);
    }

    /** {senderId: count} of the messages that have not reached the user, from senders of senderType. */
    private Reply getNewMsgSenders(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject msg : store.where("messages", "MsgReceiver", user)) {
            if (!msg.get("Arrived").getAsBoolean() && Store.integer(msg, "SenderType") == req.intParam("senderType", -1)) {
                String sender = Store.text(msg, "MsgSender");
                counts.put(sender, counts.containsKey(sender) ? counts.get(sender) + 1 : 1);
            }
        }
        return Reply.ok(counts);
    }

    /** A page of the messages between the user and chatUserId, page 0 the newest, each page oldest first. */
    private Reply getAllMessages(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        int other = req.intParam("chatUserId", 0);
        int pageIndex = Math.max(0, req.intParam("pageIndex", 0));
        int pageSize = Math.max(1, req.intParam("pageSize", 10));
        List<JsonObject> between = new ArrayList<>();
        for (JsonObject msg : store.table("messages")) {
            int s = Store.integer(msg, "MsgSender");
            int r = Store.integer(msg, "MsgReceiver");
            if ((s == user && r == other) || (s == other && r == user)) {
                between.add(msg);
            }
        }
        // newest first
        Collections.sort(between, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Integer.compare(Store.integer(y, "MsgId"), Store.integer(x, "MsgId"));
            }
        });
        List<JsonObject> page = new ArrayList<>();
        for (int i = pageIndex * pageSize; i < between.size() && i < (pageIndex + 1) * pageSize; i++) {
            page.add(chatMessage(between.get(i)));
        }
        Collections.reverse(page);
        return Reply.ok(page);
    }

    /** The row as the app's ChatMessage, without the server's own fields. */
    private static JsonObject chatMessage(JsonObject msg) {
        JsonObject copy = msg.deepCopy();
        copy.remove("Arrived");
        copy.remove("Read");
        return copy;
    }

    // ---- contact groups --------------------------------------------------------------------

    /** The user's group of groupId, or null. */
    private JsonObject ownGroup(int user, int groupId) {
        JsonObject g = store.find("sysLinkGroups", "GroupId", groupId);
        return g != null && Store.integer(g, "UserId") == user ? g : null;
    }

    /** The user's default group of a type (the public one, else the first), or null. */
    private JsonObject defaultGroup(int user, int groupType) {
        JsonObject first = null;
        for (JsonObject g : store.where("sysLinkGroups", "UserId", user)) {
            if (Store.integer(g, "GroupType") == groupType) {
                if (Store.integer(g, "IsPublic") == 1) {
                    return g;
                }
                if (first == null || Store.integer(g, "GroupOrder") < Store.integer(first, "GroupOrder")) {
                    first = g;
                }
            }
        }
        return first;
    }

    /** GroupManageActivity: the user's groups of groupType in their order, each with its Count of contacts. */
    private Reply getSelfGroups(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject g : store.where("sysLinkGroups", "UserId", user)) {
            if (Store.integer(g, "GroupType") == req.intParam("groupType", 0)) {
                JsonObject item = g.deepCopy();
                item.addProperty("Count", store.where("sysLinks", "GroupId", Store.integer(g, "GroupId")).size());
                item.add("ToUserList", new JsonArray());
                groups.add(item);
            }
        }
        groups.sort(Comparator.comparingInt(g -> Store.integer(g, "GroupOrder")));
        return Reply.ok(groups);
    }

    /** groupId, groupName: renames the user's group. */
    private Reply renameGroup(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        JsonObject g = ownGroup(user, req.intParam("groupId", 0));
        String name = req.param("groupName").trim();
        if (g == null) {
            return Reply.fail("分组不存在");
        }
        if (name.isEmpty()) {
            return Reply.fail("请输入分组名称");
        }
        g.addProperty("GroupName", name);
        return Reply.ok(true);
    }

    /** groupId: removes the user's group; its contacts move to the default group, which itself stays. */
    private Reply deleteGroup(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        JsonObject g = ownGroup(user, req.intParam("groupId", 0));
        if (g == null) {
            return Reply.fail("分组不存在");
        }
        JsonObject def = defaultGroup(user, Store.integer(g, "GroupType"));
        if (def == g) {
            return Reply.fail("默认分组不能删除");
        }
        for (JsonObject link : store.where("sysLinks", "GroupId", Store.integer(g, "GroupId"))) {
            link.addProperty("GroupId", Store.integer(def, "GroupId"));
        }
        store.table("sysLinkGroups").remove(g);
        return Reply.ok(true);
    }

    /** userToId, groupId: moves the user's contact to another of their groups. */
    private Reply moveLink(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        JsonObject g = ownGroup(user, req.intParam("groupId", 0));
        if (g == null) {
            return Reply.fail("分组不存在");
        }
        for (JsonObject link : store.where("sysLinks", "UserId", user)) {
            if (Store.integer(link, "ToUserId") == req.intParam("userToId", 0)) {
                link.addProperty("GroupId", Store.integer(g, "GroupId"));
                return Reply.ok(true);
            }
        }
        return Reply.fail("联系人不存在");
    }

    /** linkId: removes the user's contact; data true when it was theirs. */
    private Reply deleteLink(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        JsonObject link = store.find("sysLinks", "LinkId", req.intParam("linkId", 0));
        if (link == null || Store.integer(link, "UserId") != user) {
            return Reply.ok(false);
        }
        store.table("sysLinks").remove(link);
        return Reply.ok(true);
    }

    // ---- friend requests -------------------------------------------------------------------

    /**
     * ImManager.applyFriend, as its callers fill it: A = [sender, the user asked, the sender's
     * group for the new contact]. The request is kept and the
     * user asked hears {M:"onApplyFriend",A:[sender, senderType, senderName, messageId]} (the order
     * ChatEventHandler reads), or, being away, gets it later from GetApplyFriendMessages; the
     * sender gets {M:"ApplyFriend",A:[messageId]}.
     */
    private void applyFriend(int sender, JsonArray a) {
        int to = a.get(1).getAsInt();
        JsonObject apply = new JsonObject();
        int id = store.nextId("MessageId", "friendApplies");
        apply.addProperty("MessageId", id);
        apply.addProperty("Sender", sender);
        apply.addProperty("SenderType", userType(sender));
        apply.addProperty("Receiver", to);
        apply.addProperty("SenderGroupId", a.get(2).getAsInt());
        apply.addProperty("State", 0);
        store.table("friendApplies").add(apply);
        apply.addProperty("Delivered", server.socket().push(to, "onApplyFriend", sender, userType(sender), userName(sender), id));
        server.socket().push(sender, "ApplyFriend", String.valueOf(id));
    }

    /**
     * MessageHelper.syncFriendRequests: the open requests to the user that the socket could not
     * deliver, as ChatMessage rows (MsgSender, SenderType, MsgSendname, MsgId: what the app stores
     * as the request); they count as delivered now.
     */
    private Reply getApplyFriendMessages(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject apply : store.where("friendApplies", "Receiver", user)) {
            if (Store.integer(apply, "State") == 0 && !apply.get("Delivered").getAsBoolean()) {
                apply.addProperty("Delivered", true);
                int sender = Store.integer(apply, "Sender");
                JsonObject msg = new JsonObject();
                msg.addProperty("MsgSender", sender);
                msg.addProperty("SenderType", Store.integer(apply, "SenderType"));
                msg.addProperty("MsgSendname", userName(sender));
                msg.addProperty("MsgId", Store.integer(apply, "MessageId"));
                result.add(msg);
            }
        }
        return Reply.ok(result);
    }

    /** The request messageId made to the user and not yet answered, or null. */
    private JsonObject openApply(int user, int messageId) {
        JsonObject apply = store.find("friendApplies", "MessageId", messageId);
        return apply != null && Store.integer(apply, "Receiver") == user && Store.integer(apply, "State") == 0 ? apply : null;
    }

    /** The link from owner to toUserId in group; the existing one if they are linked already. */
    private void link(int owner, int toUserId, JsonObject group) {
        for (JsonObject link : store.where("sysLinks", "UserId", owner)) {
            if (Store.integer(link, "ToUserId") == toUserId) {
                return;
            }
        }
        JsonObject person = store.find("patients", "SysUserId", toUserId);
        JsonObject link = new JsonObject();
        link.addProperty("LinkId", store.nextId("LinkId", "sysLinks"));
        link.addProperty("UserId", owner);
        link.addProperty("ToUserId", toUserId);
        link.addProperty("MemId", person == null ? 0 : Store.integer(person, "MemberId"));
        link.addProperty("GroupId", Store.integer(group, "GroupId"));
        link.addProperty("Type", Store.integer(group, "GroupType"));
        link.addProperty("UserRemark", "");
        store.table("sysLinks").add(link);
    }

    /** userId, messageId, groupId: the user accepts a request; both become each other's contacts. */
    private Reply agreeApply(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        JsonObject apply = openApply(user, req.intParam("messageId", 0));
        JsonObject group = ownGroup(user, req.intParam("groupId", 0));
        if (apply == null || group == null) {
            return Reply.ok(false);
        }
        int sender = Store.integer(apply, "Sender");
        apply.addProperty("State", 1);
        link(user, sender, group);
        JsonObject back = ownGroup(sender, Store.integer(apply, "SenderGroupId"));
        back = back != null ? back : defaultGroup(sender, userType(user));
        if (back != null) {
            link(sender, user, back);
        }
        return Reply.ok(true);
    }

    /** userId, messageId: the user refuses a request. */
    private Reply rejectApply(Request req) {
        int user = currentUser(req);
        if (user == 0) {
            return Reply.notLoggedIn();
        }
        JsonObject apply = openApply(user, req.intParam("messageId", 0));
        if (apply == null) {
            return Reply.ok(false);
        }
        apply.addProperty("State", 2);
        return Reply.ok(true);
    }

    /** sysUserId, type: the doctor's DoctId (type 1) or the patient's MemberId (type 2); data "" for none. */
    private Reply getRelationId(Request req) {
        int sysUserId = req.intParam("sysUserId", 0);
        JsonObject row = req.intParam("type", 0) == DOCTOR ? store.find("doctors", "SysUserId", sysUserId)
                : store.find("patients", "SysUserId", sysUserId);
        return Reply.ok(row == null ? "" : Store.text(row, req.intParam("type", 0) == DOCTOR ? "DoctId" : "MemberId"));
    }

    /** sysUserId: the address of the user's photo (the avatars of conversations, requests and chat rows); data "" for none. */
    private Reply getUserPhoto(Request req) {
        JsonObject row = user(req.intParam("sysUserId", 0));
        String photo = row == null ? "" : Store.text(row, row.has("DoctPhoto") ? "DoctPhoto" : "Photo");
        return Reply.ok(photo.startsWith("/") ? server.baseUrl() + photo : photo);
    }

    // ---- calls -----------------------------------------------------------------------------

    /**
     * ImManager.applyTalk: A = [sender, senderName, receiver, senderImType, channel, talkTime];
     * the receiver hears {M:"onApplyTalk",A:[sender, senderName, receiver, senderImType,
     * channel, talkTime, senderImage]}.
     */
    private void applyTalk(int sender, JsonArray a) {
        JsonObject talk = new JsonObject();
        talk.addProperty("Channel", a.get(4).getAsString());
        talk.addProperty("Caller", sender);
        talk.addProperty("Callee", a.get(2).getAsInt());
        talk.addProperty("Type", a.get(3).getAsInt());
        talk.addProperty("State", "calling");
        talk.addProperty("StartTime", now());
        store.table("talks").add(talk);
        JsonObject caller = user(sender);
        String image = caller == null ? "" : Store.text(caller, "DoctPhoto");
        server.socket().push(a.get(2).getAsInt(), "onApplyTalk", sender, a.get(1).getAsString(),
                a.get(2).getAsInt(), a.get(3).getAsInt(), a.get(4).getAsString(), a.get(5).getAsInt(), image);
    }

    /**
     * ImManager.sendTalkAction: A = [sender, senderName, receiver, senderImType, channel]; the
     * receiver hears operator with [sender, senderName, receiver, channel]; the call's state follows.
     */
    private void talkAction(int sender, JsonArray a, String operator, String state) {
        String channel = a.get(4).getAsString();
        for (JsonObject talk : store.where("talks", "Channel", channel)) {
            talk.addProperty("State", state);
            if (!state.equals("talking")) {
                talk.addProperty("EndTime", now());
            }
        }
        server.socket().push(a.get(2).getAsInt(), operator, sender, a.get(1).getAsString(),
                a.get(2).getAsInt(), channel);
    }
}
