/*
 * Lists the signed patients for the stored login record and links to related screens. initViews
 * reads the record from ChatDao and builds SignedPatientsPresenter. It then lets the presenter set
 * up the title and right button and asks it to load. The public onPatientUpdate turns a
 * ListResponse into one text row per patient. The exception-tip row opens ExceptionTipActivity,
 * and any patient row opens BloodPresureDetailActivity.
 */
package com.dratarex.referral.subscription;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.bean.ListResponse;
import com.dratarex.app.model.bean.LoginRecord;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;
import com.dratarex.referral.presenter.SignedPatientsPresenter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的病患Activity
 */
@ContentView(R.layout.activity_my_patients)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class MyPatientsActivity extends BaseActivity {

    private String tag = MyPatientsActivity.class.getSimpleName();

    private SignedPatientsPresenter presenter;
    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.bt_exbutton1)
    private TextView rightBtn;
    private LoginRecord record;
    @ViewInject(R.id.lv_signed_patients)
    private ListView patientList;

    @Event(R.id.ll_patient_exception_tip)
    private void onLlPatientExceptionTip(View view){
        Intent intent = new Intent(this, ExceptionTipActivity.class);
        startActivity(intent);
    }

    /** Tapping a signed patient's row opens the blood pressure detail. */
    @Event(value = R.id.lv_signed_patients, type = AdapterView.OnItemClickListener.class)
    private void onPatientClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent carries no extras, so the detail screen gets the same input whichever row is
        // tapped.
        startActivity(new Intent(this, BloodPresureDetailActivity.class));
    }

    @Override
    public void initViews() {
        // The stored login record from ChatDao is handed unchanged to the loader below.
        record = ChatDao.getInstance().findLoginRecord();
        presenter = new SignedPatientsPresenter(this, getApplicationContext());
        presenter.setupHeaderViews(titleView, rightBtn);
        presenter.loadSignedDoctors(record);

    }

    /** Shows the signed patients: name, chronic disease and signing date. */
    public void onPatientUpdate(ListResponse list) {
        List<String> rows = new ArrayList<>();
        // A null response or a null data list yields an empty adapter, which clears any rows shown
        // before.
        if (list != null && list.getData() != null) {
            for (Object item : list.getData()) {
                // Every item must be a Map, or this cast throws ClassCastException. A missing name
                // or disease key shows as "null" through string concatenation.
                Map<?, ?> patient = (Map<?, ?>) item;
                rows.add(patient.get("MemName") + "  " + patient.get("DiseaseName") + "  "
                        + DateTime.toDateOnly(String.valueOf(patient.get("SignTime"))));
            }
        }
        // Each call installs a new adapter, so the previous rows are replaced, not appended to.
        patientList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
