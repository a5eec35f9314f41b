/*
 * Opens a patient's medical records through the patients tab and checks the clinic visit, its
 * prescriptions, an inpatient stay and the patient's info screen, all filled from the stub server.
 * openVisit chains allPatients, the patient's detail screen and the record list. It then taps the
 * visit with the given patient number and returns the screen that tap started. tapRow and
 * PatientJobTest.shown lay each screen out before searching it, since rows exist only after
 * layout.
 */
package com.dratarex.app.modules.patient.emr;

import static com.dratarex.app.modules.patient.PatientJobTest.shown;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dratarex.app.modules.patient.PatientJobTest;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmrJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the list row that shows text, as a person taps an item. */
    static void tapRow(Activity activity, ListView list, String text) {
        View v = shown(activity, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** Patients tab, all patients, 赵强, his medical records, the visit whose patient number is shown. */
    static Activity openVisit(String patientNo) throws Exception {
        Activity groups = PatientJobTest.allPatients();
        // The name's text view is two levels below the clickable patient row.
        AppRunner.click((View) shown(groups, "赵强").getParent().getParent());
        Activity detail = AppRunner.follow(groups);
        assertTrue(AppRunner.waitFor(() -> shown(detail, "我的患者") != null, 20000));
        AppRunner.click(detail.findViewById(R.id.emr));
        Activity records = AppRunner.follow(detail);
        // Rows are found by patient number. In these tests MZ0001 opens the clinic visit screen
        // and ZY0001 the inpatient stay screen.
        assertTrue(AppRunner.waitFor(() -> shown(records, patientNo) != null, 20000));
        ListView list = ((com.dratarex.components.refreshview.RefreshListView) records.findViewById(R.id.listview_records)).getRefreshableView();
        tapRow(records, list, patientNo);
        return AppRunner.follow(records);
    }

    @Test
    public void clinicVisitShowsDiagnosisDrugsAndReports() throws Exception {
        Activity clinic = openVisit("MZ0001");
        assertTrue(clinic instanceof PatientEmrClincDetailActivity);
        assertTrue(AppRunner.waitFor(() -> shown(clinic, "原发性高血压") != null && shown(clinic, "阿司匹林肠溶片") != null
                && shown(clinic, "血脂四项") != null && shown(clinic, "心脏彩超") != null, 20000));

        // Lab and exam reports share one list; each row opens its own detail screen, lab results
        // for the first and exam findings for the second.
        tapRow(clinic, (ListView) clinic.findViewById(R.id.check_listview), "血脂四项");
        Activity lab = AppRunner.follow(clinic);
        assertTrue(lab instanceof HospJianyanRecordDetailActivity);
        assertTrue(shown(lab, "总胆固醇") != null && shown(lab, "赵强") != null);

        tapRow(clinic, (ListView) clinic.findViewById(R.id.check_listview), "心脏彩超");
        Activity exam = AppRunner.follow(clinic);
        assertTrue(exam instanceof HospJianchaRecordDetailActivity);
        assertTrue(shown(exam, "左室壁增厚") != null);
    }

    @Test
    public void clinicPrescriptionsListTheVisitsDrugs() throws Exception {
        Activity clinic = openVisit("MZ0001");
        assertTrue(AppRunner.waitFor(() -> shown(clinic, "原发性高血压") != null, 20000));
        // The bottom bar opens the visit's prescriptions; both listed drugs must show and one
        // other drug name must be absent.
        AppRunner.click(clinic.findViewById(R.id.pay_bottom));
        Activity drugs = AppRunner.follow(clinic);
        assertTrue(drugs instanceof DrugPrescriptionActivity);
        assertTrue(AppRunner.waitFor(() -> shown(drugs, "硝苯地平控释片") != null && shown(drugs, "阿司匹林肠溶片") != null, 20000));
        assertTrue(shown(drugs, "缬沙坦胶囊") == null);
    }

    @Test
    public void inpatientStayShowsCoursesOrdersAndReports() throws Exception {
        Activity stay = openVisit("ZY0001");
        assertTrue(stay instanceof PatientEmrInhDetailActivity);
        assertTrue(AppRunner.waitFor(() -> shown(stay, "冠状动脉粥样硬化性心脏病") != null && shown(stay, "首次病程记录") != null, 20000));
        // Parallel arrays pair each tab of the stay screen (long orders, short orders, lab, exam)
        // with a text it must show once clicked. The same exam name is expected under short orders
        // and under exams.
        int[] tabs = {R.id.mt_longorder, R.id.mt_shortorder, R.id.mt_jianyan, R.id.mt_jiancha};
        String[] expected = {"[西药]阿托伐他汀钙片", "[检查]冠状动脉CTA", "心肌酶谱", "冠状动脉CTA"};
        for (int i = 0; i < tabs.length; i++) {
            AppRunner.click(stay.findViewById(tabs[i]));
            // Copied to a local so the lambda captures an effectively final value. It is also the
            // failure message, which names the tab that did not load.
            String text = expected[i];
            assertTrue(text, AppRunner.waitFor(() -> shown(stay, text) != null, 20000));
        }
    }

    @Test
    public void patientInfoShowsTheHealthDocument() throws Exception {
        Activity clinic = openVisit("MZ0001");
        assertTrue(AppRunner.waitFor(() -> shown(clinic, "原发性高血压") != null, 20000));
        // The title opens the patient's info screen, which must show the allergy and habits from
        // the health document.
        AppRunner.click(clinic.findViewById(R.id.head_title));
        Activity info = AppRunner.follow(clinic);
        assertTrue(info instanceof PatientEmrUserActivity);
        assertTrue(AppRunner.waitFor(() -> shown(info, "青霉素") != null && shown(info, "吸烟、饮酒") != null, 20000));
    }

    /** As PatientDetail2Activity opens it, for a patient without records: the app's empty notice. */
    @Test
    public void patientWithoutRecordsSeesTheEmptyNotice() throws Exception {
        // Starts the record list the way the patient detail screen does, with member id 503 and a
        // caption. The empty-notice layout must become visible and the caption must show.
        AppRunner.login("13800000001", "123456");
        Intent intent = new Intent().putExtra("MemberID", 503).putExtra("Caption", "病历档案");
        final Activity records = AppRunner.start(PatientEmrRecordActivity.class, intent);
        assertTrue(AppRunner.waitFor(() -> records.findViewById(R.id.layout_common_norecrod).getVisibility() == View.VISIBLE, 20000));
        assertTrue(shown(records, "病历档案") != null);
    }
}
