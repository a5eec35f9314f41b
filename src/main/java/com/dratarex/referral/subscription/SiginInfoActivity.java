/*
 * Form for completing a patient's signing details. Patient facts arrive in the launching intent,
 * four blood pressure limits are edited and clamped, and the save button stores a local record and
 * then submits the signing. initViews runs showSignInfo, then restoreSavedRecord, then
 * addPressureWatchers, so restoring saved values does not trigger validation. Every watcher sets
 * the shared pressureField and passes its text to scheduleValidation, which debounces through one
 * Handler and one Runnable. Only the last edit within a second is validated.
 */
package com.dratarex.referral.subscription;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.bean.BloodPressureRecord;
import com.dratarex.app.model.bean.ObjectResponse;
import com.dratarex.app.modules.personal.ask.AskInfoUserActivity;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.presenter.SignInfoPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

import engine.core.base.Engine;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 完善签约信息Activity
 */
@ContentView(R.layout.activity_sigin_info)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class SiginInfoActivity extends BaseActivity {

    private static final String TAG = "SiginInfoActivity";

    @ViewInject(R.id.bt_exbutton1)
    private Button saveBtn;
    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    // 初始化从上一Activity携带过来的数据
    private ObjectResponse.DiagnosisInfo signInfoData;
    /**
     * Stays null when the intent has no "sign_info" extra; doctorId, receiverId and signInfoData
     * then keep their defaults of 0, 0 and null.
     */
    private ObjectResponse signInfo;
    @ViewInject(R.id.tv_sub_name)
    private TextView subNameTv;
    @ViewInject(R.id.tv_diagnose_time)
    private TextView diagnoseTimeTv;
    @ViewInject(R.id.tv_sub_time)
    private TextView subTimeTv;
    @ViewInject(R.id.tv_chronic_disease)
    private TextView chronicDiseaseTv;
    @ViewInject(R.id.tv_drug_recording)
    private TextView drugRecordingTv;
    /**
     * Read from the "doctId" and "receiverId" extras with a default of 0, and passed unchanged to
     * signPatient.
     */
    private int doctorId;
    private int receiverId;

    @ViewInject(R.id.tv_systolic_pressure1)
    private EditText systolicPressureUpEt;
    @ViewInject(R.id.tv_diastolic_pressure1)
    private EditText diastolicPressureUpEt;
    @ViewInject(R.id.tv_systolic_pressure2)
    private EditText systolicPressureDownEt;
    @ViewInject(R.id.tv_diastolic_pressure2)
    private EditText diastolicPressureDownEt;

    private SignInfoPresenter submitter;
    private Engine loader;


    /**
     * The four watchers differ only in the PressureField they record. Only afterTextChanged does
     * any work, so each edit, restores included, is tagged and scheduled from the field's final
     * text.
     */
    private void addPressureWatchers(){
        systolicPressureUpEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pressureField = PressureField.SystolicUp;
                scheduleValidation(s);
            }
        });

        systolicPressureDownEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pressureField = PressureField.SystolicDown;
                scheduleValidation(s);
            }
        });
        diastolicPressureUpEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pressureField = PressureField.DiastolicUp;
                scheduleValidation(s);
            }
        });
        diastolicPressureDownEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pressureField = PressureField.DiastolicDown;
                scheduleValidation(s);
            }
        });
    }

    /**
     * Restores the limits saved by saveRecord and colours them green. If nothing is
     * stored, the fields stay as the layout left them.
     */
    private void restoreSavedRecord(){
        BloodPressureRecord record = ChatDao.getInstance().findBloodPressureRecord();
        if (record == null){
            return;
        }
        // Stored values are trimmed before display, so surrounding spaces in the saved record do
        // not reach the fields.
        diastolicPressureUpEt.setText(record.getDiastolicPressureUp().trim());
        diastolicPressureDownEt.setText(record.getDiastolicPressureDown().trim());
        systolicPressureUpEt.setText(record.getSystolicPressureUp().trim());
        systolicPressureDownEt.setText(record.getSystolicPressureDown().trim());
        diastolicPressureUpEt.setTextColor(getResources().getColor(R.color.shallow_green));
        diastolicPressureDownEt.setTextColor(getResources().getColor(R.color.shallow_green));
        systolicPressureUpEt.setTextColor(getResources().getColor(R.color.shallow_green));
        systolicPressureDownEt.setTextColor(getResources().getColor(R.color.shallow_green));
        systolicPressureUpEt.setFocusable(true);
        systolicPressureUpEt.setSelection(record.getSystolicPressureUp().length());
    }

    private void showSignInfo(){
        signInfo = (ObjectResponse) getIntent().getSerializableExtra("sign_info");
        if (signInfo == null){
            return;
        }
        doctorId = getIntent().getIntExtra("doctId", 0);
        receiverId = getIntent().getIntExtra("receiverId", 0);
        signInfoData = signInfo.getData();
        if (signInfoData != null)  {
            // The signing time shown is the device's current date in yyyy-MM-dd, not a value from
            // the intent; saveRecord later stores it as SignTime.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String recordDate = sdf.format(date);

            subNameTv.setText(signInfoData.getMemName());
            diagnoseTimeTv.setText(signInfoData.getConfirmDate());
            subTimeTv.setText(recordDate);
            chronicDiseaseTv.setText(signInfoData.getDiseaseName());
            drugRecordingTv.setText(signInfoData.getMedicine());
        }

    }

    /**
     * Snapshots every displayed value into one record and replaces the stored record.
     * restoreSavedRecord reads this back the next time the screen opens.
     */
    private void saveRecord(){
        BloodPressureRecord record = new BloodPressureRecord();
        // Values are read back from the views, not from signInfoData, so the stored record matches
        // what the screen shows, clamped pressure text included.
        record.setMemName(subNameTv.getText().toString().trim());
        record.setConfirmDate(diagnoseTimeTv.getText().toString().trim());
        record.setSignTime(subTimeTv.getText().toString().trim());
        record.setDiseaseName(chronicDiseaseTv.getText().toString().trim());
        record.setMedicine(drugRecordingTv.getText().toString().trim());
        record.setDiastolicPressureUp(diastolicPressureUpEt.getText().toString().trim());
        record.setDiastolicPressureDown(diastolicPressureDownEt.getText().toString().trim());
        record.setSystolicPressureUp(systolicPressureUpEt.getText().toString().trim());
        record.setSystolicPressureDown(systolicPressureDownEt.getText().toString().trim());
        ChatDao.getInstance().replaceBloodPressureRecord(record);
    }

    /**
     * Names which of the four EditTexts a pending validation targets.
     */
    enum PressureField {
        SystolicUp, SystolicDown, DiastolicUp, DiastolicDown
    }

    /**
     * Shared by all four watchers and read only when the Runnable runs. If two fields are edited
     * within one second, only the later field is validated, using the later text.
     */
    private PressureField pressureField;

    /**
     * Created with the no-argument constructor during Activity construction, so it is bound to the
     * main thread and the Runnable may call setText.
     */
    private Handler handler = new Handler();
    private String pendingText;
    private Runnable pendingUpdate = new Runnable() {
        @Override
        public void run() {
            validatePressure(pendingText, pressureField);
        }
    };

    // Validates the last edited field one second after typing stops
    private void scheduleValidation(Editable editable) {
        // Copied to a String, because the Editable keeps changing as the user types.
        pendingText = editable.toString();

        if (pendingUpdate != null) {
            // Removing the earlier callback restarts the one-second wait. For example, typing 1,
            // 8, 0 quickly validates only "180", once, a second after the last key.
            handler.removeCallbacks(pendingUpdate);
        }

        handler.postDelayed(pendingUpdate, 1000);
    }

    /**
     * Clamps the field that was edited. Systolic upper above 200 becomes 200, and diastolic upper
     * above 200 becomes 95. Systolic lower outside 100–200 becomes 100, and diastolic lower
     * outside 57–95 becomes 57. Text that isn't a plain integer or exceeds the int range counts as
     * above every limit. setText fires the watcher again, so the new value gets validated once
     * more a second later. For example, 250 in the systolic upper field becomes 200, and the
     * second pass leaves it alone.
     */
    private void validatePressure(String text, PressureField field) {
        switch (field) {
            case SystolicUp:
                if (!TextUtils.isEmpty(text)) {
                    int value = parsePressure(text);
                    if (value > 200) {
                        systolicPressureUpEt.setText("200");
                    }
                }
                // setText can move the cursor to the start, so every branch puts it back at the
                // end of the current text.
                systolicPressureUpEt.setSelection(systolicPressureUpEt.getText().length());
                break;
            case DiastolicUp:
                if (!TextUtils.isEmpty(text)) {
                    int value = parsePressure(text);
                    if (value > 200) {
                        diastolicPressureUpEt.setText("95");
                    }
                }
                diastolicPressureUpEt.setSelection(diastolicPressureUpEt.getText().length());
                break;
            case SystolicDown:
                if (!TextUtils.isEmpty(text)) {
                    int value = parsePressure(text);
                    if (value > 200) {
                        systolicPressureDownEt.setText("100");
                    }
                    // Both checks read the same parsed value, so at most one fires. For example,
                    // "abc" parses to Integer.MAX_VALUE, hits the above-200 branch and becomes
                    // 100.
                    if (value <100){
                        systolicPressureDownEt.setText("100");
                    }
                }
                systolicPressureDownEt.setSelection(systolicPressureDownEt.getText().length());
                break;
            case DiastolicDown:
                if (!TextUtils.isEmpty(text)) {
                    int value = parsePressure(text);
                    if (value > 95) {
                        diastolicPressureDownEt.setText("57");
                    }
                    if (value < 57){
                        diastolicPressureDownEt.setText("57");
                    }
                }
                diastolicPressureDownEt.setSelection(diastolicPressureDownEt.getText().length());
                break;
        }
    }



    /**
     * Integer.parseInt accepts a leading sign, so "-5" parses to -5. In the lower fields that
     * falls below the limit and is raised, for example to 100 for systolic lower.
     */
    private static int parsePressure(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Event(R.id.bt_exbutton1)
    private void onBtnRightTitle(View view){
        // The record is stored locally before submission, regardless of what signPatient then
        // does.
        saveRecord();
        submitter.signPatient(doctorId, receiverId, signInfoData);
    }

    @Event(R.id.btn_base_info)
    private void btnBaseInfo(View view){
        Intent intent = new Intent(this, AskInfoUserActivity.class);
        // Passes the patient's MemId and a type of 1 so AskInfoUserActivity shows that patient's
        // base information.
        putIntExtra(intent, "SHOWUSER_TYPE_ID", signInfoData.getMemId());
        putIntExtra(intent, "SHOWUSER_TYPE", 1);
        startActivity(intent);
    }

    /**
     * Uses the application context, so the toast holds no reference to this Activity.
     */
    public void showToast(String info){
        Toast.makeText(this.getApplicationContext(), info, Toast.LENGTH_LONG).show();
    }


    @Override
    public void initViews() {
        saveBtn.setText("保 存");
        titleView.setText("完善签约信息");

        loader = getEngine();
        // submitter must exist before the save button is tapped, since onBtnRightTitle calls it
        // directly.
        submitter = new SignInfoPresenter(this, getApplicationContext(), loader);
        showSignInfo();
        restoreSavedRecord();
        addPressureWatchers();

        // Runs after restoreSavedRecord, so focus lands on systolic upper with the cursor after
        // any restored value.
        systolicPressureUpEt.setFocusable(true);
        systolicPressureUpEt.requestFocus();
        systolicPressureUpEt.setSelection(systolicPressureUpEt.getText().length());

    }

}
