/*
 * Robolectric UI tests that log in to the app, open the peer tab and check what it shows against a
 * stub server that is started before each test and stopped after it. The tests cover the colleague
 * groups, known doctors and one doctor's detail, doctors of a hospital department, phone contacts
 * marked as already on the platform, the referral platform screen and a friend request. Screens
 * are driven through the static helpers imported from PersonalJobTest, and lists inside dialogs
 * are reached through ShadowDialog's latest dialog. PhoneContacts is registered as the contacts
 * provider in one test, and the friend-request test reads the stub server's store while holding
 * the server's lock.
 */
package com.dratarex.app.modules.peer;

import static com.dratarex.app.modules.personal.PersonalJobTest.click;
import static com.dratarex.app.modules.personal.PersonalJobTest.open;
import static com.dratarex.app.modules.personal.PersonalJobTest.pick;
import static com.dratarex.app.modules.personal.PersonalJobTest.row;
import static com.dratarex.app.modules.personal.PersonalJobTest.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PeerJobTest {
    /**
     * Replaced with a fresh stub server by startServer before each test and stopped by stopServer
     * after it; the friend-request test locks on it while reading its store.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The phone's contacts, as Android's contacts provider gives them. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the caller's projection, but each row below gives
            // exactly two values (a name, then a number), so a projection with any other column
            // count makes MatrixCursor.addRow throw; the URI, selection, args and sort order are
            // ignored, so every query returns the same three rows.
            MatrixCursor c = new MatrixCursor(projection);
            // The three numbers come in three forms (with spaces, with a +86 prefix, and plain),
            // so the app's matching must cope with each; the test expects only the plain-number
            // contact to be left out of the list.
            c.addRow(new Object[]{"小李", "138 0000 0002"});
            c.addRow(new Object[]{"王医生", "+86 13800000003"});
            c.addRow(new Object[]{"老同学", "13912345678"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The provider serves reads only: the type is unknown, inserts return no URI, and
            // deletes and updates report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Logs in and opens the peer tab. */
    private Activity peerTab() throws Exception {
        Thread.sleep(320); // the login click must not follow an earlier click within xUtils' 300 ms
        final Activity main = AppRunner.login("13800000001", "123456");
        click(main, R.id.tab_main_peer);
        // The peer tab's views exist only after the tab click has been handled, so the test polls
        // for up to 20 s until the colleague-group entry can be found.
        assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.all_allfriend) != null, 20000));
        return main;
    }

    private static ListView dialogList(int id) {
        // Only the most recently shown dialog is used, so this must be called right after the
        // click that opens the dialog; the id must name a RefreshListView inside that dialog, or
        // the lookup or the cast fails.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((RefreshListView) d.findViewById(id)).getRefreshableView();
    }

    @Test
    public void peerTabListsColleagueGroupsFromTheServer() throws Exception {
        Activity links = open(peerTab(), R.id.all_allfriend);
        // Both group names must appear, and they come from the stub server's data, not from the
        // app's resources.
        waitShows(links, "我的同事", "同学");
    }

    @Test
    public void knownDoctorsListAndOneDoctorsDetail() throws Exception {
        Activity add = open(peerTab(), R.id.header_add);
        ListView list = ((RefreshListView) add.findViewById(R.id.refreshview_listview)).getRefreshableView();
        pick(list, "李华");
        // A negative result from row means the text is in no row, so neither the doctor who is
        // already a contact nor the logged-in doctor may be offered as someone to add.
        assertTrue("a contact or oneself is not offered", row(list, "王芳") < 0 && row(list, "张明") < 0);
        // The detail screen is the activity that picking the row started.
        Activity detail = AppRunner.follow(add);
        waitShows(detail, "李华", "云医第一人民医院", "内分泌科", "主治医师", "糖尿病");
        // The add button is visible because this doctor is not yet a contact; compare the contacts
        // test, where it goes to GONE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void doctorsOfAHospitalDepartment() throws Exception {
        Activity add = open(peerTab(), R.id.header_add);
        Activity byHospital = open(add, R.id.hospital_search);
        waitShows(byHospital, "云医第一人民医院", "心血管内科");
        // A diagnosis has to be chosen and confirmed in its dialog before the department picker is
        // used.
        click(byHospital, R.id.diagnose);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_diagnose));
        click(byHospital, R.id.department);
        // Picking a department in the dialog's refreshable list reloads the screen's doctors, and
        // the wait below checks the department, the doctor and the title together.
        pick(dialogList(R.id.listview_hospital), "内分泌科");
        waitShows(byHospital, "内分泌科", "李华", "主治医师");
    }

    @Test
    public void phoneContactsOnThePlatformAreMarked() throws Exception {
        // The provider is registered under the contacts authority and READ_CONTACTS is granted
        // before the contacts screen opens, so the screen's contact query reaches PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity add = open(peerTab(), R.id.header_add);
        Activity contacts = open(add, R.id.tongxunlu);
        // The rows are grouped under index letters, and each matched contact shows either an add
        // label or an already-added label, depending on whether it is already a friend.
        waitShows(contacts, "L", "李华", "添加", "W", "王芳", "已添加");
        // The third phone contact is not on the platform, so it must not be listed at all.
        assertTrue(!AppRunner.texts(contacts).contains("老同学"));
        pick((ListView) contacts.findViewById(R.id.lvContact), "王芳");
        final Activity detail = AppRunner.follow(contacts);
        waitShows(detail, "王芳", "针灸科");
        // already a contact: no add button
        assertTrue(AppRunner.waitFor(() -> detail.findViewById(R.id.btn_add).getVisibility() == View.GONE, 20000));
    }

    @Test
    public void referralPlatformOpensFromThePeerTab() throws Exception {
        // The referral platform is opened straight from the peer tab, and the started activity
        // must be PeerReferralPlatform.
        Activity platform = open(peerTab(), R.id.all_com_platform);
        assertTrue(platform instanceof PeerReferralPlatform);
        waitShows(platform, "转诊平台");
    }
    @Test
    public void addAKnownDoctorAsAFriend() throws Exception {
        // The same 320 ms gap as in peerTab, so the login click is not dropped as too close to a
        // click from an earlier test.
        Thread.sleep(320);
        // This test logs in through ChatJobTest.loginWithSocket with the id 1001, and that id is
        // the Sender the friend request is later looked up by.
        final Activity main = com.dratarex.app.modules.common.ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        click(main, R.id.tab_main_peer);
        assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.header_add) != null, 20000));
        Activity add = open(main, R.id.header_add);
        ListView list = ((RefreshListView) add.findViewById(R.id.refreshview_listview)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> row(list, "李华") >= 0, 20000));
        // The add control is taken from a row view that the adapter builds for that position, so
        // the click reaches whatever listener getView attaches to it, even if that row is not on
        // screen.
        click(list.getAdapter().getView(row(list, "李华"), null, list).findViewById(R.id.ll_add));
        // Choosing the group in the system-group dialog is what sends the request; the store check
        // below expects this group to be saved as SenderGroupId 4.
        pick(dialogList(R.id.listview_sysgroup), "我的同事");
        // The store is read while holding the server's lock on each poll, until an apply from 1001
        // to receiver 1002 with group 4 appears or 20 s pass.
        assertTrue(AppRunner.waitFor(() -> {
            synchronized (server) {
                for (com.google.gson.JsonObject a : server.store().where("friendApplies", "Sender", 1001)) {
                    if (stubserver.Store.integer(a, "Receiver") == 1002 && stubserver.Store.integer(a, "SenderGroupId") == 4) return true;
                }
                return false;
            }
        }, 20000));
        // The success toast is awaited separately, because it can show after the server has
        // already saved the apply.
        assertTrue(AppRunner.waitFor(() -> "好友申请已发送".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000));
    }
}
