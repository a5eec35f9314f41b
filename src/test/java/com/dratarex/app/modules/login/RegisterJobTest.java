/*
 * Walks a new doctor's sign-up from the login screen: phone, captcha and SMS code, then the
 * profile form with hospital, department, title and a certificate photo, ending on the main
 * screen. The captcha text and the SMS code are read back from the stub server, and each next
 * screen is caught with AppRunner.follow. No camera runs: the test writes a JPEG to the path the
 * app stored in AppPreferences and delivers RESULT_OK itself. Finally the stored doctor record is
 * checked, and the new credentials must log in.
 */
package com.dratarex.app.modules.login;

import static com.dratarex.app.yunyidoctor.StartJobTest.pickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    /**
     * The mobile number of the new account: typed into the form, used to fetch the SMS code, to
     * find the stored doctor and to log in again.
     */
    private static final String MOBILE = "13800000009";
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
    public void newDoctorRegistersWithInfoAndPhotoAndCanThenLogIn() throws Exception {
        Activity login = AppRunner.start(LoginActivity.class, null);
        login.findViewById(R.id.btn_login_register).performClick();
        final Activity reg = AppRunner.follow(login);
        // A background on the captcha image view marks the image as loaded; only then is the
        // server's latest captcha text the one to type.
        assertTrue(AppRunner.waitFor(() -> reg.findViewById(R.id.iv_imagecode).getBackground() != null, 20000));
        ((EditText) reg.findViewById(R.id.et_tel)).setText(MOBILE);
        ((EditText) reg.findViewById(R.id.tv_img_code)).setText(server.lastCaptchaText());
        reg.findViewById(R.id.btn_getcode).performClick();
        // The send button turns disabled once the code is sent, so this wait guarantees the server
        // holds an SMS code for this number before it is read.
        assertTrue(AppRunner.waitFor(() -> !reg.findViewById(R.id.btn_getcode).isEnabled(), 20000)); // the code was sent
        ((EditText) reg.findViewById(R.id.et_code)).setText(server.smsCode("reg", MOBILE));
        ((EditText) reg.findViewById(R.id.et_password)).setText("reg123");
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        reg.findViewById(R.id.select_service).performClick();
        Thread.sleep(400);
        reg.findViewById(R.id.btn_register).performClick();
        // Registering finishes this screen and starts the profile form, which follow must catch.
        assertTrue(AppRunner.waitFor(() -> reg.isFinishing(), 20000));
        final Activity info = AppRunner.follow(reg);
        assertTrue(info instanceof RegisterUserInfoActivity);

        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        // The tip opens the photo demo screen; the profile form stays open underneath and is
        // filled in next.
        info.findViewById(R.id.sc_ll_tips).performClick();
        assertTrue(AppRunner.follow(info) instanceof RegisterPicDemoActiivty);
        ((EditText) info.findViewById(R.id.tv_name)).setText("陈新");
        ((EditText) info.findViewById(R.id.tv_job_number)).setText("D0109");
        Thread.sleep(400);
        info.findViewById(R.id.tv_hosp).performClick();
        // pickInDialog, from StartJobTest, picks the row with this text in the dialog the click
        // opened.
        pickInDialog("云医第一人民医院");
        Thread.sleep(400);
        info.findViewById(R.id.tv_dept).performClick();
        pickInDialog("心血管内科门诊"); // the departments of the diagnosis type shown, 初诊 (0)
        Thread.sleep(400);
        info.findViewById(R.id.tv_grade).performClick();
        pickInDialog("主治医师");

        // the certificate photo, taken with the camera
        GridView grid = gridIn((ViewGroup) info.findViewById(R.id.imageselector));
        // The first grid cell's add icon opens a chooser dialog. Its first item starts the camera
        // for a result, and that intent is kept so the result can be delivered to it.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_selectorview_list_image_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        String path = new AppPreferences(info).getTakeCameraSharePath();
        // Writes a small 40 by 30 JPEG where the app expects the camera to save.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        Thread.sleep(400);
        // Each poll advances the main looper by 500 ms, so work the app posts with a delay also
        // runs. The wait ends when the form finishes or after 15 seconds.
        info.findViewById(R.id.sure).performClick();
        assertTrue(AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return info.isFinishing();
        }, 15000));
        Activity main = AppRunner.follow(info);
        assertTrue(main instanceof YunYiDoctorActivity);
        // the system then destroys the finished screen; the main screen and the login stay
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(info);
        // The session set by registration must outlast the profile screen's destruction.
        assertTrue(!main.isFinishing() && com.dratarex.app.model.AppContext.getUserSession() != null);
        synchronized (server) {
            // The stored doctor must have the typed name, the expected DeptId 11 and exactly one
            // photo.
            JsonObject doctor = server.store().find("doctors", "Mobile", MOBILE);
            assertEquals("陈新", doctor.get("DoctName").getAsString());
            assertEquals(11, doctor.get("DeptId").getAsInt());
            assertEquals(1, doctor.getAsJsonArray("Photos").size());
        }
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        // Logging in again with the new number and password must reach the main screen.
        assertTrue(AppRunner.login(MOBILE, "reg123") instanceof YunYiDoctorActivity);
    }

    /**
     * Depth-first search for the first GridView below group, or null if there is none.
     */
    private static GridView gridIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof GridView) return (GridView) v;
            if (v instanceof ViewGroup && gridIn((ViewGroup) v) != null) return gridIn((ViewGroup) v);
        }
        return null;
    }
}
