/*
 * Follows a picture-and-text question from the patient's side to its close by the doctor. The test
 * seeds an open ask in the stub store and logs the doctor in with a socket as user 1001. A second
 * connection acting as patient user 2002 then sends a type 5 chat message carrying the question's
 * summary. The doctor walks from the patient tab to the conversation, the chat, its question row
 * and the question screen, then closes the question through the confirm dialog. Both the screen
 * and the store are checked, and the patient connection is closed before the server stops.
 */
package com.dratarex.app.modules.common.ask;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static com.dratarex.app.modules.common.ChatJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.modules.common.ChatJobTest;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GraphicAskJobTest {
    private StubServer server;
    /**
     * Stays null until the test connects it, so tearDown can still stop the server when a test
     * fails before connecting.
     */
    private ChatJobTest.OtherSide patient;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (patient != null) patient.closeBlocking();
        server.stop();
    }

    @Test
    public void patientsPictureQuestionOpensFromTheChatAndTheDoctorFinishesIt() throws Exception {
        synchronized (server) { // the patient's app has put a picture-and-text question to the doctor
            // The ask starts with State 0, open; closing it must set State 2.
            server.store().table("asks").add(JsonParser.parseString("{AskId:7101,DoctId:1,MemberId:502,AskType:0,State:0,"
                    + "Question:'饭后血糖偏高怎么办？',AddTime:'2026-12-16 08:00:00'}").getAsJsonObject());
        }
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        patient = new ChatJobTest.OtherSide(server, 2002);
        // The wait ensures the send below goes over a connection the server already knows as user
        // 2002.
        assertTrue(waitFor(() -> server.socket().isConnected(2002), 20000));
        // and its summary comes to the doctor as a chat message of type 5
        String summary = "{\\\"succeed\\\":true,\\\"data\\\":{\\\"Id\\\":7101,\\\"MemId\\\":502,"
                + "\\\"Message\\\":\\\"饭后血糖偏高怎么办？\\\",\\\"ImageCount\\\":0}}";
        // The arguments are "1", sender 2002, receiver 1001, message type 5, then the summary
        // string.
        patient.send("{\"M\":\"send\",\"A\":[\"1\",2002,1001,5,\"" + summary + "\"]}");
        // The onArrive reply to the patient shows the server has taken the message before the
        // doctor's screens are checked.
        assertTrue(waitFor(() -> patient.got("onArrive") != null, 20000));

        // the patient tab lists the conversation; it opens the chat, whose question row opens the question
        AppRunner.click(main.findViewById(R.id.tab_main_patient));
        assertTrue(waitFor(() -> find(main.getWindow().getDecorView(), "钱丽") != null, 20000));
        View row = find(main.getWindow().getDecorView(), "钱丽");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        AppRunner.click(row);
        final Activity chat = AppRunner.follow(main);
        assertTrue(chat instanceof ChatActivity);
        assertTrue(waitFor(() -> find(chat.getWindow().getDecorView(), "饭后血糖偏高怎么办？") != null, 20000));
        View ask = find(chat.getWindow().getDecorView(), "饭后血糖偏高怎么办？");
        while (ask.getId() != R.id.ll_ask) ask = (View) ask.getParent();
        AppRunner.click(ask);
        final Activity question = AppRunner.follow(chat);
        assertTrue(question instanceof GraphicAskActivity);
        assertTrue(waitFor(() -> AppRunner.texts(question).contains("钱丽")
                && AppRunner.texts(question).contains("图文咨询(进行中)"), 20000));
        assertTrue(AppRunner.texts(question).contains("饭后血糖偏高怎么办？"));

        // finishing the question closes it on the server
        AppRunner.click(question.findViewById(R.id.btn_clostquestion));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button is button1 of the components library's dialog layout.
        AppRunner.click(confirm.findViewById(com.dratarex.components.R.id.button1));
        assertTrue(waitFor(() -> AppRunner.texts(question).contains("图文咨询(已完成)"), 20000));
        assertEquals(View.GONE, question.findViewById(R.id.btn_clostquestion).getVisibility());
        synchronized (server) {
            // State 2 in the stored ask shows the close reached the server, not just the screen.
            assertEquals(2, server.store().find("asks", "AskId", 7101).get("State").getAsInt());
        }
    }

}
