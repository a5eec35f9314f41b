/*
 * Tests the password-reset flow end to end against a stub server. The test opens the login screen,
 * follows its find-password link, and reads the image captcha text the server generated. It
 * requests an SMS code and reads it back from the server, passes step one, sets a new password in
 * step two, and finally logs in with that password. The 400 ms sleeps keep each click clear of
 * xUtils' 300 ms window for repeated clicks.
 */
package com.dratarex.app.modules.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordJobTest {
    /**
     * Replaced with a fresh stub server before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
        Thread.sleep(400); // xUtils drops a click within 300 ms of an earlier test's last click
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void doctorResetsThePasswordWithTheServersCodeAndLogsInWithIt() throws Exception {
        Activity login = AppRunner.start(LoginActivity.class, null);
        login.findViewById(R.id.tv_findpass).performClick();
        final Activity find = AppRunner.follow(login);
        assertTrue(find instanceof FindPasswordActivity);
        // The test waits until the server has produced a captcha and the image view has a
        // background (the captcha image has loaded), because the typed code must match the
        // server's last captcha text.
        assertTrue(AppRunner.waitFor(() -> server.lastCaptchaText() != null
                && find.findViewById(R.id.iv_imagecode).getBackground() != null, 20000));
        ((EditText) find.findViewById(R.id.et_tel)).setText("13800000002");
        ((EditText) find.findViewById(R.id.tv_img_code)).setText(server.lastCaptchaText());
        Thread.sleep(400); // xUtils drops a click within 300 ms of 找回密码's
        find.findViewById(R.id.btn_getcode).performClick();
        // Disabling the send-code button is taken as the sign that the request succeeded, since no
        // toast is checked here.
        assertTrue(AppRunner.waitFor(() -> !find.findViewById(R.id.btn_getcode).isEnabled(), 20000)); // the code was sent
        ((EditText) find.findViewById(R.id.et_code)).setText(server.smsCode("pwd", "13800000002"));
        Thread.sleep(400); // xUtils drops a second click within 300 ms
        find.findViewById(R.id.btn_opt).performClick();
        // The first press of btn_opt checks the SMS code and reveals step two; the second press
        // submits the matching passwords.
        assertEquals(View.VISIBLE, find.findViewById(R.id.ll_step2).getVisibility());
        ((EditText) find.findViewById(R.id.et_pwd)).setText("new2026");
        ((EditText) find.findViewById(R.id.et_repwd)).setText("new2026");
        Thread.sleep(400);
        find.findViewById(R.id.btn_opt).performClick();
        // The screen finishing, followed by the success toast, shows that the server accepted the
        // reset.
        assertTrue(AppRunner.waitFor(() -> find.isFinishing(), 20000));
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        // Logging in with the new password has to reach the main activity, which proves the
        // server's stored password changed.
        assertTrue(AppRunner.login("13800000002", "new2026") instanceof YunYiDoctorActivity);
    }
}
