/*
 * Shows one patient's basic details and visit records inside the follow-up detail screen.
 * initViews reads the patient's ids from PatientFlupDetailActivity.currentPatient and binds the
 * record list to an adapter over the records list. It then starts two requests: one fills the
 * records list and the other fills the detail text views. Editing opens a separate screen, and
 * when that screen returns RESULT_OK the basic info is fetched again. Taps on a record come back
 * through the VisitRecordAdapter listener methods and open the report screen for that record.
 */
package com.dratarex.app.flup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.followup.VisitRecordAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.flup.model.FollowUpDetail;
import com.dratarex.app.flup.model.FollowUpRecord;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_patient_info)
public class PatientInfoFragment extends BaseFragment implements VisitRecordAdapter.VisitRecordListener {
    /**
     * Set in initViews to the most recently initialised fragment of this class.
     */
    public static PatientInfoFragment instance;
    @ViewInject(R.id.view)
    public View view;
    @ViewInject(R.id.patient_phone)
    private TextView phone;
    @ViewInject(R.id.patient_age)
    private TextView age;
    @ViewInject(R.id.patient_shenfenzheng)
    private TextView idCard;
    @ViewInject(R.id.patient_address)
    private TextView address;
    @ViewInject(R.id.patient_guomin)
    private TextView allergyHistory;
    @ViewInject(R.id.patient_jiazu)
    private TextView familyHistory;
    @ViewInject(R.id.patient_info)
    private LinearLayout infoLayout;
    @ViewInject(R.id.iv_expand)
    private ImageView expandIcon;
    @ViewInject(R.id.tv_expand)
    private TextView expandText;
    @ViewInject(R.id.list_recod)
    private NeverScrollListView recordList;

    private int medId;
    private int infoId;
    private VisitRecordAdapter recordAdapter;
    /**
     * This same list object is passed to recordAdapter, so loadMedRecords refills it in place and
     * then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<FollowUpRecord> records = new ArrayList<>();

    /**
     * Request code for the edit screen; onActivityResult matches it to decide whether to reload
     * the basic info.
     */
    private int editRequestCode = 529;

    @Override
    public void initViews() {
        instance = this;
        // Both ids come from the static currentPatient, so that field must already be set when
        // this fragment initialises; medId feeds both requests, infoId only the edit screen.
        medId = Integer.valueOf(PatientFlupDetailActivity.currentPatient.getMedId());
        infoId = PatientFlupDetailActivity.currentPatient.getInfoId();
        recordAdapter = new VisitRecordAdapter(getActivity(), records, this);
        recordList.setAdapter(recordAdapter);
        // Records and basic info are fetched by separate calls and update separate views.
        loadMedRecords();
        loadBaseInfo();
    }

    private void loadBaseInfo(){
        HttpApi.CmsApi.getPatientBaseInfoById(medId, new UploadCallback<String>() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String data) {
                FollowUpDetail detail = ResponseParser.parseFollowUpDetail(data);
                // A null parse result leaves the text views as they were, so a response that
                // cannot be parsed keeps the previous or empty values.
                if (detail != null){
                    phone.setText(detail.getMedMobile());
                    age.setText(detail.getAge());
                    idCard.setText(detail.getMedCardId());
                    address.setText(detail.getMedAddress());
                    allergyHistory.setText(detail.getAllergicHistory());
                    familyHistory.setText(detail.getFamilyHistory());
                }
            }
        });
    }

    @Event(R.id.edit)
    private void edit(View view){
        Intent intent = new Intent(getActivity(), EditPatientBaseInfoActivity.class);
        putExtra(intent, "PATIENT_BASEINFO_ID", infoId);
        startActivityForResult(intent, editRequestCode);
    }

    @Event(R.id.iv_expand)
    private void expand(View view){
        // Selected means the info block is collapsed. From the initial unselected state, the first
        // tap selects the icon, shows the expand icon and open text, and hides infoLayout; the
        // second tap restores the folding icon and shows it again.
        if(expandIcon.isSelected()){
            expandIcon.setSelected(false);
            expandIcon.setBackgroundResource(R.mipmap.icon_folding);
            expandText.setText(R.string.flup_patient_info_folding);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setSelected(true);
            expandIcon.setBackgroundResource(R.mipmap.icon_expand);
            expandText.setText(R.string.flup_patient_info_open);
            infoLayout.setVisibility(View.GONE);
        }
    }

    private void loadMedRecords(){
        // The loading indicator shown here is dismissed in onFinished below.
        showLoading(getString(R.string.flup_loading));
        HttpApi.CmsApi.getPatientMedRecordsById(medId, new UploadCallback<String>() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String data) {
                List<FollowUpRecord> records = ResponseParser.parseFollowUpRecords(data);
                // An empty result keeps the records already shown instead of clearing them. The
                // local records shadows the field, so the field is reached through
                // PatientInfoFragment.this.
                if (records.size() > 0){
                    PatientInfoFragment.this.records.clear();
                    PatientInfoFragment.this.records.addAll(records);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK from the edit request reloads; a cancelled edit leaves the shown info
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == editRequestCode){
            loadBaseInfo();
        }
    }

    @Override
    public void onShowCheck(FollowUpRecord record) {
        // Null records are ignored. The patient name is added only while currentPatient is set,
        // and the record itself goes in as the FLUP_PLAN_MEDRECORD extra.
        if (record != null){
            Intent intent = new Intent(getActivity(), FlupReportActivity.class);
            if (PatientFlupDetailActivity.currentPatient != null){
                putExtra(intent, "PATIENT_NAME", PatientFlupDetailActivity.currentPatient.getPatientName());
            }
            putExtra(intent, "FLUP_PLAN_MEDRECORD", record);
            startActivity(intent);
        }
    }

    @Override
    public void onShowImageReport(FollowUpRecord record) {
        if (record != null){
            Intent intent = new Intent(getActivity(), FlupReportActivity.class);
            if (PatientFlupDetailActivity.currentPatient != null){
                putExtra(intent, "PATIENT_NAME", PatientFlupDetailActivity.currentPatient.getPatientName());
            }
            putExtra(intent, "FLUP_PLAN_MEDRECORD", record);
            // Differs from onShowCheck only by setting FLUP_PLAN_ISPACS to true on the same report
            // screen.
            putExtra(intent, "FLUP_PLAN_ISPACS", true);
            startActivity(intent);
        }
    }
}
