/*
 * A registration booking job against a stub server. The test picks a hospital, a department and a
 * doctor's schedule, fills the confirm form, fetches a patient number and submits. It then checks
 * the stored booking and that the schedule has no numbers left. A second test checks the birthday
 * the form derives from a 15-digit ID card number. Clicks here go through a local helper that
 * sleeps first, and rows are found with local text helpers.
 */
package com.dratarex.referral.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.ReferralMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A person's tap; xUtils drops a second click within 300 ms. */
    private static void click(Activity a, int id) throws Exception {
        // Sleeps 350 ms of real time, past the 300 ms window, so that two taps in a row both
        // count.
        Thread.sleep(350);
        a.findViewById(id).performClick();
    }

    /**
     * Makes one pass and returns false when no row matches, so callers wrap it in waitFor until
     * the rows have loaded.
     */
    private static boolean clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRunnerTexts.of(row).contains(text)) {
                list.performItemClick(row, i, i);
                return true;
            }
        }
        return false;
    }

    /** The texts of a view tree. */
    static final class AppRunnerTexts {
        static String of(View v) {
            StringBuilder sb = new StringBuilder();
            collect(v, sb);
            return sb.toString();
        }

        private static void collect(View v, StringBuilder sb) {
            if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void patientIsBookedWithADoctorsScheduleAndTheNumberIsTaken() throws Exception {
        AppRunner.login("13800000001", "123456");
        // the referral platform, as the patient detail's 会诊 opens it
        final Activity platform = AppRunner.start(ReferralMainActivity.class, null);
        // 云医第一人民医院 is of the highest level: only 下转 applies
        assertTrue(AppRunner.waitFor(() -> platform.findViewById(R.id.itl_zz_top).getVisibility() == View.GONE, 20000));
        assertEquals(View.VISIBLE, platform.findViewById(R.id.itl_zz_down).getVisibility());

        click(platform, R.id.btn_top_left);
        final Activity hosps = AppRunner.follow(platform);
        final ListView hospList = ((com.dratarex.components.refreshview.RefreshListView) hosps.findViewById(R.id.refresh_items)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> clickRow(hospList, "云医第一人民医院"), 20000));
        final Activity depts = AppRunner.follow(hosps);
        final ListView deptList = depts.findViewById(R.id.listview_dept);
        assertTrue(AppRunner.waitFor(() -> clickRow(deptList, "心血管内科门诊"), 20000));
        final Activity paiban = AppRunner.follow(depts);

        // the first bookable day's schedules: 张明's afternoon has one number
        final ListView schedules = ((com.dratarex.components.refreshview.RefreshGroupListView) paiban.findViewById(R.id.doctor_grouplistview)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> rowOf(schedules, "张明") >= 0, 20000));
        // The row is looked up again because the adapter may have changed since the wait.
        tapSchedule(schedules, rowOf(schedules, "张明"));
        final Activity confirm = AppRunner.follow(paiban);

        ((EditText) confirm.findViewById(R.id.tv_name)).setText("吴丹");
        ((EditText) confirm.findViewById(R.id.tv_nation)).setText("汉族");
        ((EditText) confirm.findViewById(R.id.tv_mobile)).setText("13900000009");
        ((EditText) confirm.findViewById(R.id.tv_idcard)).setText("11010519491231002X");
        click(confirm, R.id.bt_exbutton1);
        // The first submit lacks a patient number and must stop with this toast.
        assertEquals("请输入患者病历号", ShadowToast.getTextOfLatestToast());
        click(confirm, R.id.bt_get_mdeno);
        // The fetched patient number fills tv_patientno and starts with MZ01.
        assertTrue(AppRunner.waitFor(() -> ((EditText) confirm.findViewById(R.id.tv_patientno)).getText().toString().startsWith("MZ01"), 20000));
        ((EditText) confirm.findViewById(R.id.tv_first_degs)).setText("高血压");
        click(confirm, R.id.bt_exbutton1);
        assertTrue(AppRunner.waitFor(() -> {
            // Each poll advances the looper 1500 ms so the delayed work after submit can run and
            // show the success dialog.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppRunnerTexts.of(d.getWindow().getDecorView()).contains("挂号成功");
        }, 20000));
        JsonObject booking;
        // Held while reading the store, as the other job tests do.
        synchronized (server) {
            List<JsonObject> bookings = server.store().where("regBookings", "IdCard", "11010519491231002X");
            assertEquals(1, bookings.size());
            booking = bookings.get(0);
        }
        assertEquals("P1102", Store.text(booking, "SchemaCode"));
        // The birthday is digits 7–14 of the 18-digit ID: "19491231" becomes 1949-12-31.
        assertEquals("1949-12-31", Store.text(booking, "PatientBirthday"));

        // the schedule, opened again, has no number left for that afternoon
        final Activity again = AppRunner.start(HospPaibanActivity.class, paiban.getIntent());
        final ListView after = ((com.dratarex.components.refreshview.RefreshGroupListView) again.findViewById(R.id.doctor_grouplistview)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> rowOf(after, "张明") >= 0, 20000));
        assertEquals(0, ((DoctorSchedule) after.getAdapter().getItem(rowOf(after, "张明"))).getRmngNum());
    }

    @Test
    public void aFifteenDigitIdCardNumberGivesItsBirthdayInThe1900s() throws Exception {
        AppRunner.login("13800000001", "123456");
        Activity form = AppRunner.start(GHConfirmInfoActivity.class, new android.content.Intent().putExtra("HospId", 1));
        ((EditText) form.findViewById(R.id.tv_idcard)).setText("110105491231002");
        // The 15-digit number has a six-digit birth date, "491231", which must be read as
        // 1949-12-31.
        assertEquals("1949-12-31", ((android.widget.TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
    }

    /** Taps the schedule row (GroupListView wraps each row with its group header). */
    private static void tapSchedule(ListView list, int position) {
        // A fresh row view is built; each child that has a click listener is clicked, since the
        // GroupListView row itself is not the click target.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).hasOnClickListeners()) {
                row.getChildAt(i).performClick();
            }
        }
    }

    private static int rowOf(ListView list, String doctName) {
        ListAdapter a = list.getAdapter();
        // Returns the adapter position of the first DoctorSchedule with this doctor name, or -1 if
        // there is none or the adapter is not set yet.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof DoctorSchedule && doctName.equals(((DoctorSchedule) item).getDoctName())) {
                return i;
            }
        }
        return -1;
    }
}
