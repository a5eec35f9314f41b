/*
 * Drives the doctor app under Robolectric from login through the personal screen to the my-QR-code
 * screen, against a stub server started fresh for each test. It waits until the app has written
 * the code's PNG and the screen shows the hospital, department and title. It then reads that PNG
 * back with ZXing and decodes the text with StringCodec. Finally it checks that the payload
 * carries the doctor's system user id and a user type of 1.
 */
package com.dratarex.app.modules.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.util.StringCodec;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.modules.personal.PersonalActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQrcodeJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
        Thread.sleep(400); // xUtils drops a click within 300 ms of an earlier test's last click
        // Clearing both sessions starts each test logged out, so the later wait on the doctor
        // session passes only once this test's own login has filled it.
        AppContext.setUserSession(null);
        AppContext.setDoctorSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void myQrCodeShowsTheDoctorAndHoldsTheDoctorsAddFriendCode() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        // The doctor session is filled in after login completes, so the test waits up to 20 s for
        // it before touching the main screen.
        assertTrue(AppRunner.waitFor(() -> AppContext.getDoctorSession() != null, 20000));
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        main.findViewById(R.id.ll_usersinfo).performClick();
        Activity personal = AppRunner.follow(main);
        assertTrue(personal instanceof PersonalActivity);
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        personal.findViewById(R.id.tv_qrcode).performClick();
        final Activity qr = AppRunner.follow(personal);
        assertTrue(qr instanceof MyQrcodeActivity2);
        // The path comes from the same helper the app uses, keyed by the doctor's name and id 1,
        // so the test reads the very file the screen writes.
        final File png = new File(AppUtil.getQrCodeFilePath("张明", 1));
        // A file can exist before it holds data, so both a non-zero length and the loaded hospital
        // text are required before the image is read.
        assertTrue(AppRunner.waitFor(() -> png.length() > 0 && AppRunner.texts(qr).contains("云医第一人民医院"), 20000));
        assertTrue(AppRunner.texts(qr).containsAll(java.util.Arrays.asList("张明", "心血管内科", "主任医师")));

        BufferedImage image = ImageIO.read(png);
        // With a scansize equal to the width, the rows land one after another in a single array,
        // which is the layout RGBLuminanceSource expects.
        int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), argb)))).getText();
        // The QR text holds StringCodec-encoded JSON, and decoding it gives the object whose
        // sysUserId and userType fields are checked; the payload is also the assertion message on
        // failure.
        String payload = StringCodec.decode(text);
        assertTrue(payload, payload.contains("\"sysUserId\":1001") && payload.contains("\"userType\":1"));
    }
}
