/*
 * Exercises the referral (转诊) and consultation (会诊) screens against a StubServer. Each test logs
 * in, reaches a screen by AppRunner clicks and follow or starts it directly from a built intent,
 * then checks rows, toasts and the server's cliRequests table. Lists are read through their page
 * fragments' adapters. The rows' toString includes the request id, so rows and clickRow match on
 * text such as "ReqId=6003". Picker screens that return a result, the stay list and the ICD
 * search, are started by hand from the intent the form started. Their result is then handed back
 * with receiveResult, because Robolectric does not pass results between activities on its own. The
 * pickers inside dialogs are driven by pick.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZhuanzhenHuizhenJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Main screen -> personal area -> 转诊与会诊, with the open counts the server gives. */
    private Activity openReferralCentre(String mobile, String password) throws Exception {
        Activity main = AppRunner.login(mobile, password);
        click(main, R.id.ll_usersinfo);
        Activity personal = AppRunner.follow(main);
        click(personal, R.id.tv_zhuanzhen_huizhen);
        return AppRunner.follow(personal);
    }

    /** The list of the page fragment of that class on the screen (the pager makes both pages). */
    static ListView list(Activity a, Class<?> page) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return ((com.dratarex.components.refreshview.RefreshListView) f.getView().findViewById(R.id.listview_records)).getRefreshableView();
            }
        }
        return null;
    }

    /** The rows' Referral texts (Referral.toString names ReqId and MedName). */
    static String rows(Activity a, Class<?> page) {
        ListView l = list(a, page);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            sb.append(l.getAdapter().getItem(i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Clicks the first row whose text contains the given text. Because this is a substring match,
     * "ReqId=60" would also hit the row of 6003.
     */
    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && item.toString().contains(text)) {
                // No row view is passed, only position i and id 0, which is enough for the list's
                // item-click listener.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Fails the test at once when no row matches, rather than timing out later.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void receivedReferralIsReadAndAcceptedAndMovesToCompleted() throws Exception {
        final Activity centre = openReferralCentre("13800000001", "123456");
        // the layout shows the count's view, empty, until the reply fills it
        assertTrue(AppRunner.waitFor(() -> ((TextView) centre.findViewById(R.id.tv_going_zhuanzhen_count)).getText().length() > 0, 20000));
        // The server reports one open received referral.
        assertEquals("1", ((android.widget.TextView) centre.findViewById(R.id.tv_going_zhuanzhen_count)).getText().toString());
        assertTrue(centre.findViewById(R.id.tv_going_zhuanzhen_count).isShown());

        click(centre, R.id.itl_zhuanzhen_receive);
        final Activity receive = AppRunner.follow(centre);
        // Polls until the received page lists request 6003.
        assertTrue(AppRunner.waitFor(() -> rows(receive, ZhuanZhenReceiveFragment.class).contains("ReqId=6003"), 20000));
        // The check never holds, so the wait runs its full second and its result is ignored. Only
        // after that is the count read, so a late second load would have been seen.
        AppRunner.waitFor(() -> false, 1000); // one load a refresh: no second copy arrives
        assertEquals("1", ((TextView) receive.findViewById(R.id.tv_going_count)).getText().toString());
        assertTrue(AppRunner.texts(receive).contains("钱丽"));
        // Opening request 6003 starts its detail screen.
        clickRow(list(receive, ZhuanZhenReceiveFragment.class), "ReqId=6003");

        final Activity detail = AppRunner.follow(receive);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).contains("心绞痛反复发作，请转入心内科")
                && AppRunner.texts(detail).contains("李华"), 20000));
        // a voice call to 李华, who has no photo
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions are granted through the application's shadow before pressing the button,
        // so the call screen can be started.
        click(detail, R.id.btn_audio);
        // peekNextStartedActivity leaves the intent queued, so follow can still take it.
        assertTrue(AppRunner.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 20000));
        final Activity call = AppRunner.follow(detail);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(call).contains("李华"), 20000));
        click(call, R.id.end_call_id_voice);
        // Ending the call brings control back to the detail screen, whose accept button must still
        // be showing.
        assertTrue(detail.findViewById(R.id.btn_receive).isShown());
        click(detail, R.id.btn_receive);
        assertTrue(AppRunner.waitFor(detail::isFinishing, 20000));
        // Accepting finishes the detail screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        synchronized (server) {
            // The accepted request is stored with State 1.
            assertEquals(1, Store.integer(server.store().find("cliRequests", "ReqId", 6003), "State"));
        }

        // a new visit: no longer open, now under 已完成
        final Activity again = AppRunner.start(ZhuanzhenReceiveActivity.class, null);
        // The freshly started screen lists 6003 on its completed page.
        assertTrue(AppRunner.waitFor(() -> rows(again, ZhuanZhenCompletedFragment.class).contains("ReqId=6003"), 20000));
        assertFalse(rows(again, ZhuanZhenReceiveFragment.class).contains("ReqId=6003"));
    }

    /** A person's tap (AppRunner.click clears xUtils' 300 ms click guard). */
    static void click(Activity a, int id) throws Exception {
        AppRunner.click(a.findViewById(id));
    }

    /** AppRunner.waitFor(arrived), then lets the main looper's clock run on (screens post what arrived with a delay). */
    static void later(AppRunner.Check arrived) throws Exception {
        assertTrue(AppRunner.waitFor(arrived, 20000));
        // Advancing the main looper's clock by 1500 ms runs the callbacks the screen posted with a
        // delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    /** Opens the form's 住院号 list and picks its first stay. */
    private static void pickFirstStay(Activity form) throws Exception {
        // The 住院号 row opens the stay list.
        click(form, R.id.ll_hospital_number);
        // getNextStartedActivity takes the intent off the queue. The same instance goes to
        // receiveResult, which matches a result to its request by the intent.
        Intent toStays = shadowOf(form).getNextStartedActivity();
        final Activity stays = AppRunner.start(HospZhuyuanActivity.class, toStays);
        final ListView stayList = ((com.dratarex.components.refreshview.RefreshListView) stays.findViewById(R.id.listview_zhuyuan)).getRefreshableView();
        // Waits for at least one stay, then lets delayed posts run before the click.
        later(() -> stayList.getAdapter().getCount() > 0);
        // Clicking a stay sets the list screen's result, and the next line copies that result to
        // the form.
        stayList.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(toStays, shadowOf(stays).getResultCode(), shadowOf(stays).getResultIntent());
    }

    /** Picks 陈刚 of 云医第一人民医院's 心血管内科门诊 as the form's receiving doctor. */
    private static void pickChenGang(Activity form) throws Exception {
        // The order matters: the doctor list needs a hospital and a department, and the form
        // refuses the doctor picker without them.
        click(form, R.id.itl_hospital);
        pick("云医第一人民医院", o -> ((com.dratarex.app.model.HospitalInfo) o).getHospName());
        click(form, R.id.itl_dept);
        pick("心血管内科门诊", o -> ((com.dratarex.app.model.Department) o).getDeptName());
        click(form, R.id.itl_doctor);
        pick("陈刚", o -> ((com.dratarex.app.model.Doctor) o).getDoctName());
    }

    /** Waits for the showing dialog's list and clicks the row whose text the getter gives. */
    private static void pick(final String text, final java.util.function.Function<Object, String> name) throws Exception {
        // A one-element array, so the lambda can keep the list it found.
        final ListView[] l = new ListView[1];
        assertTrue(AppRunner.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Keeps waiting while no dialog, or only a closed one, is the latest.
            if (d == null || !d.isShowing()) return false;
            // The hospital, department and doctor dialogs all use the listview_hospital id.
            l[0] = ((com.dratarex.components.refreshview.RefreshListView) d.findViewById(R.id.listview_hospital)).getRefreshableView();
            for (int i = 0; i < l[0].getAdapter().getCount(); i++) {
                Object item = l[0].getAdapter().getItem(i);
                // Each item is cast to the model type that the caller's getter expects. Only an
                // exact name match is clicked.
                if (item != null && text.equals(name.apply(item))) {
                    // The click happens inside the poll, as soon as the row has loaded, and ending
                    // the poll ensures it happens once.
                    l[0].performItemClick(null, i, 0);
                    return true;
                }
            }
            return false;
        }, 20000));
    }

    @Test
    public void referralIsAppliedForAPatientAndShowsInTheSentList() throws Exception {
        Activity centre = openReferralCentre("13800000001", "123456");
        click(centre, R.id.itl_zhuanzhen_apply);
        Activity applyList = AppRunner.follow(centre);
        click(applyList, R.id.add);
        // The add button's intent is read only to check the request type. Type 0 is a referral;
        // the consultation test below stores type 1.
        Intent toPatients = shadowOf(applyList).getNextStartedActivity();
        assertEquals(0, toPatients.getIntExtra("ZZ_HZ_REQTYPE", -1));
        // the patient 赵强 picked in 我的患者 (GroupLinkListActivity.showChild opens the form)
        Intent toForm = new Intent().putExtra("memId", 501).putExtra("ZZ_HZ_REQTYPE", 0);
        // The form is started directly with member 501 and type 0.
        final Activity form = AppRunner.start(PatientZhuanZhenActivity.class, toForm);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(form).contains("赵强"), 20000));

        click(form, R.id.btn_submit);
        // Submitting before a stay is picked is refused with this toast.
        assertEquals("选择住院号", ShadowToast.getTextOfLatestToast());

        // 住院号: the patient's stay in this doctor's hospital
        click(form, R.id.ll_hospital_number);
        Intent toStays = shadowOf(form).getNextStartedActivity();
        final Activity stays = AppRunner.start(HospZhuyuanActivity.class, toStays);
        final ListView stayList = ((com.dratarex.components.refreshview.RefreshListView) stays.findViewById(R.id.listview_zhuyuan)).getRefreshableView();
        later(() -> stayList.getAdapter().getCount() > 0);
        // The stay list shows the patient's stay number.
        assertTrue(AppRunner.texts(stays).contains("ZY20261102"));
        stayList.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(toStays, shadowOf(stays).getResultCode(), shadowOf(stays).getResultIntent());
        // Picking the stay fills in its diagnosis on the form.
        assertTrue(AppRunner.texts(form).contains("原发性高血压"));

        click(form, R.id.itl_doctor);
        // The doctor picker is refused while no hospital and department are chosen.
        assertEquals("请先选择医院和科室", ShadowToast.getTextOfLatestToast());
        pickChenGang(form);

        click(form, R.id.btn_submit);
        // A successful submit finishes the form.
        assertTrue(AppRunner.waitFor(form::isFinishing, 20000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent;
        synchronized (server) {
            // The stored request is found by the picked stay's number.
            sent = server.store().find("cliRequests", "InpatientNo", "ZY20261102");
        }
        assertEquals(0, Store.integer(sent, "ReqType"));
        // ResDoctId 4 and ResDeptId 11 come from the picked doctor and department. ReqDoctId 1 is
        // the sending doctor.
        assertEquals(4, Store.integer(sent, "ResDoctId"));
        assertEquals(11, Store.integer(sent, "ResDeptId"));
        assertEquals(1, Store.integer(sent, "ReqDoctId"));

        // the sender's 转诊申请 list (进行中) shows it
        final Activity mine = AppRunner.start(ZhuanzhenApplyActivity.class, null);
        // The new request's id is read from the stored row and looked for on the pending page.
        assertTrue(AppRunner.waitFor(() -> rows(mine, ZhuanZhenPendingFragment.class).contains("ReqId=" + Store.integer(sent, "ReqId")), 20000));
    }

    @Test
    public void aDoctorPickedForTheOldDepartmentIsNotSentWithTheNewOne() throws Exception {
        // Only the login is needed. The form is started directly.
        AppRunner.login("13800000001", "123456");
        final Activity form = AppRunner.start(PatientZhuanZhenActivity.class, new Intent().putExtra("memId", 501).putExtra("ZZ_HZ_REQTYPE", 0));
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(form).contains("赵强"), 20000));
        pickFirstStay(form);

        pickChenGang(form);
        // 陈刚 works in 心血管内科门诊, not in the department picked now
        click(form, R.id.itl_dept);
        // A different department is chosen after the doctor has been picked.
        pick("儿科门诊", o -> ((com.dratarex.app.model.Department) o).getDeptName());

        click(form, R.id.btn_submit);
        assertEquals("选择接受医生", ShadowToast.getTextOfLatestToast());
        // The form stays open.
        assertFalse(form.isFinishing());
        synchronized (server) {
            // No request with this stay number was stored.
            assertEquals(null, server.store().find("cliRequests", "InpatientNo", "ZY20261102"));
        }
    }

    @Test
    public void doctorSearchListsOnlyDoctorsWithTheTypedName() throws Exception {
        AppRunner.login("13800000001", "123456");
        Intent toForm = new Intent().putExtra("memId", 501).putExtra("ZZ_HZ_REQTYPE", 0);
        final Activity form = AppRunner.start(PatientZhuanZhenActivity.class, toForm);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(form).contains("赵强"), 20000));
        click(form, R.id.itl_hospital);
        pick("云医第一人民医院", o -> ((com.dratarex.app.model.HospitalInfo) o).getHospName());
        click(form, R.id.itl_dept);
        pick("心血管内科门诊", o -> ((com.dratarex.app.model.Department) o).getDeptName());
        click(form, R.id.itl_doctor);
        // The doctor dialog is the latest dialog right after the click.
        final Dialog doctors = ShadowDialog.getLatestDialog();
        final ListView list = ((com.dratarex.components.refreshview.RefreshListView) doctors.findViewById(R.id.listview_hospital)).getRefreshableView();
        // The unfiltered list first shows the department's doctor.
        assertTrue(AppRunner.waitFor(() -> doctorNames(list).contains("陈刚"), 20000));

        // the department's one doctor is 陈刚: a search for 张 finds nobody there
        ((android.widget.EditText) doctors.findViewById(R.id.et_searchtext)).setText("张");
        AppRunner.click(doctors.findViewById(R.id.search));
        // For this assertion to pass, the name must be absent at every poll for the whole 5
        // seconds. So the search must clear the list and never bring that doctor back.
        assertFalse(AppRunner.waitFor(() -> doctorNames(list).contains("陈刚"), 5000));
    }

    /** The names of the doctors that the dialog's list shows. */
    private static String doctorNames(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (l.getAdapter().getItem(i) instanceof com.dratarex.app.model.Doctor) {
                sb.append(((com.dratarex.app.model.Doctor) l.getAdapter().getItem(i)).getDoctName()).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void consultationIsReadAndRepliedAndShowsDoneForTheRequester() throws Exception {
        Activity centre = openReferralCentre("13800000001", "123456");
        click(centre, R.id.itl_huizhen_reply);
        final Activity reply = AppRunner.follow(centre);
        assertTrue(AppRunner.waitFor(() -> rows(reply, HuiZhenPendingFragment.class).contains("ReqId=6001"), 20000));
        clickRow(list(reply, HuiZhenPendingFragment.class), "ReqId=6001");
        final Activity detail = AppRunner.follow(reply);
        // The detail screen posts its data with a delay, so later also runs the looper on.
        later(() -> AppRunner.texts(detail).contains("钱丽"));
        assertTrue(AppRunner.texts(detail).contains("请协助会诊心功能情况"));
        click(detail, R.id.btn_receive);
        assertTrue(AppRunner.waitFor(detail::isFinishing, 20000));
        synchronized (server) {
            // Accepting a consultation also stores State 1.
            assertEquals(1, Store.integer(server.store().find("cliRequests", "ReqId", 6001), "State"));
        }

        // the requesting doctor's 会诊申请 screen: done, no longer open
        AppRunner.login("13800000002", "abc888");
        final Activity requester = AppRunner.start(HuiZhenApplyActivity.class, null);
        assertTrue(AppRunner.waitFor(() -> rows(requester, HuizhenCompletedListFragment.class).contains("ReqId=6001"), 20000));
        // The request is on the requester's completed page and no longer on the open one.
        assertFalse(rows(requester, HuizhenRequestListFragment.class).contains("ReqId=6001"));
    }

    /** Clicks the patient's row in the open group of the patient list (GroupLinkListActivity). */
    private static void pickPatient(Activity links, String name) throws Exception {
        // Only the rows that are laid out count as children of the ExpandableListView, so the wait
        // lasts until the patient's row is drawn in the open group.
        final android.widget.ExpandableListView tree = (android.widget.ExpandableListView) links.findViewById(R.id.grouplistview_patient);
        final View[] row = new View[1];
        assertTrue(AppRunner.waitFor(() -> {
            for (int i = 0; i < tree.getChildCount(); i++) {
                View r = tree.getChildAt(i);
                TextView t = r.findViewById(R.id.tv_name);
                // Rows without a tv_name view, such as group headers, give null and are skipped.
                if (t != null && name.equals(t.getText().toString())) {
                    row[0] = r;
                    return true;
                }
            }
            return false;
        }, 20000));
        AppRunner.click(row[0]);
    }

    @Test
    public void consultationIsAppliedAndShowsInTheConsultantsPendingList() throws Exception {
        Activity centre = openReferralCentre("13800000001", "123456");
        click(centre, R.id.itl_huizhen_apply);
        Activity applyList = AppRunner.follow(centre);
        click(applyList, R.id.initiate);
        Activity links = AppRunner.follow(applyList);
        // The patient list shows the consultation title when opened from the consultation side.
        assertTrue(AppRunner.texts(links).contains("会诊患者"));
        pickPatient(links, "赵强");
        final Activity form = AppRunner.follow(links);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(form).contains("赵强"), 20000));
        // The same form class is used, and here it shows the consultation title.
        assertTrue(AppRunner.texts(form).contains("患者会诊"));

        pickFirstStay(form);
        pickChenGang(form);
        click(form, R.id.btn_submit);
        assertTrue(AppRunner.waitFor(form::isFinishing, 20000));
        int reqId;
        synchronized (server) {
            JsonObject sent = server.store().find("cliRequests", "InpatientNo", "ZY20261102");
            // The consultation is stored with ReqType 1 and goes to doctor 4.
            assertEquals(1, Store.integer(sent, "ReqType"));
            assertEquals(4, Store.integer(sent, "ResDoctId"));
            reqId = Store.integer(sent, "ReqId");
        }

        // the consultant 陈刚: under 会诊回复, still open
        AppRunner.login("13800000004", "444444");
        final Activity reply = AppRunner.start(HuiZhenReplyActivity.class, null);
        assertTrue(AppRunner.waitFor(() -> rows(reply, HuiZhenPendingFragment.class).contains("ReqId=" + reqId), 20000));
    }

    /** The diagnoses (ICD names) that the list shows. */
    private static java.util.List<String> icdNames(ListView l) {
        // Only Diagnosis items are counted, so the size checks below see diagnoses alone.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (l.getAdapter().getItem(i) instanceof com.dratarex.app.model.Diagnosis) {
                names.add(((com.dratarex.app.model.Diagnosis) l.getAdapter().getItem(i)).getIcdName());
            }
        }
        return names;
    }

    @Test
    public void typedInpatientNumberTakesItsDiagnosisFromTheIcdSearch() throws Exception {
        AppRunner.login("13800000001", "123456");
        // 钱丽 has no stay in this doctor's hospital
        final Activity form = AppRunner.start(PatientZhuanZhenActivity.class, new Intent().putExtra("memId", 502).putExtra("ZZ_HZ_REQTYPE", 1));
        click(form, R.id.ll_hospital_number);
        Intent toStays = shadowOf(form).getNextStartedActivity();
        final Activity stays = AppRunner.start(HospZhuyuanActivity.class, toStays);
        assertTrue(AppRunner.waitFor(() -> { // the screen shows the reply after a delay
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // The no-record layout shows once the empty reply has been displayed.
            return stays.findViewById(R.id.layout_common_norecrod).isShown();
        }, 20000));
        click(stays, R.id.bt_exbutton1);
        // Pressing the button with an empty field gives this toast.
        assertEquals("输入病历号", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) stays.findViewById(R.id.inhospital_no)).setText("ZY20261215");
        // With a number typed in, the press sets the screen's result, which the form then
        // receives.
        click(stays, R.id.bt_exbutton1);
        shadowOf(form).receiveResult(toStays, shadowOf(stays).getResultCode(), shadowOf(stays).getResultIntent());
        assertTrue(AppRunner.texts(form).contains("ZY20261215"));
        // A typed stay number carries no diagnosis, so the form marks the diagnosis as still
        // required.
        assertTrue(form.findViewById(R.id.diagnosis_mark).isShown());

        click(form, R.id.ll_diagnosis);
        Intent toIcds = shadowOf(form).getNextStartedActivity();
        final Activity icds = AppRunner.start(ZhuyuanDiagnosis.class, toIcds);
        final ListView icdList = ((com.dratarex.components.refreshview.RefreshListView) icds.findViewById(R.id.listview_diagnosis)).getRefreshableView();
        // The unfiltered ICD list holds four diagnoses.
        assertTrue(AppRunner.waitFor(() -> icdNames(icdList).size() == 4, 20000));
        ((android.widget.EditText) icds.findViewById(R.id.et_searchtext)).setText("冠状"); // sent unencoded, its bytes make no valid URL
        click(icds, R.id.search);
        // The search narrows the list to a single diagnosis, which is then clicked as row 0.
        assertTrue(AppRunner.waitFor(() -> icdNames(icdList).equals(java.util.Arrays.asList("冠状动脉粥样硬化性心脏病")), 20000));
        icdList.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(toIcds, shadowOf(icds).getResultCode(), shadowOf(icds).getResultIntent());
        assertTrue(AppRunner.texts(form).contains("冠状动脉粥样硬化性心脏病"));

        // the admission date is still missing
        click(form, R.id.btn_submit);
        // Submitting is still refused, now for the missing admission date.
        assertEquals("选择住院时间", ShadowToast.getTextOfLatestToast());
    }
}
