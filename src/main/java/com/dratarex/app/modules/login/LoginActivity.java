/*
 * Handles sign-in. It checks the typed account and password, sends a login request with the device
 * id, and routes the user by the returned state. doLogin validates input and calls login, which
 * disables the form through setFormEnabled until the reply re-enables it or leaves the screen.
 * Every validated login restarts SocketService afterwards. onResume re-enables the form and
 * refills both fields from the stored user. Other buttons open password recovery, registration and
 * an update check, and the window is marked secure.
 */
package com.dratarex.app.modules.login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.DeviceUtils;
import com.crypto.util.CipherUtil;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.AppVersion;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.model.RegisterInfo;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.modules.personal.AppUpdateActivity;
import com.dratarex.app.modules.personal.FindPasswordActivity;
import com.dratarex.app.service.SocketService;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录
 */

@ViewInjectable
@ContentView(R.layout.activity_login)
@CustomTitleView(0)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.captionview_layout)
    private View captionView;
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    //用户名
    @ViewInject(R.id.et_username)
    private EditText usernameEdit;

    //密码
    @ViewInject(R.id.et_password)
    private EditText passwordEdit;

    //登录
    @ViewInject(R.id.btn_login_loginer)
    private RelativeLayout loginButton;

    //注册
    @ViewInject(R.id.btn_login_register)
    private Button registerButton;

    //进度条
    @ViewInject(R.id.progressbar_login)
    private ProgressBar progressBar;

    /**
     * Set from the ShowBackKey extra; RegisterActivity passes true when it sends an already
     * registered number here, which shows the caption and back arrow.
     */
    private boolean showBackKey = false;

    @Override
    protected void beforeSetContentView() {
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void restartSocketService() {

        // Stops and then starts the service, so it is restarted after each validated login rather
        // than just left running.
        stopService(new Intent(this, SocketService.class));

        startService(new Intent(LoginActivity.this, SocketService.class));

    }

    /**
     * 登陆操作
     *
     * @param userName 用户名
     * @param password 密码
     */
    private void login(final String userName, final String password) {

        // The form stays locked until the reply. States 0 and 1 and a failed validation re-enable
        // it, while state 2 leaves by finishing the activity.
        setFormEnabled(false);

        AppContext.LoginRequest loginRequest = new AppContext.LoginRequest();
        loginRequest.setMobile(userName);
        loginRequest.setPassword(password);
        loginRequest.setDeviceId(DeviceUtils.getDeviceId());

        ResponseParser.loginAndSave(
                loginRequest,
                new Callbacks.ValidationCallback() {
                    public void onNetWorkValidated(boolean isValidated,
                                                   LoginUser user, String errMsg) {
                        if (isValidated) {
                            Log.e("TAG", isValidated + "--" + user.toString() + "--" + errMsg);
                            // State 2 opens YunYiDoctorActivity and finishes this screen, so back
                            // does not return to the login form.
                            if (user.getState() == 2) {


                                Intent intent = new Intent(LoginActivity.this, YunYiDoctorActivity.class);
                                startActivity(intent);
                                finish();

                            } else if (user.getState() == 0) {
                                setFormEnabled(true);

                                // State 0 offers the profile form; choosing it builds a
                                // RegisterInfo from the session's user id and the typed mobile and
                                // password, then passes it to RegisterUserInfoActivity.
                                new ConfirmDialog(LoginActivity.this,
                                        new ConfirmDialog.ConfirmListener() {

                                            public void onPositive() {//前往完善资料界面
                                                Intent intent = new Intent(LoginActivity.this, RegisterUserInfoActivity.class);

                                                RegisterInfo registerInfo = new RegisterInfo();
                                                // The id is read from AppContext's user session, not
                                                // from the user object passed to this callback.
                                                registerInfo.setUserId(AppContext.getUserSession().getSysUserId());
                                                registerInfo.setMobile(userName);
                                                registerInfo.setPassword(password);

                                                putSerializableExtra(intent, registerInfo);
                                                startActivity(intent);
                                                close();
                                            }

                                            public void onNegative() {

                                            }
                                        })
                                        .setTitleText("登陆提示")
                                        .setMessageHtml(getResources().getString(R.string.t_login_check_failed_continue))
                                        .setPositiveHtml("完善资料")
                                        .show();

                            } else if (user.getState() == 1) {
                                setFormEnabled(true);
                                new AlertDialog2(LoginActivity.this,
                                        new AlertDialog2.PositiveListener() {

                                            public void onPositive() {
                                            }
                                        }).setTitleText("登陆提示")
                                        .setMessageHtml(
                                                getResources()
                                                        .getString(
                                                                R.string.t_login_checking))
                                        .show();

                            }

                            // Runs for every validated reply, whichever state branch ran above.
                            restartSocketService();
                        } else {
                            setFormEnabled(true);
                            // A null or empty server message becomes an empty string, so the
                            // failure text is not followed by "null" from string concatenation.
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = "";
                            }
                            new AlertDialog2(LoginActivity.this,
                                    new AlertDialog2.PositiveListener() {

                                        public void onPositive() {
                                        }
                                    }).setTitleText("登陆提示")
                                    .setMessageHtml(
                                            getResources()
                                                    .getString(
                                                            R.string.t_login_failed)
                                                    + errMsg).show();
                        }
                    }
                });
    }

    private void setFormEnabled(boolean enabled) {

        usernameEdit.setEnabled(enabled);
        passwordEdit.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        registerButton.setEnabled(enabled);
        // The progress bar mirrors the form: visible while locked, gone while editable.
        progressBar.setVisibility((enabled ? View.GONE : View.VISIBLE));
    }


    /**
     * 登录按钮
     *
     * @param view
     */
    @Event(R.id.btn_login_loginer)
    private void doLogin(View view) {

        // Both values are trimmed, so input of only spaces counts as empty and gets the matching
        // toast; the account is checked before the password.
        String userName = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        int resTip;
        String toastStr = "";
        if (TextUtils.isEmpty(userName)) {
            resTip = R.string.t_needaccount;
            toastStr = getResources().getString(resTip);
        } else if (TextUtils.isEmpty(password)) {
            resTip = R.string.t_needpassword;
            toastStr = getResources().getString(resTip);
        } else {
            login(userName, password);
            return;
        }
        showToast(toastStr);
    }


    /**
     * 找回密码
     *
     * @param view
     */
    @Event(R.id.tv_findpass)
    private void findPwd(View view) {
        Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 注册
     *
     * @param view
     */
    @Event(R.id.btn_login_register)
    private void register(View view) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }


    @Event(R.id.update_app_login)
    private void update(View v) {
        showLoading();
        // An update screen opens only when the reply's data field is non-empty. Errors show a
        // toast, and the loading view is dismissed in onFinished.
        HttpApi.fetchCheckUpdate(1, AppUtil.getAppVersionCode(), new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast("检查更新失败");
            }


            @Override
            public void onSuccess(String json) {
                String state = ResponseParser.parseData(json);
                if (!TextUtils.isEmpty(state)) {
                    AppVersion version = ResponseParser.parseAppVersion(json);
                    Intent intent = new Intent(LoginActivity.this, AppUpdateActivity.class);
                    // Version details go to AppUpdateActivity under the VERSON_INFO key, which the
                    // receiver must read with the same spelling.
                    putSerializableExtra(intent, "VERSON_INFO", version);
                    startActivity(intent);
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each return to this screen starts with an editable form and no progress bar.
        setFormEnabled(true);

        LoginUser user = ChatDao.getInstance().findUserInfo();
        if (null != user) {
            // When a stored user exists, both fields are filled with CipherUtil.decrypt of the
            // saved values, ready for a single tap on login.
            usernameEdit.setText(CipherUtil.decrypt(user.getUserName()));
            passwordEdit.setText(CipherUtil.decrypt(user.getPassword()));
        }


    }

    @Override
    public void initViews() {
        setViewImmersion(this.captionView);

        // Defaults to false, which hides the back arrow and blanks the caption.
        showBackKey = getBooleanExtra("ShowBackKey", false);

        if (showBackKey) {
            captionText.setText(getResources().getString(R.string.t_qingdenglu));
            backButton.setVisibility(View.VISIBLE);
        } else {
            captionText.setText("");
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig viewConfig = ViewConfigBuilder
                .createViewConfig(this);
        // The immersive title bar pairs with setViewImmersion on captionView in initViews.
        viewConfig.setImmersive(true);
        return viewConfig;
    }
}
