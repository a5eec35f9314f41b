/*
 * Robolectric tests that drive follow-up plan management against a stub server, started fresh for
 * each test. They cover adding a plan with an item, deleting and modifying the doctor's own plans,
 * searching, deleting items, and viewing and copying system plans. Each test opens the plan screen
 * through mgmt, waits on a condition by asserting the result of waitFor on it, and takes up
 * started activities with AppRunner.follow, or with AppRunner.start followed by receiveResult. The
 * plan helper reads a plan from the server's store by name under the server's lock; tests use it
 * to check what was saved, renamed or deleted beyond what the lists show.
 */
package com.dratarex.app.flup.plan;

import static com.dratarex.app.flup.PatientFlupJobTest.click;
import static com.dratarex.app.flup.PatientFlupJobTest.findList;
import static com.dratarex.app.flup.PatientFlupJobTest.mgmt;
import static com.dratarex.app.flup.PatientFlupJobTest.search;
import static com.dratarex.app.flup.PatientFlupJobTest.open;
import static com.dratarex.app.flup.PatientFlupJobTest.rowOf;
import static com.dratarex.app.flup.PatientFlupJobTest.rowTexts;
import static com.dratarex.app.flup.PatientFlupJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dratarex.app.flup.FlupPlanDetialEditeActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Managing follow-up plans: from the home tab's follow-up to the plan list, a new plan and its items. */
@RunWith(RobolectricTestRunner.class)
public class MgmtFlupPlanJobTest {
    /**
     * A new stub server for each test, so the plans that one test deletes or renames are back for
     * the next.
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
     * Looks up the stored plan whose PlanName equals name. The tests expect null once no such plan
     * exists, as after a delete or a rename.
     */
    private JsonObject plan(String name) {
        synchronized (server) {
            return server.store().find("flupPlans", "PlanName", name);
        }
    }

    @Test
    public void listsPlansAndAddsOneWithATimedItem() throws Exception {
        final Activity plans = mgmt(R.id.flup_mgmt_plan);
        final ListView tree = findList(plans.getWindow().getDecorView());
        // the doctor's own plans, opened; the groups shared with the doctor
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压出院随访")));
        // Checked right after the wait with no wait of its own, on the assumption that the shared
        // group loads together with the doctor's own plans.
        assertTrue(rowTexts(tree).contains("全院共享"));

        final Activity edit = open(plans, plans.findViewById(R.id.bt_exbutton1));
        assertEquals(MgmtModifyPlanActivity.class, edit.getClass());
        // The next-step button is waited on until it is enabled, so the clicks below act on it.
        assertTrue(waitFor(() -> edit.findViewById(R.id.btn_nextstep).isEnabled()));
        click(edit.findViewById(R.id.btn_nextstep));
        // With no name entered, the click is expected to raise this toast rather than save the
        // plan.
        assertEquals("请输入计划名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.tv_plan_name)).setText("心衰出院随访");
        click(edit.findViewById(R.id.btn_nextstep));
        // After the second click the plan is expected in the store and the next tab to show
        // btn_add; both hold before items can be added.
        assertTrue(waitFor(() -> plan("心衰出院随访") != null && edit.findViewById(R.id.btn_add) != null));

        // a timed item: a reminder sent by the app one week after discharge
        click(edit.findViewById(R.id.btn_add));
        // The item editor is started for a result, so the intent is kept for the receiveResult
        // call below.
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity item = AppRunner.start(FlupPlanDetialEditeActivity.class, started);
        click(item.findViewById(R.id.bt_add));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_actionsheet_items)).getChildAt(0).performClick();
        ((EditText) item.findViewById(R.id.et_fluptips_content)).setText("每天早晨测量体重");
        click(item.findViewById(R.id.check_way_app));
        ((EditText) item.findViewById(R.id.et_simple_yeartimes)).setText("0");
        ((EditText) item.findViewById(R.id.et_simple_monthtimes)).setText("0");
        ((EditText) item.findViewById(R.id.et_simple_weektimes)).setText("1");
        ((EditText) item.findViewById(R.id.et_simple_daytimes)).setText("0");
        click(item.findViewById(R.id.bt_exbutton1));
        // Saving the item is expected to finish the item editor at once, so its result is ready
        // without waiting.
        assertTrue(item.isFinishing());
        shadowOf(edit).receiveResult(started, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());

