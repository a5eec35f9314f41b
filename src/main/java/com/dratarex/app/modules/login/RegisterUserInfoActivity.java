/*
 * Collects a registering doctor's profile (name, gender, hospital, department, diagnosis type,
 * rank, job number, avatar and ID photos) into the RegisterInfo passed as the "Bean" extra, then
 * uploads it and logs in. initViews reads that extra, sets form defaults, refetches any previously
 * submitted info to prefill the form, and starts location so the hospital dialog gets coordinates.
 * Dialog callbacks and onActivityResult write both the views and doctorInfo, while hospId, deptId
 * and hasDepts decide which pickers may open. sure validates the required fields,
 * submitRegistration uploads the photos, and after the upload autoLogin routes by the user's
 * state. onDestroy closes all activities and clears sessions unless registration reached the main
 * screen.
 */
package com.dratarex.app.modules.login;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.common.util.BitmapUtils;
import com.common.util.DeviceUtils;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.ActorChoiceDialog;
import com.dratarex.app.dialog.DiagnoseSelectorDialog;
import com.dratarex.app.dialog.DoctRankDialog;
import com.dratarex.app.dialog.GenderDialog;
import com.dratarex.app.dialog.HospitalSelectDialog;
import com.dratarex.app.dialog.NearbyHospitalDialog;
import com.dratarex.app.location.client.LocationManager;
import com.dratarex.app.location.convert.LocationAreaConverter;
import com.dratarex.app.model.Area;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Department;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.DoctorRank;
import com.dratarex.app.model.HospitalInfo;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.model.RegisterInfo;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.modules.common.ImageCircleClipActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.imageselelctor.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善个人信息.
 */
@ViewInjectable
@ContentView(R.layout.activity_personal_info)
@PermissionRequest(permissions = {
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION
        }//需要权限
)
public class RegisterUserInfoActivity extends BaseActivity implements BDLocationListener, ImageSelectorView.ImageSelectorListener {
    /**
     * 照片选择器view
     */
    @ViewInject(R.id.imageselector)
    private ImageSelectorView imageSelector;
    /**
     * 标题名称
     */
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    /**
     * 左上角回退按钮
     */
    @ViewInject(R.id.iv_back)
    private ImageView backView;
    /**
     * 头像
     */
    @ViewInject(R.id.actor)
    private RoundBorderImageView actorView;
    /**
     * 姓名输入框
     */
    @ViewInject(R.id.tv_name)
    private EditText nameEdit;
    /**
     * 性别选择按钮
     */
    @ViewInject(R.id.tv_gender)
    private TextView genderView;
    /**
     * 医院选择
     */
    @ViewInject(R.id.tv_hosp)
    private TextView hospView;
    /**
     * 诊断类型
     */
    @ViewInject(R.id.tv_diagnose)
    private TextView diagnoseView;
    /**
     * 诊断分类模块
     */
    @ViewInject(R.id.diagnose)
    private RelativeLayout diagnoseLayout;
    /**
     * 科室选择
     */
    @ViewInject(R.id.tv_dept)
    private TextView deptView;
    /**
     * 临床等级
     */
    @ViewInject(R.id.tv_grade)
    private TextView gradeView;
    /**
     * 工号
     */
    @ViewInject(R.id.tv_job_number)
    private EditText jobNumberEdit;
    /**
     * 重审页面提示文
     */
    @ViewInject(R.id.tv_re_check_failed)
    private TextView checkFailedView;
    //定位管理类
    private LocationManager locationManager;//定位管理类
    // Latitude and longitude hold the last location fix and stay 0 until the first callback;
    // chooseHospital passes both to NearbyHospitalDialog.
    private double latitude;//纬度
    private double longitude;//经度
    // Overwritten on each location callback; in this file it is read only by the log line in
    // onReceiveLocation.
    private Area areaInfo;//省市县信息
    //拍摄图片
    private Bitmap avatarBitmap;//头像bitmap
    // 1 when the ID-photo selector started the pick (onChoice), 2 when the avatar dialog did;
    // onActivityResult uses it to send a returned image either to the selector or to cropping.
    private int pickType;//获取照片方式
    //科室选择diagnoseType
    private int diagnoseType =0;//诊断类型

