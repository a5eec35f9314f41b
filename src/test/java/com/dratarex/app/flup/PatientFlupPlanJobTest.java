/*
 * Exercises plan editing at two levels: a patient's own plan inside her follow-up detail (cancel,
 * restore, send now, stop, add a scale, send education), and a plan chosen for all ticked patients
 * before it is sent (add an article, add a timed item, delete one). The helpers reuse
 * PatientFlupJobTest's static ones. openPatient and planForAllPatients store the screen they reach
 * in detail, which the tests then use to read for-result Intents and to hand back results. Edit
 * screens are started from a Parcel copy of the recorded Intent, so they work on their own extras
 * as they would when the system delivers them. Each pick follows the same round: read the
 * for-result Intent, start the screen by hand, press its button, pass the result back.
 */
package com.dratarex.app.flup;

import static com.dratarex.app.modules.common.ChatJobTest.find;
import static com.dratarex.app.flup.PatientFlupJobTest.click;
import static com.dratarex.app.flup.PatientFlupJobTest.findList;
import static com.dratarex.app.flup.PatientFlupJobTest.rowOf;
import static com.dratarex.app.flup.PatientFlupJobTest.rowTexts;
import static com.dratarex.app.flup.PatientFlupJobTest.texts;
import static com.dratarex.app.flup.PatientFlupJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.StubServer;

/** A patient's own follow-up plan: its item and plan buttons, a scale added to an item, education sent to the patient. */
@RunWith(RobolectricTestRunner.class)
public class PatientFlupPlanJobTest {
    private StubServer server;
    /**
     * Set by openPatient or planForAllPatients and null until one of them runs, so every test that
     * reads it calls one of them first.
     */
    private Activity detail;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** 钱丽's follow-up, from the patients being followed; her plan's second item is waiting. */
    private ExpandableListView openPatient() throws Exception {
        final Activity list = PatientFlupJobTest.patientList();
        final ListView rows = findList(list.getWindow().getDecorView());
        click(list.findViewById(R.id.flup_ing));
        assertTrue(waitFor(() -> rowTexts(rows).contains("钱丽")));
        rows.performItemClick(null, rowOf(rows, "钱丽"), 0);
        detail = AppRunner.follow(list);
        final ExpandableListView plans = (ExpandableListView) findList(detail.findViewById(R.id.fragment_continer));
        // rowTexts puts "|" after each text, so "2待发送" must sit inside one TextView. The wait ends
        // once her second item shows as waiting.
        assertTrue(waitFor(() -> plans.getAdapter() != null && rowTexts(plans).contains("2待发送")));
        return plans;
    }

    private static View row(ListView list, String text) {
        // A row view built afresh. Clicks on its parts go to the listeners the adapter attached
        // when building it.
        return list.getAdapter().getView(rowOf(list, text), null, list);
    }

