/*
 * Exercises the patient screens against the stub server: the grouped patient list, a patient's
 * detail and its remark, the health document, and adding a patient not yet linked to the doctor to
 * a group. Screens are measured and laid out by hand before their text is searched, because list
 * rows exist only after layout. shown does both steps, and it and allPatients are public so other
 * test classes can reuse them. Server writes are checked in the store inside a block synchronized
 * on the server.
 */
package com.dratarex.app.modules.patient;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.modules.common.GroupLinkListActivity;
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
public class PatientJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lays the screen out (list rows exist only then) and returns the TextView showing text, or null. */
    public static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    static TextView shown(View root, String text) {
        // A fixed 480 by 1600 pixel size. A list builds rows only for what fits, so text beyond
        // that height is not found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return find(root, text);
    }

    /** The patients tab's "all patients": the doctor's patients from the server, in their groups. */
    public static Activity allPatients() throws Exception {
        // Logs in, opens the patients tab, waits for the all-patients row and opens it. The group
        // list counts as loaded once the first group's header and one of its patients both show.
        final Activity main = AppRunner.login("13800000001", "123456");
        AppRunner.click(main.findViewById(R.id.tab_main_patient));
        AppRunner.waitFor(() -> main.findViewById(R.id.rl_noncheck) != null, 20000);
        AppRunner.click(main.findViewById(R.id.rl_noncheck));
        final Activity groups = AppRunner.follow(main);
        assertTrue(groups instanceof GroupLinkListActivity);
        assertTrue(AppRunner.waitFor(() -> shown(groups, "我的患者") != null && shown(groups, "钱丽") != null, 20000));
        return groups;
    }

    @Test
    public void patientsTabListsTheDoctorsPatientsInGroups() throws Exception {
        Activity groups = allPatients();
        // the first group opens: its patients with their remarks; the second shows its count
        assertTrue(shown(groups, "赵强") != null);
        assertTrue(shown(groups, "复诊患者") != null);
        assertTrue(shown(groups, "高血压随访") != null);
        // A patient of the second group is not listed, because only the first group is open.
        assertTrue(shown(groups, "孙伟") == null);
    }

    @Test
    public void patientDetailShowsTheLinkAndKeepsANewRemark() throws Exception {
        Activity groups = allPatients();
        // The name's text view sits two levels below the row view, and the row is what gets
        // clicked.
        AppRunner.click((View) shown(groups, "钱丽").getParent().getParent());
        final Activity detail = AppRunner.follow(groups);
        assertTrue(detail instanceof PatientDetail2Activity);
        assertTrue(AppRunner.waitFor(() -> shown(detail, "钱丽") != null && shown(detail, "我的患者") != null, 20000));
        assertTrue(shown(detail, "复诊患者") != null);

        AppRunner.click(detail.findViewById(R.id.remark));
        // The remark prompt is the latest dialog; its message field and first button use the
        // components library's ids.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(com.dratarex.components.R.id.et_message)).setText("血压控制良好");
        AppRunner.click(prompt.findViewById(com.dratarex.components.R.id.button1));
        // The toast follows the server's reply, and link 2 in the store must then hold the new
        // remark.
        assertTrue(AppRunner.waitFor(() -> "修改备注成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        synchronized (server) {
            assertEquals("血压控制良好", server.store().find("sysLinks", "LinkId", 2).get("UserRemark").getAsString());
        }
    }

    /** As GraphicAskActivity opens it for the asking patient's member id. */
    @Test
    public void healthDocumentShowsWhatTheServerHolds() throws Exception {
        AppRunner.login("13800000001", "123456");
        // The member id extra that the health document screen reads.
        Intent intent = new Intent().putExtra("ASK_MEMID", 501);
        final Activity doc = AppRunner.start(PatientHealthDocActivity.class, intent);
        assertTrue(AppRunner.waitFor(() -> shown(doc, "赵强") != null, 20000));
        assertTrue(shown(doc, "A型血") != null && shown(doc, "已婚、已生育") != null && shown(doc, "青霉素") != null);
    }

    @Test
    public void healthDocumentOfAnUnknownMemberClosesWithTheAppsMessage() throws Exception {
        AppRunner.login("13800000001", "123456");
        // An unknown member id makes the screen show its message and finish itself.
        final Activity doc = AppRunner.start(PatientHealthDocActivity.class, new Intent().putExtra("ASK_MEMID", 999));
        assertTrue(AppRunner.waitFor(doc::isFinishing, 20000));
        assertEquals("没有找到信息", ShadowToast.getTextOfLatestToast());
    }

    /** A patient who is not yet the doctor's (opened from a chat): added to a group picked in the dialog. */
    @Test
    public void patientNotYetLinkedIsAddedToThePickedGroup() throws Exception {
        AppRunner.login("13800000001", "123456");
        // Opened with only the other user's system id; the add button becomes visible after
        // loading, for a patient who is not linked to the doctor.
        final Activity detail = AppRunner.start(PatientDetail2Activity.class, new Intent().putExtra("ObjectSysUserId", 2004));
        assertTrue(AppRunner.waitFor(() -> detail.findViewById(R.id.btn_addfriend).getVisibility() == View.VISIBLE, 20000));
        AppRunner.click(detail.findViewById(R.id.btn_addfriend));
        final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> shown(dialog, "高血压随访") != null, 20000));
        View row = shown(dialog, "高血压随访");
        // The group rows live in the refresh view's inner ListView. The found text view is walked
        // up to its direct child row so that getPositionForView can place it.
        ListView list = ((com.dratarex.components.refreshview.RefreshListView) dialog.findViewById(R.id.listview_sysgroup)).getRefreshableView();
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // On success the detail screen must show the patient with the picked group, and a toast
        // confirms the add.
        assertTrue(AppRunner.waitFor(() -> shown(detail, "周敏") != null && shown(detail, "高血压随访") != null, 20000));
        assertEquals("添加好友成功！", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // Among the links of user 1001, the one to user 2004 is kept. It must sit in group 2
            // with member id 504.
            JsonObject link = null;
            for (JsonObject l : server.store().where("sysLinks", "UserId", 1001)) {
                if (l.get("ToUserId").getAsInt() == 2004) link = l;
            }
            assertEquals(2, link.get("GroupId").getAsInt());
            assertEquals(504, link.get("MemId").getAsInt());
        }
    }
}