    // 0 is shown as male and any other value as female; it is copied into doctorInfo when chosen
    // and again in sure.
    private int gender = 0;//性别
    // Cropped avatar path returned by ImageCircleClipActivity; appended after the ID photos on
    // upload when set.
    private String photoPath;//头像路径
    // 0 until a hospital is chosen; chooseDept only opens the department dialog when it is
    // positive.
    private int hospId;//医院id
    // Registration payload from the "Bean" extra; the pickers write into it and sure reads
    // hospital, department and rank from it rather than from the fields.
    private RegisterInfo doctorInfo;
    // Set true only by the request-102 result and false when a hospital is picked from the nearby
    // list; forwarded to the demo screen.
    private Boolean isInput=false;//是否为手动输入的医院

    private int deptId;//科室id

    // Taken from the chosen HospitalInfo; while false both the department picker and the diagnose
    // picker refuse to open.
    private boolean hasDepts = false;//判断该医院是否有科室
    // Set just before finishing into the main screen, so onDestroy keeps the activities and
    // sessions.
    private boolean registered;//注册成功，已进入主页

    /**
     * 开始定位
     */
    private void startLocating() {
        // Called from initViews and again when request code 34 is granted.
        startLocation();
    }

    /**
     * 获取已提交的医生信息并回填
     */
    private void loadSubmittedInfo() {
        // Hidden first and shown only when the fetch parses a doctor, which marks a resubmission
        // after rejection.
        checkFailedView.setVisibility(View.GONE);
        // Skipped when no Bean was passed, because the callback writes into doctorInfo.
        if (doctorInfo != null) {
            HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
                @Override
                public void onError(String msg) {
                }

                @Override
                public void onSuccess(String result) {
                    DoctorInfo summary = ResponseParser.parseDoctorSession(result);
                    // A null parse means nothing was submitted before, so the form keeps its
                    // defaults.
                    if (summary == null) return;
                    //以下用于对于被驳回用户
                    checkFailedView.setVisibility(View.VISIBLE);
                    nameEdit.setText(summary.getDoctName());
                    jobNumberEdit.setText(summary.getHisCode());
                    // The gender and diagnoseType fields are overwritten too, so a later submit
                    // and the department dialog use the fetched values.
                    gender =summary.getDoctSex();
                    genderView.setText(gender == 0?  "男":  "女");
                    hospView.setText(summary.getHospName());
                    diagnoseType=summary.getDeptType();
                    diagnoseView.setText(
                            summary.getDeptType()==0?
                                    getResources().getString(R.string.t_first_diagnose):
                                    getResources().getString(R.string.t_diagnose));
                    deptView.setText(summary.getDeptName());
                    hospView.setText(summary.getHospName());
                    gradeView.setText(summary.getDoctRank());
                    if (!TextUtils.isEmpty(summary.getDoctPhoto()) && summary.getDoctPhoto() != null) {
                        x.image().bind(actorView, summary.getDoctPhoto(), AppUtil.getAvatarImageOptions());
                    }
                    // The prefill is copied into doctorInfo as well, so sure's checks on hospital,
                    // department and rank pass without reopening the pickers; hospId and deptId
                    // mirror it so the pickers treat these as the current choice.
                    doctorInfo.setDoctName(summary.getDoctName());
                    doctorInfo.setDoctCode(summary.getHisCode());
                    doctorInfo.setDoctSex(summary.getDoctSex());
                    hospId = summary.getHospId();
                    doctorInfo.setHospId(summary.getHospId());
                    deptId=summary.getDeptId();
                    doctorInfo.setDeptId(summary.getDeptId());
                    // The payload takes the numeric level, while the label shown comes from
                    // getDoctRank.
                    doctorInfo.setDoctRank(Integer.valueOf(summary.getDoctLevel()));
                }
            });
        }
    }

    /**
     * 选择医院
     */
    private void chooseHospital() {
        // Before the first location fix the dialog receives 0 for both coordinates.
        NearbyHospitalDialog dialog = new NearbyHospitalDialog(latitude, longitude, this, this, new NearbyHospitalDialog.OnNearbyHospitalListener() {
            @Override
            public void onLocation(Handler handler) {

            }

            @Override
            public void onResult(HospitalInfo entity) {
                // Picking the same hospital again changes nothing, so an already chosen department
                // is kept.
                if (entity.getHospId() != hospId) {
                    hospId = entity.getHospId();
                    hospView.setText(entity.getHospName());
                    doctorInfo.setHospId(entity.getHospId());
                    doctorInfo.setHospName(entity.getHospName());
                    hasDepts = entity.isHasDepts();
                    // A new hospital clears the department label and deptId, so the next
                    // department pick always counts as a change.
                    deptId =0;
                    deptView.setText("请选择科室");
                    isInput=false;//每次选医院时 isInpu 应该置否
                    // Picking from the list restores the regular photo hint and the diagnose row
                    // that the request-102 result swaps out.
                    imageSelector.setDiscription(getResources().getString(R.string.t_select_photo));
                    diagnoseLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setCaption("选择医院").show();
    }

    /**
     * 选择科室
     */
    private void chooseDept() {
        // hasDepts is checked first, so with no hospital chosen (hospId 0, hasDepts false) both
        // toasts show in turn before returning.
        if (!hasDepts) {
            showToast("该医院没有科室");
            if (hospId <= 0) {
                showToast("请先选择医院");
            }
            return;
        }
        if (hospId > 0) {
            HospitalSelectDialog dialog = new HospitalSelectDialog(hospId, diagnoseType,this, new HospitalSelectDialog.HospitalSelectListener() {
                @Override
                public void onLocation(Handler handler) {
                }
                @Override
                public void onResult(Department entity) {
                    // Only a different department updates the view and the payload.
                    if (entity.getHoptDeptId() != deptId) {
                        deptId = entity.getHoptDeptId();
                        deptView.setText(entity.getDeptName());
                        doctorInfo.setDeptId(entity.getHoptDeptId());
                    }
                }
            });
            dialog.setCaption("选择科室").show();
        } else {
            showToast("请先选择医院");
        }
    }

    /**
     * 选择职级
     */
    private void chooseRank() {
        DoctRankDialog dialog = new DoctRankDialog(this, new DoctRankDialog.OnDoctRankListener() {
            @Override
            public void onResult(DoctorRank entity) {
                // The label goes to the view and the rank id to the payload; sure treats an id of
                // 0 or less as unset.
                gradeView.setText(entity.getDoctRank());
                doctorInfo.setDoctRank(entity.getId());
            }
        });
        dialog.setCaption("选择职级").show();
    }

    /**
     * 提交注册信息.
     */
    private void submitRegistration() {
        // ID-photo paths come first and the cropped avatar, when present, is appended last; with
        // two ID photos and an avatar the list holds three paths.
        List<String> imageList = new ArrayList<>();
        List<ImageItem> originalImages = imageSelector.getFinalImageList();
        // Without at least one ID photo nothing is sent.
        if (originalImages.size() > 0) {
            for (ImageItem item : originalImages) {
                imageList.add(item.getPath());
            }
            if (photoPath != null) imageList.add(photoPath);
            showLoading();
            HttpApi.registerDoctor(imageList, doctorInfo, new UploadCallback<String>() {
                // Records an upload error for onFinished to read.
                private boolean failed;

                @Override
                public void onError(String msg) {
                    failed = true;
                    // The loading indicator is dismissed only on error; on success the screen
                    // moves on through autoLogin.
                    dismissLoadingDelayed();
                    showToast("提交失败，请重试");
                }

                @Override
                public void onSuccess(String response) {
                    // The response body is only logged; what happens next is decided by the login
                    // result.
                    Log.e("TAG", response);
                }

                @Override
                public void onFinished() {
                    // Runs in onFinished, so login is tried with the registered mobile and
                    // password only when the upload did not fail.
                    if (!failed) autoLogin(doctorInfo.getMobile(), doctorInfo.getPassword());
                }
            });
        } else {
            showToast("证件照必传");
        }
    }

    /**
     * 登录
     *
     * @param userName String
     * @param pwd      String
     */
    private void autoLogin(String userName, String pwd) {
        // Logs in with the mobile and password held in the registration payload plus this device's
        // id.
        final AppContext.LoginRequest userInfo = new AppContext.LoginRequest();
        userInfo.setMobile(userName);
        userInfo.setPassword(pwd);
        userInfo.setDeviceId(DeviceUtils.getDeviceId());
        ResponseParser.loginAndSave(userInfo, new Callbacks.ValidationCallback() {
            @Override
            public void onNetWorkValidated(final boolean success, final LoginUser user, String state) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        if (success) {
                            // State 2 opens the main screen and sets registered before finish so
                            // onDestroy keeps the sessions. State 1 shows the checking toast and a
                            // failed login shows the failure toast, and both fall through to
                            // ActivityStack.finishAll, closing every activity. State 0 shows the
                            // check-failed toast and returns, and any other state returns
                            // silently, so this screen stays open.
                            if (user.getState() == 2) {
                                Intent intent=new Intent(RegisterUserInfoActivity.this, YunYiDoctorActivity.class);
                                startActivity(intent);
                                registered = true;
                                finish();
                                return;
                            } else if (user.getState() == 0) {
                                RegisterUserInfoActivity.this.showToast(getResources().getString(R.string.t_login_check_failed));
                                return;
                            } else if (user.getState() == 1) {
                                RegisterUserInfoActivity.this.showToast(getResources().getString(R.string.t_login_checking));
                            } else {
                                return;
                            }
                        } else {
                            RegisterUserInfoActivity.this.showToast(getResources().getString(R.string.t_login_failed));
                        }
                        ActivityStack.finishAll();
                    }
                });
            }
        });
    }

    /**
     * 选择诊断类型
     */
    @Event(R.id.diagnose)
    private void diagnose(View view) {
        // Stays closed until a hospital with departments has been picked from the nearby list.
        if (!hasDepts) {
            showToast("该医院没有住院/门诊");
            return;
        }
        DiagnoseSelectorDialog dialog = new DiagnoseSelectorDialog(this, new DiagnoseSelectorDialog.DiagnoseChoiceListener() {
            @Override
            public void onChoice(int which) {
                // Only choices 0 and 1 are handled; any other index leaves both the label and
                // diagnoseType unchanged.
                if (which == 0) {
                    diagnoseView.setText(getResources().getString(R.string.t_first_diagnose));
                    diagnoseType = 0;
                } else if (which == 1) {
                    diagnoseView.setText(getResources().getString(R.string.t_diagnose));
                    diagnoseType = 1;
                }
            }
        });
        dialog.show();
    }

    /**
     * 裁剪用户头像
     */
    private void cropAvatar(String imageUri) {
        // The cropper's result arrives in onActivityResult under
        // ImageCircleClipActivity.REQUEST_CODE, where photoPath is set.
        Intent intent = new Intent(RegisterUserInfoActivity.this, ImageCircleClipActivity.class);
        intent.putExtra(ImageCircleClipActivity.IMAGE_URI_KEY, imageUri);
        startActivityForResult(intent, ImageCircleClipActivity.REQUEST_CODE);
    }

    /**
     * 选择头像照片获取方式
     *
     */
    @Event(R.id.actor)
    private void selectActor(View view) {
        ActorChoiceDialog dialog = new ActorChoiceDialog(this, new ActorChoiceDialog.LecturerPickerListener() {
            @Override
            public void onChoice(Intent intent, int requestCode, String imagePath) {
                // Marks this pick as the avatar, so the returned image goes to cropping rather
                // than to the ID-photo selector.
                pickType = 2;
                if (!TextUtils.isEmpty(imagePath)) {
                    // onActivityResult reads the camera path back from preferences, so it is saved
                    // here; an empty path leaves the stored one in place.
                    new AppPreferences(RegisterUserInfoActivity.this).setTakeCameraSharePath(imagePath);
                }
                RegisterUserInfoActivity.this.startActivityForResult(intent, requestCode);
            }
        });
        dialog.show();
    }

    /**
     * 选择科室页面
     */
    @Event(R.id.tv_dept)
    private void selectDept(View view) {
        chooseDept();
    }

    /**
     * 选择职级
     */
    @Event(R.id.tv_grade)
    private void selectGrade(View view) {
        chooseRank();
    }

    @Event(R.id.tv_hosp)
    private void selectHosp(View view) {
        chooseHospital();
    }

    /**
     * 选择性别
     */
    @Event(R.id.tv_gender)
    private void sgender(View view) {
        GenderDialog dialog = new GenderDialog(RegisterUserInfoActivity.this, new GenderDialog.GenderChoiceListener() {
            @Override
            public void onChoice(int which) {
                // which is stored as is; 0 labels male and any other value female.
                gender = which;
                String genderStr = which == 0 ? getResources().getString(R.string.t_male) : getResources().getString(R.string.t_female);
                genderView.setText(genderStr);
                // doctorInfo is null when no Bean was passed.
                if (doctorInfo != null) {
                    doctorInfo.setDoctSex(gender);
                }
            }
        });
        dialog.show();
    }

    /**
     * 提交注册
     */
    @Event(R.id.sure)
    private void sure(View view) {
        // Checks run in form order and stop at the first miss; hospital, department and rank are
        // read from doctorInfo, so a picker or the prefill must have set them.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            showToast("姓名必填");
            return;
        }
        doctorInfo.setDoctName(nameEdit.getText().toString());
        if (doctorInfo.getHospId() <= 0) {
            showToast("医院必填");
            return;
        }
        if (doctorInfo.getDeptId() <= 0) {
            showToast("科室必填");
            return;
        }
        if (doctorInfo.getDoctRank() <= 0) {
            showToast("职级必填");
            return;
        }
        if (TextUtils.isEmpty(jobNumberEdit.getText().toString())) {
            showToast("工号必填");
            return;
        }
        doctorInfo.setDoctCode(jobNumberEdit.getText().toString());
        // Gender is not validated and defaults to 0.
        doctorInfo.setDoctSex(gender);
        submitRegistration();
    }

    //示例
    @Event(R.id.sc_ll_tips)
    private void viewDemo(View view) {
        Intent intent=new Intent(this,RegisterPicDemoActiivty.class);
        // Tells the demo screen which hint and sample image to show.
        putBooleanExtra(intent,"isInput",isInput);
        startActivity(intent);
    }

    public void initLocationManager() {
        locationManager = new LocationManager(getApplicationContext());
    }

    // The manager is created on demand because stopLocation sets it to null.
    public void startLocation() {
        if (locationManager == null) {
            initLocationManager();
        }
        locationManager.unregisterListener(this);
        locationManager.registerListener(this);
        locationManager.startLocation();
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.unregisterListener(this);
            locationManager.stopLocation();
            // With the manager nulled, the next startLocation builds a fresh one.
            locationManager = null;
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean result) {
        // For request code 34 a grant starts locating and a denial shows a toast; other codes
        // reach handlePermissionDenied only when denied.
        if (requestCode ==34) {
            if (result) {
                startLocating();
            } else {
                showToast("应用程序无法获取你的位置信息");
            }
        }else{
            if(!result) handlePermissionDenied(requestCode);
        }
    }

    @Override
    public void handlePermissionDenied(int requestCode) {
        super.handlePermissionDenied(requestCode);
        // Codes 4 and 9570 share the avatar toast and 34 gets the location toast; any other code
        // returns without a toast.
        String toast = "";
        switch (requestCode) {
            case 4:
            case 9570:
                toast = "你将不能上传头像";
                break;
            case 34:
                toast = "应用程序无法获取你的位置信息";
                break;
            default:
                return;
        }
        showToast(toast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照-相机本地
        if (resultCode == RESULT_OK && requestCode == 65282) {
            try {
                AppPreferences appPreferences = new AppPreferences(RegisterUserInfoActivity.this);
                String imagePath = appPreferences.getTakeCameraSharePath();
                // The path was saved to preferences when the camera was launched; a missing file
                // leads to no action.
                if (new File(imagePath).exists()) {
                    BitmapUtils.processImage(imagePath);
                    // pickType routes the photo: 1 to the ID-photo selector, 2 to avatar cropping,
                    // and any other value drops it.
                    if (pickType == 1) {
                        imageSelector.setImageFromCamera(imagePath);
                    }else if (pickType == 2) {
                        cropAvatar(imagePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //获取本地相册
        if (resultCode == RESULT_OK && requestCode == 65281) {
            // For an ID photo the returned data Uri is turned into a file path, and any exception
            // is caught and only printed.
            if (pickType == 1) {
                try {
                    //获得图片的uri
                    Uri originalUri = data.getData();
                    Log.e("uri",originalUri.toString());
                    String filePath;
                    // Below Marshmallow, and for a content Uri, the path is read from the
                    // MediaStore DATA column. Otherwise the Uri path is used directly.
                    if(AppUtil.isBelowMarshmallow() || "content".equals(originalUri.getScheme())) {
                        Cursor cursor = managedQuery(originalUri,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        //将光标移至开头
                        cursor.moveToFirst();
                        //最后根据索引值获取图片路径
                        filePath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (Build.VERSION.SDK_INT < 14) {
                            cursor.close();
                        }
                    }else{
                        filePath = originalUri.getPath();
                    }
                    imageSelector.setImageFromCamera(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For the avatar, the first path in the "picker_result" list is cropped; an absent or
            // empty list leads to no action.
            if (pickType == 2) {
                try {
                    ArrayList<String> images = data.getStringArrayListExtra("picker_result");
                    if (images != null && images.size() > 0) {
                        cropAvatar(images.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultCode == RESULT_OK && requestCode == ImageCircleClipActivity.REQUEST_CODE) {
            try {
                // The cropped file is decoded for display and its path kept for upload; a failure
                // is caught silently and the previous avatar stays.
                photoPath = data.getStringExtra(ImageCircleClipActivity.RETURN_URI_KEY);
                avatarBitmap = BitmapFactory.decodeFile(photoPath);
                actorView.setImageBitmap(avatarBitmap);
            } catch (Exception e) {
            }
        }
        //此处是用于选择符合条件的医院
        if (resultCode == RESULT_OK && requestCode ==102) {
            // Only a name comes back, so hospId and the payload's hospital id are set to 1, which
            // passes sure's positive check; the department label is reset, the alternate photo
            // hint is used and the diagnose row is hidden.
            String hospitalName = data.getStringExtra("KEY_CONTENTSET_CONTENT");
            hospView.setText(hospitalName);
            hospId = 1;
            hospView.setText(hospitalName);
            doctorInfo.setHospId(1);
            doctorInfo.setHospName(hospitalName);
            deptId =0;
            deptView.setText("请选择科室");
            isInput=true;
            imageSelector.setDiscription(getResources().getString(R.string.t_select_photo_input));
            diagnoseLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onChoice(Intent intent, int requestCode, String imagePath) {
        // Called by the ID-photo selector; unlike the avatar dialog, it stores the camera path
        // even when it is empty.
        pickType = 1;
        AppPreferences appPreferences = new AppPreferences(RegisterUserInfoActivity.this);
        appPreferences.setTakeCameraSharePath(imagePath);
        RegisterUserInfoActivity.this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDelete(int index, ImageItem item) {
        imageSelector.removeImage(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this screen closes every activity and clears both the user and the doctor
        // sessions, except after a successful registration has opened the main screen.
        if (!registered) {
            ActivityStack.finishAll();
            AppContext.setUserSession(null);
            AppContext.setDoctorSession(null);
        }
        // The decoded avatar bitmap is released when the screen is destroyed.
        if(avatarBitmap != null) avatarBitmap.recycle();
        // Unregisters this activity as a listener, stops updates and drops the manager.
        stopLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without "Bean" the screen closes. loadSubmittedInfo then skips because doctorInfo is null.
        doctorInfo = (RegisterInfo) getSerializableExtra("Bean");
        if (doctorInfo == null) {
            showToast("请重新登录");
            close();
        }
        loadSubmittedInfo();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Each callback overwrites the stored coordinates and area, and the next chooseHospital
        // call uses the latest values.
        latitude = location.d();
        longitude = location.e();
        areaInfo = LocationAreaConverter.toArea(location);
        Log.e("TAG", location.j() + "test" + location.d() + "----" + location.e() + "--" + location.o() + "---" + areaInfo.getAreaName() + "--" + areaInfo.getAreaCode());
    }

    @Override
    public void initViews() {
        captionView.setText("完善个人信息");
        backView.setVisibility(View.GONE);
        // doctorInfo may be null here; the gender default then stays 0 and loadSubmittedInfo skips
        // the fetch.
        doctorInfo = (RegisterInfo) getSerializableExtra("Bean");
        // This activity is the selector's listener, so its onChoice and onDelete handle ID-photo
        // picks and removals.
        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions()).setImageSelectorViewListener(this);
        diagnoseView.setText(getResources().getString(R.string.t_first_diagnose));
        if (doctorInfo != null) {
            gender = doctorInfo.getDoctSex();
        }
        genderView.setText(gender == 0? "男": "女");
        // The prefill runs after the defaults are set, so fetched values replace them; locating
        // starts last.
        loadSubmittedInfo();
        startLocating();
    }

}
