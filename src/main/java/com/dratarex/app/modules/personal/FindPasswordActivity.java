/*
 * Resets a forgotten password in two steps that share one screen. Step one needs the phone number,
 * a typed image captcha and a code. getCode checks that the number is registered, requests a code
 * using the captcha key, stores the code the server returns in verifyCode and reloads the captcha.
 * The operate button then compares the typed code with verifyCode and, if they match, switches to
 * step two. In step two the new password is entered twice and sent with the phone number and
 * verifyCode. step holds the current stage, and showCurrentStep toggles the two layouts from it.
 */
package com.dratarex.app.modules.personal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ImageKey;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.UiUtils;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.buttons.HandlerButton;
import com.dratarex.components.dialog.AlertDialog2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ViewInjectable
@ContentView(R.layout.activity_personal_findpwd)
public class FindPasswordActivity extends BaseActivity {

    /**
     * Current stage of the flow; STEP1 collects the phone number and codes, STEP2 the new
     * password.
     */
    private enum Step {
        STEP1,
        STEP2
    }

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.et_tel)
    private EditText telEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.et_pwd)
    private EditText pwdEdit;
    @ViewInject(R.id.et_repwd)
    private EditText repwdEdit;
    @ViewInject(R.id.btn_opt)
    private Button optButton;//完成按钮
    @ViewInject(R.id.btn_getcode)
    private HandlerButton codeButton;//获取验证码按钮
    @ViewInject(R.id.ll_step1)
    private LinearLayout step1Layout;
    @ViewInject(R.id.ll_step2)
    private LinearLayout step2Layout;
    @ViewInject(R.id.iv_imagecode)
    private ImageView imageCodeView;
    @ViewInject(R.id.tv_img_code)
    private EditText imageCodeEdit;
    private Step step;
    private String title;
    private String newPwdTitle;
    /**
     * Code returned by the server in getCode; it stays null until a request succeeds, so the
     * step-one check cannot pass before then.
     */
    private String verifyCode;
    /**
     * Current image captcha; null while a new one is loading or after a failed load, which makes
     * getCode refuse to proceed.
     */
    private ImageKey captcha;

    private void loadImageCode() {
        // Clearing the old image and key first means the old key is not sent while the new one
        // loads.
        imageCodeView.setBackground(null);
        captcha = null;
        HttpApi.fetchValidateImage(new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                captcha = ResponseParser.parseImageKey(result);
                if (captcha != null) {
                    Bitmap bitmap = UiUtils.base64ToBitmap(captcha.getImage());
                    imageCodeView.setBackground(new BitmapDrawable(bitmap));
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    private void verifyCodeAndGoToStep2() {
        String tel = telEdit.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入手机号码");
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        // The check is made on the device against the code the server returned, without another
        // request.
        if (!code.equals(verifyCode)) {
            showToast("验证码错误");
            return;
        }
        step = Step.STEP2;
        optButton.setText("完成");
        captionView.setText(newPwdTitle);
        showCurrentStep();
    }

    private void submitNewPassword() {
        String pwd = pwdEdit.getText().toString();
        String repwd = repwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(repwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!pwd.equals(repwd)) {
            showToast("密码不一致");
            return;
        }
        // Only the result of AppContext.sign is sent, not the typed password.
        String password = AppContext.sign(pwd);
        // The phone number is read from the field again at this point, not taken from step one.
        HttpApi.findPassword(telEdit.getText().toString(), password, verifyCode, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    showToast("找回密码成功");
                    close();
                } else {
                    showToast("找回密码失败");
                }
            }

            @Override
            public void onError(String result) {
                showToast("找回密码失败");
            }
        });

    }

    private void showCurrentStep() {
        // The keyboard is hidden on each switch so it does not stay over the new layout.
        hideKeyboard();

        // GONE rather than INVISIBLE, so the hidden step takes no space.
        step1Layout.setVisibility(step == Step.STEP1 ? View.VISIBLE : View.GONE);
        step2Layout.setVisibility(step == Step.STEP2 ? View.VISIBLE : View.GONE);
    }

    @Event(R.id.btn_getcode)
    private void getCode(View v) {
        final String tel = telEdit.getText().toString();
        final String tvImgCode = imageCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入手机号码");
            return;
        }
        if (captcha == null) {
            showToast("请获取图片验证码");
            return;
        }
        if (TextUtils.isEmpty(tvImgCode)) {
            showToast("请输入图片验证码");
            return;
        }
        // The checks run in order: phone number entered, captcha loaded, captcha typed. Only then
        // is the number's registration checked (with flag 1), before any code is requested.
        HttpApi.checkMobileRegistered(tel, 1, new HttpApi.BackCallback() {
            @Override
            public void onBack(boolean ok, boolean error, String msg) {
                if (error) {
                    showToast("验证手机号失败，请重试！");
                    return;
                }
                // An unregistered number gets an informational dialog whose positive action does
                // nothing, and no code is requested.
                if (!ok) {
                    new AlertDialog2(FindPasswordActivity.this, new AlertDialog2.PositiveListener() {
                        @Override
                        public void onPositive() {

                        }
                    }).setTitleText("温馨提示").setMessageHtml("该手机号没有入驻云医医生！").show();
                } else {

                    HttpApi.postFindPwdValicode(tel, captcha.getKey(), tvImgCode, new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (ResponseParser.isSucceed(result)) {
                                String vcode = ResponseParser.parseData(result);
                                // A successful response without data is still treated as a
                                // failure, and verifyCode keeps its previous value.
                                if (TextUtils.isEmpty(vcode)) {
                                    showToast("获取验证码失败");
                                    return;
                                }
                                // The countdown starts only once a code was actually issued.
                                codeButton.startCountdown();
                                verifyCode = vcode;
                                /**
                                 * 更新验证码图片
                                 */
                                loadImageCode();
                            } else {
                                showToast(ResponseParser.parseMsg(result));
                            }
                        }

                        @Override
                        public void onError(String result) {
                            showToast("获取验证码失败");
                        }
                    });
                }
            }
        });

    }

    @Event(R.id.iv_imagecode)
    private void getIvCode(View v) {
        loadImageCode();
    }

    @Event(R.id.btn_opt)
    private void step(View v) {
        // Dispatches on the current stage; the same button advances step one and submits step two.
        if (step == Step.STEP1) {
            verifyCodeAndGoToStep2();
        } else if (step == Step.STEP2) {
            submitNewPassword();
        }
    }

    @Override
    public void initViews() {
        step = Step.STEP1;

        title = getResources().getString(R.string.t_findpwd);
        newPwdTitle = getResources().getString(R.string.t_findpwd_newpwd);
        captionView.setText(title);
        showCurrentStep();
        // The first captcha loads at start, so getCode can proceed once it arrives.
        loadImageCode();
    }

}
