/*
 * Lets a signed-in user move the account to a new mobile number in three network steps. First it
 * fetches a captcha image. Then it asks for an SMS code for the typed number, using the image's
 * key and the typed answer. Last it submits the number with that code and the signed password that
 * the launching screen passed in. The fields imageCode and smsCode carry state between these
 * callbacks, and initViews must run first to read the password and load the first image. A
 * successful change wipes every session store and returns to the login screen.
 */
package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.cache.SessionReset;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.base.YunYiDoctorApplication;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ImageKey;
import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.UiUtils;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.buttons.HandlerButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//更换手机号
@ContentView(R.layout.activity_personal_modifymobile)
public class ModifyMobileActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.et_tel)
    private EditText mobileEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_getcode)
    private HandlerButton getCodeButton;
    @ViewInject(R.id.btn_modifymobile)
    private Button modifyButton;
    @ViewInject(R.id.iv_imagecode)
    private ImageView imageCodeView;
    @ViewInject(R.id.tv_img_code)
    private EditText imageCodeEdit;

    /**
     * Set only by a successful getCode response and compared in modifyMobile; before any request
     * it is null, so any typed code is rejected there.
     */
    private String smsCode;
    private ImageKey imageCode;
    /**
     * Starts empty and is replaced in initViews by the launching intent's extra, then signed in
     * changeMobile.
     */
    private String password="";

    /**
     * Clears the old image and key before the request, so getCode refuses to proceed until a new
     * image has arrived. If the response cannot be parsed, imageCode stays null.
     */
    private void loadImageCode(){
        imageCodeView.setBackground(null);
        imageCode = null;
        HttpApi.fetchValidateImage(new UploadCallback<String>(){

            @Override
            public void onError(String ex) {

            }

            @Override
            public void onSuccess(String result) {
                imageCode = ResponseParser.parseImageKey(result);
                if(imageCode!=null){
                    Bitmap bp = UiUtils.base64ToBitmap(imageCode.getImage());
                    imageCodeView.setBackground(new BitmapDrawable(bp));
                }
            }
        });
    }

    /**
     * Tears down login state in order: finishes every stacked activity, resets the signal flag,
     * nulls both sessions, deletes the chat user record and resets the session cache. Only then
     * does it open the login screen and close this one.
     */
    private void logoutToLogin() {
        ActivityStack.finishAll();
        new AppPreferences(YunYiDoctorApplication.instance).setSignalAConnected(false);
        // 彻底清掉session
        AppContext.setUserSession(null);
        AppContext.setDoctorSession(null);
        ChatDao.getInstance().deleteUserInfo();
        SessionReset.reset();
        SessionReset.clear();
        // 返回到登录页面
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP keeps a login activity that is already in the task from staying underneath the
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        close();
    }

    /**
     * Sends the signed password, the new number and the SMS code saved by the last successful
     * getCode.
     */
    private void changeMobile(final String newMobile) {
        HttpApi.modifyMobile(AppContext.sign(password),
                newMobile,
                smsCode,
                new UploadCallback<String>() {
                    @Override
                    public void onError(String ex) {
                        showToast("更换手机号失败");
                        // The button was disabled in modifyMobile, so it is re-enabled in both
                        // callbacks to allow a retry.
                        modifyButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String data) {
                        modifyButton.setEnabled(true);
                        // Boolean.valueOf gives true only for the text "true" in any case; any
                        // other data, null included, counts as failure and shows the server
                        // message.
                        boolean ok = Boolean.valueOf(ResponseParser.parseData(data));
                        if (ok) {
                            showToast("更换手机号成功,请重新登录");
                            logoutToLogin();
                        } else {
                            showToast(ResponseParser.parseMsg(data));
                        }
                    }
                });
    }

    //获取验证码
    @Event(R.id.btn_getcode)
    private void getCode(View view){
        // Unlike modifyMobile, this value is not trimmed before it is sent.
        final String mobile = mobileEdit.getText().toString();
        final String v_code = imageCodeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)){
            showToast("请输入手机号码");
            return;
        }
        // The image key is required by the SMS request, so a missing or failed image blocks it.
        if(imageCode==null){
            showToast("请获取图片验证码");
            return;
        }
        if(TextUtils.isEmpty(v_code)){
            showToast("请输入图片验证码");
            return;
        }
        HttpApi.postChangeMobileValicode(mobile,
                imageCode.getKey(),
                v_code,
                new UploadCallback<String>() {
                @Override
                public void onError(String ex) {
                    showToast("获取验证码失败");
                }

                @Override
                public void onSuccess(String data) {
                    if (ResponseParser.isSucceed(data)) {
                        String keycode = ResponseParser.parseData(data);
                        if (TextUtils.isEmpty(keycode)) {
                            showToast("获取验证码失败");
                            return;
                        }
                        // The countdown starts only when non-empty code data came back. A fresh
                        // image is then loaded for the next request.
                        getCodeButton.startCountdown();
                        smsCode = keycode;
                        loadImageCode();
                    } else {
                        showToast(ResponseParser.parseMsg(data));
                    }
                }
            });
    }

    //刷新验证码
    @Event(R.id.ll_ivcode)
    private void getIvCode(View view){
        loadImageCode();
    }

    //修改手机号码
    @Event(R.id.btn_modifymobile)
    private void modifyMobile(View view){
        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if(TextUtils.isEmpty(mobile)){
            showToast("请输入新手机号码");
            return;
        }
        if(TextUtils.isEmpty(code)){
            showToast("请输入验证码");
            return;
        }
        // For example, typed "1234" against a saved "1243" stops here without any network call.
        if(!code.equals(smsCode)){
            showToast("验证码错误");
            return;
        }
        // Disabling prevents a second submit while the request is in flight; changeMobile
        // re-enables it in both callbacks.
        modifyButton.setEnabled(false);
        changeMobile(mobile);
    }

    @Override
    public void initViews() {
        titleView.setText("更换手机号码");
        password = getStringExtra("PASSWORD_MODIFYMOBILE");
        loadImageCode();
    }
}
