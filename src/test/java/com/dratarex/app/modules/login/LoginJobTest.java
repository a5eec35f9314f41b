/*
 * Checks the login screen against the stub server: a login that reaches the main screen, the
 * button's state-dependent background, and the refusals for empty fields and a wrong password.
 * Refusals show either as a toast, read from ShadowToast, or as a dialog, found by dialogShows,
 * which scans the text views of every shown dialog. dialogShows and dialogTexts are
 * package-visible, so other tests in this package can use them.
 */
package com.dratarex.app.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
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
    public void doctorLogsInAndSeesTheMainScreen() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        assertTrue(main instanceof YunYiDoctorActivity);
        // only the stored copy of the name is encrypted, not the session's
        assertEquals("13800000001", com.dratarex.app.model.AppContext.getUserSession().getUserName());
    }

    @Test
    public void loginLooksLikeAButtonWithPressedAndDisabledStates() {
        // Started with no intent; only the button's background is read.
        View login = AppRunner.start(LoginActivity.class, null).findViewById(R.id.btn_login_loginer);
        assertTrue(login.getBackground() instanceof android.graphics.drawable.StateListDrawable);
        // getCurrent returns the drawable the StateListDrawable picked for the view's present
        // state. Three distinct drawables for normal, pressed and disabled therefore show that
        // each state has its own entry. Pressed is cleared before disabling, so the last pick
        // reflects the disabled state alone.
        android.graphics.drawable.Drawable normal = login.getBackground().getCurrent();
        login.setPressed(true);
        android.graphics.drawable.Drawable pressed = login.getBackground().getCurrent();
        login.setPressed(false);
        login.setEnabled(false);
        android.graphics.drawable.Drawable disabled = login.getBackground().getCurrent();
        assertTrue(normal != null && normal != pressed && normal != disabled && pressed != disabled);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefusedWithTheAppsMessages() throws Exception {
        final Activity login = AppRunner.start(LoginActivity.class, null);
        EditText user = login.findViewById(R.id.et_username);
        EditText pwd = login.findViewById(R.id.et_password);
        // The account is checked before the password: with both empty only the account message
        // shows, and filling in the account alone brings the password message.
        user.setText("");
        pwd.setText("");
        login.findViewById(R.id.btn_login_loginer).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        user.setText("13800000001");
        Thread.sleep(400); // xUtils drops a second click within 300 ms
        login.findViewById(R.id.btn_login_loginer).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        pwd.setText("wrong-pass");
        Thread.sleep(400);
        login.findViewById(R.id.btn_login_loginer).performClick();
        // A wrong password is reported in a dialog, not a toast, and the login screen must stay
        // open.
        assertTrue(AppRunner.waitFor(() -> dialogShows("登录失败：密码错误"), 20000));
        assertFalse(login.isFinishing());
    }

    /**
     * True when a dialog that is still showing holds a text view whose whole text equals text;
     * dismissed dialogs in ShadowDialog's list are skipped.
     */
    static boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && dialogTexts(d).contains(text)) return true;
        }
        return false;
    }

    static List<String> dialogTexts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Collects the text of every TextView in the tree, depth-first, so subclasses such as buttons
     * and edit fields count too.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
