/*
 * Builds a remote-consultation application in a DoctorUpload object and uploads it together with
 * the selected images. initViews prefills the patient fields from the launching extra and the
 * doctor code from the session. Each row then fills one field through a dialog, or through a
 * picker started with startActivityForResult whose answer onActivityResult merges back, keyed by
 * request code. Hospital, department and specialist form a chain: a later pick needs the earlier
 * ones, and changing an earlier one clears the later ones. apply checks every field in a fixed
 * order and sends the request. The submitting flag blocks a second send until the callback
 * finishes.
 */
package com.dratarex.referral.huizhen;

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

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.GenderDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model2.ConsultApplyItem;
import com.dratarex.app.model2.ConsultItem;
import com.dratarex.app.model2.DoctorItem;
import com.dratarex.app.model2.DoctorUpload;
import com.dratarex.app.model2.ReferralPatient;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarDate;
import com.dratarex.components.calendar.CalendarDialog;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.referral.zhuanzhen.ZhuanzhenApplyItemActivity;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_referral_huizhen_apply)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class HuizhenApplyActivity extends BaseActivity implements ImageSelectorView.ImageSelectorListener {

    @ViewInject(R.id.itl_hopetime)
    private IconTitleLayout hopeTimeLayout;    //希望会诊时间
    @ViewInject(R.id.itl_gender)
    private IconTitleLayout genderLayout;       //性别
    @ViewInject(R.id.itl_birthday)
    private IconTitleLayout birthdayLayout;     //生日
    @ViewInject(R.id.tv_consaim)
    private EditText consAimEdit;     //会诊目的
    @ViewInject(R.id.tv_apply_remark)
    private EditText applyRemarkEdit;     // 申请说明
    @ViewInject(R.id.tv_name)
    private EditText nameEdit;     //患者姓名
    @ViewInject(R.id.tv_idcard)
    private EditText idCardEdit;  //idcard
    @ViewInject(R.id.tv_inhno)
    private EditText inpatientCodeEdit;     //住院号
    @ViewInject(R.id.tv_tel)
    private EditText telEdit;     //患者联系方式
    @ViewInject(R.id.tv_job)
    private EditText jobEdit;     //患者职业

    /**
     * Accumulates every form value; the text fields are copied into it only when apply runs, while
     * dialogs and pickers write into it at once.
     */
    private DoctorUpload applyData;
    /**
     * Patient passed in by the launching screen; it can be null, in which case nothing is
     * prefilled.
     */
    private ReferralPatient sysUserInfo;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.bt_exbutton1)
    private Button submitButton;

    @ViewInject(R.id.imageselector_info)
    private ImageSelectorView imageSelector;

    @ViewInject(R.id.itl_constype)
    private IconTitleLayout consTypeLayout;
    @ViewInject(R.id.itl_illstate)
    private IconTitleLayout illStateLayout;
    @ViewInject(R.id.itl_des_hosp)
    private IconTitleLayout hospLayout;
    @ViewInject(R.id.itl_des_dept)
    private IconTitleLayout deptLayout;
    @ViewInject(R.id.itl_spec_doct)
    private IconTitleLayout specLayout;
    /**
     * Last hospital and department ids returned by the pickers, starting at 0. They let
     * onActivityResult tell a real change from picking the same entry again.
     */
    private int lastHospId = 0;
    private int lastDeptId = 0;

    /**
     * Request codes tell onActivityResult which picker answered. They must differ from each other
     * and from the camera and album codes checked there.
     */
    private int consTypeRequestCode = 0x0344;
    private int illStateRequestCode = 0x0223;

    final int hospRequestCode = 0x0011;
    final int deptRequestCode = 0x0022;
    final int doctRequestCode = 0x0033;

    @Override
    public void initViews() {
        submitButton.setText("提交申请");
        captionView.setText("申请会诊");

        sysUserInfo = (ReferralPatient) getSerializableExtra("REF_SYSUSER_INFO");

        applyData = new DoctorUpload();
        if (sysUserInfo != null) {
            applyData.setBirthday(sysUserInfo.getBirthday());
            birthdayLayout.setTips(sysUserInfo.getBirthday());

            applyData.setSex(sysUserInfo.getSex());

            // Sex value 0 is shown as male and any other value as female; gender uses the same
            // mapping.
            String sex = sysUserInfo.getSex() == 0 ? getResources().getString(R.string.t_male) : getResources().getString(R.string.t_female);
            genderLayout.setTips(sex);

            applyData.setName(sysUserInfo.getName());
            nameEdit.setText(sysUserInfo.getName());

            applyData.setIdcard(sysUserInfo.getIdCard());
            idCardEdit.setText(sysUserInfo.getIdCard());
        }

        if (AppContext.getDoctorSession() != null) {
            applyData.setDoctCode(AppContext.getDoctorSession().getYYCode());
        }

        // The selector reports picks and deletions back through onChoice and onDelete.
        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions())
                .setImageSelectorViewListener(this);
    }

    /**
     * EVENT
     */

    @Event(value = R.id.itl_hopetime)
    private void hopeTime(View v) {
        CalendarDialog calendarDialog = new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onGetDate(CalendarDate calendarDate) {
                // The parts are joined with hyphens without zero-padding. The same string is shown
                // in the row and stored as the hoped-for consultation time.
                String curDate = calendarDate.getYear() + "-" + calendarDate.getMonth() + "-" + calendarDate.getDay();
                hopeTimeLayout.setTips(curDate);
                applyData.setHopeConsTime(curDate);
            }
        });
        calendarDialog
                .setBirthdayMode(false)
                .setCaption("希望会诊时间")
                .show();
    }

    @Event(value = R.id.itl_illstate)
    private void illState(View v) {
        ConsultApplyItem currentItem = new ConsultApplyItem();
        // The current value goes to the picker inside the returned-item extra, so it can show the
        // existing choice. CONS_TYPECODE selects which list it loads: illness state here,
        // consultation type in consType.
        currentItem.setValue(applyData.getIllnessState());

        Intent intent = new Intent(this, HuizhenApplyItemActivity.class);
        putStringExtra(intent, "CONS_TYPECODE", "CONSULT_ILLSTATE");
        putSerializableExtra(intent, "REF_RETURN_ITEM", currentItem);
        startActivityForResult(intent, illStateRequestCode);
    }

    @Event(value = R.id.itl_constype)
    private void consType(View v) {
        ConsultApplyItem currentItem = new ConsultApplyItem();
        currentItem.setValue(applyData.getConsType());

        Intent intent = new Intent(this, HuizhenApplyItemActivity.class);
        putStringExtra(intent, "CONS_TYPECODE", "CONSULT_TYPE");
        putSerializableExtra(intent, "REF_RETURN_ITEM", currentItem);
        startActivityForResult(intent, consTypeRequestCode);
    }

    @Event(value = R.id.itl_des_hosp)
    private void desHosp(View v) {
        ConsultItem currentItem = new ConsultItem();
        currentItem.setId(applyData.getDesHospId());

        // The shared picker is told to list hospitals by REF_DATA_ITEM 0; desDept reuses it with 1
        // plus the hospital id.
        Intent intent = new Intent(this, ZhuanzhenApplyItemActivity.class);
        putStringExtra(intent, "refType", "");
        putIntExtra(intent, "REF_DATA_ITEM", 0);
        putSerializableExtra(intent, "REF_RETURN_ITEM", currentItem);
        putStringExtra(intent, "REF_CAPTION", "会诊医院");
        startActivityForResult(intent, hospRequestCode);
    }

    @Event(value = R.id.itl_des_dept)
    private void desDept(View v) {
        // A department list needs a hospital id, so the picker is not opened until a positive
        // hospital id is stored.
        if (applyData.getDesHospId() <= 0) {
            showToast("请选择会诊医院");
            return;
        }
        ConsultItem currentItem = new ConsultItem();
        currentItem.setId(applyData.getDesDeptId());

        Intent intent = new Intent(this, ZhuanzhenApplyItemActivity.class);
        putStringExtra(intent, "refType", "");
        putIntExtra(intent, "REF_DATA_ITEM", 1);
        putSerializableExtra(intent, "REF_RETURN_ITEM", currentItem);
        putIntExtra(intent, "REF_DATA_HOSPID", applyData.getDesHospId());
        putStringExtra(intent, "REF_CAPTION", "会诊科室");
        startActivityForResult(intent, deptRequestCode);
    }

    @Event(value = R.id.itl_spec_doct)
    private void specDoct(View v) {
        // The doctor picker is filtered by both hospital and department, so both must be chosen
        // first.
        if (applyData.getDesHospId() <= 0) {
            showToast("请选择会诊医院");
            return;
        }
        if (applyData.getDesDeptId() <= 0) {
            showToast("请选择会诊科室");
            return;
        }
        DoctorItem currentItem = new DoctorItem();
        currentItem.setDoctId(applyData.getDesSpecId());

        Intent intent = new Intent(this, HuizhenApplyItemDoctActivity.class);
        putSerializableExtra(intent, "REF_RETURN_ITEM", currentItem);
        putIntExtra(intent, "REF_HOSP_ID", applyData.getDesHospId());
        putIntExtra(intent, "REF_DEPT_ID", applyData.getDesDeptId());
        startActivityForResult(intent, doctRequestCode);
    }

    @Event(value = R.id.itl_gender)
    private void gender(View v) {
        GenderDialog genderDialog = new GenderDialog(this, new GenderDialog.GenderChoiceListener() {
            @Override
            public void onChoice(int gender) {
                String forText = gender == 0 ? getResources().getString(R.string.t_male) : getResources().getString(R.string.t_female);
                genderLayout.setTips(forText);
                applyData.setSex(gender);
            }
        });
        genderDialog.show();
    }

    @Event(value = R.id.itl_birthday)
    private void birthday(View v) {
        CalendarDialog calendarDialog = new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onGetDate(CalendarDate calendarDate) {
                String curDate = calendarDate.getYear() + "-" + calendarDate.getMonth() + "-" + calendarDate.getDay();
                birthdayLayout.setTips(curDate);
                applyData.setBirthday(curDate);
            }
        });
        calendarDialog
                .setBirthdayMode(true)
                .setCaption("患者生日")
                .show();
    }


    /**
     * True while an upload is in flight; apply returns at once while it is set, so repeated taps
     * do not send duplicates.
     */
    private boolean submitting = false;

    @Event(value = R.id.bt_exbutton1)
    private void apply(View v) {
        // The checks run in form order and stop at the first failure with a toast, leaving
        // submitting false so the user can correct it and tap again.
        if (submitting) return;

        if (applyData.getConsType() <= 0) {
            showToast("请选择会诊类型");
            return;
        }
        if (applyData.getIllnessState() <= 0) {
            showToast("请选择患者病情");
            return;
        }
        if (applyData.getDesHospId() <= 0) {
            showToast("请选择会诊医院");
            return;
        }
        if (applyData.getDesDeptId() <= 0) {
            showToast("请选择会诊科室");
            return;
        }
        if (applyData.getDesSpecId() <= 0) {
            showToast("请选择专家");
            return;
        }
        if (TextUtils.isEmpty(applyData.getHopeConsTime())) {
            showToast("请选择希望会诊时间");
            return;
        }
        String consAim = consAimEdit.getText().toString().trim();
        if (TextUtils.isEmpty(consAim)) {
            showToast("请输入会诊目的");
            return;
        }
        applyData.setConsAim(consAim);

        // The remark is the only text field stored without an emptiness check, so an empty remark
        // is accepted.
        String applyRemark = applyRemarkEdit.getText().toString().trim();
        applyData.setApplyRemark(applyRemark);

        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入患者姓名");
            return;
        }
        applyData.setName(name);
        // Only a negative sex value stops submission; 0 counts as male, as in initViews.
        if (applyData.getSex() < 0) {
            showToast("请选择患者性别");
            return;
        }
        String idcard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(idcard)) {
            showToast("请输入患者身份证号");
            return;
        }
        applyData.setIdcard(idcard);
        if (TextUtils.isEmpty(applyData.getBirthday())) {
            showToast("请选择患者生日");
            return;
        }
        String inhno = inpatientCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inhno)) {
            showToast("请输入住院号");
            return;
        }
        applyData.setInpatientCode(inhno);
        String tel = telEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入患者联系方式");
            return;
        }
        applyData.setTel(tel);

        String job = jobEdit.getText().toString().trim();
        if (TextUtils.isEmpty(job)) {
            showToast("请输入患者职业");
            return;
        }
        applyData.setJob(job);

        // At least one image is required before the request is built.
        List<ImageItem> imageItems = imageSelector.getFinalImageList();
        if (imageItems.size() <= 0) {
            showToast("请至少添加一张图片说明");
            return;
        }
        submitting = true;
        submitButton.setText("正在提交...");

        HttpApi.saveConsultApply(imageItems, applyData, new UploadCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The response text decides success. On success the caller gets RESULT_OK and this
                // screen closes. Otherwise the server message is shown in a dialog and the form
                // stays open for another try.
                if (ResponseParser.isSucceed(response)) {
                    showToast("会诊申请提交成功");
                    submitting = false;
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    close();
                } else {
                    new AlertDialog2(HuizhenApplyActivity.this,
                            new AlertDialog2.PositiveListener() {
                                @Override
                                public void onPositive() {
                                }
                            }).setTitleText("温馨提示")
                            .setMessageHtml(ResponseParser.parseMsg(response))
                            .setPositiveText(getString(R.string.known))
                            .show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                showToast("会诊申请提交失败，请重试");
            }

            @Override
            public void onFinished() {
                // Restores the flag and button label so another attempt can be made after a
                // failure.
                submitting = false;
                submitButton.setText("提交申请");
            }
        });
    }

    /**
     * RESULT
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored in every branch below, so cancelling a picker
        // keeps the previous values.
        if (resultCode == RESULT_OK && (requestCode == hospRequestCode
                || requestCode == deptRequestCode)) {
            ConsultItem item = (ConsultItem) data.getSerializableExtra("REF_RETURN_ITEM");
            if (item != null) {
                if (requestCode == hospRequestCode) {
                    applyData.setDesHospId(item.getId());
                    hospLayout.setTips(item.getName());
                    // A different hospital invalidates the department and specialist chosen under
                    // the old one, so both are reset to 0 and their rows cleared. For example,
                    // choosing hospital 5 and then 7 clears them, while choosing 5 again keeps
                    // them.
                    if (lastHospId != item.getId()) {
                        lastHospId = item.getId();
                        deptLayout.setTips("");
                        applyData.setDesDeptId(0);
                        applyData.setDesSpecId(0);
                        specLayout.setTips("");
                    }
                }
                if (requestCode == deptRequestCode) {
                    applyData.setDesDeptId(item.getId());
                    deptLayout.setTips(item.getName());
                    // Changing the department likewise clears the specialist, since the doctor
                    // list was filtered by the old department.
                    if (lastDeptId != item.getId()) {
                        lastDeptId = item.getId();
                        applyData.setDesSpecId(0);
                        specLayout.setTips("");
                    }
                }
            }
        }

        if (resultCode == RESULT_OK && (requestCode == consTypeRequestCode
                || requestCode == illStateRequestCode)) {
            ConsultApplyItem item = (ConsultApplyItem) data.getSerializableExtra("REF_RETURN_ITEM");
            if (item != null) {
                if (requestCode == consTypeRequestCode) {
                    applyData.setConsType(item.getValue());
                    consTypeLayout.setTips(item.getName());
                }
                if (requestCode == illStateRequestCode) {
                    applyData.setIllnessState(item.getValue());
                    illStateLayout.setTips(item.getName());
                }
            }
        }

        if (resultCode == RESULT_OK && requestCode == doctRequestCode) {
            DoctorItem item = (DoctorItem) data.getSerializableExtra("REF_RETURN_ITEM");
            if (item != null) {
                if (requestCode == doctRequestCode) {
                    applyData.setDesSpecId(item.getDoctId());
                    // The row shows the doctor name and rank separated by two spaces, while only
                    // the doctor id is stored.
                    specLayout.setTips(item.getDoctName() + "  " + item.getDoctRank());
                }
            }
        }

        // photo taken with the camera
        if (resultCode == RESULT_OK
                && requestCode == 65282) {
            try {
                AppPreferences pf = new AppPreferences(this);
                // The camera result carries no path; the target path was saved to preferences by
                // onChoice before the camera started. The image is used only if the file now
                // exists.
                String tmppath = pf.getTakeCameraSharePath();

                File imgFile = new File(tmppath);
                if (imgFile.exists()) {
                    com.common.util.BitmapUtils.processImage(tmppath);
                    imageSelector.setImageFromCamera(tmppath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // image picked from the album
        if (resultCode == RESULT_OK
                && requestCode == 65281) {
            try {
                Uri uri = data.getData();
                Log.e("uri", uri.toString());
                String[] proj = {MediaStore.Images.Media.DATA};

                // The raw URI path is the fallback used when no MediaStore lookup happens.
                String res = uri.getPath();
                // Below Marshmallow, and for any content URI, the file path is looked up through the
                // MediaStore DATA column; otherwise the raw URI path is used.
                if (AppUtil.isBelowMarshmallow() || "content".equals(uri.getScheme())) {
                    Cursor cursor = managedQuery(uri, proj, null, null,
                            null);
                    cursor.moveToFirst();

                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    res = cursor.getString(columnIndex);
                    // managedQuery ties the cursor to the activity lifecycle, so it is closed by
                    // hand only below SDK 14.
                    if (Build.VERSION.SDK_INT < 14) {
                        cursor.close();
                    }
                }
                // The album path goes through the same selector call as camera photos.
                imageSelector.setImageFromCamera(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LISTENER
     */
    @Override
    public void onChoice(Intent data, int requestCode, String imagePath) {
        // Saves the path where the camera will write its photo in preferences before launching it,
        // so onActivityResult can read it back under code 65282.
        AppPreferences pf = new AppPreferences(this);
        pf.setTakeCameraSharePath(imagePath);
        startActivityForResult(data, requestCode);
    }

    @Override
    public void onDelete(int index, ImageItem imageItem) {
        // Deletion is handled only by removing that index from the selector, the same list apply
        // reads when it collects images.
        imageSelector.removeImage(index);
    }
}
