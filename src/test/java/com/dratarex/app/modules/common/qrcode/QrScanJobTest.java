package com.dratarex.app.modules.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.util.StringCodec;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.MemberSeeRight;
import com.dratarex.app.modules.common.HospTerminalAcknowledgeActivity;
import com.dratarex.app.modules.common.QrcodeAddFriendActivity;
import com.dratarex.app.modules.patient.PatientDetail2Activity;
import com.dratarex.app.modules.patient.PatientJobTest;
import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.StartJobTest;
import com.dratarex.referral.registration.GHConfirmInfoActivity;
import com.dratarex.components.refreshview.RefreshExpandableListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.Store;
import stubserver.StubServer;

/** Scanning: the camera's frames hold a code, the capture loop decodes it, the scan's kind decides where it ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: the camera then gives 640x480 frames
public class QrScanJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // the beep (res/raw/beep, opened as a file descriptor) that QrCodeActivity prepares; closing
        // that descriptor under Robolectric needs surefire's --add-opens java.base/java.io=ALL-UNNAMED
        DataSource.setFileDescriptorTransform((fd, offset) -> "res/raw/beep@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Main screen, 扫一扫, the camera shows the card's code: the screen that the scan opens. */
    private static Activity scanned(MemberSeeRight card) throws Exception {
        final Activity main = AppRunner.login("13800000001", "123456");
        assertTrue(AppRunner.waitFor(() -> AppContext.getDoctorSession() != null, 20000));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppRunner.waitFor(() -> AppRunner.click(main.findViewById(R.id.ll_saoyisao))
                && shadowOf(main).peekNextStartedActivity() != null, 20000));
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity scan = AppRunner.follow(main);
        byte[] frame = frameHolding(generated(StringCodec.encode(card.toString())), openCamera(scan));
        assertTrue(AppRunner.waitFor(() -> shoot(scan, frame), 20000));

        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(passTime(() -> shadowOf(main).peekNextStartedActivity() != null));
        return AppRunner.follow(main);
    }

    @Test
    public void aDoctorsCodeOpensAddFriend() throws Exception {
        // 李华's card, as MyQrcodeActivity2 makes it on his phone
        MemberSeeRight card = new MemberSeeRight();
        card.setUserId(2);
        card.setSysUserId(1002);
        card.setUserType(1);
        final Activity add = scanned(card);
        assertTrue(add instanceof QrcodeAddFriendActivity);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(add).contains("李华"), 20000));
        assertTrue(AppRunner.texts(add).contains("内分泌科"));
    }

    @Test
    public void aPatientFriendsCodeOpensHisRecords() throws Exception {
        // 赵强's card (a patient the doctor has as a friend): his user, his member
        MemberSeeRight card = new MemberSeeRight();
        card.setUserId(2001);
        card.setSysUserId(2001);
        card.setMemId(501);
        card.setUserType(2);
        final Activity detail = scanned(card);
        assertTrue(detail instanceof PatientDetail2Activity);
        AppRunner.click(detail.findViewById(R.id.emr));
        final Activity records = AppRunner.follow(detail);
        assertTrue(AppRunner.waitFor(() -> PatientJobTest.shown(records, "MZ0001") != null, 20000));
    }

    @Test
    public void aCardsBarCodeListsItsBillsForTheTerminalToConfirm() throws Exception {
        final Activity main = AppRunner.login("13800000001", "123456");
        assertTrue(AppRunner.waitFor(() -> AppContext.getDoctorSession() != null, 20000));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppRunner.waitFor(() -> AppRunner.click(main.findViewById(R.id.ll_zdqr))
                && shadowOf(main).peekNextStartedActivity() != null, 20000));
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity scan = AppRunner.follow(main);
        assertTrue(scan instanceof QrCodeTerminalAcknowledgeActivity);

        // the patient's card: its number as a bar code
        BitMatrix code = new Code128Writer().encode("MZ0001", BarcodeFormat.CODE_128, 400, 80);
        byte[] frame = frameHolding(image(code), openCamera(scan));
        assertTrue(AppRunner.waitFor(() -> shoot(scan, frame), 20000));

        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        final Activity bills = AppRunner.follow(main);
        assertTrue(bills instanceof HospTerminalAcknowledgeActivity);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(bills).containsAll(Arrays.asList(
                "处方号：CF20261201001", "处方号：CF20261201002", "总费用：￥105.00")), 20000));

        // the doctor ticks the first bill and confirms it
        ExpandableListView list = ((RefreshExpandableListView) bills.findViewById(R.id.grouplistview_chufang)).getRefreshableView();
        View first = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        String billNo = ((TextView) first.findViewById(R.id.tv_groupname)).getText().toString().substring(4);
        AppRunner.click(first.findViewById(R.id.btn_choice));
        AppRunner.click(bills.findViewById(R.id.ll_zhongduanqueren));
        AppRunner.click(shown("继续").findViewById(com.dratarex.components.R.id.button1));
        assertTrue(passTime(() -> shown("终端确认成功!") != null));
        synchronized (server) {
            assertEquals("D0001", Store.text(server.store().find("outpatientBills", "BillNo", billNo), "ConfirmDoct"));
        }
        // the list, loaded again, holds the other bill only
        String other = billNo.endsWith("1") ? "CF20261201002" : "CF20261201001";
        AppRunner.click(shown("终端确认成功!").findViewById(com.dratarex.components.R.id.button1));
        assertTrue(passTime(() -> !AppRunner.texts(bills).contains("处方号：" + billNo)
                && AppRunner.texts(bills).contains("处方号：" + other)));
    }

    @Test
    public void anIdCardFillsTheRegistrationForm() throws Exception {
        AppRunner.login("13800000001", "123456");
        // the registration form, as a schedule of HospPaibanActivity opens it
        Intent intent = new Intent().putExtra("HospId", 1).putExtra("HospName", "云医第一人民医院").putExtra("DeptName", "心血管内科门诊");
        final Activity form = AppRunner.start(GHConfirmInfoActivity.class, intent);
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppRunner.waitFor(() -> AppRunner.click(form.findViewById(R.id.btn_scan_idcard))
                && shadowOf(form).peekNextStartedActivity() != null, 20000));
        Intent request = shadowOf(form).peekNextStartedActivity();
        Activity scan = AppRunner.follow(form);
        assertTrue(scan instanceof QrCodeIdCardActivity);

        // the card in the viewfinder: white, its number in a code at its right
        Point camera = openCamera(scan);
        Rect box = CameraManager.get().getFramingRectInPreview();
        BufferedImage card = new BufferedImage(box.width(), box.height(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = card.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, card.getWidth(), card.getHeight());
        g.drawImage(generated("11010519491231002X"), card.getWidth() - card.getHeight(), 0, card.getHeight(), card.getHeight(), null);
        byte[] frame = frameHolding(card, camera);
        // the screen sends a picture at most every 4 s; the camera goes on giving frames
        assertTrue(AppRunner.waitFor(() -> shoot(scan, frame), 20000));

        shadowOf(form).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("吴丹", ((TextView) form.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("11010519491231002X", ((TextView) form.findViewById(R.id.tv_idcard)).getText().toString());
        assertEquals("汉族", ((TextView) form.findViewById(R.id.tv_nation)).getText().toString());
        // the card says 女, kept as the gender dialog keeps it (0 男, 1 女) for the record number and booking
        assertEquals(1, ((com.dratarex.app.model2.RecordBody) ReflectionHelpers.getField(form, "patientInfo")).getPatientSex());
    }

    // ---- the camera ----------------------------------------------------------------------

    /** The surface comes up as on a device; the screen's capture loop opens the camera. */
    private static Point openCamera(Activity scan) {
        SurfaceView view = scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(CameraManager.get(), "cameraResolution");
    }

    /** The camera delivers the frame (the capture loop asks for one at a time); true once the screen is done. */
    private static boolean shoot(Activity scan, byte[] frame) {
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        if (camera != null) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
        return scan.isFinishing();
    }

    /** Runs the main looper with its clock moving (the app's delayed steps), until the check holds. */
    private static boolean passTime(AppRunner.Check check) throws Exception {
        return AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return check.ok();
        }, 20000);
    }

    /** The shown dialog that holds the text, or null. */
    private static Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && StartJobTest.texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** A bar code's black and white modules as an image. */
    private static BufferedImage image(BitMatrix m) {
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        return image;
    }

    /** The code as the app's generator draws it (a PNG file). */
    private static BufferedImage generated(String content) throws Exception {
        File png = File.createTempFile("code", ".png");
        final boolean[] ok = new boolean[1];
        QrCodeGenerator.generateQrCodeFile(content, 400, 400, null, png.getPath(), new QrCodeGenerator.GenerateCallback() {
            @Override
            public void onSuccess(String filePath) {
                ok[0] = true;
            }

            @Override
            public void onFaild() {
            }
        });
        assertTrue(ok[0]);
        return ImageIO.read(png);
    }

    /**
     * A landscape NV21 frame of the camera's size whose upright view (the phone held upright)
     * shows the image in the viewfinder's rectangle on white.
     */
    private static byte[] frameHolding(BufferedImage image, Point camera) {
        int w = camera.x;
        int h = camera.y;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        Rect box = CameraManager.get().getFramingRectInPreview();
        for (int ry = box.top; ry < box.bottom; ry++) {
            for (int rx = box.left; rx < box.right; rx++) {
                int rgb = image.getRGB((rx - box.left) * image.getWidth() / box.width(),
                        (ry - box.top) * image.getHeight() / box.height());
                int lum = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                // upright (rx, ry) is the camera's (ry, h - 1 - rx)
                frame[ry + (h - 1 - rx) * w] = (byte) lum;
            }
        }
        return frame;
    }
}
