/*
 * Shows one doctor's profile and lets the user send that doctor a friend request or open an
 * evaluation screen. initViews reads the DoctId extra and starts loadDoctor. On success,
 * loadDoctor stores the parsed Doctor, fills the views and starts refreshFriendButton. The stored
 * doctor is shared state: the add and evaluate handlers do nothing while it is null. A friend
 * request goes through a group picker and then ImManager. Its failure, or a status change reaching
 * onFlagChanged, ends in a toast, and success also closes the screen.
 */
package com.dratarex.app.modules.peer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.modules.personal.EvaluateActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundImageView;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.model.EventMessage;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from ContentView, and xUtils injects the annotated view fields and binds the
 * Event handlers below.
 */
@ContentView(R.layout.activity_doctor_detail)
public class DoctorDetailActivity extends BaseActivity implements MessageStatusListener {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    //医生姓名
    @ViewInject(R.id.tv_name)
    private TextView nameView;
    @ViewInject(R.id.tv_hospname)
    private TextView hospitalView;
    @ViewInject(R.id.tv_dept)
    private TextView deptView;

    @ViewInject(R.id.tv_level)
    private TextView levelView;
    //个人简介
    @ViewInject(R.id.tv_doctintro)
    private TextView introView;
    //擅长
    @ViewInject(R.id.tv_goodat)
    private TextView goodAtView;
    @ViewInject(R.id.iv_image)
    private RoundImageView avatarView;
    //加医生朋友
    @ViewInject(R.id.btn_add)
    private Button addButton;

    /**
     * Null until a load succeeds and parses. A failed parse also writes null here, so the add and
     * evaluate buttons stay inactive.
     */
    private Doctor doctor;
    /**
     * Taken from the DoctId extra in initViews; it is 0 if never set.
     */
    private int doctId = 0;

    /**
     * Fetches the doctor by doctId and fills the views in the success callback. onError is empty,
     * so a failed request leaves every view with its layout defaults.
     */
    private void loadDoctor() {
            HttpApi.fetchHospDoctInfo(doctId, new UploadCallback<String>() {
                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onSuccess(String paramT) {
                    doctor = ResponseParser.parseDoctor(paramT);

                    if (null != doctor) {
                        nameView.setText(doctor.getDoctName());
                        // Starts a second request whose answer alone sets the add button's
                        // visibility.
                        refreshFriendButton(doctor);


                        // Empty or null hospital, department and rank values fall back to the
                        // t_nosource text. Intro and speciality below fall back to t_nocontent
                        // instead.
                        hospitalView.setText(TextUtils.isEmpty(doctor
                                .getHospName()) ? getResources().getString(
                                R.string.t_nosource) : doctor.getHospName());
                        deptView.setText(TextUtils.isEmpty(doctor.getDeptName()) ?
                                getResources().getString(R.string.t_nosource) : doctor.getDeptName());


                        levelView.setText(TextUtils.isEmpty(doctor
                                .getDoctorRank()) ? getResources().getString(
                                R.string.t_nosource) : doctor.getDoctorRank());



                        introView.setText(TextUtils.isEmpty(doctor.getDoctIntro())?getResources().getString(
                                R.string.t_nocontent):doctor.getDoctIntro());

                        goodAtView.setText(TextUtils.isEmpty(doctor.getDoctorGoodAt())?getResources().getString(
                                R.string.t_nocontent):doctor.getDoctorGoodAt());

                        String avatar = doctor.getDoctPhoto();
                        // With no photo URL the avatar keeps whatever image the view already
                        // shows. Otherwise its default size is set to 80 by 80 before xUtils binds
                        // the image.
                        if (!TextUtils.isEmpty(avatar)) {
                            avatarView.setDefaultHeight(80);
                            avatarView.setDefaultWidth(80);
                            x.image().bind(avatarView, avatar, AppUtil.getNoUserImageOptions());
                        }
                    }
                }
            });
    }

    /**
     * Asks the server whether the doctor's system user is already linked, passing the fixed
     * arguments 1 and 0. Errors are ignored, so the button keeps its current visibility.
     */
    private void refreshFriendButton(Doctor doctor) {
        HttpApi.fetchIsMyLink(doctor.getSysUserId(), 1, 0, new UploadCallback<String>() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onSuccess(String paramT) {
                // A true answer hides the add button because the doctor is already linked. Any
                // other answer shows it.
                if (Boolean.valueOf(ResponseParser.parseData(paramT))) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Event(R.id.btn_add)//根据ID绑定事件
    private void add(View view) {
        // Opens the group picker with type 1 only after the doctor has loaded. A chosen group
        // sends the request; a null group sends nothing.
        if (null != doctor) {
            int type = 1;
            new SysGroupDialog(this, type, new SysGroupDialog.OnSysGroupListener() {
                @Override
                public void onResult(GroupSendMessage group) {
                    if (null != group) {
                        addToGroup(group.getGroupId());
                    }
                }
            })
                    .setCaption("选择分组").show();

        }
    }

    /**
     * Sends a friend request from the logged-in user to the doctor's system user, filed under
     * groupId. An IM error becomes onFlagChanged(-1, false) so the failure toast shows.
     */
    private void addToGroup(int groupId) {
        ImManager.getInstance().
                applyFriend(this, AppContext.getUserSession().getSysUserId(),
                        doctor.getSysUserId(), groupId, new IMErrorListener() {
                    @Override
                    public void onIMError(String desc) {
                        onFlagChanged(-1, false);
                    }
                });
    }

    //会诊评价
    @Event(R.id.btn_evaluate)//根据ID绑定事件
    private void evaluate(View view) {
        // The title joins the name, the rank and the t_docts_evaluation suffix, dropping empty
        // parts. For example, name X with an empty rank gives X followed by the suffix.
        if (null != doctor) {
            Intent i = new Intent(this, EvaluateActivity.class);
            String title =
                    (TextUtils.isEmpty(doctor.getDoctName()) ? "" : doctor.getDoctName())
                    + (TextUtils.isEmpty(doctor.getDoctorRank()) ? "" : doctor.getDoctorRank())
                    + getResources().getString(R.string.t_docts_evaluation);

            // Uses doctId rather than a field of doctor, so the evaluation targets the same id
            // this screen was opened with.
            putIntExtra(i, "DoctId", doctId);
            putCaptionExtra(i, title);
            startActivity(i);
        }
    }

    @Override
    public void onStatusChanged(int flag, boolean status, EventMessage message) {

    }

    @Override
    public void onTimestampsUpdated(int flag, boolean status, long[] timestamps) {

    }

    /**
     * flag is ignored. true shows the success toast and closes this screen; false shows the
     * failure toast and keeps it open.
     */
    @Override
    public void onFlagChanged(int flag, boolean isFriend) {
        if (isFriend) {
            showToast(getResources().getString(R.string.t_friend_requestsuccess));
            close();
        } else {
            showToast(getResources().getString(R.string.t_friend_requestfaild));
        }
    }

    @Override
    public MessageStatusListener getEventListener() {
        // Returns this activity as its own MessageStatusListener, so the three callbacks above
        // receive the events.
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // Must be set before loadDoctor, which fetches with it.
        this.doctId = getIntExtra("DoctId");

        // The caption is a fixed string resource. All doctor details fill in later, once the
        // request returns.
        captionView.setText(getResources().getString(R.string.t_ysjianjie));
        loadDoctor();
    }
}
