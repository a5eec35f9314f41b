/*
 * Robolectric tests drive the doctor app's friend-request screens against a stub server, while
 * extra socket clients act as peers or patients sending or receiving requests. Each test logs in
 * as doctor 1001, makes or answers a request through real views, waits on the UI with polling, and
 * then checks the records the server's store kept. The row helper turns a found text view into its
 * list row so buttons in that row can be clicked. pickGroup answers the group dialog that
 * accepting or sending a request opens. Any socket clients a test opens are closed after it,
 * before the server stops.
 */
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
import com.dratarex.app.util.ChatDao;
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
    /**
     * Started fresh for every test in setUp and stopped in tearDown, so no server state carries
     * between tests.
     */
    private StubServer server;
    /**
     * Peer-doctor socket client, null unless a test opens it; tearDown closes it only when set.
     */
    private ChatJobTest.OtherSide other;
    private ChatJobTest.OtherSide patient;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Clients are closed before the server stops, each only if its test created it.
        if (other != null) other.closeBlocking();
        if (patient != null) patient.closeBlocking();
        server.stop();
    }

    /** The list row (a direct child of a ListView) holding v. */
    private static View row(View v) {
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        // Climbs one parent at a time; a view with no ListView above it runs past the window root
        // and the loop throws.
        return v;
    }

    @Test
    public void peerAsksToBeFriendsAndTheDoctorAcceptsIntoAGroup() throws Exception {
        // Socket id 1001 is the logged-in doctor and is the second id in every ApplyFriend message
        // below.
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1003);
        assertTrue(waitFor(() -> server.socket().isConnected(1003), 20000));
        // The peer's socket, id 1003, asks doctor 1001; the request is only sent once the server
        // sees 1003 connected.
        other.send("{\"M\":\"ApplyFriend\",\"A\":[1003,1001,0]}");
        // Waiting for the server's ApplyFriend reply makes sure the request is stored before the
        // doctor's screens look for it.
        assertTrue(waitFor(() -> other.got("ApplyFriend") != null, 20000));

        // the request shows on the peer tab and in the request list
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        assertTrue(waitFor(() -> main.findViewById(R.id.all_friendrequest) != null, 20000));
        AppRunner.click(main.findViewById(R.id.all_friendrequest));
        final Activity list = AppRunner.follow(main);
        assertTrue(waitFor(() -> find(list.getWindow().getDecorView(), "王芳") != null, 20000));
        // The row is kept so its accept button can be clicked after returning from the card.
        View request = row(find(list.getWindow().getDecorView(), "王芳"));

        // the request opens the asking doctor's card
        AppRunner.click(request.findViewById(R.id.rl_request_view));
        final Activity card = AppRunner.follow(list);
        assertTrue(card instanceof ApplyFriendDoctInfoActivity);
        assertTrue(waitFor(() -> AppRunner.texts(card).contains("王芳"), 20000));
        // The card must show the peer's hospital, department and title, not just the name.
        assertTrue(AppRunner.texts(card).containsAll(java.util.Arrays.asList("云医中医医院", "针灸科", "住院医师")));

        // accepting asks for a group; the contact then is in it
        AppRunner.click(request.findViewById(R.id.btn_add));
        // Accepting opens a group dialog; the link is only made once a group is picked.
        pickGroup("我的同事");

        // The row is looked up again on each poll because the list may rebuild its rows after the
        // answer.
        assertTrue(waitFor(() -> {
            View r = row(find(list.getWindow().getDecorView(), "王芳"));
            TextView state = r.findViewById(R.id.tv_state);
            return state.getVisibility() == View.VISIBLE && "已添加".equals(state.getText().toString());
        }, 20000));
        // Store reads hold the server's monitor, as every store read in these tests does.
        synchronized (server) {
            JsonObject link = null;
            for (JsonObject l : server.store().where("sysLinks", "UserId", 1001)) {
                // If several links to 1003 exist, the last one the store returns is checked.
                if (l.get("ToUserId").getAsInt() == 1003) link = l;
            }
            assertNotNull(link);
            // The group picked by name, 我的同事, must be stored as group id 4.
            assertEquals(4, link.get("GroupId").getAsInt());
        }
    }

    @Test
    public void doctorAsksAScannedPeerToBeFriends() throws Exception {
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1003);
        assertTrue(waitFor(() -> server.socket().isConnected(1003), 20000));
        // as QrCodeHandler opens a scanned doctor's code who is no friend yet
        MemberSeeRight code = new MemberSeeRight();
        code.setUserType(1);
        code.setUserId(3);
        code.setSysUserId(1003);
        Intent intent = new Intent(main, QrcodeAddFriendActivity.class).putExtra("QRCODE_BEAN", code);
        final Activity add = AppRunner.start(QrcodeAddFriendActivity.class, intent);
        // The add button is only clicked once the peer's name is loaded and the button is enabled.
        assertTrue(waitFor(() -> AppRunner.texts(add).contains("王芳") && add.findViewById(R.id.btn_add).isEnabled(), 20000));

        AppRunner.click(add.findViewById(R.id.btn_add));
        pickGroup("同学");

        assertTrue(waitFor(() -> other.got("onApplyFriend") != null, 20000));
        // Argument 0 of the pushed onApplyFriend is the asking doctor's id, 1001; argument 2 is
        // the doctor's name.
        assertEquals(1001, other.got("onApplyFriend").get(0).getAsInt());
        assertEquals("张明", other.got("onApplyFriend").get(2).getAsString());
        // Success is judged by the latest toast matching the app's request-sent string.
        assertTrue(waitFor(() -> add.getString(R.string.t_friend_requestsuccess).equals(ShadowToast.getTextOfLatestToast()), 20000));
        synchronized (server) {
            // The group 同学 picked on sending is stored on the request as the sender's group id 5.
            assertEquals(5, server.store().find("friendApplies", "Sender", 1001).get("SenderGroupId").getAsInt());
        }
    }

    /** Picks the group shown as name in the group dialog that opened last. */
    private static void pickGroup(String name) throws Exception {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> find(dialog.getWindow().getDecorView(), name) != null, 20000));
        View group = row(find(dialog.getWindow().getDecorView(), name));
        ListView groups = (ListView) group.getParent();
        int pos = groups.getPositionForView(group);
        groups.performItemClick(group, pos, groups.getItemIdAtPosition(pos));
    }

    /** Opens the request list of the tab (tab id, then the view that opens its requests). */
    private static Activity requests(Activity main, int tab, int opener) throws Exception {
        AppRunner.click(main.findViewById(tab));
        assertTrue(waitFor(() -> main.findViewById(opener) != null && main.findViewById(opener).isShown(), 20000));
        AppRunner.click(main.findViewById(opener));
        return AppRunner.follow(main);
    }

    @Test
    public void peersRequestMadeWhileTheDoctorWasAwayShowsAfterLogin() throws Exception {
        ChatDao.getInstance().deleteFriendRequestsBySenderType(1); // requests this JVM's app store keeps from earlier tests
        other = new ChatJobTest.OtherSide(server, 1004);
        assertTrue(waitFor(() -> server.socket().isConnected(1004), 20000));
        // The request is sent before the doctor logs in, so the socket cannot deliver it to the
        // app.
        other.send("{\"M\":\"ApplyFriend\",\"A\":[1004,1001,0]}");
        assertTrue(waitFor(() -> other.got("ApplyFriend") != null, 20000));

        // the main screen fetches the requests the socket could not deliver; the peer tab counts it
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        // tv_tips is the count on the request entry; it must read 1 for the single pending
        // request.
        assertTrue(waitFor(() -> main.findViewById(R.id.all_friendrequest) != null && "1".equals(((TextView)
                main.findViewById(R.id.all_friendrequest).findViewById(R.id.tv_tips)).getText().toString()), 20000));
        final Activity list = requests(main, R.id.tab_main_peer, R.id.all_friendrequest);
        assertTrue(waitFor(() -> find(list.getWindow().getDecorView(), "陈刚") != null, 20000));
    }

    @Test
    public void peersRequestPushedWhileThePeerTabIsOpenCountsOnIt() throws Exception {
        // Cleared first so the count below reads 1 for this test's request alone.
        ChatDao.getInstance().deleteFriendRequestsBySenderType(1); // requests this JVM's app store keeps from earlier tests
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        // The tab must be showing before the peer connects, so the count comes from the push and
        // not from the fetch at login.
        assertTrue(waitFor(() -> main.findViewById(R.id.all_friendrequest) != null && main.findViewById(R.id.all_friendrequest).isShown(), 20000));
        other = new ChatJobTest.OtherSide(server, 1004);
        assertTrue(waitFor(() -> server.socket().isConnected(1004), 20000));
        other.send("{\"M\":\"ApplyFriend\",\"A\":[1004,1001,0]}");
        assertTrue(waitFor(() -> "1".equals(((TextView)
                main.findViewById(R.id.all_friendrequest).findViewById(R.id.tv_tips)).getText().toString()), 20000));
    }

    @Test
    public void patientAsksToBeFriendsAndTheDoctorAcceptsOnTheirCard() throws Exception {
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        // Socket id 2004 is the patient here, tracked in its own field so tearDown closes it too.
        patient = new ChatJobTest.OtherSide(server, 2004);
        assertTrue(waitFor(() -> server.socket().isConnected(2004), 20000));
        patient.send("{\"M\":\"ApplyFriend\",\"A\":[2004,1001,0]}");
        assertTrue(waitFor(() -> patient.got("ApplyFriend") != null, 20000));

        // the patient tab counts the request and opens the patients' request list
        final Activity list = requests(main, R.id.tab_main_patient, R.id.tv_request);
        assertTrue(waitFor(() -> find(list.getWindow().getDecorView(), "周敏") != null, 20000));
        AppRunner.click(row(find(list.getWindow().getDecorView(), "周敏")).findViewById(R.id.rl_request_view));
        final Activity card = AppRunner.follow(list);
        assertTrue(card instanceof ApplyFriendPatientInfoActivity);
        assertTrue(waitFor(() -> AppRunner.texts(card).contains("周敏"), 20000));
        // The base-info link opens a further screen that must also show the patient's name.
        AppRunner.click(card.findViewById(R.id.tv_baseinfo));
        final Activity info = AppRunner.follow(card);
        assertTrue(waitFor(() -> AppRunner.texts(info).contains("周敏"), 20000));

        // Accepting here is done on the card, not on the list row.
        AppRunner.click(card.findViewById(R.id.btn_addfriend));
        pickGroup("高血压随访");
        // The card closing is the sign that the accept finished.
        assertTrue(waitFor(card::isFinishing, 20000));
        synchronized (server) {
            JsonObject link = null;
            for (JsonObject l : server.store().where("sysLinks", "UserId", 1001)) {
                if (l.get("ToUserId").getAsInt() == 2004) link = l;
            }
            assertNotNull(link);
            // The group 高血压随访 must be stored as group id 2, with member id 504 on the same link.
            assertEquals(2, link.get("GroupId").getAsInt());
            assertEquals(504, link.get("MemId").getAsInt());
        }
    }

    @Test
    public void doctorRefusesAPeersAndAPatientsRequest() throws Exception {
        final Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1003);
        patient = new ChatJobTest.OtherSide(server, 2004);
        assertTrue(waitFor(() -> server.socket().isConnected(1003) && server.socket().isConnected(2004), 20000));
        other.send("{\"M\":\"ApplyFriend\",\"A\":[1003,1001,0]}");
        patient.send("{\"M\":\"ApplyFriend\",\"A\":[2004,1001,0]}");
        assertTrue(waitFor(() -> other.got("ApplyFriend") != null && patient.got("ApplyFriend") != null, 20000));

        // Each case holds the tab, the view that opens its request list, the sender's name and the
        // sender's socket id.
        for (Object[] c : new Object[][]{{R.id.tab_main_peer, R.id.all_friendrequest, "王芳", 1003},
                {R.id.tab_main_patient, R.id.tv_request, "周敏", 2004}}) {
            final Activity list = requests(main, (Integer) c[0], (Integer) c[1]);
            final String name = (String) c[2];
            assertTrue(waitFor(() -> find(list.getWindow().getDecorView(), name) != null, 20000));
            // btn_jump is the refuse button in a request row.
            AppRunner.click(row(find(list.getWindow().getDecorView(), name)).findViewById(R.id.btn_jump));
            // the request is answered: no more buttons, its state instead
            assertTrue(waitFor(() -> {
                View r = row(find(list.getWindow().getDecorView(), name));
                return r.findViewById(R.id.ll_opt).getVisibility() == View.GONE
                        && "已拒绝".equals(((TextView) r.findViewById(R.id.tv_state)).getText().toString());
            }, 20000));
            synchronized (server) {
                // A refused request is stored with state 2, looked up by its sender's socket id.
                assertEquals(2, server.store().find("friendApplies", "Sender", (Integer) c[3]).get("State").getAsInt());
            }
        }
    }
}