    /** The confirm dialog's 确定. */
    private static void confirm() throws Exception {
        // The latest dialog must be the confirm dialog. Its positive button's id comes from the
        // components library's R.
        click(ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1));
    }

    /** The Intent as the system hands it over: its extras copied through a Parcel, not shared. */
    private static Intent marshalled(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            // The read position is rewound to 0 after writing, or createFromParcel would read from
            // the end. The Parcel is recycled even if reading throws.
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The page opened for a pick, its 选择/发送 button, and its result handed back to the caller. */
    private static void pickOnPage(Activity from) throws Exception {
        // The order is fixed: read the recorded Intent, start the page, press its button, then
        // hand its code and Intent back to from.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity page = AppRunner.start(WebViewActivity.class, started);
        click(page.findViewById(R.id.btn_flup_button));
        shadowOf(from).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void cancelsRestoresAndSendsAnItemNow() throws Exception {
        final ExpandableListView plans = openPatient();
        // Cancelling needs the confirm dialog, while restoring and sending now take effect on one
        // click.
        click(row(plans, "2待发送").findViewById(R.id.ll_child_cancel));
        confirm();
        assertTrue(waitFor(() -> rowTexts(plans).contains("2取消发送")));
        click(row(plans, "2取消发送").findViewById(R.id.ll_child_backtosend));
        assertTrue(waitFor(() -> rowTexts(plans).contains("2待发送")));
        click(row(plans, "2待发送").findViewById(R.id.ll_child_send));
        // Sending now stamps the item with today's date, which LocalDate.toString writes as
        // yyyy-MM-dd, in the text after its state.
        assertTrue(waitFor(() -> rowTexts(plans).contains("2已发送|" + LocalDate.now())));
    }

    @Test
    public void stopsAPatientsPlan() throws Exception {
        final ExpandableListView plans = openPatient();
        click(row(plans, "高血压出院随访").findViewById(R.id.ll_header_stop));
        confirm();
        // what was still waiting is cancelled
        assertTrue(waitFor(() -> rowTexts(plans).contains("2取消发送")));
        synchronized (server) {
            assertEquals(2, server.store().find("flupPatientPlans", "PntPId", 1).get("PlanStatus").getAsInt());
        }
    }

    @Test
    public void addsAScaleToAPlanItem() throws Exception {
        final ExpandableListView plans = openPatient();
        click(row(plans, "2待发送").findViewById(R.id.ll_child_edit));
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit screen gets its own copy of the extras instead of objects shared with the
        // detail screen.
        final Activity edit = AppRunner.start(PersonalFlupPlanModifyActivity.class, marshalled(started));
        click(edit.findViewById(R.id.bt_flup_add));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "量表"));

        // the scales the doctor may send: the library's
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity select = AppRunner.start(QuestionnaireActivity.class, pick);
        final ExpandableListView scales = (ExpandableListView) findList(select.getWindow().getDecorView());
        assertTrue(waitFor(() -> scales.getAdapter() != null && rowTexts(scales).contains("问卷库")));
        // The first click opens the library group. rowOf is then run again because that click
        // shifts the positions of the rows below it.
        scales.performItemClick(null, rowOf(scales, "问卷库"), 0);
        scales.performItemClick(null, rowOf(scales, "焦虑自评量表"), 0);
        pickOnPage(select);
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The scale picked is shown on the edit screen once the selection screen's result is
        // handed back.
        assertEquals("问卷：焦虑自评量表", ((TextView) edit.findViewById(R.id.tv_flup_wjyy)).getText().toString());

        click(edit.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> edit.isFinishing()));
        shadowOf(detail).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(waitFor(() -> rowTexts(plans).contains("问卷：焦虑自评量表")));
        synchronized (server) {
            // Item index 1's contents at index 1 hold the added scale, stored with ArticleId 8101
            // and ContentType 5.
            JsonObject scale = server.store().find("flupPatientPlans", "PntPId", 1).getAsJsonArray("Detail")
                    .get(1).getAsJsonObject().getAsJsonArray("Contents").get(1).getAsJsonObject();
            assertEquals(8101, scale.get("ArticleId").getAsInt());
            assertEquals(5, scale.get("ContentType").getAsInt());
        }
        // the scale's page opens from the item
        ViewGroup contents = (ViewGroup) row(plans, "问卷：焦虑自评量表").findViewById(R.id.send_content);
        // The scale's content is the second child, and clicking it starts a plain activity, not
        // one for a result.
        click(contents.getChildAt(1));
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertTrue(page.getStringExtra("WEBVIEW_LOAD_URL").endsWith("/flup/subject/8101"));
    }

    @Test
    public void sendsEducationFromAPatientsFollowUp() throws Exception {
        openPatient();
        // The add button opens an action dialog, and its education entry starts the education
        // screen.
        click(detail.findViewById(R.id.add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action_education));
        Activity education = AppRunner.follow(detail);
        assertEquals(PatientEducationActivity.class, education.getClass());
        final ExpandableListView groups = (ExpandableListView) findList(education.getWindow().getDecorView());
        assertTrue(waitFor(() -> groups.getAdapter() != null && rowTexts(groups).contains("宣教库")));

        // the library, by department
        groups.performItemClick(null, rowOf(groups, "宣教库"), 0);
        // Picking the library starts a screen for a result, which is started by hand from that
        // Intent.
        Intent started = shadowOf(education).getNextStartedActivityForResult().intent;
        final Activity more = AppRunner.start(MorePatientEducationActivity.class, started);
        final ExpandableListView articles = (ExpandableListView) findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> articles.getAdapter() != null && rowTexts(articles).contains("心衰患者居家护理")));
        articles.performItemClick(null, rowOf(articles, "心衰患者居家护理"), 0);
        // No result is passed from the article screen back to the education screen. The checks are
        // the success dialog and the stored send.
        pickOnPage(more);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(texts(result.getWindow().getDecorView()).contains("发送成功"));
        synchronized (server) {
            assertEquals(1101, server.store().find("flupCmsSends", "MedId", 502).get("CmsId").getAsInt());
        }
    }

    /** On the patient list, ticks every patient, picks 高血压出院随访 for them and returns its items in FlupPlanDetailActivity (detail). */
    private ListView planForAllPatients(Activity list) throws Exception {
        // Every patient is ticked, so the chosen plan is sent for all of them. The plan's items
        // are read from the list that detail shows.
        final ListView rows = findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        click(list.findViewById(R.id.all_check));
        final Activity select = PatientFlupJobTest.open(list, list.findViewById(R.id.mutflup));
        final ExpandableListView plans = (ExpandableListView) findList(select.findViewById(R.id.fragment_continer));
        assertTrue(waitFor(() -> plans.getAdapter() != null && rowTexts(plans).contains("高血压出院随访")));
        plans.performItemClick(null, rowOf(plans, "高血压出院随访"), 0);
        detail = AppRunner.follow(select);
        final ListView items = findList(detail.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(items).contains("请到心血管内科门诊复诊")));
        return items;
    }

    @Test
    public void addsAnArticleToAPlanItemBeforeSendingIt() throws Exception {
        final ListView items = planForAllPatients(PatientFlupJobTest.patientList());

        click(row(items, "请到心血管内科门诊复诊").findViewById(R.id.edite));
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit screen works on a Parcel copy of the item it was sent.
        final Activity edit = AppRunner.start(FlupPlanDetialEditeActivity.class, marshalled(started));
        click(edit.findViewById(R.id.bt_add));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "健康宣教"));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity education = AppRunner.start(PatientEducationActivity.class, pick);
        final ExpandableListView articles = (ExpandableListView) findList(education.getWindow().getDecorView());
        assertTrue(waitFor(() -> articles.getAdapter() != null && rowTexts(articles).contains("如何正确测量血压")));
        articles.performItemClick(null, rowOf(articles, "如何正确测量血压"), 0);
        pickOnPage(education);
        shadowOf(edit).receiveResult(pick, shadowOf(education).getResultCode(), shadowOf(education).getResultIntent());
        // the seeded item repeats every 0 days: the app's own message, then an interval typed
        click(edit.findViewById(R.id.bt_exbutton1));
        // Saving is refused while the item repeats every 0 days.
        assertEquals(edit.getString(R.string.flup_disable_sendtimes), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_complex_times)).setText("1");
        // A save with an interval of 1 is accepted. Its result must then be handed back before the
        // article shows in the list.
        click(edit.findViewById(R.id.bt_exbutton1));
        shadowOf(detail).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The row shows the article at once after receiveResult, with no wait, and marks it with
        // [宣教].
        assertTrue(rowTexts(items).contains("[宣教]如何正确测量血压"));

        click(detail.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送成功"));
        synchronized (server) {
            // Item index 1's first content is the article, with ArticleId 1002 and ContentType 4,
            // where the scale added above stores 5.
            JsonObject article = server.store().find("flupPatientPlans", "InfoId", 40001).getAsJsonArray("Detail")
                    .get(1).getAsJsonObject().getAsJsonArray("Contents").get(0).getAsJsonObject();
            assertEquals(1002, article.get("ArticleId").getAsInt());
            assertEquals(4, article.get("ContentType").getAsInt());
        }
    }

    @Test
    public void addsATimedItemAndDeletesOneBeforeSending() throws Exception {
        final Activity list = PatientFlupJobTest.patientList();
        final ListView items = planForAllPatients(list);
        // The list Activity stays usable after planForAllPatients, so its rows are read again
        // after sending.
        final ListView rows = findList(list.getWindow().getDecorView());

        // a new item two weeks after discharge: a check reminder by app
        click(detail.findViewById(R.id.ll_add));
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity edit = AppRunner.start(FlupPlanDetialEditeActivity.class, marshalled(started));
        click(edit.findViewById(R.id.bt_add));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "检查提醒"));
        ((EditText) edit.findViewById(R.id.et_fluptips_content)).setText("请复查血脂");
        int[] ymwd = {R.id.et_simple_yeartimes, R.id.et_simple_monthtimes, R.id.et_simple_weektimes, R.id.et_simple_daytimes};
        // Only the weeks field gets 2. Year, month and day get 0, which the row shows as 0年0月2周0天.
        for (int i = 0; i < 4; i++) ((EditText) edit.findViewById(ymwd[i])).setText(i == 2 ? "2" : "0");
        click(edit.findViewById(R.id.check_way_app));
        click(edit.findViewById(R.id.bt_exbutton1));
        shadowOf(detail).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(rowTexts(items).contains("2|距出院日期0年0月2周0天|1|请复查血脂"));
        // the 30-day revisit removed
        click(row(items, "请到心血管内科门诊复诊").findViewById(R.id.delete));
        // Deleting needs the confirm dialog, and the row then leaves the list at once.
        confirm();
        assertFalse(rowTexts(items).contains("请到心血管内科门诊复诊"));

        click(detail.findViewById(R.id.bt_exbutton1));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2));
        synchronized (server) {
            JsonObject sent = server.store().find("flupPatientPlans", "InfoId", 40001);
            // One item added and one deleted leave two items in the stored plan.
            assertEquals(2, sent.getAsJsonArray("Detail").size());
            // Two weeks after a discharge 6 days ago falls 14 - 6 = 8 days from today.
            assertEquals(LocalDate.now().plusDays(8).toString(), sent.getAsJsonArray("Detail").get(1).getAsJsonObject().get("SendDate").getAsString());
        }
        // his follow-up now holds the item added and not the one deleted
        click(list.findViewById(R.id.flup_ing));
        assertTrue(waitFor(() -> rowTexts(rows).contains("赵强")));
        rows.performItemClick(null, rowOf(rows, "赵强"), 0);
        Activity followUp = AppRunner.follow(list);
        final ExpandableListView own = (ExpandableListView) findList(followUp.findViewById(R.id.fragment_continer));
        assertTrue(waitFor(() -> own.getAdapter() != null && rowTexts(own).contains("请复查血脂")));
        assertFalse(rowTexts(own).contains("请到心血管内科门诊复诊"));
    }
}
