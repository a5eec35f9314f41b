/*
 * A time-slot booking job against a stub server, using the PlatformSteps navigation. The test
 * reaches the schedule whose point id starts with P1103- and picks 14:00–14:30 on the slot screen.
 * On the confirm screen it switches to 14:30–15:00 through a dialog, chooses 医保, fills the form
 * and submits. It then polls the store for the booking and checks its number, slot and MedType.
 * Finally it reopens the slot screen and requires that slot to show 余号: 1.
 */
package com.dratarex.referral.registration;

import static com.dratarex.referral.PlatformSteps.list;
import static com.dratarex.referral.PlatformSteps.next;
import static com.dratarex.referral.PlatformSteps.open;
import static com.dratarex.referral.PlatformSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.PlatformSteps;
import com.dratarex.referral.ReferralMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTimeJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void timeSlotIsPickedAgainInTheDialogAndBookedWithInsurance() throws Exception {
        AppRunner.login("13800000001", "123456");
        // The top-left button of the platform opens the hospital list.
        Activity hosps = open(AppRunner.start(ReferralMainActivity.class, null), R.id.btn_top_left);
        tapRow(list(hosps, R.id.refresh_items), "云医第一人民医院");
        Activity depts = next(hosps);
        tapRow((ListView) depts.findViewById(R.id.listview_dept), "心血管内科门诊");
        Activity paiban = next(depts);

        // 陈刚's afternoon is given by time slots
        final ListView schedules = ((com.dratarex.components.refreshview.RefreshGroupListView) paiban.findViewById(R.id.doctor_grouplistview)).getRefreshableView();
        // The schedule is found by its point id prefix rather than a doctor's name.
        assertTrue(AppRunner.waitFor(() -> timeSchedule(schedules) >= 0, 20000));
        // A fresh row view is built and each child with a click listener is clicked, as in the
        // registration test's tapSchedule.
        ViewGroup row = (ViewGroup) schedules.getAdapter().getView(timeSchedule(schedules), null, schedules);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).hasOnClickListeners()) {
                AppRunner.click(row.getChildAt(i));
            }
        }
        Activity slots = next(paiban);
        tapRow(list(slots, R.id.listview_scheduletime), "14:00 -- 14:30");
        final Activity confirm = next(slots);
        final TextView when = confirm.findViewById(R.id.tv_yy_date);
        // The confirm screen's date text ends with the chosen slot.
        assertTrue(when.getText().toString().endsWith("14:00 -- 14:30"));

        AppRunner.click(when);
        Dialog slotDialog = ShadowDialog.getLatestDialog();
        // Choosing a row in the slot dialog must update the date text at once.
        tapRow((ListView) slotDialog.findViewById(R.id.listview_data), "14:30 -- 15:00");
        assertTrue(when.getText().toString().endsWith("14:30 -- 15:00"));
        AppRunner.click(confirm.findViewById(R.id.tv_yibao));
        // The insurance dialog's 医保 button sets the field's text to 医保.
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yibao));
        assertEquals("医保", ((TextView) confirm.findViewById(R.id.tv_yibao)).getText().toString());

        ((EditText) confirm.findViewById(R.id.tv_name)).setText("吴丹");
        ((EditText) confirm.findViewById(R.id.tv_nation)).setText("汉族");
        ((EditText) confirm.findViewById(R.id.tv_mobile)).setText("13900000009");
        ((EditText) confirm.findViewById(R.id.tv_idcard)).setText("11010519491231002X");
        AppRunner.click(confirm.findViewById(R.id.bt_get_mdeno));
        // Only a non-empty patient number is required here, not a particular prefix.
        assertTrue(AppRunner.waitFor(() -> ((EditText) confirm.findViewById(R.id.tv_patientno)).getText().length() > 0, 20000));
        ((EditText) confirm.findViewById(R.id.tv_first_degs)).setText("高血压");
        AppRunner.click(confirm.findViewById(R.id.bt_exbutton1));
        assertTrue(AppRunner.waitFor(() -> {
            // Each poll holds the server's monitor while it counts, and waits until exactly one
            // booking exists for the ID card.
            synchronized (server) {
                return server.store().where("regBookings", "IdCard", "11010519491231002X").size() == 1;
            }
        }, 20000));
        synchronized (server) {
            JsonObject booking = server.store().where("regBookings", "IdCard", "11010519491231002X").get(0);
            // The booking number must start with the schedule's P1103- prefix and end in -2.
            assertTrue(Store.text(booking, "Number").startsWith("P1103-") && Store.text(booking, "Number").endsWith("-2"));
            assertEquals("14:30 -- 15:00", Store.text(booking, "BookTime"));
            // Choosing 医保 must be stored as MedType 2.
            assertEquals(2, Store.integer(booking, "MedType"));
        }

        // the slots, opened again, have one number fewer in that half hour
        Activity again = AppRunner.start(ScheduleTimeActivity.class, slots.getIntent());
        final ListView after = list(again, R.id.listview_scheduletime);
        assertTrue(AppRunner.waitFor(() -> {
            // The first row holding 14:30 -- 15:00 decides the poll: it passes only when that row
            // reads 余号: 1, and otherwise the poll waits and reads again.
            for (int i = 0; i < after.getAdapter().getCount(); i++) {
                String text = PlatformSteps.text(after.getAdapter().getView(i, null, after));
                if (text.contains("14:30 -- 15:00")) {
                    return text.contains("余号: 1");
                }
            }
            return false;
        }, 20000));
    }

    private static int timeSchedule(ListView list) {
        // Returns the position of the first DoctorSchedule whose point id starts with P1103-, or
        // -1 while the adapter is unset or holds no such schedule.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DoctorSchedule && ((DoctorSchedule) item).getPointId().startsWith("P1103-")) {
                return i;
            }
        }
        return -1;
    }
}
