/*
 * Drives the app under Robolectric against a stub HTTP server, one new server per test. The first
 * test signs a scanned patient. It builds the sign info from the server's own response and opens
 * SiginInfoActivity with it. It checks the shown patient, confirms, and checks the stored sign
 * row. It then walks from the patient tab to the signed list and on into a row's blood pressure
 * detail, its statistics with the status filter, and a further screen. The second test checks that
 * a systolic limit too long for an int ends as 200 in the field.
 */
package com.dratarex.referral.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dratarex.app.model.bean.ObjectResponse;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignedPatientsJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the whole response body. The \\A delimiter matches only at the start of input, so
     * next() returns everything as one token, and an empty body throws NoSuchElementException.
     * Try-with-resources closes the stream.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void patientScannedIsSignedWithTheSignInfoShown() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(main).contains("张明"), 20000)); // the home tab has the doctor
        // what QrCodeHandler.openSignInfo hands on after scanning patient 赵强's code
        ObjectResponse info = ResponseParser.parseQrCode(get("/api/Health/GetHealthMem?memId=501"));
        // The doctor id 1 passed here is the DoctId that the stored sign row is checked for below.
        Intent toSign = new Intent().putExtra("sign_info", info).putExtra("doctId", 1).putExtra("receiverId", 2001);
        final Activity sign = AppRunner.start(SiginInfoActivity.class, toSign);
        assertTrue(AppRunner.texts(sign).contains("赵强"));
        assertTrue(AppRunner.texts(sign).contains("原发性高血压"));
        assertTrue(AppRunner.texts(sign).contains("苯磺酸氨氯地平片 5mg 每日一次"));

        AppRunner.click(sign.findViewById(R.id.bt_exbutton1));
        assertTrue(AppRunner.waitFor(sign::isFinishing, 20000));
        assertTrue(AppRunner.waitFor(() -> "签约成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Holding the server's monitor keeps this read from interleaving with any code that
        // synchronizes on the same server object.
        synchronized (server) {
            JsonObject signed = server.store().find("signs", "MemberId", 501);
            assertEquals(1, Store.integer(signed, "DoctId"));
        }
        // 患者 tab -> 签约患者: the doctor's signed patients, the new one with them
        AppRunner.click(main.findViewById(R.id.tab_main_patient));
        // The result is not asserted; the click on the next line needs rl_sign to have appeared.
        AppRunner.waitFor(() -> main.findViewById(R.id.rl_sign) != null, 20000);
        AppRunner.click(main.findViewById(R.id.rl_sign));
        final Activity mine = AppRunner.follow(main);
        // Texts are joined with | so that the name and the diagnosis, two spaces apart, must sit
        // in one view's text to match.
        assertTrue(AppRunner.waitFor(() -> String.join("|", AppRunner.texts(mine)).contains("赵强  原发性高血压"), 20000));
        assertTrue(String.join("|", AppRunner.texts(mine)).contains("孙伟  高血压合并冠心病  2026-10-01"));

        // a row opens the blood pressure detail, its 统计 with the status filter, and its 签约详情
        Thread.sleep(320); // xUtils drops an item click within 300 ms of the last click
        android.widget.ListView rows = mine.findViewById(R.id.lv_signed_patients);
        // Clicks position 0 with no row view, so the first row is the one expected to open
        // BloodPresureDetailActivity.
        rows.performItemClick(null, 0, 0);
        final Activity detail = AppRunner.follow(mine);
        assertTrue(detail instanceof BloodPresureDetailActivity);
        AppRunner.click(detail.findViewById(R.id.tv_calender));
        final Activity stats = AppRunner.follow(detail);
        AppRunner.click(stats.findViewById(R.id.ll_status_select));
        // The status filter opens as a PopupWindow, so its option is found through Robolectric's
        // latest popup on the application, not through stats.
        AppRunner.click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_blood_pressure_up));
        assertTrue(AppRunner.texts(stats).contains("血压偏高"));
        AppRunner.click(detail.findViewById(R.id.tv_statistic));
        assertTrue(AppRunner.follow(detail) instanceof SubDetailActivity);
    }

    @Test
    public void aPressureLimitTooLongForANumberIsCutToTheHighestNotACrash() throws Exception {
        AppRunner.login("13800000001", "123456");
        Activity sign = AppRunner.start(SiginInfoActivity.class, new Intent());
        android.widget.EditText systolicUp = sign.findViewById(R.id.tv_systolic_pressure1);
        // 20000000000 is above Integer.MAX_VALUE (2147483647), so it cannot be read as an int; the
        // field is expected to end up as 200.
        systolicUp.setText("20000000000");
        // Runs the main looper's tasks due within the next second, so work the edit posts, delayed
        // or not, has run before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("200", systolicUp.getText().toString());
    }
}
