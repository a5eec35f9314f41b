package com.dratarex.app.modules.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.modules.photopicker.PhotoPickerActivity;
import com.dratarex.app.service.SocketService;
import com.dratarex.app.util.ChatDao;
import com.dratarex.notify.NotificationHelper;
import com.dratarex.components.listview.RefreshChatListView;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private StubServer server;
    private OtherSide other;

    /** The other side's phone: a bare socket of the stub server as sysUserId, keeping the frames it gets. */
    public static class OtherSide extends WebSocketClient {
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        private final int sysUserId;

        public OtherSide(StubServer server, int sysUserId) throws Exception {
            super(new URI(server.wsUrl()));
            this.sysUserId = sysUserId;
            connectBlocking();
        }

        @Override public void onOpen(ServerHandshake h) { send("{M:\"Connect\",A:[" + sysUserId + ",1]}"); }
        @Override public void onMessage(String m) { frames.add(JsonParser.parseString(m).getAsJsonObject()); }
        @Override public void onClose(int c, String r, boolean remote) { }
        @Override public void onError(Exception e) { }

        /** The args of the last frame with this operator, or null. */
        public JsonArray got(String operator) {
            JsonArray found = null;
            for (JsonObject f : frames) if (f.get("M").getAsString().equals(operator)) found = f.getAsJsonArray("A");
            return found;
        }
    }

    /** Runs the main looper, with its clock, until the check holds (the app posts delayed work). */
    public static boolean waitFor(AppRunner.Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return true;
    }

    private static org.robolectric.android.controller.ServiceController<SocketService> socketService;

    /** Logs in, starts the SocketService that LoginActivity asks for (the system's part) and waits until it is connected. */
    public static Activity loginWithSocket(StubServer server, String mobile, String password, int sysUserId) throws Exception {
        ApiUrls.setWsAddress(server.wsUrl()); // what GuideActivity takes from the server's addresses
        if (socketService != null) socketService.destroy(); // an earlier test's, as the system ends it with the process
        Activity main = AppRunner.login(mobile, password);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
        socketService = Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
        assertTrue("socket connected", waitFor(() -> server.socket().isConnected(sysUserId), 20000));
        return main;
    }

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // the notification helper is one per process and would keep an earlier test's manager
        ReflectionHelpers.setField(NotificationHelper.getInstance(R.mipmap.drawable_statusbar_message), "manager", null);
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) other.closeBlocking();
        server.stop();
    }

    private ChatMessage localMessage(int peer, String content) {
        for (ChatMessage m : ChatDao.getInstance().findChatHistory(peer, 0)) {
            if (content.equals(m.getMsgContent())) return m;
        }
        return null;
    }

    @Test
    public void doctorSendsATextThatReachesTheServerAndTheOtherSide() throws Exception {
        Activity main = loginWithSocket(server, "13800000001", "123456", 1001);
        other = new OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));
        // as GroupLinkListActivity.startChat opens the chat with a peer
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra("ObjectSysUserId", 1002);
        intent.putExtra("MESSAGE_SENDERTYPE", 1);
        intent.putExtra("Caption", "李华");
        final ChatActivity chat = AppRunner.start(ChatActivity.class, intent);

        ((EditText) chat.findViewById(R.id.txt_chat_msg)).setText("明天上午来复诊");
        AppRunner.click(chat.findViewById(R.id.btn_chat_send));

        assertTrue(waitFor(() -> other.got("onReceive") != null, 20000));
        JsonArray a = other.got("onReceive");
        assertEquals(1001, a.get(0).getAsInt());
        assertEquals("张明", a.get(2).getAsString());
        assertEquals("明天上午来复诊", a.get(6).getAsString());
        int msgId = a.get(3).getAsInt();
        synchronized (server) {
            JsonObject row = server.store().find("messages", "MsgId", msgId);
            assertEquals(1002, row.get("MsgReceiver").getAsInt());
        }
        // the server's answer marks the local message sent under the server's id
        assertTrue(waitFor(() -> {
            ChatMessage m = localMessage(1002, "明天上午来复诊");
            return m != null && m.getMsgId() == msgId && m.getMsgState() == 0;
        }, 20000));
        assertTrue(AppRunner.texts(chat).contains("明天上午来复诊"));

        // the history screen reads the conversation back from the server
        AppRunner.click(chat.findViewById(R.id.bt_exbutton1));
        final Activity history = AppRunner.follow(chat);
        final ListView list = ((RefreshChatListView) history.findViewById(R.id.listview_chat)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 20000));
        assertEquals("明天上午来复诊", ((ChatMessage) list.getAdapter().getItem(0)).getMsgContent());
    }

    @Test
    public void twoTextsSentBeforeTheFirstAnswerAreEachMarkedSentUnderTheirOwnIds() throws Exception {
        Activity main = loginWithSocket(server, "13800000001", "123456", 1001);
        other = new OtherSide(server, 2003); // a patient that no other test chats with
        assertTrue(waitFor(() -> server.socket().isConnected(2003), 20000));
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra("ObjectSysUserId", 2003);
        intent.putExtra("MESSAGE_SENDERTYPE", 2);
        intent.putExtra("Caption", "孙伟");
        final ChatActivity chat = AppRunner.start(ChatActivity.class, intent);

        // the second text goes out before the server answers the first
        ((EditText) chat.findViewById(R.id.txt_chat_msg)).setText("请空腹抽血");
        AppRunner.click(chat.findViewById(R.id.btn_chat_send));
        ((EditText) chat.findViewById(R.id.txt_chat_msg)).setText("检查后来门诊");
        AppRunner.click(chat.findViewById(R.id.btn_chat_send));

        assertTrue(waitFor(() -> other.frames.stream().filter(f -> "onReceive".equals(f.get("M").getAsString())).count() == 2, 20000));
        for (JsonObject f : other.frames) {
            if (!"onReceive".equals(f.get("M").getAsString())) continue;
            final String content = f.getAsJsonArray("A").get(6).getAsString();
            final int msgId = f.getAsJsonArray("A").get(3).getAsInt();
            assertTrue(content, waitFor(() -> {
                ChatMessage m = localMessage(2003, content);
                return m != null && m.getMsgId() == msgId && m.getMsgState() == 0;
            }, 20000));
        }
        ChatDao.getInstance().deleteConversation(2003); // the other tests, in this JVM's app store, count ids from none
    }

    @Test
    public void messageSentWhileTheDoctorWasAwayArrivesWhenTheChatOpens() throws Exception {
        synchronized (server) { // ids apart from the other tests' messages, which this JVM's app store keeps
            server.store().table("messages").add(JsonParser.parseString(
                    "{MsgId:960,MsgSender:2001,MsgReceiver:2002,MsgType:0,MsgContent:'',Arrived:true,Read:true}").getAsJsonObject());
        }
        other = new OtherSide(server, 1003);
        assertTrue(waitFor(() -> server.socket().isConnected(1003), 20000));
        other.send("{\"M\":\"send\",\"A\":[\"1\",1003,1001,0,\"张主任，昨天的血压偏高\"]}");
        assertTrue(waitFor(() -> other.got("send") != null, 20000));

        // the main screen asks the server who sent what while the doctor was away: a row with its count
        final Activity main = loginWithSocket(server, "13800000001", "123456", 1001);
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        View row = row(main, "云医用户"); // the row knows the sender by id only
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertNotNull(find(main.findViewById(R.id.tab_main_peer), "1"));
        // opening it fetches the message
        AppRunner.click(row);
        final Activity chat = AppRunner.follow(main);
        assertTrue(waitFor(() -> AppRunner.texts(chat).contains("张主任，昨天的血压偏高"), 20000));
        assertNotNull(localMessage(1003, "张主任，昨天的血压偏高"));
    }

    @Test
    public void messageFromTheOtherSideIsStoredCountedNotifiedAndOpensFromThePeerTab() throws Exception {
        final Activity main = loginWithSocket(server, "13800000001", "123456", 1001);
        other = new OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));

        synchronized (server) { // the server has carried others' messages before (ids already in this JVM's app store stay unique)
            server.store().table("messages").add(JsonParser.parseString(
                    "{MsgId:900,MsgSender:2001,MsgReceiver:2002,MsgType:0,MsgContent:'',Arrived:true,Read:true}").getAsJsonObject());
        }
        other.send("{\"M\":\"send\",\"A\":[\"1\",1002,1001,0,\"张主任，化验单出来了\"]}");

        assertTrue(waitFor(() -> other.got("onArrive") != null, 20000));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, ChatDao.getInstance().sumUnreadCount(1001, 1));

        int msgId = other.got("onArrive").get(0).getAsInt();

        // the peer tab shows the conversation with its unread count, and so does the tab's badge
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        View row = row(main, "李华");
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertNotNull(find(main.findViewById(R.id.tab_main_peer), "1"));

        // opening it shows the message and tells the other side it was read
        AppRunner.click(row);
        final Activity chat = AppRunner.follow(main);
        assertTrue(waitFor(() -> other.got("onAccepts") != null, 20000));
        assertEquals(msgId, other.got("onAccepts").get(0).getAsJsonArray().get(0).getAsInt());
        ListView messages = ((RefreshChatListView) chat.findViewById(R.id.listview_chat)).getRefreshableView();
        ChatMessage last = (ChatMessage) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
        assertEquals("张主任，化验单出来了", last.getMsgContent());
        assertEquals(0, ChatDao.getInstance().sumUnreadCount(1001, 1));
    }

    @Test
    public void messagesPushedWhileTheMainScreenIsOpenShowOnItsRowAndTabBadgesUntilDeleted() throws Exception {
        final Activity main = loginWithSocket(server, "13800000001", "123456", 1001);
        synchronized (server) { // ids apart from the other tests' messages, which this JVM's app store keeps
            server.store().table("messages").add(JsonParser.parseString(
                    "{MsgId:1100,MsgSender:2001,MsgReceiver:2002,MsgType:0,MsgContent:'',Arrived:true,Read:true}").getAsJsonObject());
        }
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        other = new OtherSide(server, 1004);
        assertTrue(waitFor(() -> server.socket().isConnected(1004), 20000));
        for (String count : new String[]{"1", "2"}) {
            other.send("{\"M\":\"send\",\"A\":[\"1\",1004,1001,0,\"张主任，会诊改到周五\"]}");
            assertTrue(waitFor(() -> count.contentEquals(((TextView) row(main, "陈刚").findViewById(R.id.tv_count)).getText()), 20000));
            assertNotNull(find(main.findViewById(R.id.tab_main_peer), count));
        }
        // a patient's message counts on the patient tab
        OtherSide patient = new OtherSide(server, 2001);
        assertTrue(waitFor(() -> server.socket().isConnected(2001), 20000));
        patient.send("{\"M\":\"send\",\"A\":[\"1\",2001,1001,0,\"张医生，药吃完了\"]}");
        assertTrue(waitFor(() -> find(main.findViewById(R.id.tab_main_patient), "1") != null, 20000));
        patient.closeBlocking();
        ChatDao.getInstance().deleteConversation(2001); // the other tests, in this JVM's app store, count from none

        // a long press shows the row's delete; confirmed, the row and the peer tab's badge go
        row(main, "陈刚").performLongClick();
        assertTrue(waitFor(() -> row(main, "陈刚").findViewById(R.id.ll_trash).isShown(), 20000));
        AppRunner.click(row(main, "陈刚").findViewById(R.id.ll_trash));
        AppRunner.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1));
        assertTrue(waitFor(() -> find(main.getWindow().getDecorView(), "陈刚") == null, 20000));
        assertNull(find(main.findViewById(R.id.tab_main_peer), "2"));
    }

    @Test
    public void bloodPressureAlarmIsNotifiedWithEachValueUnderItsName() throws Exception {
        loginWithSocket(server, "13800000001", "123456", 1001);
        assertTrue(server.socket().push(1001, "onBloodAlarm", 2002, "钱丽", 165, 102));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(nm).getNotification(2002) != null, 20000));
        assertEquals("钱丽测量的血压有异常，舒张压102，收缩压165.",
                shadowOf(nm).getNotification(2002).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void doctorSendsAPictureAndARecordedVoiceThatReachTheOtherSide() throws Exception {
        Activity main = loginWithSocket(server, "13800000001", "123456", 1001);
        other = new OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra("ObjectSysUserId", 1002);
        intent.putExtra("MESSAGE_SENDERTYPE", 1);
        intent.putExtra("Caption", "李华");
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        final ChatActivity chat = screen.get();
        AppRunner.click(chat.findViewById(R.id.btn_chat_more));
        assertTrue(waitFor(() -> chat.findViewById(R.id.viewpager_talk).getVisibility() == View.VISIBLE, 20000));

        // a picture picked in the photo picker, which opens over the chat and returns to it
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        File picture = new File(chat.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), png);
        AppRunner.click(chat.findViewById(R.id.ll_takepicture));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        screen.pause();
        AppRunner.start(PhotoPickerActivity.class, picker).finish();
        Intent picked = new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Arrays.asList(picture.getPath())));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, picked);
        screen.resume();
        assertTrue(waitFor(() -> other.got("onReceive") != null, 20000));
        assertEquals(1, other.got("onReceive").get(5).getAsInt());
        assertArrayEquals(png, storedFile(other.got("onReceive")));
        // once the picture is marked sent, the other side's reply shows in the open chat
        assertTrue(waitFor(() -> {
            for (ChatMessage m : ChatDao.getInstance().findChatHistory(1002, 0)) if (m.getMsgType() == 1 && m.getMsgState() == 0) return true;
            return false;
        }, 20000));
        other.send("{\"M\":\"send\",\"A\":[\"1\",1002,1001,0,\"图片收到了\"]}");
        final ListView messages = ((RefreshChatListView) chat.findViewById(R.id.listview_chat)).getRefreshableView();
        assertTrue(waitFor(() -> "图片收到了".equals(((ChatMessage) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)).getMsgContent()), 20000));

        // a voice recorded for three seconds (the microphone's bytes are written where the recorder was told to)
        AppRunner.click(chat.findViewById(R.id.btn_voice));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRunner.click(chat.findViewById(R.id.btn_voice));
        byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
        Files.write(new File((String) ReflectionHelpers.getField(chat.findViewById(R.id.viewpager_talk), "voicePath")).toPath(), amr);
        AppRunner.click(chat.findViewById(R.id.iv_voice_send));
        assertTrue(waitFor(() -> other.got("onReceive").get(5).getAsInt() == 2, 20000));
        assertArrayEquals(amr, storedFile(other.got("onReceive")));
    }

    /** The bytes the server keeps for the message of an onReceive frame. */
    private byte[] storedFile(JsonArray onReceive) {
        synchronized (server) {
            JsonObject row = server.store().find("messages", "MsgId", onReceive.get(3).getAsInt());
            return server.store().files.get(row.get("MsgContent").getAsString()).data;
        }
    }

    /** The conversation row of the main screen showing name, once it shows. */
    static View row(Activity main, String name) throws Exception {
        assertTrue(AppRunner.texts(main).toString(), waitFor(() -> find(main.getWindow().getDecorView(), name) != null, 20000));
        View row = find(main.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row;
    }

    /** The visible TextView under v showing text, or null. */
    public static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
