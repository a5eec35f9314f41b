/*
 * Walks a doctor's follow-up screens end to end under Robolectric against a stub server started
 * and stopped around each test: the discharged-patient list and its filters, a patient's detail,
 * choosing and sending a plan, editing base info and plan items, reading a report and a returned
 * questionnaire, and sending an article. The static helpers here are shared with the other
 * follow-up tests. waitFor advances the main looper's clock until a check holds, open turns a
 * click into the next started activity, and rowTexts, rowOf, findList and texts read lists by
 * building every adapter row. Screens opened for a result are started by hand from the recorded
 * Intent, and their result is fed back with receiveResult so that the caller's result handling
 * runs.
 */
package com.dratarex.app.flup;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.components.dialog.AlertDialog2;
import com.google.gson.JsonObject;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Patients' follow-up: from the home tab to the discharged patients and a patient's follow-up. */
@RunWith(RobolectricTestRunner.class)
public class PatientFlupJobTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** Runs the main looper with its clock (the screens post delayed work) until the check holds. */
    public static boolean waitFor(AppRunner.Check check) throws Exception {
        // The deadline is 20 s of wall-clock time. The check runs first, so a check that already
        // holds returns true at once. A timeout returns false rather than throwing, and callers
        // assert on the result.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) return false;
            // Each round moves the looper clock 100 ms, running the delayed messages that fall
            // due, then sleeps 30 ms of real time for work that the looper clock does not drive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return true;
    }

    public static boolean shows(Activity a, String text) {
        // A substring match against every text that AppRunner.texts gathers from the activity. It
        // stops at the first hit.
        for (String t : AppRunner.texts(a)) if (t.contains(text)) return true;
        return false;
    }

    /** Clicks as a person would (AppRunner.click clears xUtils' 300 ms click guard). */
    public static void click(View view) throws Exception {
        AppRunner.click(view);
    }

    /** Logs in and opens the follow-up tab's management screen behind the view id. */
    public static Activity mgmt(int id) throws Exception {
        // Each open waits for the click's started activity, so the chain runs in order: login,
        // then the follow-up tab, then the screen behind id.
        Activity main = AppRunner.login("13800000001", "123456");
        Activity flup = open(main, main.findViewById(R.id.ll_tab_flup));
        return open(flup, flup.findViewById(id));
    }

    /** Taps the list's search bar (its first row), searches the words and returns the result list. */
    public static ListView search(Activity screen, ListView tree, String words) throws Exception {
        // Builds a new view for position 0 and clicks it, so the click reaches only the listener
        // that the adapter attaches when it builds the row.
        tree.getAdapter().getView(0, null, tree).performClick();
        Activity search = AppRunner.follow(screen);
        ((android.widget.EditText) search.findViewById(R.id.tv_search)).setText(words);
        click(search.findViewById(R.id.btn_search));
        // Returned as soon as the search is clicked, so callers must wait for the results to fill
        // the list.
        return (ListView) search.findViewById(R.id.listview_search_result);
    }

    /** Clicks the view and starts the screen it asks for. */
    public static Activity open(Activity from, View view) throws Exception {
        click(view);
        // Runs the work the click posted, so the activity it starts is recorded before follow
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRunner.follow(from);
    }

    /** The home tab's follow-up shortcut, then the patients of FlupActivity. */
    public static Activity patientList() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        Activity flup = open(main, main.findViewById(R.id.ll_tab_flup));
        return open(flup, flup.findViewById(R.id.flup_patient));
    }

    @Test
    public void listsDischargedPatientsAndOpensOnesFollowUp() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        // last week's discharges not followed yet: 赵强; 钱丽 is being followed, 孙伟 left 45 days ago
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        // The default filter leaves out a patient who is already being followed. Pressing all adds
        // her, but the patient discharged 45 days ago stays outside the range.
        assertFalse(rowTexts(rows).contains("钱丽"));
        click(list.findViewById(R.id.all));
        assertTrue(waitFor(() -> rowTexts(rows).contains("钱丽")));
        assertFalse(rowTexts(rows).contains("孙伟"));

        // A null view is allowed here. The position comes from rowOf and uses the same adapter
        // numbering that performItemClick takes.
        rows.performItemClick(null, rowOf(rows, "钱丽"), 0);
        final Activity detail = AppRunner.follow(list);
        assertEquals(PatientFlupDetailActivity.class, detail.getClass());
        // the plan sent to her and her base info
        assertTrue(waitFor(() -> shows(detail, "高血压出院随访") && shows(detail, "盘龙区北京路8号")));
    }

    @Test
    public void tappingTheListsTopHeaderOpensNoPatient() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        // position 0 is the filter header above the patients
        rows.performItemClick(null, 0, 0);
        // No activity was started, so the header click opened no patient.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void choosesAPlanForAPatientAndSendsIt() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        // 批量随访 with nobody checked: the app's own message
        click(list.findViewById(R.id.mutflup));
        // With nobody checked, 批量随访 gives only the toast and starts no screen.
        assertEquals("请选择患者", ShadowToast.getTextOfLatestToast());
        click(list.findViewById(R.id.all_check));
        final Activity select = open(list, list.findViewById(R.id.mutflup));
        assertEquals(SelectPlupPlanActivity.class, select.getClass());
        final ExpandableListView plans = (ExpandableListView) findList(select.findViewById(R.id.fragment_continer));
        // Group 0 must hold a child before its first plan can be clicked.
        assertTrue(waitFor(() -> plans.getAdapter() != null && plans.getExpandableListAdapter().getChildrenCount(0) > 0));
        // The packed position of group 0's first child is turned into the list's flat position for
        // the click.
        int flat = plans.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        plans.performItemClick(null, flat + plans.getHeaderViewsCount(), 0);
        final Activity detail = AppRunner.follow(select);
        assertEquals(FlupPlanDetailActivity.class, detail.getClass());
        final ListView items = findList(detail.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(items).contains("请到心血管内科门诊复诊")));

        click(detail.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送成功"));
        synchronized (server) {
            // The plan sent for InfoId 40001 is stored with its name and both of its items, and
            // that inpatient's FlupState becomes 1.
            JsonObject sent = server.store().find("flupPatientPlans", "InfoId", 40001);
            assertEquals("高血压出院随访", sent.get("PlanName").getAsString());
            assertEquals(2, sent.getAsJsonArray("Detail").size());
            assertEquals(1, server.store().find("flupInpatients", "InfoId", 40001).get("FlupState").getAsInt());
        }
    }

    @Test
    public void editsAPatientsBaseInfo() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        rows.performItemClick(null, rowOf(rows, "赵强"), 0);
        final Activity detail = AppRunner.follow(list);
        assertTrue(waitFor(() -> shows(detail, "五华区青年路12号")));

        click(detail.findViewById(R.id.edit));
        // The edit screen is opened for a result, so it is started by hand from the recorded
        // Intent.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        final Activity edit = AppRunner.start(EditPatientBaseInfoActivity.class, started);
        final EditText address = (EditText) edit.findViewById(R.id.tv_address);
        assertTrue(waitFor(() -> address.getText().toString().equals("五华区青年路12号")));
        ((EditText) edit.findViewById(R.id.tv_medname)).setText("");
        click(edit.findViewById(R.id.bt_exbutton1));
        // An empty name is refused with the app's message before anything is saved.
        assertEquals(edit.getString(R.string.flup_edit_notvalidated_name), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.tv_medname)).setText("赵强");
        address.setText("西山区滇池路8号");
        click(edit.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> edit.isFinishing()));
        // Passes the edit screen's result code and Intent back, so that the detail screen handles
        // them and shows the new address.
        shadowOf(detail).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(waitFor(() -> shows(detail, "西山区滇池路8号")));
    }

    @Test
    public void modifiesAPatientsOwnPlanItem() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        // The being-followed filter, under which her row appears.
        click(list.findViewById(R.id.flup_ing));
        assertTrue(waitFor(() -> rowTexts(rows).contains("钱丽")));
        rows.performItemClick(null, rowOf(rows, "钱丽"), 0);
        final Activity detail = AppRunner.follow(list);
        final ExpandableListView plans = (ExpandableListView) findList(detail.findViewById(R.id.fragment_continer));
        assertTrue(waitFor(() -> plans.getAdapter() != null && rowTexts(plans).contains("请到心血管内科门诊复诊")));

        // the item still waiting: edit its text
        plans.getAdapter().getView(rowOf(plans, "请到心血管内科门诊复诊"), null, plans).findViewById(R.id.ll_child_edit).performClick();
        // The edit was started for a result from the detail screen, and that recorded Intent opens
        // the modify screen.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        final Activity edit = AppRunner.start(PersonalFlupPlanModifyActivity.class, started);
        EditText tips = (EditText) edit.findViewById(R.id.et_fluptips_content);
        assertEquals("请到心血管内科门诊复诊", tips.getText().toString());
        tips.setText("请携带检查报告到门诊复诊");
        click(edit.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> edit.isFinishing()));
        shadowOf(detail).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(waitFor(() -> rowTexts(plans).contains("请携带检查报告到门诊复诊")));
        synchronized (server) {
            // Detail index 1 is her second item. Changing its tip leaves its stored SendDate as it
            // was.
            JsonObject item = server.store().find("flupPatientPlans", "PntPId", 1).getAsJsonArray("Detail").get(1).getAsJsonObject();
            assertEquals("2027-01-05", item.get("SendDate").getAsString());
        }

        // a new item added to her plan: a date, a tip, by app
        plans.getAdapter().getView(rowOf(plans, "高血压出院随访"), null, plans).findViewById(R.id.ll_header_adddetail).performClick();
        started = shadowOf(detail).getNextStartedActivityForResult().intent;
        final Activity add = AppRunner.start(PersonalFlupPlanModifyActivity.class, started);
        // The time button opens a picker whose OK accepts the value it shows at first.
        click(add.findViewById(R.id.bt_plan_time));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        click(add.findViewById(R.id.bt_flup_add));
        // The content type is picked in the add dialog by the text of its entry.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "检查提醒"));
        ((EditText) add.findViewById(R.id.et_fluptips_content)).setText("请复查血脂");
        click(add.findViewById(R.id.check_way_app));
        click(add.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> add.isFinishing()));
        // The new item reaches the plan list only after this result is handed back.
        shadowOf(detail).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(waitFor(() -> rowTexts(plans).contains("请复查血脂")));
    }

    @Test
    public void readsAReportAndWhatAPatientReturned() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        click(list.findViewById(R.id.all));
        assertTrue(waitFor(() -> rowTexts(rows).contains("钱丽")));

        // 赵强's clinic visit: its lab report
        rows.performItemClick(null, rowOf(rows, "赵强"), 0);
        Activity detail = AppRunner.follow(list);
        final ListView records = (ListView) detail.findViewById(R.id.list_recod);
        assertTrue(waitFor(() -> rowTexts(records).contains("心血管内科门诊")));
        // Builds the record's row afresh and clicks its check_info, so the listener attached when
        // getView built it opens the report.
        records.getAdapter().getView(rowOf(records, "心血管内科门诊"), null, records).findViewById(R.id.check_info).performClick();
        final Activity report = AppRunner.follow(detail);
        assertEquals(FlupReportActivity.class, report.getClass());
        final ListView reports = findList(report.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(reports).contains("血脂四项")));

        // 钱丽 answered the questionnaire sent to her
        rows.performItemClick(null, rowOf(rows, "钱丽"), 0);
        detail = AppRunner.follow(list);
        final ExpandableListView plans = (ExpandableListView) findList(detail.findViewById(R.id.fragment_continer));
        assertTrue(waitFor(() -> plans.getAdapter() != null && rowTexts(plans).contains("心血管病随访问卷")));
        // send_content holds the item's contents as children, and tv_view of the second child
        // opens what she returned.
        ViewGroup contents = (ViewGroup) plans.getAdapter().getView(rowOf(plans, "心血管病随访问卷"), null, plans).findViewById(R.id.send_content);
        contents.getChildAt(1).findViewById(R.id.tv_view).performClick();
        final Activity returned = AppRunner.follow(detail);
        assertEquals(FlupContentReturnActivity.class, returned.getClass());
        assertTrue(waitFor(() -> rowTexts(findList(returned.getWindow().getDecorView())).contains("收缩压 165 mmHg")));
    }

    @Test
    public void sendsAnArticleToAPatient() throws Exception {
        final Activity list = patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        click(list.findViewById(R.id.all_check));
        final Activity select = open(list, list.findViewById(R.id.mutflup));
        click(select.findViewById(R.id.patient_education));
        ListView found = null;
        // If several PlanListFragments are attached, the last one in the manager's list is used.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) select).getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanListFragment) found = findList(f.getView());
        }
        final ExpandableListView articles = (ExpandableListView) found;
        assertTrue(waitFor(() -> articles.getAdapter() != null && rowTexts(articles).contains("如何正确测量血压")));
        articles.performItemClick(null, rowOf(articles, "如何正确测量血压"), 0);

        // the article's page, with its send button
        Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
        // The article page is opened for a result. Its send button's result goes back to the
        // selection screen, which then sends the article.
        Activity page = AppRunner.start(com.dratarex.app.modules.wv2.WebViewActivity.class, started);
        page.findViewById(R.id.btn_flup_button).performClick();
        shadowOf(select).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送成功"));
        synchronized (server) {
            // The stored send for MedId 501 refers to the chosen article by CmsId 1002.
            JsonObject sent = server.store().find("flupCmsSends", "MedId", 501);
            assertEquals(1002, sent.get("CmsId").getAsInt());
        }
    }

    /** The texts of every row of the list (as scrolling would show them), "|" between texts. */
    public static String rowTexts(ListView list) {
        // Rows are built with getView(i, null, list), so rows that are not laid out are read too.
        // Each row becomes one line: a row with texts A and B gives "A|B|" and a newline.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The list position of the first row showing text. */
    public static int rowOf(ListView list, String text) {
        // Returns the first substring match. The position counts everything the list's adapter
        // holds, the numbering performItemClick takes. A missing row throws AssertionError, so the
        // test fails as an assert would.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A depth-first search in child order that returns the first ListView found, or null if there
     * is none. ExpandableListView is a ListView, so callers cast the result.
     */
    public static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * A pre-order walk in which each TextView's text is followed by "|". EditText and Button are
     * TextViews, so their texts appear too.
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