        final ListView items = findList(edit.findViewById(R.id.fragment_continer));
        assertTrue(waitFor(() -> rowTexts(items).contains("每天早晨测量体重")));
        // The plan's first detail is read from the store; its SendType is expected to be 2 after
        // check_way_app was chosen, and its first content to be the text that was entered.
        JsonObject saved = plan("心衰出院随访").getAsJsonArray("Details").get(0).getAsJsonObject();
        assertEquals("2", saved.get("SendType").getAsString());
        assertEquals("每天早晨测量体重", saved.getAsJsonArray("Contents").get(0).getAsJsonObject().get("ContentInfo").getAsString());
    }

    @Test
    public void deletesOwnPlanAndCopiesASystemOne() throws Exception {
        final Activity plans = mgmt(R.id.flup_mgmt_plan);
        final ListView tree = findList(plans.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压出院随访")));

        tree.getAdapter().getView(rowOf(tree, "高血压出院随访"), null, tree).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1).performClick();
        // The row is expected to leave the list, and the plan to leave the store.
        assertTrue(waitFor(() -> !rowTexts(tree).contains("高血压出院随访")));
        assertNull(plan("高血压出院随访"));

        // the system's plans, under 自定义计划: copy one, which opens as the doctor's own
        tree.performItemClick(null, rowOf(tree, "自定义计划"), 0);
        final Activity more = AppRunner.follow(plans);
        final ListView kb = findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> kb.getAdapter() != null && rowTexts(kb).contains("冠心病介入术后随访（系统）")));
        // The copy button on the system plan's row starts MgmtModifyPlanActivity holding the copy.
        kb.getAdapter().getView(rowOf(kb, "冠心病介入术后随访（系统）"), null, kb).findViewById(R.id.copy).performClick();
        assertTrue(waitFor(() -> shadowOf(more).peekNextStartedActivity() != null));
        final Activity copy = AppRunner.follow(more);
        assertEquals(MgmtModifyPlanActivity.class, copy.getClass());
        assertTrue(waitFor(() -> "冠心病介入术后随访（系统）".equals(((EditText) copy.findViewById(R.id.tv_plan_name)).getText().toString())));
        synchronized (server) {
            // Exactly one plan under CreateId 1 has a name starting with this prefix. The copy
            // therefore exists once for that creator, and the earlier delete did not remove it.
            assertEquals(1, server.store().where("flupPlans", "CreateId", 1).stream()
                    .filter(p -> p.get("PlanName").getAsString().startsWith("冠心病介入术后随访")).count());
        }
    }

    @Test
    public void searchesPlansByName() throws Exception {
        final Activity plans = mgmt(R.id.flup_mgmt_plan);
        final ListView tree = findList(plans.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压出院随访")));
        // The search results are read from the list that search returns.
        final ListView found = search(plans, tree, "糖尿病");
        assertTrue(waitFor(() -> found.getAdapter() != null && rowTexts(found).contains("糖尿病随访")));
        assertTrue(!rowTexts(found).contains("高血压出院随访"));
    }

    @Test
    public void modifiesOwnPlanAndTheListShowsIt() throws Exception {
        final Activity plans = mgmt(R.id.flup_mgmt_plan);
        final ListView tree = findList(plans.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压出院随访")));
        tree.performItemClick(null, rowOf(tree, "高血压出院随访"), 0);
        final Activity edit = AppRunner.follow(plans);
        assertEquals(MgmtModifyPlanActivity.class, edit.getClass());
        final EditText name = (EditText) edit.findViewById(R.id.tv_plan_name);
        // Both conditions are waited on, so the name is changed only after the plan's stored name
        // has loaded and the button is enabled.
        assertTrue(waitFor(() -> "高血压出院随访".equals(name.getText().toString()) && edit.findViewById(R.id.btn_nextstep).isEnabled()));
        name.setText("高血压出院随访（修订）");
        click(edit.findViewById(R.id.btn_nextstep));
        // saved; the next tab lists the plan's items
        assertTrue(waitFor(() -> edit.findViewById(R.id.btn_add) != null
                && rowTexts(findList(edit.findViewById(R.id.fragment_continer))).contains("请按时服用降压药")));
        // The old name is gone and the new name holds the same 2 details, so the plan was renamed
        // in place and not copied.
        assertNull(plan("高血压出院随访"));
        assertEquals(2, plan("高血压出院随访（修订）").getAsJsonArray("Details").size());

        // back in the list, pulled down: the new name
        ((com.dratarex.app.base.BaseActivity) edit).back(null);
        // The list is looked up again after the refresh starts, so the check sees the rows the
        // reload shows.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(plans.findViewById(R.id.grouplistview_plup_plan), "startRefreshing"); // a pull-down released
        assertTrue(waitFor(() -> rowTexts(findList(plans.getWindow().getDecorView())).contains("高血压出院随访（修订）")));
    }

    @Test
    public void deletingAPlansLastItemEmptiesItsList() throws Exception {
        final Activity plans = mgmt(R.id.flup_mgmt_plan);
        final ListView tree = findList(plans.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压出院随访")));
        tree.performItemClick(null, rowOf(tree, "高血压出院随访"), 0);
        final Activity edit = AppRunner.follow(plans);
        assertTrue(waitFor(() -> "高血压出院随访".equals(((EditText) edit.findViewById(R.id.tv_plan_name)).getText().toString())
                && edit.findViewById(R.id.btn_nextstep).isEnabled()));
        click(edit.findViewById(R.id.btn_nextstep));
        assertTrue(waitFor(() -> edit.findViewById(R.id.btn_add) != null
                && rowTexts(findList(edit.findViewById(R.id.fragment_continer))).contains("请到心血管内科门诊复诊")));

        // both items deleted, one after the other
        for (final String item : new String[] {"请按时服用降压药", "请到心血管内科门诊复诊"}) {
            final ListView items = findList(edit.findViewById(R.id.fragment_continer));
            items.getAdapter().getView(rowOf(items, item), null, items).findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1).performClick();
            assertTrue(waitFor(() -> !rowTexts(findList(edit.findViewById(R.id.fragment_continer))).contains(item)));
        }
        // The plan itself stays in the store with an empty Details array; only its items were
        // deleted.
        assertEquals(0, plan("高血压出院随访").getAsJsonArray("Details").size());
    }

    @Test
    public void viewsASystemPlanAndCopiesIt() throws Exception {
        final Activity plans = mgmt(R.id.flup_mgmt_plan);
        final ListView tree = findList(plans.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("自定义计划")));
        tree.performItemClick(null, rowOf(tree, "自定义计划"), 0);
        final Activity more = AppRunner.follow(plans);
        final ListView kb = findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> kb.getAdapter() != null && rowTexts(kb).contains("冠心病介入术后随访（系统）")));
        kb.performItemClick(null, rowOf(kb, "冠心病介入术后随访（系统）"), 0);
        final Activity view = AppRunner.follow(more);
        assertEquals(MgmtMoreFlupPlanViewActivity.class, view.getClass());
        // Both the plan's name and the 系统计划 label are expected among the view's texts.
        assertTrue(waitFor(() -> AppRunner.texts(view).contains("冠心病介入术后随访（系统）") && AppRunner.texts(view).contains("系统计划")));
        // its items, on the second page
        click(view.findViewById(R.id.btn_right));
        // The string form of the texts is searched, so the item's text may be part of a longer
        // text on the page.
        assertTrue(waitFor(() -> AppRunner.texts(view).toString().contains("术后请坚持服用抗血小板药物")));

        click(view.findViewById(R.id.btn_copy));
        assertTrue(waitFor(() -> shadowOf(view).peekNextStartedActivity() != null));
        final Activity copy = AppRunner.follow(view);
        assertEquals(MgmtModifyPlanActivity.class, copy.getClass());
        assertTrue(waitFor(() -> ((EditText) copy.findViewById(R.id.tv_plan_name)).getText().toString().startsWith("冠心病介入术后随访")));
        synchronized (server) {
            // Copying from the view screen is expected to leave a single plan with this prefix for
            // the doctor.
            assertEquals(1, server.store().where("flupPlans", "CreateId", 1).stream()
                    .filter(p -> p.get("PlanName").getAsString().startsWith("冠心病介入术后随访")).count());
        }
        ((com.dratarex.app.base.BaseActivity) view).back(null); // the title bar's back
        // The view screen's back button is expected to set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
    }
}
