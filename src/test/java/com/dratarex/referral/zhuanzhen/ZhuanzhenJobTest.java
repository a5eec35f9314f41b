/*
 * Runs the referral screens under Robolectric against a stub server started for each test. The
 * first test opens 赵强's platform, where only the downward referral shows, and fills the referral
 * form. Along the way it submits once without a department, which fails, and chooses the 新农合
 * insurance in a dialog. It then submits, checks the stored row, and reopens the referral from the
 * list to see its detail. The second test opens a received referral of 孙伟, checks its detail and
 * opens its medical record.
 */
package com.dratarex.referral.zhuanzhen;

import static com.dratarex.referral.PlatformSteps.list;
import static com.dratarex.referral.PlatformSteps.next;
import static com.dratarex.referral.PlatformSteps.open;
import static com.dratarex.referral.PlatformSteps.pick;
import static com.dratarex.referral.PlatformSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZhuanzhenJobTest {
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
    public void referralDownIsAppliedWithInsuranceAndShowsInMine() throws Exception {
        AppRunner.login("13800000001", "123456");
        Activity platform = PlatformSteps.platformFor(2001, "赵强");
        // 云医第一人民医院 is of the highest level: only 下转 shows
        assertTrue(AppRunner.waitFor(() -> platform.findViewById(R.id.itl_zz_top).getVisibility() != android.view.View.VISIBLE, 20000));
        Activity referrals = open(platform, R.id.itl_zz_down);
        assertTrue(AppRunner.texts(referrals).contains("向下转诊"));
        final Activity form = open(referrals, R.id.bt_exbutton1);

        pick(form, R.id.itl_des_hosp, "云医中医医院");
        AppRunner.click(form.findViewById(R.id.bt_exbutton1));
        // Submitting with a hospital but no department gives this toast; the form is filled
        // further and submitted again below.
        assertEquals("请选择转入科室", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.itl_des_dept, "针灸科");
        ((EditText) form.findViewById(R.id.tv_nation)).setText("汉族");
        ((EditText) form.findViewById(R.id.tv_mobile)).setText("13900000001");
        AppRunner.click(form.findViewById(R.id.itl_yibao));
        // ShadowDialog.getLatestDialog gives the insurance dialog that the click just showed.
        Dialog insurance = ShadowDialog.getLatestDialog();
        AppRunner.click(insurance.findViewById(R.id.btn_xnh));
        assertTrue(AppRunner.texts(form).contains("新农合"));
        ((EditText) form.findViewById(R.id.tv_infonote)).setText("术后康复，转中医针灸治疗");
        PlatformSteps.photo(form);
        AppRunner.click(form.findViewById(R.id.bt_exbutton1));
        assertTrue(AppRunner.waitFor(() -> form.isFinishing(), 20000));
        assertEquals("转诊申请提交成功", ShadowToast.getTextOfLatestToast());
        // Reads the store under the server's monitor. The earlier failed submit is expected to
        // have stored nothing, so exactly one row for 赵强 must be there.
        synchronized (server) {
            List<JsonObject> rows = server.store().where("platformReferrals", "Name", "赵强");
            assertEquals(1, rows.size());
            assertEquals(1, Store.integer(rows.get(0), "RefType"));
            assertEquals(1, Store.integer(rows.get(0), "MedType"));
            assertEquals(21, Store.integer(rows.get(0), "DesDeptId"));
        }

        // Opening the downward entry again from platform lists the new referral in
        // listview_ref_zz_mine.
        Activity again = open(platform, R.id.itl_zz_down);
        tapRow(list(again, R.id.listview_ref_zz_mine), "赵强");
        final Activity detail = next(again);
        // containsAll needs every listed value among the detail's texts; the wait gives them up to
        // 20 seconds to appear.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).containsAll(
                Arrays.asList("云医中医医院", "针灸科", "新农合", "汉族", "术后康复，转中医针灸治疗")), 20000));
    }

    @Test
    public void receivedReferralShowsItsDetailAndMedicalRecord() throws Exception {
        AppRunner.login("13800000001", "123456");
        // ReferralMainActivity is started with no Intent, and its received entry opens the list.
        Activity received = open(AppRunner.start(ReferralMainActivity.class, null), R.id.itl_zz_receive);
        tapRow(list(received, R.id.listview_ref_zz_receive), "孙伟");
        final Activity detail = next(received);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).containsAll(
                Arrays.asList("孙伟", "心血管内科", "新农合", "血压控制不佳，转上级医院", "待审核")), 20000));
        assertTrue(open(detail, R.id.itl_mdrdetail) instanceof MedRecordActivity);
    }
}
