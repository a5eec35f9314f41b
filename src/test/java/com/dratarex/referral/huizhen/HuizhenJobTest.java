/*
 * Consultation (会诊) jobs against a stub server, one fresh server per test. The first test fills
 * the application form item by item, submits it, and checks the stored consult and attachment
 * rows. It then finds the consult in the "mine" list and checks what its detail shows. The second
 * test opens a received consultation's detail and walks the medical record tabs. Store reads are
 * made while holding the server's monitor.
 */
package com.dratarex.referral.huizhen;

import static com.dratarex.referral.PlatformSteps.list;
import static com.dratarex.referral.PlatformSteps.next;
import static com.dratarex.referral.PlatformSteps.open;
import static com.dratarex.referral.PlatformSteps.pick;
import static com.dratarex.referral.PlatformSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.MedRecordActivity;
import com.dratarex.referral.PlatformSteps;
import com.dratarex.referral.ReferralMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HuizhenJobTest {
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
    public void consultationIsAppliedItemByItemAndShowsInMine() throws Exception {
        AppRunner.login("13800000001", "123456");
        // Patient 2001 must be shown as 赵强 on the detail before the platform is opened from it.
        Activity platform = PlatformSteps.platformFor(2001, "赵强");
        Activity consults = open(platform, R.id.itl_zz_consult);
        final Activity form = open(consults, R.id.bt_exbutton1);
        // The form arrives with the patient's name already filled in.
        assertEquals("赵强", ((EditText) form.findViewById(R.id.tv_name)).getText().toString());

        AppRunner.click(form.findViewById(R.id.bt_exbutton1));
        // Submitting the empty form must stop at the first check, the consultation type.
        assertEquals("请选择会诊类型", ShadowToast.getTextOfLatestToast());
        // Each pick opens that field's list screen, taps the row with the given text and returns
        // its result to the form.
        pick(form, R.id.itl_constype, "急会诊");
        pick(form, R.id.itl_illstate, "稳定");
        pick(form, R.id.itl_des_hosp, "云医第一人民医院");
        pick(form, R.id.itl_des_dept, "内分泌科");
        pick(form, R.id.itl_spec_doct, "李华");
        // This field opens the calendar dialog that pickDay works in.
        AppRunner.click(form.findViewById(R.id.itl_hopetime));
        PlatformSteps.pickDay();
        ((EditText) form.findViewById(R.id.tv_consaim)).setText("明确血糖控制方案");
        ((EditText) form.findViewById(R.id.tv_inhno)).setText("ZY20261102");
        ((EditText) form.findViewById(R.id.tv_tel)).setText("13900000001");
        ((EditText) form.findViewById(R.id.tv_job)).setText("工程师");
        // Adds the one picture the attachment check below counts.
        PlatformSteps.photo(form);
        AppRunner.click(form.findViewById(R.id.bt_exbutton1));
        // The form finishing marks a successful submit; the toast confirms it.
        assertTrue(AppRunner.waitFor(() -> form.isFinishing(), 20000));
        assertEquals("会诊申请提交成功", ShadowToast.getTextOfLatestToast());
        // The store is read while holding the server's monitor, the same lock the other job tests
        // take for every store read.
        synchronized (server) {
            List<JsonObject> rows = server.store().where("platformConsults", "Name", "赵强");
            assertEquals(1, rows.size());
            // The chosen doctor must be stored as DesSpecId 2 and 急会诊 as ConsType 2.
            assertEquals(2, Store.integer(rows.get(0), "DesSpecId"));
            assertEquals(2, Store.integer(rows.get(0), "ConsType"));
            // Exactly one attachment row must point at the new consult's RecordId: the photo added
            // above.
            assertEquals(1, server.store().where("platformAttaches", "RecordId", Store.integer(rows.get(0), "RecordId")).size());
        }

        // opened again, "mine" lists it; its detail shows what was applied
        Activity again = open(platform, R.id.itl_zz_consult);
        tapRow(list(again, R.id.listview_hz_ref_mine), "赵强");
        final Activity detail = next(again);
        // The detail must show the applied values and the status 待审核.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).containsAll(
                java.util.Arrays.asList("急会诊", "稳定", "李华", "明确血糖控制方案", "ZY20261102", "待审核")), 20000));
    }

    @Test
    public void receivedConsultationShowsItsDetailAndMedicalRecord() throws Exception {
        AppRunner.login("13800000001", "123456");
        Activity consults = open(AppRunner.start(ReferralMainActivity.class, null), R.id.itl_zz_consult);
        // Switches the consultation screen to its received list before that list is searched.
        AppRunner.click(consults.findViewById(R.id.referral_receive));
        tapRow(list(consults, R.id.listview_hz_ref_rev), "钱丽");
        final Activity detail = next(consults);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).containsAll(
                java.util.Arrays.asList("钱丽", "普通会诊", "评估心功能", "心血管内科", "张明")), 20000));
        final Activity record = open(detail, R.id.btn_mdrdetail);
        assertTrue(record instanceof MedRecordActivity);
        // The record screen is given the stay's inpatient code as REF_INPATIENTCODE.
        assertEquals("ZY20261201", record.getIntent().getStringExtra("REF_INPATIENTCODE"));
        // each tab shows that stay's orders, lab and exam results, and the first again on coming back
        int[] tabs = {R.id.mt_longorder01, R.id.mt_shortorder01, R.id.mt_jianyan01, R.id.mt_jiancha01, R.id.mt_longorder01};
        String[] shown = {"[西药]二甲双胍缓释片", "[检查]动态心电图", "糖化血红蛋白", "颈动脉彩超", "[西药]二甲双胍缓释片"};
        for (int i = 0; i < tabs.length; i++) {
            AppRunner.click(record.findViewById(tabs[i]));
            final String text = shown[i];
            assertTrue(text, AppRunner.waitFor(() -> {
                // Each poll advances the main looper 200 ms so the tab's delayed loading can run.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return AppRunner.texts(record).contains(text);
            }, 20000));
        }
    }
}
