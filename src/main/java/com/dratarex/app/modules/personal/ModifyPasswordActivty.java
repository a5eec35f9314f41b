/*
 * Changes the signed-in user's password. It checks three input fields, sends the old and new
 * passwords each passed through AppContext.sign, and on server success clears all login state and
 * returns to the login screen. The validation messages are built from hint strings that initViews
 * loads, so modify depends on initViews having run. The header's extra button opens
 * FindPasswordActivity instead.
 */
package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.session.cache.SessionReset;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.base.YunYiDoctorApplication;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码Activity
 */
@ContentView(R.layout.activity_personal_modifypassword)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class ModifyPasswordActivty extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.tv_oldpassword)
    private EditText oldPwdEdit;
    @ViewInject(R.id.tv_newpassword)
    private EditText newPwdEdit;
    @ViewInject(R.id.tv_resurepassword)
    private EditText confirmPwdEdit;
    @ViewInject(R.id.btn_modifypassword)
    private Button submitButton;
    @ViewInject(R.id.bt_exbutton1)
    private Button forgetButton;

    /**
     * These hint fields are filled in initViews and concatenated into the toasts in modify.
     */
    private String oldPwdHint;
    private String newPwdHint;
    private String confirmPwdHint;
    private String emptyHint;
    private String mismatchHint;

    /**
     * Same teardown order as the other account screens: finish all activities, reset the signal
     * flag, null both sessions, clear chat and the session cache, then show login.
     */
    private void logoutToLogin(){
        // 清除所有跟登录相关的缓存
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

    @Event(R.id.bt_exbutton1)
    private void findPwd(View view){
        Intent intent = new Intent(this, FindPasswordActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_modifypassword)
    private void modify(View view){
        // All three values are trimmed, so a field of only spaces counts as empty, and outer
        // spaces never reach the server.
        String oldPaw = oldPwdEdit.getText().toString().trim();
        String newPaw = newPwdEdit.getText().toString().trim();
        String rePaw = confirmPwdEdit.getText().toString().trim();
        //验证输入
        if(TextUtils.isEmpty(oldPaw)){
            // The message is the field hint followed by the not-empty hint, e.g. oldPwdHint +
            // emptyHint.
            showToast(oldPwdHint+emptyHint);
            return;
        }
        if(TextUtils.isEmpty(newPaw)){
            showToast(newPwdHint+emptyHint);
            return;
        }
        if(TextUtils.isEmpty(rePaw)){
            showToast(confirmPwdHint+emptyHint);
            return;
        }
        // Compared after trimming, so " abc" and "abc" match. On a mismatch both hints are joined
        // with a comma before mismatchHint.
        if(!newPaw.equals(rePaw)){
            showToast(newPwdHint+","+confirmPwdHint+mismatchHint);
            return;
        }
        // Blocks double submission until a callback re-enables it.
        submitButton.setEnabled(false);
        HttpApi.modifyPassword(AppContext.sign(oldPaw),
                AppContext.sign(newPaw),
                new UploadCallback<String>(){

                    @Override
                    public void onError(String ex) {
                        showToast(getResources().getString(R.string.t_modifypwdfailed));
                        submitButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (ResponseParser.isSucceed(result)) {
                            showToast(getResources().getString(R.string.t_modifypwdsuccessed) + "请重新登录");
                            logoutToLogin();
                        } else {
                            // On a server refusal the generic failure text is followed by the
                            // server's message.
                            showToast(getResources().getString(R.string.t_modifypwdfailed) +
                                    ResponseParser.parseMsg(result));
                        }
                        // Re-enabled after either outcome; on success logoutToLogin has already
                        // closed this screen.
                        submitButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void initViews() {
        titleView.setText(getResources().getString(R.string.t_modifypassword));
        forgetButton.setText("忘记密码");
        oldPwdHint = getResources().getString(R.string.t_oldpassword);
        newPwdHint = getResources().getString(R.string.t_newpassword);
        confirmPwdHint = getResources().getString(R.string.t_resurepassword);
        emptyHint = getResources().getString(R.string.t_notempty);
        // Unlike the other hints, this one is a literal rather than a resource.
        mismatchHint = "不一致";
    }
}
