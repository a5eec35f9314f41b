package com.dratarex.app.modules.common;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static com.dratarex.app.modules.common.ChatJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.model.MemberSeeRight;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestJobTest {
    private StubServer server;
    private ChatJobTest.OtherSide other;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) other.closeBlocking();
        server.stop();
    }

    /** The list row (a direct child of a ListView) holding v. */
    private static View row(View v) {
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void peerAsksToBeFriendsAndTheDoctorAcceptsIntoAGroup() throws Exception {
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1003);
        assertTrue(waitFor(() -> server.socket().isConnected(1003), 5000));
        other.send("{\"M\":\"ApplyFriend\",\"A\":[1003,1001,0]}");
        assertTrue(waitFor(() -> other.got("ApplyFriend") != null, 5000));

        // the request shows on the peer tab and in the request list
        main.findViewById(R.id.tab_main_peer).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.all_friendrequest) != null, 3000));
        main.findViewById(R.id.all_friendrequest).performClick();
        final Activity list = AppRunner.follow(main);
        assertTrue(waitFor(() -> find(list.getWindow().getDecorView(), "王芳") != null, 3000));
        View request = row(find(list.getWindow().getDecorView(), "王芳"));

        // the request opens the asking doctor's card
        request.findViewById(R.id.rl_request_view).performClick();
        final Activity card = AppRunner.follow(list);
        assertTrue(card instanceof ApplyFriendDoctInfoActivity);
        assertTrue(waitFor(() -> AppRunner.texts(card).contains("王芳"), 5000));

        // accepting asks for a group; the contact then is in it
        request.findViewById(R.id.btn_add).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> find(dialog.getWindow().getDecorView(), "我的同事") != null, 3000));
        View group = row(find(dialog.getWindow().getDecorView(), "我的同事"));
        ListView groups = (ListView) group.getParent();
        int pos = groups.getPositionForView(group);
        groups.performItemClick(group, pos, groups.getItemIdAtPosition(pos));

        assertTrue(waitFor(() -> {
            View r = row(find(list.getWindow().getDecorView(), "王芳"));
            TextView state = r.findViewById(R.id.tv_state);
            return state.getVisibility() == View.VISIBLE && "已添加".equals(state.getText().toString());
        }, 5000));
        synchronized (server) {
            JsonObject link = null;
            for (JsonObject l : server.store().where("sysLinks", "UserId", 1001)) {
                if (l.get("ToUserId").getAsInt() == 1003) link = l;
            }
            assertNotNull(link);
            assertEquals(4, link.get("GroupId").getAsInt());
        }
    }

    @Test
    public void doctorAsksAScannedPeerToBeFriends() throws Exception {
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1003);
        assertTrue(waitFor(() -> server.socket().isConnected(1003), 5000));
        // as QrCodeHandler opens a scanned doctor's code who is no friend yet
        MemberSeeRight code = new MemberSeeRight();
        code.setUserType(1);
        code.setUserId(3);
        code.setSysUserId(1003);
        Intent intent = new Intent(main, QrcodeAddFriendActivity.class).putExtra("QRCODE_BEAN", code);
        final Activity add = AppRunner.start(QrcodeAddFriendActivity.class, intent);
        assertTrue(waitFor(() -> AppRunner.texts(add).contains("王芳") && add.findViewById(R.id.btn_add).isEnabled(), 5000));

        add.findViewById(R.id.btn_add).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> find(dialog.getWindow().getDecorView(), "同学") != null, 3000));
        View group = row(find(dialog.getWindow().getDecorView(), "同学"));
        ListView groups = (ListView) group.getParent();
        int pos = groups.getPositionForView(group);
        groups.performItemClick(group, pos, groups.getItemIdAtPosition(pos));

        assertTrue(waitFor(() -> other.got("onApplyFriend") != null, 5000));
        assertEquals(1001, other.got("onApplyFriend").get(0).getAsInt());
        assertEquals("张明", other.got("onApplyFriend").get(2).getAsString());
        assertTrue(waitFor(() -> add.getString(R.string.t_friend_requestsuccess).equals(ShadowToast.getTextOfLatestToast()), 5000));
        synchronized (server) {
            assertEquals(5, server.store().find("friendApplies", "Sender", 1001).get("SenderGroupId").getAsInt());
        }
    }
}
