/*
 * Drives the doctor's consult screens end to end under Robolectric against a StubServer, checking
 * both what the screens show and what the server's store holds afterwards. Screens are reached as
 * a user would reach them. A click on a view is followed by open, which waits for the next started
 * activity of the expected class and starts it with that intent. Most steps then poll with
 * ChatJobTest.waitFor for up to 20 seconds, because lists and chats fill in from requests. Every
 * read of the store, and every row the tests seed into it, happens inside a synchronized block on
 * the server object. Each test starts from ask 7001 being open.
 */
package com.dratarex.app.modules.personal.ask;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dratarex.app.modules.common.ChatJobTest;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AskJobTest {
    /**
     * Question text of the open consult 7001. Its appearance signals that a list or chat has
     * loaded, and its row is the one clicked to open the chat.
     */
    private static final String OPEN_ASK = "最近血压偏高，需要调整用药吗？";
    /**
     * Started anew in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Matches a whole text, not a part of one, because it calls contains on the collection of the
     * screen's texts.
     */
    private boolean shows(Activity a, String text) {
        return AppRunner.texts(a).contains(text);
    }

    /** The consult record from the home tab's 咨询 shortcut, with its first page loaded. */
    private Activity openRecord(Activity main) throws Exception {
        // The consult shortcut on the home tab opens the consult record screen.
        click(main.findViewById(R.id.ll_zx));
        final Activity record = open(main, AskRecordActivity.class);
        // The open question showing is taken as the sign that the first page has arrived.
        assertTrue(ChatJobTest.waitFor(() -> shows(record, OPEN_ASK), 20000));
        return record;
    }

    /** The screen of class cls that from asked for (once its request has answered), started as the system would. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // A one-element array, because the lambda can only capture an effectively final local.
        final android.content.Intent[] found = new android.content.Intent[1];
        // The class's simple name is the failure message, so a timeout tells which screen never
        // started.
        assertTrue(cls.getSimpleName(), ChatJobTest.waitFor(() -> {
            android.content.Intent i = shadowOf(from).getNextStartedActivity();
            // Each started intent is taken off the queue. One of another class is dropped, and
            // polling goes on until an intent for cls turns up. After that, found[0] stays set.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }, 20000));
        // The screen is built anew from the captured intent, so the test drives that instance.
        return AppRunner.start(cls, found[0]);
    }

    /**
     * Clicks as a person would. xUtils drops an @Event click that comes within 300 ms of the last
     * one by its static clock, which outlives a test while Robolectric's clock starts again.
     */
    private static void click(View v) throws Exception {
        // xUtils keeps lastClickTime in a private static field of its DynamicHandler, so it is
        // reached by reflection.
        java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // With the field at zero, any clock value is more than 300 ms later, so the coming click
        // is not dropped.
        last.setLong(null, 0L);
        // performClick returns true only when a listener handled the click, so a view without one
        // fails here.
        assertTrue(v.performClick());
    }

    private static void confirm() {
        // Takes the confirmation dialog opened by the preceding click. button1 is the button
        // pressed to confirm.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.dratarex.components.R.id.button1).performClick();
    }

    private JsonObject message(String content) {
        synchronized (server) {
            // Returns null until the server has stored a message with that exact content. The
            // tests poll on this.
            return server.store().find("askMessages", "Content", content);
        }
    }

    private JsonObject ask(int id) {
        synchronized (server) {
            // deepCopy gives the assertions a snapshot, not the live object kept in the store.
            return server.store().find("asks", "AskId", id).deepCopy();
        }
    }

    @Test
    public void doctorOpensAnOpenConsultAndRepliesInItsChat() throws Exception {
        Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        Activity record = openRecord(main);
        // The question's text view sits inside the list row, and its parent is the view that takes
        // the click.
        click(((View) find(record.getWindow().getDecorView(), OPEN_ASK).getParent()));
        final Activity info = open(record, AskInfoViewActivity.class);
        assertTrue(AppRunner.texts(info).toString(), ChatJobTest.waitFor(() -> info.findViewById(R.id.rl_ask_bottomview).getVisibility() == View.VISIBLE
                && shows(info, OPEN_ASK), 20000)); // the input area and the messages come by two requests
        // The chat header names the asker.
        assertTrue(shows(info, "患者：钱丽"));

        ((EditText) info.findViewById(R.id.txt_chat_msg)).setText("请继续按原剂量服药，一周后复查");
        click(info.findViewById(R.id.btn_chat_send));
        assertTrue(ChatJobTest.waitFor(() -> message("请继续按原剂量服药，一周后复查") != null, 20000));
        JsonObject m = message("请继续按原剂量服药，一周后复查");
        // The reply is stored under question 7001 with DoctUser 0. The seeded rows below use the
        // same flag: 0 for the doctor's own message and 1 for the asker's.
        assertEquals(7001, m.get("QuestionId").getAsInt());
        assertEquals(0, m.get("DoctUser").getAsInt());
        // the server's answer adds the reply to the chat; the box is empty again
        assertEquals("", ((EditText) info.findViewById(R.id.txt_chat_msg)).getText().toString());
        assertTrue(ChatJobTest.waitFor(() -> shows(info, "请继续按原剂量服药，一周后复查"), 20000));
        // the asker's details
        click(info.findViewById(R.id.tv_icon_username));
        // Clicking the asker's name opens the asker's details screen.
        final Activity user = open(info, AskInfoUserActivity.class);
        assertTrue(ChatJobTest.waitFor(() -> shows(user, "钱丽"), 20000));
    }

    @Test
    public void finishingAConsultMovesItToTheFinishedTabAndTheEarnings() throws Exception {
        // A plain login is enough here. The finish and give-up actions go through the record
        // screen, not the chat.
        Activity main = AppRunner.login("13800000001", "123456");
        final Activity record = openRecord(main);
        // Finds the finish button in the open consult's row.
        click(find(record.getWindow().getDecorView(), "完成咨询"));
        confirm();
        // State 2 is what the server stores once the finish request has run.
        assertTrue(ChatJobTest.waitFor(() -> ask(7001).get("State").getAsInt() == 2, 20000));
        // The consult must leave the open tab before the finished tab is checked.
        assertTrue(ChatJobTest.waitFor(() -> !shows(record, OPEN_ASK), 20000));
        click(record.findViewById(R.id.rl_rb_finished));
        // The finished tab lists this consult together with a second finished one.
        assertTrue(ChatJobTest.waitFor(() -> shows(record, OPEN_ASK) && shows(record, "复查结果正常吗？"), 20000));

        // AskActivity: both finished phone asks earn the doctor's fee (50 each); the finished list holds both
        click(main.findViewById(R.id.ll_tab_myask));
        final Activity ask = open(main, AskActivity.class);
        // The screen's texts are the failure message, so a wrong total can be read from the
        // report.
        assertTrue(AppRunner.texts(ask).toString(), ChatJobTest.waitFor(() -> shows(ask, "100.00"), 20000));
        click(ask.findViewById(R.id.ll_finished));
        final Activity finished = open(ask, FinishAndRefundActivity.class);
        assertTrue(ChatJobTest.waitFor(() -> shows(finished, OPEN_ASK) && shows(finished, "复查结果正常吗？"), 20000));
    }

    @Test
    public void givingUpRefundsTheAskerAndShowsInTheRefundList() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        final Activity record = openRecord(main);
        click(find(record.getWindow().getDecorView(), "放弃解答"));
        confirm();
        // Giving up stores State 9 together with RefundState 1 for the ask.
        assertTrue(ChatJobTest.waitFor(() -> ask(7001).get("State").getAsInt() == 9, 20000));
        assertEquals(1, ask(7001).get("RefundState").getAsInt());

        click(main.findViewById(R.id.ll_tab_myask));
        final Activity ask = open(main, AskActivity.class);
        click(ask.findViewById(R.id.ll_refund));
        final Activity refunds = open(ask, FinishAndRefundActivity.class);
        // The refund list shows both the question and a refund label.
        assertTrue(ChatJobTest.waitFor(() -> shows(refunds, OPEN_ASK) && shows(refunds, "退费"), 20000));
    }

    @Test
    public void earningsChartShowsTheMonthsEarningRecords() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        click(main.findViewById(R.id.ll_tab_myask));
        final Activity ask = open(main, AskActivity.class);
        click(ask.findViewById(R.id.ll_chart));
        final Activity chart = open(ask, EarningsChartActivity.class);
        // The chart lists an earning record of 50.00 for the other finished question.
        assertTrue(ChatJobTest.waitFor(() -> shows(chart, "复查结果正常吗？") && shows(chart, "￥50.00"), 20000));
    }

    @Test
    public void anAskersNewMessageIsCountedUntilTheDoctorReadsIt() throws Exception {
        // Seeds an unread message (MsgState 0) from the asker (DoctUser 1) before login, so the
        // first load of the record counts it.
        synchronized (server) {
            JsonObject m = new JsonObject();
            m.addProperty("MsgId", 1);
            m.addProperty("QuestionId", 7001);
            m.addProperty("DoctUser", 1);
            m.addProperty("MsgType", 0);
            m.addProperty("Content", "今早血压160/100");
            m.addProperty("MsgTime", "2026-12-15 10:00:00");
            m.addProperty("MsgState", 0);
            server.store().table("askMessages").add(m);
        }
        Activity main = AppRunner.login("13800000001", "123456");
        final Activity record = openRecord(main);
        final android.widget.TextView badge = (android.widget.TextView) record.findViewById(R.id.tv_tab_askcount);
        // The consult tab's badge must become visible and read 1, for the single unread message.
        assertTrue(ChatJobTest.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 20000));

        click(((View) find(record.getWindow().getDecorView(), OPEN_ASK).getParent()));
        final Activity info = open(record, AskInfoViewActivity.class);
        assertTrue(ChatJobTest.waitFor(() -> shows(info, "今早血压160/100"), 20000));
        // Opening the chat makes the server store that message as read, MsgState 1.
        assertEquals(1, message("今早血压160/100").get("MsgState").getAsInt());
    }

    @Test
    public void doctorRecallsOwnReplyWhileTheConsultIsOpen() throws Exception {
        // Seeds a reply from the doctor (DoctUser 0) in the still-open consult. Only such a
        // message is offered for recall.
        synchronized (server) {
            JsonObject m = new JsonObject();
            m.addProperty("MsgId", 5);
            m.addProperty("QuestionId", 7001);
            m.addProperty("DoctUser", 0);
            m.addProperty("MsgType", 0);
            m.addProperty("Content", "请先停用阿司匹林");
            m.addProperty("MsgTime", "2026-12-15 10:00:00");
            m.addProperty("MsgState", 0);
            server.store().table("askMessages").add(m);
        }
        Activity main = AppRunner.login("13800000001", "123456");
        Activity record = openRecord(main);
        click(((View) find(record.getWindow().getDecorView(), OPEN_ASK).getParent()));
        final Activity info = open(record, AskInfoViewActivity.class);
        assertTrue(ChatJobTest.waitFor(() -> shows(info, "请先停用阿司匹林"), 20000));
        // a long press on the own text offers 撤回 once the server allows it
        View v = find(info.getWindow().getDecorView(), "请先停用阿司匹林");
        while (!v.performLongClick()) v = (View) v.getParent();
        // The dialog opened by the long press holds the recall button btn_cancel.
        final Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(ChatJobTest.waitFor(() -> menu.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE, 20000));
        menu.findViewById(R.id.btn_cancel).performClick();
        // A recall deletes the message from the store and also removes it from the chat on screen.
        assertTrue(ChatJobTest.waitFor(() -> message("请先停用阿司匹林") == null && !shows(info, "请先停用阿司匹林"), 20000));
    }
}
