/*
 * Edits the signed-in doctor's profile. initViews fetches the current profile, stores it as the
 * doctor session and shows it in the fields. Name and phone are edited inline. Hospital,
 * department, rank and diagnose type come from dialogs, and intro and specialities come from
 * ContentSetActivity results. Each edit writes into doctorInfo and sets the modified flag. The
 * header button sends doctorInfo to the server and then reloads the session; while modified is
 * set, close asks for confirmation before leaving.
 */
package com.dratarex.app.modules.personal;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.AvatarUpdate;
import com.dratarex.app.dialog.ActorChoiceDialog;
import com.dratarex.app.dialog.DiagnoseSelectorDialog;
import com.dratarex.app.dialog.DoctRankDialog;
import com.dratarex.app.dialog.HospitalSelectDialog;
import com.dratarex.app.dialog.NearbyHospitalDialog;
import com.dratarex.app.model.HospitalInfo;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.Department;
import com.dratarex.app.model.DoctorRank;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.modules.common.ContentSetActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.dialog.ConfirmDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//编辑个人资料
@PermissionRequest(value = Manifest.permission.CAMERA)
@ContentView(R.layout.activity_personal_modify)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class ModifyPersonalInfoActivity extends BaseActivity implements ActorChoiceDialog.LecturerPickerListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.tv_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.tv_name)
    private EditText nameEdit;
    @ViewInject(R.id.tv_hospital)
    private TextView hospitalView;
    @ViewInject(R.id.tv_department)
    private TextView departmentView;
    @ViewInject(R.id.tv_mygoodat)
    private TextView goodAtView;
    @ViewInject(R.id.tv_doctor_Rank)
    private TextView rankView;
    @ViewInject(R.id.avatar_update)
    private AvatarUpdate avatarView;
    @ViewInject(R.id.iv_thumbnail)
    private RoundBorderImageView thumbnailView;
    @ViewInject(R.id.tv_seetype)
    private TextView seeTypeView;
    @ViewInject(R.id.bt_exbutton1)
    private Button saveButton;
    @ViewInject(R.id.tv_myintro)
    private TextView introView;

    /**
     * Null until the first successful reload; every handler checks it before opening a picker or
     * saving.
     */
    private DoctorInfo doctorInfo;
    /**
     * 0 shows the first-diagnose label and any other value the diagnose label. It is also passed
     * to HospitalSelectDialog and defaults to 1 until a profile loads.
     */
    private int deptType = 1;
    /**
     * Set by the text watcher, the picker dialogs and content results. Cleared after a profile is
     * shown and after a successful save; close reads it to decide whether to confirm.
     */
    private boolean modified = false;

    /**
     * Sends the whole doctorInfo object. Without it there is nothing to save, so it reports the
     * load failure and closes.
     */
    private void saveDoctorInfo(){
        if(doctorInfo!=null){
            HttpApi.modifyDoctInfo(doctorInfo, new UploadCallback<String>(){
                @Override
                public void onError(String ex) {
                    showToast("修改失败");
                }

                @Override
                public void onSuccess(String result) {
                    boolean ok = ResponseParser.isSucceed(result);
                    if (!ok) {
                        showToast("修改失败:" + ResponseParser.parseMsg(result));
                        return;
                    }
                    // Cleared before the reload, so a reload failure that calls close exits
                    // without the confirmation dialog.
                    modified = false;
                    showToast("修改成功");
                    reloadDoctorSession();
                }
            });
        }else{
            showToast(getResources().getString(R.string.t_personal_getinfofailed));
            close();
        }
    }

    /**
     * Shows a spinner, fetches the profile, replaces the doctor session and redraws the fields. On
     * either failure path the save button is disabled and close is called, which still asks for
     * confirmation if edits are pending.
     */
    private void reloadDoctorSession() {
        showLoading();
        //更新session
        HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                saveButton.setEnabled(false);
                close();
                showToast(getResources().getString(R.string.t_personal_getinfofailed));
            }

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    saveButton.setEnabled(true);
                    AppContext.setDoctorSession(ResponseParser.parseDoctorSession(result));
                    showDoctorInfo();
                } else {
                    saveButton.setEnabled(false);
                    close();
                    showToast(getResources().getString(R.string.t_personal_getinfofailed));
                }
            }

            @Override
            public void onFinished() {
                // Hides the spinner shown at the start of this method.
                dismissLoadingDelayed();
            }
        });
    }

    private void showDoctorInfo(){
        if(AppContext.getDoctorSession()==null){
            return;
        }
        doctorInfo = AppContext.getDoctorSession();
        if(doctorInfo==null){
            return;
        }
        phoneEdit.setText(doctorInfo.getDoctTel());
        nameEdit.setText(doctorInfo.getDoctName());
        hospitalView.setText(doctorInfo.getHospName());
        // Kept in deptType so the department picker filters by the profile's current type.
        deptType = doctorInfo.getDeptType();
        seeTypeView.setText(deptType==0?
                getResources().getString(R.string.t_first_diagnose) :
                getResources().getString(R.string.t_diagnose));
        departmentView.setText(doctorInfo.getDeptName());
        rankView.setText(doctorInfo.getDoctRank());
        introView.setText(TextUtils.isEmpty(doctorInfo.getDoctIntro())?
                getResources().getString(R.string.t_personal_nointro) : doctorInfo.getDoctIntro());
        goodAtView.setText(TextUtils.isEmpty(doctorInfo.getDoctGoodAt())?
                getResources().getString(R.string.t_personal_nocontent) : doctorInfo.getDoctGoodAt());
        // The setText calls above fire any attached watcher, so the flag is reset after them.
        modified = false;
        // Removing before adding keeps exactly one watcher per field when this method runs on
        // every reload.
        nameEdit.removeTextChangedListener(textWatcher);
        phoneEdit.removeTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        x.image().bind(thumbnailView, AppContext.getDoctorSession().getDoctPhoto(), AppUtil.getNoUserImageOptions());
    }

    private Boolean hasUnsavedChanges() {
        return false;
    }

    @Event(R.id.bt_exbutton1)
    private void edit(View view){
        if(doctorInfo==null){
            showToast(getResources().getString(R.string.t_personal_getinfofailed));
            close();
            return;
        }
        // Without this check an unchanged profile would be sent again.
        if(!modified){
            showToast("您未做任何修改");
            return;
        }

        String doctName = nameEdit.getText().toString().trim();
        String doctMobile = phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(doctMobile)){
            showToast("请输入手机号");
            return;
        }
        if(TextUtils.isEmpty(doctName)){
            showToast("请输入姓名");
            return;
        }
        // The trimmed name and phone are written into doctorInfo only after both pass, then the
        // whole object is saved.
        hideKeyboard();
        doctorInfo.setDoctTel(doctMobile);
        doctorInfo.setDoctName(doctName);
        saveDoctorInfo();
    }

    //特征擅长
    @Event(R.id.tv_mygoodat)
    private void goodat(View view){
        if(doctorInfo!=null){
            Intent intent = new Intent(this, ContentSetActivity.class);
            // When the specialities are empty, the placeholder text itself is sent as the starting
            // content.
            putStringExtra(intent, "KEY_CONTENTSET_CONTENT", TextUtils.isEmpty(doctorInfo.getDoctGoodAt())?
                    getResources().getString(R.string.t_personal_nocontent) :
                    doctorInfo.getDoctGoodAt());
            putCaptionExtra(intent, "特长、擅长科室");
            // Request code 101 is matched in onActivityResult as the specialities result.
            startActivityForResult(intent, 101);
        }
    }

    @Event(R.id.iv_thumbnail)
    private void modifyPhoto(View view){
        // This activity is the dialog's listener; the chosen intent arrives in onChoice.
        new ActorChoiceDialog(this, this).show();
    }

    @Event(R.id.tv_myintro)
    private void myintro(View view){
        if(doctorInfo!=null){
            Intent intent = new Intent(this, ContentSetActivity.class);
            putStringExtra(intent, "KEY_CONTENTSET_CONTENT",
                    TextUtils.isEmpty(doctorInfo.getDoctIntro())?
                    getResources().getString(R.string.t_personal_nointro) :
                    doctorInfo.getDoctIntro());
            putCaptionExtra(intent, "简介");
            // Request code 100 is matched in onActivityResult as the intro result.
            startActivityForResult(intent, 100);
        }
    }

    @Event(R.id.tv_seetype)
    private void seeType(View view){
        if(doctorInfo!=null){
            new DiagnoseSelectorDialog(this, new DiagnoseSelectorDialog.DiagnoseChoiceListener() {
                @Override
                public void onChoice(int index) {
                    if(doctorInfo!=null){
                        // Index 0 selects first diagnose and 1 diagnose; any other index returns
                        // without change.
                        switch (index){
                            case 0:
                                deptType = 0;
                                seeTypeView.setText(getResources().getString(R.string.t_first_diagnose));
                                break;
                            case 1:
                                deptType = 1;
                                seeTypeView.setText(getResources().getString(R.string.t_diagnose));
                                break;
                            default:
                                return;
                        }
                    }
                }
            }).show();
        }
    }

    @Event(value = R.id.tv_department)
    private void selectDept(View view){
        if(doctorInfo!=null){
            // The department list is scoped to a hospital, so a hospital id of 0 or below asks the
            // user to pick a hospital first.
            if(doctorInfo.getHospId()>0){
                new HospitalSelectDialog(doctorInfo.getHospId(), deptType,
                        this,
                        new HospitalSelectDialog.HospitalSelectListener() {

                            @Override
                            public void onResult(Department info) {
                                if (doctorInfo != null) {
                                    modified = true;
                                    departmentView.setText(info.getDeptName());
                                    // The hospital-department id from the dialog becomes the
                                    // profile's department id.
                                    doctorInfo.setDeptId(info.getHoptDeptId());
                                    doctorInfo.setDeptName(info.getDeptName());
                                }
                            }

                            @Override
                            public void onLocation(Handler handler) {

                            }
                        }).setCaption("选择科室").show();
            }else{
                showToast("请先选择医院");
            }
        }
    }

    //选择职级
    @Event(value = R.id.tv_doctor_Rank)
    private void selectRank(View view){
        if(doctorInfo!=null){
            new DoctRankDialog(this, new DoctRankDialog.OnDoctRankListener() {
                @Override
                public void onResult(DoctorRank info) {
                    if (doctorInfo != null) {
                        modified = true;
                        rankView.setText(info.getDoctRank());
                        doctorInfo.setDoctRank(info.getDoctRank());
                        // The level is stored as the rank's id in text form, e.g. id 3 becomes
                        // "3".
                        doctorInfo.setDoctLevel(String.valueOf(info.getId()));
                    }
                }
            }).setCaption("选择职级").show();
        }
    }

    @Event(R.id.tv_hospital)
    private void selectHosp(View view){
        if(doctorInfo!=null){
            new NearbyHospitalDialog(0, 0, this,
                    new NearbyHospitalDialog.OnNearbyHospitalListener() {
                @Override
                public void onResult(HospitalInfo info) {
                    if (doctorInfo != null) {
                        modified = true;
                        doctorInfo.setHospId(info.getHospId());
                        doctorInfo.setHospName(info.getHospName());
                        hospitalView.setText(info.getHospName());
                    }
                }

                @Override
                public void onLocation(Handler handler) {
                }
            }).setCaption("选择医院").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An empty result is stored as "" while the view shows the placeholder text.
        if (requestCode == 100 && resultCode == RESULT_OK) {//简介
            modified = true;
            String myintro = intent.getStringExtra("KEY_CONTENTSET_CONTENT");
            introView.setText(TextUtils.isEmpty(myintro)?
                    getResources().getString(R.string.t_personal_nointro) : myintro);
            if(doctorInfo!=null){
                doctorInfo.setDoctIntro(TextUtils.isEmpty(myintro)? "" : myintro);
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {//特长
            modified = true;
            String mygoodat = intent.getStringExtra("KEY_CONTENTSET_CONTENT");
            goodAtView.setText(TextUtils.isEmpty(mygoodat)?
                    getResources().getString(R.string.t_personal_nocontent) : mygoodat);
            if(doctorInfo!=null){
                doctorInfo.setDoctGoodAt(TextUtils.isEmpty(mygoodat)? "" : mygoodat);
            }
        } else {
            // Any other request code, including the camera or gallery launch from onChoice, is
            // handed to the avatar component.
            avatarView.onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void back(View view) {
        Boolean unsaved = hasUnsavedChanges();
        if (unsaved == true) {
            Toast.makeText(this, "你也修改,请先提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // close shows the confirmation dialog instead of leaving when edits are pending.
        close();
    }

    /**
     * Marks the profile modified on any change to the name or phone text, including the
     * programmatic setText in showDoctorInfo.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            modified = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Saves a non-empty camera output path to preferences before starting the chosen intent; its
     * result returns through onActivityResult.
     */
    @Override
    public void onChoice(Intent intent, int requestCode, String paths) {
        if (!TextUtils.isEmpty(paths))
            new AppPreferences(this).setTakeCameraSharePath(paths);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasUnsavedChanges()) {
            Toast.makeText(this, "你已修改,请先提交", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        titleView.setText(getResources().getString(R.string.t_personal_modify));
        saveButton.setText("保存资料");

        // Both avatar outcomes reload the session so the thumbnail matches the server.
        avatarView.setUpdateResultListener(new AvatarUpdate.UpdateResultListener() {
            @Override
            public void onError() {
                showToast(getResources().getString(R.string.t_personal_editimagefailed));
                reloadDoctorSession();
            }

            @Override
            public void onSuccess() {
                showToast(getResources().getString(R.string.t_personal_editimagesuccesssed));
                reloadDoctorSession();
            }
        });
        reloadDoctorSession();
    }

    /**
     * While modified is set, leaving needs confirmation: the positive button calls finish()
     * directly, bypassing this check, and the negative button keeps the screen open.
     */
    @Override
    public void close() {
        if (!modified) {
            super.close();
            return;
        }

        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onPositive() {
                finish();
            }

            @Override
            public void onNegative() {

            }
        }).setTitleText("温馨提示").setMessageHtml("您已修改个人资料，是否要退出？").show();
    }
}
