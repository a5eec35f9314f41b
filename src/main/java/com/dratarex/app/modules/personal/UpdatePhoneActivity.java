/*
 * Walks the user through changing their mobile number in two steps. Step one checks the login
 * password, and step two takes a new number plus an SMS code. The signed password from step one is
 * kept and sent again with the final request. The SMS request needs an image captcha, which is
 * loaded at start and fetched again after every successful SMS request. The code the server
 * returns is kept so the typed code can be compared before submitting. The single action button
 * runs whichever step is current, and showCurrentStep shows the matching layout.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ImageKey;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.UiUtils;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.buttons.HandlerButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ViewInjectable
@ContentView(R.layout.activity_personal_update_phone)
public class UpdatePhoneActivity extends BaseActivity {

    private enum Step {
        STEP1,
        STEP2,
    }

    /**
     * Filled from the SMS-code response; submitNewPhone compares it with the typed code and sends
     * it to the server.
     */
    private String smsCode;
    /**
     * Null while no captcha is loaded, which makes getCode refuse to request an SMS.
     */
    private ImageKey imageCaptcha;
    /**
     * Set by verifyPassword and reused by submitNewPhone, so the password step must run before the
     * number is submitted.
     */
    private String encryptedPassword;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.et_tel)
    private EditText phoneEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.et_pwd)
    private EditText passwordEdit;
    @ViewInject(R.id.btn_opt)
    private Button optButton;
    @ViewInject(R.id.btn_getcode)
    private HandlerButton getCodeButton;
    @ViewInject(R.id.ll_step1)
    private RelativeLayout step1Layout;
    @ViewInject(R.id.ll_step2)
    private LinearLayout step2Layout;
    @ViewInject(R.id.iv_imagecode)
    private ImageView imageCodeView;
    @ViewInject(R.id.tv_img_code)
    private EditText imageCodeEdit;


    private Step currentStep;

    @Override
    public void initViews() {
        currentStep = Step.STEP1;
        captionText.setText("修改手机号");

        showCurrentStep();
        loadImageCode();
    }

    /**
     * Clears the old picture and key first, so a stale captcha cannot be used while the new one
     * loads. On a failed request imageCaptcha stays null, and the user can tap the image to try
     * again.
     */
    private void loadImageCode() {

        imageCodeView.setBackground(null);
        imageCaptcha = null;
        HttpApi.fetchValidateImage(new UploadCallback<String>() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(String data) {
                imageCaptcha = (ResponseParser.parseImageKey(data));
                if (imageCaptcha != null) {
                    Bitmap imageBitmap = UiUtils.base64ToBitmap(imageCaptcha.getImage());
                    imageCodeView.setBackground(new BitmapDrawable(imageBitmap));
                }
            }
        });
    }

    /**
     * A successful check moves to STEP2 and relabels the button "完成". A failed check keeps STEP1,
     * but encryptedPassword has already been overwritten with the new attempt.
     */
    private void verifyPassword() {
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        encryptedPassword = AppContext.sign(password);
        HttpApi.validatePassword(encryptedPassword, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (ResponseParser.isSucceed(data)) {
                    currentStep = Step.STEP2;
                    optButton.setText("完成");
                    showCurrentStep();
                } else {
                    showToast("密码不正确");
                }
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    /**
     * The typed code must exactly equal the code returned by getCode; before any code has been
     * fetched, smsCode is null and every entry is rejected. On success a toast is shown and the
     * screen closes; otherwise the server's message is shown.
     */
    private void submitNewPhone() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        if (!code.equals(smsCode)) {
            showToast("验证码错误");
            return;
        }
        HttpApi.modifyMobile(encryptedPassword, phone, smsCode, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (ResponseParser.isSucceed(data)) {
                    showToast("修改成功");
                    finish();
                } else {
                    String msg = ResponseParser.parseMsg(data);
                    showToast(msg);
                }
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }


    private void showCurrentStep() {
        // Closes the keyboard so it does not stay over the layout that is being swapped in.
        hideKeyboard();
        step1Layout.setVisibility(currentStep == Step.STEP1 ? View.VISIBLE : View.GONE);
        step2Layout.setVisibility(currentStep == Step.STEP2 ? View.VISIBLE : View.GONE);

    }

    @Event(R.id.btn_getcode)
    private void getCode(View view) {
        String phone = phoneEdit.getText().toString();
        String imageCode = imageCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return;
        }
        if (imageCaptcha == null) {
            showToast("请获取图片验证码");
            return;
        }
        if (TextUtils.isEmpty(imageCode)) {
            showToast("请输入图片验证码");
            return;
        }
        // The countdown starts before the request is sent, so the button's countdown also runs
        // when the request fails. A successful response reloads the captcha, so a fresh image code
        // is needed for the next SMS request.
        getCodeButton.startCountdown();
        HttpApi.postChangeMobileValicode(phone, imageCaptcha.getKey(), imageCode, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (ResponseParser.isSucceed(data)) {
                    String code = ResponseParser.parseData(data);
                    if (!TextUtils.isEmpty(code)) {
                        smsCode = code;
                        loadImageCode();
                        return;
                    }
                }
                showToast("获取验证码失败");
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    @Event(R.id.iv_imagecode)
    private void getIvCode(View view) {
        loadImageCode();
    }

    @Event(R.id.btn_opt)
    private void step(View view) {
        if (currentStep == Step.STEP1) {
            verifyPassword();
        }
        if (currentStep == Step.STEP2) {
            submitNewPhone();
        }
    }


}
