package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.base.YunYiDoctorApplication;
import com.dratarex.app.dialog.MessageDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.modules.common.MyQrcodeActivity2;
import com.dratarex.app.modules.personal.Lecture.LectureActivity;
import com.dratarex.app.modules.personal.zhuanzhen_huizhen.ZhuanzhenAndHuizhenActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.service.SocketService;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;

import app.session.cache.SessionReset;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity implements ResultCallback {

    @ViewInject(R.id.iv_image)
    private RoundBorderImageView avatarImage;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.tv_type)
    private TextView typeView;

    @ViewInject(R.id.tv_hosp)
    private TextView hospitalView;

    @ViewInject(R.id.itl_message)
    private IconTitleLayout messageLayout;

    private DoctorInfo doctorInfo;
    private String referralCode;
    private MessageDialog referralDialog;

    private String goodAt;
    private String   doctorIntro;

    /**
     * Updates the unread system-message badge. Counts above 99 show "99+" (150 shows "99+", 7
     * shows "7"). Zero shows empty text on a transparent background. Nothing changes without a
     * user session.
     */
    private void showUnreadCount() {
        if (AppContext.getUserSession() != null) {
            int unreadMessage = ChatDao.getInstance().countSystemUnread(AppContext.getUserSession().getSysUserId());
            String value = unreadMessage > 0 ? (unreadMessage > 99 ? "99+" : String.valueOf(unreadMessage)) : "";

            // 设置未读的文字颜色
            if (unreadMessage > 0) {
                messageLayout.showTips(value, R.color.white, R.drawable.drawable_round_tip_red);
            } else {
                messageLayout.showTips(value, R.color.remark, android.R.color.transparent);
            }

        }
    }

    /**
     * Fills the header from the cached doctor session. When there is no session, the labels keep
     * their previous text.
     */
    private void showDoctorInfo() {
        if (AppContext.getDoctorSession() != null) {
            doctorInfo = AppContext.getDoctorSession();
            if (doctorInfo != null) {
                nameView.setText(doctorInfo.getDoctName());
                typeView.setText(doctorInfo.getDoctRank());
                hospitalView.setText(doctorInfo.getHospName());
                doctorIntro=doctorInfo.getDoctIntro();
                goodAt = doctorInfo.getDoctGoodAt();

                x.image().bind(avatarImage, doctorInfo.getDoctPhoto(), AppUtil.getNoUserImageOptions());
            } else {
                showToast(getResources().getString(R.string.t_personal_getinfofailed));
            }
        }
    }

    /**
     * Fetches the referral code and caches it for later taps. The dialog appears only if a tap has
     * created it and it is not already open. The call from initViews therefore only caches the
     * code. Errors are ignored.
     */
    private void fetchReferralCode() {
        HttpApi.fetchRecommendCode(new UploadCallback<String>() {

            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSucceed(response)) {
                    referralCode = ResponseParser.parseData(response);
                    if(referralDialog != null && !referralDialog.isShowing()){
                        if(!TextUtils.isEmpty(referralCode)){
                            referralDialog.setMessageHtml("推荐码为:\n" + referralCode).show();
                        }else{
                            showToast("获取失败");
                        }
                    }
                }
            }

        });
    }

    /**
     * Builds a new dialog on each tap. A cached code is shown at once; otherwise the fetch shows
     * the dialog when it succeeds.
     */
    @Event(R.id.tv_code)
    private void code(View view) {
        referralDialog = new MessageDialog(PersonalActivity.this, "", new MessageDialog.MessageDialogListener() {
            @Override
            public void onPositive() {

            }
        });

        if (!TextUtils.isEmpty(referralCode)) {
            referralDialog.setMessageHtml("推荐码为:\n" + referralCode).show();
        } else {
            fetchReferralCode();
        }
    }

    @Event(R.id.tv_zhuanzhen_huizhen)
    private void zhuanzhenHuizhen(View view) {
        startActivity(new Intent(PersonalActivity.this, ZhuanzhenAndHuizhenActivity.class));
    }

    @Event(R.id.tv_cost)
    private void costSettings(View view) {
        startActivity(new Intent(PersonalActivity.this, AskCostSettingActivity.class));
    }

    @Event(R.id.tv_exit)
    private void exit(View view) {

        new ConfirmDialog(PersonalActivity.this, "退出提示", "确认要退出安康助手吗?", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {

            }

            // Stops the socket service before clearing the sessions, stored chat user data and
            // session state. Finishing every activity comes after all state is reset, then the
            // login screen opens.
            @Override
            public void onPositive() {

                stopService(new Intent(PersonalActivity.this, SocketService.class));
                AppContext.setUserSession(null);
                AppContext.setDoctorSession(null);
                ChatDao.getInstance().deleteUserInfo();
                SessionReset.clear();
                SessionReset.reset();
                AppPreferences preferences = new AppPreferences(YunYiDoctorApplication.instance);
                preferences.setSignalAConnected(false);
                ActivityStack.finishAll();
                // back to the login screen, as after a password or mobile change
                Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }).show();
    }

    @Event(R.id.tv_help)
    private void help(View view) {
        Intent intent = new Intent(PersonalActivity.this, WebViewActivity.class);
        putStringExtra(intent, "WEBVIEW_LOAD_URL", "https://help.example/UQA?type=1");
        startActivity(intent);
    }

    @Event(R.id.tv_gift)
    private void lecture(View view) {
        startActivity(new Intent(PersonalActivity.this, LectureActivity.class));
    }

    @Event(R.id.tv_mygift)
    private void mygift(View view) {
        startActivity(new Intent(PersonalActivity.this, MyGiftActivity.class));
    }

    @Event(R.id.tv_qrcode)
    private void myqrcode(View view) {
        startActivity(new Intent(PersonalActivity.this, MyQrcodeActivity2.class));
    }

    @Event(R.id.tv_personalInfo)
    private void personalInfo(View view) {
        startActivity(new Intent(PersonalActivity.this, ModifyPersonalInfoActivity.class));
    }

    @Event(R.id.tv_evaluate)
    private void pinglun(View view) {
        Intent intent = new Intent(PersonalActivity.this, EvaluateActivity .class);
        putCaptionExtra(intent, getResources().getString(R.string.t_personal_evaluation));
        startActivity(intent);
    }

    @Event(R.id.tv_setting)
    private void setting(View view) {
        startActivity(new Intent(PersonalActivity.this, SettingActivity.class));
    }

    @Event(R.id.itl_message)
    private void sysMessage(View view) {
        Intent intent = new Intent(PersonalActivity.this, ChatActivity.class);
        // Opens the chat screen with the fixed extras used for system messages.
        putIntExtra(intent, "ObjectSysUserId", 0);
        putIntExtra(intent, "MESSAGE_SENDERTYPE", -100);
        putCaptionExtra(intent, getResources().getString(R.string.t_sysmessage));
        startActivity(intent);
    }

    @Event(R.id.tv_time)
    private void time(View view) {
        startActivity(new Intent(PersonalActivity.this, ServiceTimeActivity.class));
    }

    /**
     * The badge is recounted when a batch of messages arrives or the connection state changes.
     */
    @Override
    public void onResult(int result, EventMessage eventMessage) {
        if (result == ChatMessage.EventCode.onReceivedArray) {
            showUnreadCount();
        }
        if (result == ChatMessage.EventCode.onConnectStateChanged) {
            showUnreadCount();
        }
    }


    /**
     * Supplies this activity as the session listener, so its onResult refreshes the badge.
     */
    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    /**
     * Refreshes on every resume so profile edits and messages read on other screens are reflected.
     */
    @Override
    public void onResume() {
        super.onResume();
        showDoctorInfo();
        showUnreadCount();
    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_personal_center));
        // Prefetches the referral code. No dialog exists yet, so nothing is shown.
        fetchReferralCode();
    }

}
