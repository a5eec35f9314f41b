/*
 * Collects a referral application for one patient and sends it, with its images, to the server.
 * initViews prefills the name, gender, ID card and birthday from the patient passed in as
 * REF_SYSUSER_INFO, and sets the doctor code and refType on a new DoctorProfileUpload. The dialogs
 * and the hospital and department pickers write their choices into that same object as the user
 * works. apply checks every field in a fixed order, copies the typed text into the object and
 * calls HttpApi.saveReferralApply; the submitting flag blocks a second submit and closing until
 * the request ends.
 */
package com.dratarex.referral.zhuanzhen;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.util.BitmapUtils;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.GenderDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model2.ConsultItem;
import com.dratarex.app.model2.DoctorProfileUpload;
import com.dratarex.app.model2.MedType;
import com.dratarex.app.model2.ReferralPatient;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarDate;
import com.dratarex.components.calendar.CalendarDialog;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.referral.dialog.InsuranceDialog;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请转诊
 */

@ContentView(R.layout.activity_referral_zhuanzhen_apply)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class ZhuanzhenApplyActivity extends BaseActivity implements ImageSelectorView.ImageSelectorListener {

    /**
     * Patient passed in by the caller; when it is null, nothing is prefilled.
     */
    private ReferralPatient sysUserInfo;

    /**
     * The one request body that initViews, the dialog callbacks, onActivityResult and apply all
     * write to; it is created in initViews, so the handlers rely on that having run first.
     */
    private DoctorProfileUpload referralInfo;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.bt_exbutton1)
    private Button submitButton;

    @ViewInject(R.id.itl_des_hosp)
    private IconTitleLayout desHospLayout;

    @ViewInject(R.id.itl_des_dept)
    private IconTitleLayout desDeptLayout;

    @ViewInject(R.id.tv_name)
    private EditText nameEdit;

    @ViewInject(R.id.itl_gender)
    private IconTitleLayout genderLayout;

    @ViewInject(R.id.tv_idcard)
    private EditText idCardEdit;

    @ViewInject(R.id.itl_birthday)
    private IconTitleLayout birthdayLayout;

    @ViewInject(R.id.tv_nation)
    private EditText nationEdit;

    @ViewInject(R.id.tv_mobile)
    private EditText mobileEdit;

    @ViewInject(R.id.itl_yibao)
    private IconTitleLayout medTypeLayout;

    @ViewInject(R.id.tv_infonote)
    private EditText infoNoteEdit;

    @ViewInject(R.id.imageselector_info)
    private ImageSelectorView imageSelector;

    /**
     * Request codes for ZhuanzhenApplyItemActivity; they tell hospital and department results
     * apart in onActivityResult.
     */
    final int hospRequestCode = 0x11;
    final int deptRequestCode = 0x22;

    @Event(R.id.bt_exbutton1)
    private void apply(View v) {

        // Ignores taps while a submission is in flight, so one form sends at most one request at a
        // time.
        if (submitting) return;


        // A hospital or department id of 0 or less means nothing has been picked; onActivityResult
        // resets the department to 0 when the hospital changes.
        if (referralInfo.getDesHospId() <= 0) {
            showToast("请选择转入医院");
            return;
        }

        if (referralInfo.getDesDeptId() <= 0) {
            showToast("请选择转入科室");
            return;
        }

        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入患者姓名");
            return;
        }
        // Each text value is copied into referralInfo as soon as it passes its check. A later
        // failed check leaves the earlier values written, and the next attempt overwrites them.
        referralInfo.setName(name);


        // A negative sex counts as unchosen; the dialog and the prefill label 0 as male and any
        // other value as female.
        if (referralInfo.getSex() < 0) {
            showToast("请选择患者性别");
            return;
        }

        String idCard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入患者身份证号");
            return;
        } else {
            referralInfo.setIdcard(idCard);
        }

        // Birthday has no text field: only the calendar dialog or the patient prefill sets it, so
        // an empty value means neither has happened.
        if (TextUtils.isEmpty(referralInfo.getBirthday())) {
            showToast("请选择患者生日");
            return;
        }

        String nation = nationEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nation)) {
            showToast("请输入民族");
            return;
        }
        referralInfo.setNation(nation);


        String tel = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入患者联系方式");
            return;
        }
        referralInfo.setTel(tel);


        // A negative medType means no insurance type has been chosen in InsuranceDialog.
        if (referralInfo.getMedType() < 0) {
            showToast("请选择患者医保类型");
            return;
        }


        String infoNote = infoNoteEdit.getText().toString().trim();
        if (TextUtils.isEmpty(infoNote)) {
            showToast("请填写转出情况说明");
            return;
        }
        referralInfo.setInfoNote(infoNote);


        // At least one image is required, and this same list is uploaded with the form.
        List<ImageItem> finalImageList = imageSelector.getFinalImageList();
        if (finalImageList.size() <= 0) {
            showToast("请至少添加一张图片说明");
            return;
        }


        // Set before the request, so both apply and close refuse to act until onFinished clears
        // it.
        submitting = true;
        submitButton.setText("正在提交...");


        HttpApi.saveReferralApply(finalImageList, referralInfo, new UploadCallback<String>() {
            @Override
            public void onError(String msg) {
                showToast("转诊申请提交失败，请重试");
            }

            @Override
            public void onFinished() {
                // Runs after either outcome and restores the button label, so the user can retry
                // after an error.
                submitting = false;
                submitButton.setText("提交申请");
            }

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    showToast("转诊申请提交成功");
                    // Cleared here, before onFinished, because close() does nothing while
                    // submitting is true; without this line the screen would stay open after a
                    // successful submit.
                    submitting = false;

                    Intent i = new Intent();
                    // RESULT_OK tells the caller the application was saved.
                    setResult(RESULT_OK, i);

                    close();
                } else {
                    // A response that is not a success shows the server's message in a dialog and
                    // leaves the form open for editing.
                    new AlertDialog2(ZhuanzhenApplyActivity.this, new AlertDialog2.PositiveListener() {
                        @Override
                        public void onPositive() {
                        }
                    }).setTitleText("温馨提示")
                                .setMessageHtml(ResponseParser.parseMsg(result))
                                .setPositiveText(getString(R.string.known))
                                .show();
                }
            }
        });
    }

    @Event(R.id.itl_des_hosp)
    private void desHosp(View v) {
        // The current hospital id goes in REF_RETURN_ITEM so the picker can mark it as selected;
        // REF_DATA_ITEM 0 asks for the hospital list.
        ConsultItem item = new ConsultItem();
        item.setId(referralInfo.getDesHospId());
        Intent i = new Intent(this, ZhuanzhenApplyItemActivity.class);
        putStringExtra(i, "refType", getStringExtra("refType"));
        putIntExtra(i, "REF_DATA_ITEM", 0);
        putSerializableExtra(i, "REF_RETURN_ITEM", item);
        startActivityForResult(i, hospRequestCode);
    }

    /**
     * Hospital id last accepted in onActivityResult; each new pick is compared with it to decide
     * whether the chosen department must be cleared.
     */
    private int lastHospId = 0;

    @Event(R.id.itl_des_dept)
    private void desDept(View v) {

        // Departments are listed per hospital, so a hospital must be chosen first; its id goes in
        // REF_DATA_HOSPID, and REF_DATA_ITEM 1 asks for departments.
        if (referralInfo.getDesHospId() <= 0) {
            showToast("请选择转入医院");
            return;
        }

        ConsultItem item = new ConsultItem();
        item.setId(referralInfo.getDesDeptId());
        Intent i = new Intent(this, ZhuanzhenApplyItemActivity.class);
        putStringExtra(i, "refType", getStringExtra("refType"));
        putIntExtra(i, "REF_DATA_ITEM", 1);
        putSerializableExtra(i, "REF_RETURN_ITEM", item);
        putIntExtra(i, "REF_DATA_HOSPID", referralInfo.getDesHospId());
        startActivityForResult(i, deptRequestCode);
    }

    @Event(R.id.itl_gender)
    private void gender(View v) {
        new GenderDialog(this, new GenderDialog.GenderChoiceListener() {
            @Override
            public void onChoice(int value) {
                // Value 0 is labelled male and any other value female; the raw value is what gets
                // stored.
                String gender = value == 0 ? getResources().getString(R.string.t_male) : getResources().getString(R.string.t_female);

                genderLayout.setTips(gender);
                referralInfo.setSex(value);
            }
        }).show();
    }

    @Event(R.id.itl_yibao)
    private void yibao(View v) {
        new InsuranceDialog(this, new InsuranceDialog.OnInsuranceChoiceListener() {
            @Override
            public void onChoice(MedType type) {
                medTypeLayout.setTips(type.getName());
                referralInfo.setMedType(type.getValue());
            }
        }).show();
    }

    @Event(R.id.itl_birthday)
    private void birthday(View view) {
        CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onGetDate(CalendarDate date) {
                // Joins year, month and day with hyphens, without adding any padding, and stores
                // the same string that is shown.
                String str = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
                birthdayLayout.setTips(str);
                referralInfo.setBirthday(str);
            }
        });
        dialog.setBirthdayMode(true).setCaption("患者生日").show();
    }

    /**
     * Shared by apply, the upload callback and close; it is true only from the start of a
     * submission until the request ends.
     */
    private boolean submitting = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker results carry the chosen ConsultItem under REF_RETURN_ITEM.
        if (resultCode == RESULT_OK && (requestCode == hospRequestCode || requestCode == deptRequestCode)) {
            ConsultItem item = (ConsultItem) data.getSerializableExtra("REF_RETURN_ITEM");

            if (item != null) {
                if (requestCode == hospRequestCode) {
                    referralInfo.setDesHospId(item.getId());
                    desHospLayout.setTips(item.getName());

                    // Example: picking hospital 5, then department 12, then hospital 7 clears the
                    // department to 0. Picking hospital 5 a second time instead keeps department
                    // 12.
                    if (lastHospId != item.getId()) {
                        lastHospId = item.getId();
                        desDeptLayout.setTips("");
                        referralInfo.setDesDeptId(0);
                    }
                }

                if (requestCode == deptRequestCode) {
                    referralInfo.setDesDeptId(item.getId());
                    desDeptLayout.setTips(item.getName());
                }


            }
        }


        // camera result
        if (resultCode == RESULT_OK && requestCode == 65282) {
            try {

                // The image path is read back from the value onChoice stored before launching the
                // camera.
                AppPreferences ap = new AppPreferences(this);
                String path = ap.getTakeCameraSharePath();
                // If no file exists at that path, nothing is added; otherwise the file is
                // compressed by its path before being added to the selector.
                if (new File(path).exists()) {
                    BitmapUtils.compressImage(path);
                    imageSelector.setImageFromCamera(path);

                }
            } catch (Exception e) {
                // A failure here is only logged, and the image is simply not added.
                e.printStackTrace();
            }
        }
        // gallery result
        if (resultCode == RESULT_OK && requestCode == 65281) {
            try {
                // The gallery result carries the picked image as a uri in the Intent data.
                Uri uri = data.getData();
                Log.e("uri", uri.toString());
                String[] proj = {MediaStore.Images.Media.DATA};
                String path = uri.getPath();
                // On older releases, and for any content uri, the uri is resolved to a file path
                // through the media store; otherwise the uri's own path is used.
                if (AppUtil.isBelowMarshmallow() || "content".equals(uri.getScheme())) {
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    path = cursor.getString(column_index);
                    if (Build.VERSION.SDK_INT < 14) {
                        cursor.close();
                    }
                }
                // The resolved path is added through the same method used for camera images.
                imageSelector.setImageFromCamera(path);

            } catch (Exception e) {
                // As with the camera branch, any failure only logs and adds no image.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onChoice(Intent intent, int requestCode, String path) {
        //存储拍照过程中的图片地址
        AppPreferences ap = new AppPreferences(this);
        // The path is saved before launching, so the camera branch of onActivityResult can find
        // the file afterwards.
        ap.setTakeCameraSharePath(path);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDelete(int position, ImageItem item) {
        // The image is removed by its position in the selector.
        imageSelector.removeImage(position);
    }

    @Override
    public void initViews() {
        captionView.setText("申请转诊");
        submitButton.setText("提交申请");

        // The patient passed on from ZhuanzhenActivity.
        sysUserInfo = (ReferralPatient) getSerializableExtra("REF_SYSUSER_INFO");

        referralInfo = new DoctorProfileUpload();

        if (sysUserInfo != null) {
            referralInfo.setBirthday(sysUserInfo.getBirthday());
            birthdayLayout.setTips(sysUserInfo.getBirthday());

            referralInfo.setSex(sysUserInfo.getSex());
            // Uses the same labels as the gender dialog: 0 is male, anything else is female.
            String sex = (sysUserInfo.getSex() == 0) ? getResources().getString(R.string.t_male) : getResources().getString(R.string.t_female);
            genderLayout.setTips(sex);
            referralInfo.setName(sysUserInfo.getName());
            nameEdit.setText(sysUserInfo.getName());

            referralInfo.setIdcard(sysUserInfo.getIdCard());
            idCardEdit.setText(sysUserInfo.getIdCard());
        }

        // The doctor code is set only when a doctor session exists.
        if (AppContext.getDoctorSession() != null) {
            referralInfo.setDoctCode(AppContext.getDoctorSession().getYYCode());
        }

        // refType arrives as a string and is stored as an int, so "0" becomes 0.
        referralInfo.setRefType(Integer.parseInt(getStringExtra("refType")));


        // Registers this activity as the selector's listener, so onChoice and onDelete receive its
        // camera, gallery and delete requests.
        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions())
                .setImageSelectorViewListener(this);
    }

    @Override
    public void close() {
        // Closing is refused while a submission runs, so the screen stays open until the upload
        // callbacks reset the flag.
        if (submitting) return;
        super.close();
    }
}
