/*
 * Robolectric test of the doctor's peer-group management against a stub server: adding, renaming,
 * moving a contact into and deleting a group. Prompts are answered through the latest dialog, and
 * each step waits for the screen to show the new name, then checks the server's sysLinkGroups and
 * sysLinks records. The contact with socket id 1003 is moved into the new group, which is then
 * deleted; the test expects the contact back in group 4 and the existing group 同学 left in place.
 */
package com.dratarex.app.modules.common;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static com.dratarex.app.modules.common.ChatJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View row(View v) {
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Fills the text field of the dialog that opened last and confirms with its first button; used
     * for both the add and rename prompts.
     */
    private static void answerPrompt(String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_message)).setText(text);
        AppRunner.click(d.findViewById(R.id.button1));
    }

    /**
     * Returns null when no group has that name, which the check after deleting relies on.
     */
    private JsonObject group(String name) {
        synchronized (server) {
            return server.store().find("sysLinkGroups", "GroupName", name);
        }
    }

    @Test
    public void doctorAddsRenamesFillsAndRemovesAPeerGroup() throws Exception {
        final Activity main = AppRunner.login("13800000001", "123456");
        AppRunner.click(main.findViewById(R.id.tab_main_peer));
        waitFor(() -> main.findViewById(R.id.all_allfriend) != null, 20000);
        AppRunner.click(main.findViewById(R.id.all_allfriend));
        final Activity links = AppRunner.follow(main);
        assertTrue(waitFor(() -> AppRunner.texts(links).contains("我的同事"), 20000));

        AppRunner.click(links.findViewById(R.id.layout_manage));
        final Activity manage = AppRunner.follow(links);
        assertTrue(waitFor(() -> AppRunner.texts(manage).contains("同学"), 20000));

        AppRunner.click(manage.findViewById(R.id.layout_add));
        answerPrompt("老同学");
        assertTrue(waitFor(() -> AppRunner.texts(manage).contains("老同学"), 20000));

        // Clicking a group's name opens the rename prompt for it.
        AppRunner.click(find(manage.getWindow().getDecorView(), "老同学"));
        answerPrompt("大学同学");
        assertTrue(waitFor(() -> AppRunner.texts(manage).contains("大学同学"), 20000));
        // The new group's id is read from the server after the rename, since the server assigns
        // it.
        final int groupId = group("大学同学").get("GroupId").getAsInt();

        // moving the contact 王芳 there, as GroupLinkListActivity.moveToGroup opens the picker
        Intent move = new Intent(links, RemoveGroupActivity.class);
        move.putExtra("GROUP_TYPE", 1);
        move.putExtra("GROUP_GROUPID", 4);
        move.putExtra("GROUP_USERID", 1003);
        final Activity picker = AppRunner.start(RemoveGroupActivity.class, move);
        assertTrue(waitFor(() -> find(picker.getWindow().getDecorView(), "大学同学") != null, 20000));
        View target = row(find(picker.getWindow().getDecorView(), "大学同学"));
        ListView list = (ListView) target.getParent();
        int pos = list.getPositionForView(target);
        // Picks the target as a tap would, so the list's item listener records the choice before
        // btn_move is pressed.
        list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
        AppRunner.click(picker.findViewById(R.id.btn_move));
        assertTrue(waitFor(picker::isFinishing, 20000));
        // The picker must finish with RESULT_OK, not just close.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        synchronized (server) {
            assertEquals(groupId, server.store().find("sysLinks", "ToUserId", 1003).get("GroupId").getAsInt());
        }

        // removing the group sends its contact back to the default group
        View r = row(find(manage.getWindow().getDecorView(), "大学同学"));
        // Checking the box is what reveals the row's delete button.
        AppRunner.click(r.findViewById(R.id.chk_checkbox));
        waitFor(() -> row(find(manage.getWindow().getDecorView(), "大学同学")).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE, 2000);
        AppRunner.click(row(find(manage.getWindow().getDecorView(), "大学同学")).findViewById(R.id.btn_delete));
        // Confirms the delete in the dialog it opens.
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        assertTrue(waitFor(() -> !AppRunner.texts(manage).contains("大学同学"), 20000));
        assertNull(group("大学同学"));
        synchronized (server) {
            // The moved contact must be back in group 4 once its group is gone.
            assertEquals(4, server.store().find("sysLinks", "ToUserId", 1003).get("GroupId").getAsInt());
        }
        // Only the deleted group goes; the group 同学 still exists.
        assertNotNull(group("同学"));
    }
}
