/*
 * Runs the app against a stub server for each test and drives two dialogs through their buttons.
 * The shown helper picks the latest open dialog of a class from Robolectric's record of shown
 * dialogs. The storage test logs in twice, accepting the permission dialog the first time and
 * refusing it the second. The phone test calls the web page's JavaScript bridge from its own
 * thread, then idles the main looper so the posted dialog appears. It does this first without the
 * call permission, then with it.
 */
package com.dratarex.app.yunyidoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.dratarex.app.dialog.PermissionDialog;
import com.dratarex.app.dialog.PhoneDialog;
import com.dratarex.app.model.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The dialogs of the main screens: the must-have permissions and the phone call of the disease-management centre. */
@RunWith(RobolectricTestRunner.class)
public class DialogsJobTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** The last dialog of this class shown and still open, or null. */
    private static <T extends Dialog> T shown(Class<T> cls) {
        T found = null;
        // Walks the dialogs in the order they were shown and keeps the last open match, so an
        // earlier or dismissed dialog of the same class is passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        }
        return found;
    }

    @Test
    public void storageMustBeAllowedOrTheAppCloses() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        // Logging in shows the storage permission dialog over the main screen.
        PermissionDialog ask = shown(PermissionDialog.class);
        assertTrue(ask != null);
        // Accepting it makes the activity request the storage write permission and nothing else.
        AppRunner.click(ask.findViewById(R.id.btnPositive));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // refused: every screen closes
        Activity again = AppRunner.login("13800000001", "123456");
        // The second login shows a new dialog, and shown returns that newest one.
        AppRunner.click(shown(PermissionDialog.class).findViewById(R.id.btnNegateve));
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePhoneOfTheCentreIsDialledOnceCallsAreAllowed() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        // Waits for the doctor session to load after login before the centre tab is opened.
        assertTrue(AppRunner.waitFor(() -> AppContext.getDoctorSession() != null, 20000));
        AppRunner.click(main.findViewById(R.id.ll_tab_diesasemanager));
        final Activity centre = AppRunner.follow(main);
        WebView web = centre.findViewById(R.id.webview);
        // The bridge object that the page registered under the name "test".
        final DiseaseManagerActivity.JsBridge page = (DiseaseManagerActivity.JsBridge) shadowOf(web).getJavascriptInterface("test");

        // the page's call button: window.test.callPhone(the patient's number), on the page's thread
        Thread js = new Thread(() -> page.callPhone("13900000001"));
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneDialog dialog = shown(PhoneDialog.class);
        Button call = dialog.findViewById(R.id.btn_dialog_callphone);
        // The button label carries the number that was passed in.
        assertEquals("拨打电话 13900000001", call.getText().toString());
        AppRunner.click(call);
        // Without CALL_PHONE the click shows this toast and asks for the permission instead of
        // dialling.
        assertEquals("应用程序无法拨打电话，请同意授权", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(centre).getLastRequestedPermission().requestedPermissions);

        // With the permission granted, the next click starts a dial intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        js = new Thread(() -> page.callPhone("13900000001"));
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        // shown returns the newer phone dialog, not the one from the first call.
        AppRunner.click(shown(PhoneDialog.class).findViewById(R.id.btn_dialog_callphone));
        Intent dial = shadowOf(centre).getNextStartedActivity();
        // ACTION_DIAL with a tel uri of the same number.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }
}
