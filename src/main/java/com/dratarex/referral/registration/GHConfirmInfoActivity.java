/*
 * Confirms a patient's registration details and books them into one doctor schedule that arrives
 * through the intent extras. initViews reads those extras, builds the shared RecordBody and
 * attaches text watchers. The watchers, the pickers and the ID card scan result all write into
 * that RecordBody, and the watchers also derive the birthday and request a medical record number.
 * submit validates the form, copies the fields into the RecordBody, adds the booking date and
 * time, uploads it and shows the outcome in a dialog. initViews must run before any handler,
 * because every handler uses the objects it creates.
 */
package com.dratarex.referral.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.GenderDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.IdCardInfo;
import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.model2.MedType;
import com.dratarex.app.model2.RecordBody;
import com.dratarex.app.model2.TimeSlot;
import com.dratarex.app.modules.common.qrcode.QrCodeIdCardActivity;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarDate;
import com.dratarex.components.calendar.CalendarDialog;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.guideview.GuideBuilder;
import com.dratarex.components.guideview.GuideController;
import com.dratarex.components.guideview.GuideItem;
import com.dratarex.components.util.DateTime;
import com.dratarex.referral.dialog.InsuranceDialog;
import com.dratarex.referral.dialog.TimeSlotDialog;
import com.idcard.validator.IdCardValidator;
import com.json.parser.JsonParser;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_ghconfirm)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class GHConfirmInfoActivity extends BaseActivity {
    @ViewInject(R.id.bt_exbutton1)
    private Button submitButton;

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.tv_name)
    private EditText nameEdit;

    @ViewInject(R.id.tv_gender)
    private TextView genderText;

    @ViewInject(R.id.tv_nation)
    private EditText nationEdit;

    @ViewInject(R.id.tv_mobile)
    private EditText mobileEdit;

    @ViewInject(R.id.tv_idcard)
    private EditText idCardEdit;

    @ViewInject(R.id.tv_birthday)
    private TextView birthdayText;

    /**
     * getMdeNo fills this field when the server returns a number, but it stays editable, and
     * submit uploads whatever it holds.
     */
    @ViewInject(R.id.tv_patientno)
    private EditText patientNoEdit;

    @ViewInject(R.id.tv_first_degs)
    private EditText preliminaryDiagEdit;

    @ViewInject(R.id.tv_base_disinfo)
    private EditText conditionEdit;

    /**
     * Shows the insurance name only; the chosen value itself is stored in patientInfo as the med
     * type.
     */
    @ViewInject(R.id.tv_yibao)
    private TextView yibaoText;

    @ViewInject(R.id.tv_yy_date)
    private TextView yyDateText;

    /**
     * Shown only when the schedule has time slots, as a hint that the date row opens the slot
     * picker.
     */
    @ViewInject(R.id.iv_yy_date)
    private ImageView yyDateIcon;

    @ViewInject(R.id.btn_scan_idcard)
    private LinearLayout scanIdCardButton;

    /**
     * The one record that every watcher, picker and scan result writes into and that submit
     * uploads. It is created in initViews, so no handler that touches it may run before that.
     */
    private RecordBody patientInfo;

    /**
     * These take their values from the intent extras in initViews; the zero and empty starting
     * values apply only until then.
     */
    private int hospId = 0;
    private String hospName = "";
    private String deptName = "";
    private String beginTime = "";
    private String endTime = "";
    /**
     * Decides whether tapping the appointment row opens the slot picker at all.
     */
    private boolean scheduleHasTime;
    /**
     * When this is non-empty, beginTime and endTime hold full "yyyy-MM-dd HH:mm:ss" strings for a
     * numbered slot, and they replace the moon type name both on screen and in the booking.
     */
    private String scheduleNumber = "";
    private int scheduleType;
    private DoctorSchedule schedule;
    /**
     * Must match the request code that onActivityResult checks, or scan results are ignored.
     */
    private final int scanRequestCode = 68;
    /**
     * Kept as a field so that the guide item's click listener can dismiss the guide it belongs to.
     */
    private GuideController guideController;
    private AppPreferences appPreferences;

    /**
     * Attached to the name, mobile and gender views, so an edit to any of them rechecks whether a
     * record number can be requested.
     */
    private TextWatcher refreshWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This runs on every character change, so once the form is complete, each further edit
            // sends another record-number request.
            requestMdeNoIfComplete();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Take the birthday from the digits of a valid ID card number
            String idCardNo = idCardEdit.getText().toString().trim();
            // Starts empty so that an invalid or partly typed number clears any birthday that was
            // derived or picked earlier.
            String birthday = "";
            if (idCardValidator.isValidIdCard(idCardNo) || idCardValidator.isValidLegacyIdCard(idCardNo)) {
                if (idCardNo.length() == 15) {
                    // A 15-character number holds yyMMdd in characters 7 to 12, in the 1900s.
                    birthday = "19" + idCardNo.substring(6, 8) + "-" + idCardNo.substring(8, 10) + "-" + idCardNo.substring(10, 12);
                } else {
                    // An 18-character number holds yyyyMMdd in characters 7 to 14, and the three
                    // parts are joined with dashes.
                    birthday = idCardNo.substring(6, 10) + "-" + idCardNo.substring(10, 12) + "-" + idCardNo.substring(12, 14);
                }
            }
            // The model and the label are both updated, because requestMdeNoIfComplete reads the
            // birthday from the model, not the label.
            patientInfo.setPatientBirthday(birthday);
            birthdayText.setText(birthday);
            requestMdeNoIfComplete();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Created in initViews; both watchers call it, so they must not fire before it exists.
     */
    IdCardValidator idCardValidator;

    // Requests the medical record number once all required patient fields are filled and valid
    private void requestMdeNoIfComplete() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String gender = String.valueOf(patientInfo.getPatientSex());
        String birthday = patientInfo.getPatientBirthday();
        // The ID card is validated again here, so a number that is filled in but invalid never
        // triggers a request.
        if (!TextUtils.isEmpty(name) &&
                !TextUtils.isEmpty(mobile) &&
                !TextUtils.isEmpty(idCard) &&
                !TextUtils.isEmpty(gender) &&
                !TextUtils.isEmpty(birthday) &&
                (idCardValidator.isValidIdCard(idCard) || idCardValidator.isValidLegacyIdCard(idCard))) {
            // A null view is passed because getMdeNo ignores its argument; it repeats its own
            // empty checks before sending.
            getMdeNo(null);
        }
    }

    /**
     * This only fills the appointment text. It shows the date, the
     * weekday and the moon type name, or the slot time once a slot number is set.
     */
    private void showAppointmentTime() {
        // With no schedule, the appointment label keeps its layout default.
        if (schedule != null) {
            // Takes the first ten characters, the yyyy-MM-dd part, which is shown and also parsed
            // for the weekday name.
            String day = schedule.getDate().substring(0, 10);
            String moonType = schedule.getMoonTypeName();
            if (!TextUtils.isEmpty(scheduleNumber)) {
                DateTime beginDateTime = DateTime.parse(beginTime, "yyyy-MM-dd HH:mm:ss");
                if (!beginTime.equals(endTime)) {
                    DateTime endDateTime = DateTime.parse(endTime, "yyyy-MM-dd HH:mm:ss");
                    // A slot from 08:30 to 09:00 gives "08:30 -- 09:00"; when begin and end are
                    // equal, the slot shows only "08:30".
                    moonType = String.format("%02d:%02d -- %02d:%02d", beginDateTime.getHour(),
                            beginDateTime.getMinute(), endDateTime.getHour(), endDateTime.getMinute());
                } else {
                    moonType = String.format("%02d:%02d", beginDateTime.getHour(), beginDateTime.getMinute());
                }
            }
            DateTime scheduleDate = DateTime.parse(day, "yyyy-MM-dd");
            String weekday = scheduleDate.getWeekdayName();
            yyDateText.setText(day + "    " + weekday + "  " + moonType);
        }
    }

    @Event(R.id.tv_birthday)
    private void birthday(View view) {
        new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onGetDate(CalendarDate date) {
                // Year, month and day are joined with dashes exactly as the calendar returns them,
                // with no zero padding added here.
                String birthdayText = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
                // Unlike the ID card watcher, this path does not call requestMdeNoIfComplete, so a
                // record-number request waits for the next edit to a watched field.
                patientInfo.setPatientBirthday(birthdayText);
                GHConfirmInfoActivity.this.birthdayText.setText(birthdayText);
            }
        }).setBirthdayMode(true)
                .setCaption("出生日期")
                .show();
    }

    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Event(R.id.tv_gender)
    private void gender(View view) {
        new GenderDialog(this, new GenderDialog.GenderChoiceListener() {
            @Override
            public void onChoice(int choice) {
                // Choice 0 maps to the male label and any other choice to the female label, and
                // the same number is stored as the sex.
                String genderText = (choice == 0) ? getResources().getString(R.string.t_male)
                        : getResources().getString(R.string.t_female);
                // The sex is stored before the text is set because genderText's watcher runs
                // requestMdeNoIfComplete as soon as the text changes.
                patientInfo.setPatientSex(choice);
                GHConfirmInfoActivity.this.genderText.setText(genderText);
            }
        }).show();
    }

    /**
     * Reached both from its button and from requestMdeNoIfComplete, so it must not use view.
     */
    @Event(R.id.bt_get_mdeno)
    private void getMdeNo(View view) {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast("请输入患者姓名");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入患者电话号码");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入患者身份证号");
            return;
        }
        if (TextUtils.isEmpty(patientInfo.getPatientBirthday())) {
            showToast("请选择患者出生日期");
            return;
        }
        // The sex goes up as its number in text, together with the hospital id taken from the
        // intent.
        HttpApi.applyMedNo(name, idCard, String.valueOf(patientInfo.getPatientSex()), mobile,
                patientInfo.getPatientBirthday(), hospId, new UploadCallback<String>() {
                    @Override
                    public void onError(String errorMessage) {
                        // On failure the record-number field is left as it was, and the user can
                        // retry with the button.
                        showToast("获取病历号失败，请重试");
                    }

                    @Override
                    public void onSuccess(String responseData) {
                        // An empty response leaves the field unchanged.
                        if (!TextUtils.isEmpty(responseData)) {
                            JsonParser jParser = new JsonParser();
                            // The body is read as a JSON string value, and that string is the
                            // record number placed in the field.
                            String mdeNo = jParser.fromJson(responseData, String.class);
                            patientNoEdit.setText(mdeNo);
                        }
                    }
                });
    }

    @Event(R.id.btn_scan_idcard)
    private void scanIdCard(View view) {
        // The scan activity is started only once camera permission has been granted; otherwise the
        // user is told to allow it.
        if (hasPermission(Manifest.permission.CAMERA)){
            Intent intent = new Intent(this, QrCodeIdCardActivity.class);
            startActivityForResult(intent, scanRequestCode);
        }else {
            showToast("你不能使用相机功能，请同意授权");
            // Runtime permission requests exist only from API 23; below that, only the toast is
            // shown.
            if (Build.VERSION.SDK_INT >= 23){
                requestPermissions(new String[]{Manifest.permission.CAMERA},1);
            }
        }
    }

    @Event(R.id.bt_exbutton1)
    private void submit(View view) {
        // The booking date and time come from the schedule, so without one submit does nothing,
        // with no message.
        if (schedule == null) return;

        String name = nameEdit.getText().toString().trim();
        String nation = nationEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String mdeNo = patientNoEdit.getText().toString().trim();
        String firstDiag = preliminaryDiagEdit.getText().toString().trim();
        // The condition is read but never checked below, so it may be uploaded empty.
        String condition = conditionEdit.getText().toString().trim();

        // The checks run in screen order; the first missing field shows its toast and returns
        // before anything is written to patientInfo.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入患者姓名");
            return;
        }
        if (TextUtils.isEmpty(nation)) {
            showToast("请输入患者民族");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入患者电话号码");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入患者身份证号");
            return;
        }
        if (TextUtils.isEmpty(patientInfo.getPatientBirthday())) {
            showToast("请选择患者出生日期");
            return;
        }
        if (TextUtils.isEmpty(mdeNo)) {
            showToast("请输入患者病历号");
            return;
        }
        if (TextUtils.isEmpty(firstDiag)) {
            showToast("请输入患者初步诊断");
            return;
        }
        // The form values are copied only after every check has passed, so a rejected submit
        // leaves the earlier record untouched.
        patientInfo.setPatientName(name);
        patientInfo.setPatientNation(nation);
        patientInfo.setPatientTel(mobile);
        patientInfo.setIdCard(idCard);
        patientInfo.setMedNo(mdeNo);
        patientInfo.setPropDiag(firstDiag);
        patientInfo.setPatientCondition(condition);

        // The moon type name is used unless a numbered time slot was chosen. This matches the text
        // shown by showAppointmentTime.
        String timeExtent = schedule.getMoonTypeName();
        if (!TextUtils.isEmpty(scheduleNumber)) {
            DateTime startTime = DateTime.parse(beginTime, "yyyy-MM-dd HH:mm:ss");
            if (!beginTime.equals(endTime)) {
                DateTime endTime = DateTime.parse(this.endTime, "yyyy-MM-dd HH:mm:ss");
                timeExtent = String.format("%02d:%02d -- %02d:%02d", startTime.getHour(),
                        startTime.getMinute(), endTime.getHour(), endTime.getMinute());
            } else {
                timeExtent = String.format("%02d:%02d", startTime.getHour(), startTime.getMinute());
            }
        }
        patientInfo.setBookTime(timeExtent);

        // The yyyy-MM-dd prefix of the schedule date becomes the booking date.
        String date = schedule.getDate().substring(0, 10);
        patientInfo.setBookDate(date);

        showLoading();

        // Uploads the whole record under the current doctor session's code.
        HttpApi.uploadRecord(patientInfo, AppContext.getDoctorSession().getYYCode(), new UploadCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        AlertDialog2 builder;
                        String message;
                        // A successful booking shows a dialog that cannot be cancelled, and its
                        // only button closes the screen. Otherwise the server's message is shown
                        // and the screen stays open for a corrected resubmit.
                        if (ResponseParser.isSucceed(result)) {
                            builder = new AlertDialog2(GHConfirmInfoActivity.this,
                                    new AlertDialog2.PositiveListener() {
                                        @Override
                                        public void onPositive() {
                                            close();
                                        }
                                    }).setCancelableOption(false)
                                    .setPositiveText("知道了")
                                    .setTitleText("温馨提示");
                            message = "挂号成功";
                        } else {
                            builder = new AlertDialog2(GHConfirmInfoActivity.this,
                                    new AlertDialog2.PositiveListener() {
                                        @Override
                                        public void onPositive() {

                                        }
                                    }).setPositiveText("知道了")
                                    .setTitleText("温馨提示");
                            message = ResponseParser.parseMsg(result);
                        }
                        // The message is set as HTML, so markup in the server's message is
                        // rendered rather than shown as text.
                        builder.setMessageHtml(message).show();
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        // A request that fails outright gives only a toast, and the form keeps its
                        // values.
                        showToast("挂号失败，请重试");
                    }
                });
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Event(R.id.tv_yibao)
    private void yibao(View view) {
        new InsuranceDialog(this, new InsuranceDialog.OnInsuranceChoiceListener() {
            @Override
            public void onChoice(MedType medType) {
                // The numeric value goes into the record and the name only into the label;
                // initViews starts the value at 0.
                patientInfo.setMedType(medType.getValue());
                yibaoText.setText(medType.getName());
            }
        }).show();
    }

    @Event(R.id.tv_yy_date)
    private void yyDate(View view) {
        // For a schedule without time slots, tapping the row does nothing.
        if (scheduleHasTime) {
            // The picker is given the schedule type, the hospital and the schedule's point id, and
            // lists slots for them.
            new TimeSlotDialog(this, scheduleType, hospId, schedule.getPointId(),
                    new TimeSlotDialog.OnTimeChoiceListener() {
                @Override
                public void onChoice(TimeSlot choice) {
                    // scheduleNumber is what switches the shown and booked time from the moon type
                    // to the slot range, so it must be set before showAppointmentTime runs.
                    scheduleNumber = choice.getPointId();
                    patientInfo.setNumber(scheduleNumber);
                    beginTime = choice.getBeginTime();
                    endTime = choice.getEndTime();
                    showAppointmentTime();
                }
            }).show();
        }
    }

    public void showScanGuide() {
        // Builds an overlay that highlights the scan button, with an image item placed beside it.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(scanIdCardButton)
                .setAlpha(150)
                .setHighlightStyle(1)
                .setHighlightCorner(20)
                .setHighlightPadding(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        GuideItem item = new GuideItem(R.mipmap.guid_scan_idcard, new GuideItem.GuideItemClickListener() {
            @Override
            public void onViewClick() {
                // guideController is assigned below before show is called, so it is already set by
                // the time the item can be clicked.
                guideController.dismiss();
            }
        });
        item.setXOffset(-150);
        item.setYOffset(-50);
        builder.addItem(item);
        guideController = builder.createGuide();
        // Location checking is turned off on the controller before it is shown.
        guideController.setShouldCheckLocation(false);
        guideController.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the scan request is used; cancelled scans change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == scanRequestCode) {
            // The scan activity returns its IdCardInfo as a Serializable under this extra key.
            IdCardInfo info = (IdCardInfo) data.getExtras().getSerializable("QRCODE_SCAN_RESULT_BITMAP");
            if (info != null) {
                nameEdit.setText(info.getName());
                genderText.setText(info.getSex());
                // A sex label equal to the male string is stored as 0, anything else as 1, as in
                // the gender dialog.
                int sex = (getResources().getString(R.string.t_male).equals(info.getSex())) ? 0 : 1;
                patientInfo.setPatientSex(sex);
                birthdayText.setText(info.getBirthday());
                patientInfo.setPatientBirthday(info.getBirthday());
                // Setting this text runs idCardWatcher, which replaces the birthday just stored
                // with one derived from the number, or with an empty one if the number fails
                // validation.
                idCardEdit.setText(info.getIdCard());
                nationEdit.setText(info.getNation());
            }
        }
    }

    @Override
    public void initViews() {
        // The validator and patientInfo are created before the watchers are attached at the end,
        // because the watchers use both.
        appPreferences = new AppPreferences(this);
        submitButton.setText("提交");
        titleView.setText("挂号信息确认");
        idCardValidator = new IdCardValidator();
        schedule = (DoctorSchedule) getSerializableExtra("ParDoctSchedule");
        hospId = getIntExtra("HospId");
        hospName = getStringExtra("HospName");
        deptName = getStringExtra("DeptName");
        scheduleNumber = getStringExtra("SCHEDULE_NUMBER");
        scheduleType = getIntExtra("SCHEDULE_TYPE");
        beginTime = getStringExtra("SCHEDULE_BEGINTIME");
        scheduleHasTime = getBooleanExtra("SCHEDULE_ISTIME", false);
        endTime = getStringExtra("SCHEDULE_ENDTIME");
        // The icon follows scheduleHasTime, the same flag yyDate checks.
        yyDateIcon.setVisibility(scheduleHasTime ? View.VISIBLE : View.GONE);

        // Sex starts at 0, the value the gender dialog uses for male, and the med type starts at
        // 0.
        patientInfo = new RecordBody();
        patientInfo.setPatientSex(0);
        patientInfo.setMedType(0);
        patientInfo.setBookHospId(hospId);
        patientInfo.setBookHosp(hospName);
        patientInfo.setBookDept(deptName);
        patientInfo.setNumber(scheduleNumber);
        // When a schedule is present, its department name replaces the one from the extras, and
        // its doctor, level and point fields fill the booking.
        if (schedule != null) {
            patientInfo.setBookDept(schedule.getDeptName());
            patientInfo.setBookTimeType(String.valueOf(schedule.getMoonTypeCode()));
            patientInfo.setSpecLevel(schedule.getRegLevelCode());
            patientInfo.setSpecName(schedule.getDoctName());
            patientInfo.setSpecCode(schedule.getDoctCode());
            patientInfo.setSchemaCode(schedule.getPointId());
        }

        // The watchers are attached only now, so the setup above cannot trigger record-number
        // requests.
        nameEdit.addTextChangedListener(refreshWatcher);
        mobileEdit.addTextChangedListener(refreshWatcher);
        idCardEdit.addTextChangedListener(idCardWatcher);
        genderText.addTextChangedListener(refreshWatcher);

        // Show the ID card scan guide only once
        if (!appPreferences.getScanIdcard()){
            // Posting to the button defers the guide until after initViews returns, when the
            // button can be located on screen.
            scanIdCardButton.post(new Runnable() {
                @Override
                public void run() {
                    showScanGuide();
                    // The flag is set once the guide is shown, so it does not appear on later
                    // visits.
                    appPreferences.setScanIdcard(true);
                }
            });
        }
        // Fills the appointment label from the schedule and any slot passed in the extras.
        showAppointmentTime();
    }
}
