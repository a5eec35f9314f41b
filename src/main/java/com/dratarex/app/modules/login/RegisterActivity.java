/*
 * Registers a new account by phone in two steps. A picture captcha guards the SMS code request,
 * and the typed SMS code is then checked before the account is created. loadImageCode fills
 * captchaInfo and the image. getCode checks whether the phone is already registered and, if not,
 * sends the phone, captcha key and typed image code, storing the code from the reply in
 * verifyCode. register checks every field against that stored code and the agreement checkbox.
 * submitRegistration then creates the account and passes the new user id to
 * RegisterUserInfoActivity.
 */
package com.dratarex.app.modules.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.ImageKey;
import com.dratarex.app.model.RegisterInfo;
import com.dratarex.app.modules.personal.FindPasswordActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.UiUtils;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.buttons.HandlerButton;
import com.dratarex.components.dialog.ConfirmDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册
 */
@ViewInjectable
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.et_tel)
    private EditText phoneEdit;

    @ViewInject(R.id.et_password)
    private EditText passwordEdit;

    @ViewInject(R.id.et_code)
    private EditText codeEdit;

    @ViewInject(R.id.btn_getcode)
    private HandlerButton getCodeButton;

    @ViewInject(R.id.btn_register)
    private Button registerButton;

    /**
     * Code taken from the SMS request's reply; it stays null until a request succeeds, so register
     * reports a wrong code if none was sent yet.
     */
    private String verifyCode;

    /**
     * Current captcha; null while loading or after a failed fetch, which makes getCode ask for a
     * captcha instead of sending.
     */
    private ImageKey captchaInfo;
    //图片验证码组件
    @ViewInject(R.id.iv_imagecode)
    private ImageView imageCodeView;
    @ViewInject(R.id.tv_img_code)
    private EditText imageCodeEdit;

    @ViewInject(R.id.select_service)
    private CheckBox agreementCheck;
    //获取图片验证码
    private void loadImageCode() {

        // Clears the old image and key first, so getCode stops at its captcha check while the new
        // one loads.
        imageCodeView.setBackground(null);
        captchaInfo = null;

        HttpApi.fetchValidateImage(
                new UploadCallback<String>() {

                    @Override
                    public void onError(String error) {
                        showToast("获取图片验证码失败，请点击重试");
                    }

                    @Override
                    public void onSuccess(String json) {

                        // The image arrives as base64 and is decoded to a bitmap; a null parse
                        // leaves captchaInfo null and the view blank.
                        captchaInfo = ResponseParser.parseImageKey(json);
                        if (captchaInfo != null) {
                            Bitmap bmp = UiUtils.base64ToBitmap(captchaInfo.getImage());
                            imageCodeView.setBackground(new BitmapDrawable(bmp));
                        }
                    }
                }
        );
    }


    private void  submitRegistration(final String mobile,
                                   final String password,
                                   final String verifyCode) {
        // Disabled until the reply to stop repeat submissions; error and non-success replies
        // re-enable it.
        registerButton.setEnabled(false);
        final RegisterInfo registerInfo = new RegisterInfo(mobile, password,verifyCode);
        HttpApi.register(registerInfo,new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                        registerButton.setEnabled(true);
                        showToast(RegisterActivity.this.getResources().getString(R.string.t_register_failed));
                        Log.e("regist error", error);
                    }

                    @Override
                    public void onSuccess(String json) {

                        boolean succeed = ResponseParser.isSucceed(json);
                        if (succeed == true) {
                            // The data field is read as the new user id; Integer.valueOf needs a
                            // decimal string and throws NumberFormatException otherwise.
                            String resType = ResponseParser.parseData(json);

                            Intent intent = new Intent(RegisterActivity.this, RegisterUserInfoActivity.class);

                            registerInfo.setUserId(Integer.valueOf(resType));

                            putSerializableExtra(intent, registerInfo);
                            startActivity(intent);
                            // finish removes this screen, so back from the profile form skips
                            // registration.
                            finish();
                        } else {
                            String msg = ResponseParser.parseMsg(json);
                            showToast(getResources().getString(R.string.t_register_failed) + msg);


                        }
                        registerButton.setEnabled(true);
                    }

                }

        );
    }


    /**
     * 打开用户协议
     *  @param view
     */
    @Event(R.id.select_service)
    private void agreement(View view) {
        // Bound to the agreement checkbox itself, so each tap both toggles the box and opens the
        // agreement page in WebViewActivity.
        Intent intent = new Intent(this, WebViewActivity.class);
        putIntExtra(intent,
                "WEBVIEW_LOAD_TYPE",
                0);
        putStringExtra(intent,
                "WEBVIEW_LOAD_URL", ApiUrls.serviceAddress + "/cmsview/agreement");
        startActivity(intent);
    }

    @Event(R.id.btn_getcode)
    private void getCode(View view) {
        // Checks run in order: phone, captcha loaded, then image code. The first failure shows a
        // toast and stops.
        String phone = this.phoneEdit.getText().toString();
        final String imageCode = imageCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            this.showToast("请输入手机号码");
            return;
        }
        if(captchaInfo == null){
            this.showToast("请获取图片验证码");
            return;
        }
        if (TextUtils.isEmpty(imageCode)) {
            this.showToast("请输入图片验证码");
            return;
        }

        // Three outcomes: a lookup error shows a toast; a registered number offers login (with a
        // back arrow) or password recovery and closes this screen; a new number goes on to request
        // the SMS code.
        HttpApi.checkMobileRegistered(
                phone,
                1,
                new HttpApi.BackCallback() {
                    @Override
                    public void onBack(boolean isRegistered, boolean err, String errMsg) {
                        if (err) {
                            showToast("验证手机号失败，请重试！");
                        } else if (isRegistered) {
                            new ConfirmDialog(
                                    RegisterActivity.this,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onPositive() {
                                            Intent intent = new Intent(RegisterActivity.this,
                                                    LoginActivity.class);
                                            putBooleanExtra(intent, "ShowBackKey", true);
                                            startActivity(intent);
                                            close();
                                        }

                                        @Override
                                        public void onNegative() {
                                            Intent intent = new Intent(RegisterActivity.this,
                                                    FindPasswordActivity.class);
                                            startActivity(intent);
                                            close();
                                        }
                                    }).setPositiveHtml("立即登录")
                                    .setNegativeHtml("忘记密码")
                                    .setTitleText("温馨提示")
                                    .setMessageHtml("该手机号已经注册，是否立即登录？")
                                    .show();
                        }
                        else {
                            // Sends the current captcha key together with the image code typed
                            // before the lookup.
                            HttpApi.postRegValicode(phone,captchaInfo.getKey(),imageCode,
                                    new UploadCallback<String>() {
                                        @Override
                                        public void onError(String error) {
                                            showToast("获取验证码失败！" + error);
                                        }

                                        @Override
                                        public void onSuccess(String json) {
                                            boolean result = ResponseParser.isSucceed(json);
                                            if (result == true) {
                                                String sms = ResponseParser.parseData(json);
                                                // Success with empty data counts as failure.
                                                // Otherwise the button starts its countdown, the
                                                // code is kept for register, and a fresh captcha is
                                                // loaded, so the next SMS request needs a new image
                                                // code.
                                                if(TextUtils.isEmpty(sms)){
                                                    showToast("获取验证码失败");
                                                }else{
                                                    showToast("验证码发送成功");
                                                    getCodeButton.startCountdown();
                                                    verifyCode = sms;
                                                    loadImageCode();
                                                }

                                            } else {
                                                String msg = ResponseParser.parseMsg(json);
                                                showToast(msg);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    @Event(R.id.iv_imagecode)
    private void getIvCode(View view){
        loadImageCode();
    }

    //注册
    @Event(R.id.btn_register)
    private void register(View view) {
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Checks run in order: phone, password, code present, code equal to verifyCode, agreement
        // ticked. Only when all pass is the form submitted; otherwise one toast names the first
        // problem.
        String expectedCode = codeEdit.getText().toString().trim();
        int resTip;
        String toastStr = "";
        if (TextUtils.isEmpty(phone)) {
            resTip = R.string.t_register_tip_noaccount;
            toastStr = getResources().getString(resTip);
        } else if (TextUtils.isEmpty(password)) {
            resTip = R.string.t_register_tip_nopassword;
            toastStr = getResources().getString(resTip);
        } else if (TextUtils.isEmpty(expectedCode)) {
            toastStr = "请输入验证码";
        } else if (!expectedCode.equals(verifyCode)) {
            toastStr = "验证码错误";
        } else
        if (agreementCheck.isChecked() == false) {
            toastStr = "请同意云医用户协议";
        } else {
            submitRegistration(phone,password,expectedCode);
            return;
        }
        showToast(toastStr);
    }


    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_register));
        // The first captcha is fetched as soon as the screen opens, so getCode can pass its
        // captcha check once the image loads.
        loadImageCode();
    }
}
