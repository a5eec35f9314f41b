/*
 * Tests that a doctor's own graphic-consult fee, typed into PromptNumberDialog from the fee
 * editor, is checked, formatted and saved. The test logs in, goes from the user-info screen to the
 * fee screen, and waits for the starting fee of 20.00. It then opens the graphic fee editor and
 * tries a negative number, text that is not a number, and a number padded with spaces. Finally it
 * hands the editor's result back to the fee screen by hand, and checks that the screen and the
 * stub server's GraphicCost both become 120.
 */
package com.dratarex.app.modules.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.app.dialog.PromptNumberDialog;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A consult fee of the doctor's own, typed in the number dialog of the fee screen. */
@RunWith(RobolectricTestRunner.class)
public class AskCostCustomJobTest {
    /**
     * Replaced with a fresh stub server before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /**
     * Clicks the view with the given id and returns the activity that the click started from
     * `from`; calls are nested at the first step to go from main to user info to the fee screen.
     */
    private static Activity open(Activity from, int id) throws Exception {
        AppRunner.click(from.findViewById(id));
        return AppRunner.follow(from);
    }

    @Test
    public void aCustomFeeMustBeANumberNotBelowZero() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        final Activity cost = open(open(main, R.id.ll_usersinfo), R.id.tv_cost);
        // The starting fee comes from the stub server and is shown with two decimals and a
        // per-visit suffix.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(cost).contains("20.00元/次"), 20000));
        Activity edit = open(cost, R.id.tv_graphic);
        AppRunner.click(edit.findViewById(R.id.tv_custom));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromptNumberDialog);
        EditText number = dialog.findViewById(R.id.et_message);

        // A negative value is rejected with its own toast.
        number.setText("-5");
        AppRunner.click(dialog.findViewById(R.id.button1));
        assertEquals("不能小于零", ShadowToast.getTextOfLatestToast());
        // A value with a non-numeric suffix gets a different toast, the field is emptied and the
        // dialog stays open for another try.
        number.setText("5元");
        AppRunner.click(dialog.findViewById(R.id.button1));
        assertEquals("请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", number.getText().toString());
        assertTrue(dialog.isShowing());

        // Leading and trailing spaces are accepted, so the input is trimmed before it is parsed; a
        // valid value closes the dialog.
        number.setText(" 120 ");
        AppRunner.click(dialog.findViewById(R.id.button1));
        assertFalse(dialog.isShowing());
        // The fee is shown as 120.00 with the same suffix as the fee screen, with two decimals
        // whatever was typed.
        assertEquals("120.00元/次", ((TextView) edit.findViewById(R.id.tv_custom)).getText().toString());
        AppRunner.click(edit.findViewById(R.id.bt_exbutton1));
        // Robolectric does not pass a finished activity's result back on its own, so the editor's
        // result intent is given to the fee screen by hand, matched by the editor's starting
        // intent.
        shadowOf(cost).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(cost).contains("120.00元/次"), 20000));
        assertTrue(AppRunner.waitFor(() -> {
            synchronized (server) {
                // The stored GraphicCost is compared exactly with 120.0, and read under the
                // server's lock on each poll.
                return server.store().find("doctors", "DoctId", 1).get("GraphicCost").getAsDouble() == 120.0;
            }
        }, 20000));
    }
}
