/*
 * Drives the follow-up module end to end under Robolectric against a stub server that setUp starts
 * before each test and tearDown stops after it. Each test logs in and reaches the follow-up list
 * through the home tab shortcut. It then walks from screen to screen by clicking views and
 * catching the next started intent with open, which builds the target activity from that intent.
 * Checks read screen text gathered by AppRunner.texts and, for writes, the server's JSON store,
 * which is read only inside a block synchronized on the server. Checks that wait on server replies
 * poll with ChatJobTest.waitFor for up to 20 seconds.
 */
package com.dratarex.app.modules.followup;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dratarex.app.modules.common.ChatJobTest;
import com.dratarex.app.modules.patient.PatientYizhuActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FollowupJobTest {
    /**
     * Assigned in setUp before every test and stopped in tearDown; the store checks below read it
     * directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Exact match: true only if some text on the screen equals text in full, so a label holding
     * extra characters does not count. showsPart below is the substring variant.
     */
    private static boolean shows(Activity a, String text) {
        return AppRunner.texts(a).contains(text);
    }

    private static boolean showsPart(Activity a, String part) {
        for (String t : AppRunner.texts(a)) if (t.contains(part)) return true;
        return false;
    }

    /** Taps the row of the follow-up list that shows the patient's name. */
    private static void tapPatient(FollowupActivity list, String name) {
        // Clicks through the ExpandableListView rather than on the text, so the list's own item
        // listener runs; the name's TextView is found first and its parent is taken as the row.
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) list.findViewById(R.id.listview_followup);
        View row = (View) find(lv, name).getParent();
        // getPositionForView maps the row back to its flat position. performItemClick returns
        // false when no listener handled the click, and that fails the assertion.
        assertTrue(lv.performItemClick(row, lv.getPositionForView(row), 0));
    }

    /** Clicks as a person would (xUtils' static 300 ms click guard outlives a test: reset it). */
    private static void click(View v) throws Exception {
        // Sets xUtils' private static lastClickTime to zero by reflection, so its click guard
        // treats the next click as the first and does not drop it. The field is static, so null
        // stands in for the instance.
        java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        assertTrue(v.performClick());
    }

    /** The screen of class cls that from asked for, started as the system would. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // A one-element array, because the lambda may capture only effectively final locals but
        // still has to hand the found intent out.
        final Intent[] found = new Intent[1];
        assertTrue(cls.getSimpleName(), ChatJobTest.waitFor(() -> {
            // Each poll takes the next started intent off the shadow's queue and discards any that
            // name another class. Polling stops once one names cls or after 20 seconds; on timeout
            // the class's simple name is the failure message.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }, 20000));
        // Robolectric does not create activities from startActivity, so the test starts cls itself
        // with the caught intent, which carries the extras the app put in it.
        return AppRunner.start(cls, found[0]);
    }

    /** The follow-up list from the home tab's 出院随访 shortcut. */
    private FollowupActivity openList() throws Exception {
        // Logs in as the test doctor and taps the home tab's follow-up shortcut; the list activity
        // is then built from the intent that this click started.
        Activity main = AppRunner.login("13800000001", "123456");
        click(main.findViewById(R.id.ll_tab_followup));
        return open(main, FollowupActivity.class);
    }

    /**
     * Returns a Gson deep copy of the stay row with the given InfoId, taken while holding the
     * server's monitor, so later checks do not hold the live store object.
     */
    private JsonObject stay(int infoId) {
        synchronized (server) {
            return server.store().find("flupInpatients", "InfoId", infoId).deepCopy();
        }
    }

    @Test
    public void listsTheDoctorsPatientsByFollowupStateAndFindsThem() throws Exception {
        final FollowupActivity list = openList();
        // Before any tab is chosen, the list must show the patient row together with the one-week
        // group header and its count of 1.
        assertTrue(ChatJobTest.waitFor(() -> shows(list, "赵强") && shows(list, "最近一周(1)"), 20000));
        // Switching to the finished tab reloads the list: the finished patient appears and the
        // first patient must be gone, so the rows are replaced rather than appended.
        list.findViewById(R.id.rb_finished).performClick();
        assertTrue(ChatJobTest.waitFor(() -> shows(list, "钱丽") && !shows(list, "赵强"), 20000));

        click(list.findViewById(R.id.tv_search));
        final FollowupSearchActivity search = open(list, FollowupSearchActivity.class);
        // Searching with an empty keyword is refused with a toast before any result is shown.
        click(search.findViewById(R.id.bt_exbutton1));
        assertEquals("请输入患者姓名或住院号", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("ZY2026120102");
        click(search.findViewById(R.id.bt_exbutton1));
        // The result row joins the name, the inpatient number and the state with two spaces, so
        // this exact match checks the row's format as well.
        assertTrue(ChatJobTest.waitFor(() -> shows(search, "钱丽  ZY2026120102  已完成"), 20000));
    }

    @Test
    public void showsADischargedPatientsOrdersOfHisStay() throws Exception {
        final FollowupActivity list = openList();
        assertTrue(ChatJobTest.waitFor(() -> shows(list, "赵强"), 20000));
        tapPatient(list, "赵强");
        final FollowupPatientActivity patient = open(list, FollowupPatientActivity.class);
        click(patient.findViewById(R.id.rl_yizhu));
        final PatientYizhuActivity orders = open(patient, PatientYizhuActivity.class);
        // Long-term orders show first: the drug order is present and the check order absent.
        // Tapping the short-term tab must swap them.
        assertTrue(ChatJobTest.waitFor(() -> shows(orders, "[西药]苯磺酸氨氯地平片"), 20000));
        assertFalse(shows(orders, "[检查]动态血压监测"));
        click(orders.findViewById(R.id.tv_yizhu_short));
        assertTrue(ChatJobTest.waitFor(() -> shows(orders, "[检查]动态血压监测") && !shows(orders, "[西药]苯磺酸氨氯地平片"), 20000));
    }

    @Test
    public void addsAFollowupPlanForAPatient() throws Exception {
        final FollowupActivity list = openList();
        assertTrue(ChatJobTest.waitFor(() -> shows(list, "赵强"), 20000));
        tapPatient(list, "赵强");
        final FollowupPatientActivity patient = open(list, FollowupPatientActivity.class);
        assertTrue(shows(patient, "添加随访"));
        click(patient.findViewById(R.id.tv_followup));
        final AddFollowupActivity add = open(patient, AddFollowupActivity.class);
        // Saving before any plan is chosen is refused with a toast.
        click(add.findViewById(R.id.bt_exbutton1));
        assertEquals("请选择随访计划！", ShadowToast.getTextOfLatestToast());

        // the plans of the patient's visit item; choosing one returns it
        click(add.findViewById(R.id.btn_choicePlan));
        // The plan picker is started for a result, so it is taken from the for-result queue and
        // started by hand. Its result intent is later delivered to the add screen with
        // receiveResult.
        ShadowActivity.IntentForResult forPlan = shadowOf(add).getNextStartedActivityForResult();
        final FollowupPlanActivity plans = AppRunner.start(FollowupPlanActivity.class, forPlan.intent);
        // The plan row must show both its name and its item count.
        assertTrue(ChatJobTest.waitFor(() -> shows(plans, "高血压出院随访") && shows(plans, "2项目"), 20000));
        plans.findViewById(R.id.btn_choice).performClick();
        // Choosing a plan finishes the picker; the result intent it leaves is what carries the
        // choice back to the add screen.
        assertTrue(plans.isFinishing());
        shadowOf(add).receiveResult(forPlan.intent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        assertTrue(shows(add, "高血压出院随访"));

        click(add.findViewById(R.id.tv_plandetail));
        final FollowupPlanDetailActivity detail = open(add, FollowupPlanDetailActivity.class);
        // Only part of the text is matched, because the item's line holds more than the advice.
        assertTrue(ChatJobTest.waitFor(() -> showsPart(detail, "请到心血管内科门诊复诊"), 20000));

        click(add.findViewById(R.id.bt_exbutton1));
        // After a save the add screen finishes. The stay's FlupState must then be 1, and the first
        // patient plan stored for InfoId 40001 must carry PlanId 9101 and two detail items.
        assertTrue(ChatJobTest.waitFor(add::isFinishing, 20000));
        assertEquals(1, stay(40001).get("FlupState").getAsInt());
        synchronized (server) {
            JsonObject given = server.store().where("flupPatientPlans", "InfoId", 40001).get(0);
            assertEquals(9101, given.get("PlanId").getAsInt());
            assertEquals(2, given.getAsJsonArray("Detail").size());
        }
        // The add screen's result is handed to the patient screen by hand; after that, its button
        // must offer viewing the follow-up instead of adding one.
        shadowOf(patient).receiveResult(new Intent(patient, AddFollowupActivity.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(shows(patient, "查看随访"));
        // the list now shows the patient under 已完成
        list.findViewById(R.id.rb_finished).performClick();
        assertTrue(ChatJobTest.waitFor(() -> shows(list, "赵强"), 20000));
    }

    @Test
    public void showsWhatWasSentAndTheFormThePatientReturned() throws Exception {
        final FollowupActivity list = openList();
        list.findViewById(R.id.rb_finished).performClick();
        assertTrue(ChatJobTest.waitFor(() -> shows(list, "钱丽"), 20000));
        tapPatient(list, "钱丽");
        final FollowupPatientActivity patient = open(list, FollowupPatientActivity.class);
        click(patient.findViewById(R.id.tv_followup));
        final FollowUpPlanDetailsResultActivity results = open(patient, FollowUpPlanDetailsResultActivity.class);
        // For a patient whose plan was sent, the results screen lists the item as sent, with a
        // link to its form.
        assertTrue(ChatJobTest.waitFor(() -> shows(results, "已发送") && shows(results, "查看表单"), 20000));

        // sending the item again
        click(find(results.getWindow().getDecorView(), "重新发送"));
        // Resending must report success and stamp the first detail item of the plan with PntPId 1
        // with today's date, in the ISO form that LocalDate.toString gives.
        assertTrue(ChatJobTest.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        synchronized (server) {
            JsonObject sent = server.store().find("flupPatientPlans", "PntPId", 1).getAsJsonArray("Detail").get(0).getAsJsonObject();
            assertEquals(java.time.LocalDate.now().toString(), sent.get("SendDate").getAsString());
        }

        click(find(results.getWindow().getDecorView(), "查看表单"));
        final FollowupFormActivity form = open(results, FollowupFormActivity.class);
        // The form screen must show the form's title, its item count of 2 and the patient's answer
        // with both blood-pressure values.
        assertTrue(ChatJobTest.waitFor(() -> shows(form, "近一周血压情况") && shows(form, "表单项目：2"), 20000));
        assertTrue(shows(form, "收缩压 165 mmHg；舒张压 100 mmHg"));
    }
}
