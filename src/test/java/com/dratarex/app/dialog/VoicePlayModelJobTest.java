package com.dratarex.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayModelJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A chat with a peer, opened as GroupLinkListActivity.startChat opens it. */
    private static ChatActivity chat(Activity main) {
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra("ObjectSysUserId", 1002);
        intent.putExtra("MESSAGE_SENDERTYPE", 1);
        intent.putExtra("Caption", "李华");
        return AppRunner.start(ChatActivity.class, intent);
    }

    @Test
    public void theChosenVoicePlayModeIsKeptForTheNextChat() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        ChatActivity first = chat(main);
        View bar = first.findViewById(R.id.ll_voice_playmodel);
        if (bar.getVisibility() != View.VISIBLE) { // earpiece kept from an earlier test in this JVM: back to speaker
            choose(first, "使用听筒播放声音");
        }
        assertEquals(View.VISIBLE, bar.getVisibility());

        // speaker now: the menu offers the earpiece
        choose(first, "使用扬声器播放声音");
        assertEquals(View.GONE, bar.getVisibility());

        ChatActivity next = chat(main);
        assertEquals(View.GONE, next.findViewById(R.id.ll_voice_playmodel).getVisibility());
    }

    /** Opens the play-mode menu from the chat's bar and presses its one button, checking its text first. */
    private static void choose(ChatActivity chat, String buttonText) throws Exception {
        Thread.sleep(320); // xUtils drops an @Event click within 300 ms of another
        chat.findViewById(R.id.tv_voice_playmodel).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof VoicePlayModelDialog);
        Button button = menu.findViewById(R.id.btn_voicePlayModel);
        assertEquals(buttonText, button.getText().toString());
        button.performClick();
        assertTrue(!menu.isShowing());
    }
}
