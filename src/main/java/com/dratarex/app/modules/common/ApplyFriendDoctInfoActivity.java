/*
 * Shows the profile of the doctor who sent a friend request and lets the user accept it. initViews
 * reads the request, and loadDoctorInfo resolves the sender to an id and then fetches the doctor's
 * details. Once the details arrive they fill the views, and updateAddButton hides the add button
 * when the doctor is already linked. Accepting picks a group, adds the friend on the server,
 * stores apply state 1 and closes the screen, and the rank row opens the doctor's evaluations.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.modules.personal.EvaluateActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.layout.IconTitleLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_common_applyfriend_doctinfo)
public class ApplyFriendDoctInfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.iv_image)
    private RoundBorderImageView avatarView;
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    @ViewInject(R.id.itl_hosp)
    private IconTitleLayout hospitalLayout;
    @ViewInject(R.id.itl_dept)
    private IconTitleLayout deptLayout;
    @ViewInject(R.id.itl_rank)
    private IconTitleLayout rankLayout;
    @ViewInject(R.id.btn_addfriend)
    private Button addFriendButton;
    @ViewInject(R.id.tv_intro)
    private TextView introText;
    @ViewInject(R.id.tv_goodat)
    private TextView goodAtText;

    /**
     * Set in initViews; addFriend reads its sender type and message id.
     */
    private FriendRequest requestBean;
    /**
     * Stays null until the details fetch succeeds, and addFriend and evaluate do nothing before
     * then.
     */
    private Doctor doctorInfo;

    /**
     * Two chained requests: the sender and sender type are resolved to an id, and that id is
     * parsed as an int to fetch the doctor. Failed requests are ignored, so the views keep their
     * layout content.
     */
    private void loadDoctorInfo() {
        if (requestBean != null) {
            HttpApi.fetchRelationId(requestBean.getSender(), requestBean.getSenderType(),
                    new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            String id = ResponseParser.parseData(data);
                            // An empty id stops the chain here.
                            if (!TextUtils.isEmpty(id)) {
                                // A non-numeric id makes Integer.valueOf throw, and the empty
                                // catch absorbs it, so nothing is loaded.
                                try {
                                    HttpApi.fetchHospDoctInfo(Integer.valueOf(id), new UploadCallback<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            doctorInfo = ResponseParser.parseDoctor(data);
                                            if (doctorInfo != null) {
                                                nameText.setText(doctorInfo.getDoctName());
                                                updateAddButton(doctorInfo);
                                                // Empty hospital, department and rank fall back to
                                                // the no-source text, and empty intro and specialty
                                                // fall back to the no-content text.
                                                hospitalLayout.setTips(TextUtils.isEmpty(doctorInfo.getHospName()) ? getResources().getString(R.string.t_nosource) : doctorInfo.getHospName());
                                                deptLayout.setTips(TextUtils.isEmpty(doctorInfo.getDeptName()) ? getResources().getString(R.string.t_nosource) : doctorInfo.getDeptName());
                                                rankLayout.setTips(TextUtils.isEmpty(doctorInfo.getDoctorRank()) ? getResources().getString(R.string.t_nosource) : doctorInfo.getDoctorRank());
                                                introText.setText(TextUtils.isEmpty(doctorInfo.getDoctIntro()) ? getResources().getString(R.string.t_nocontent) : doctorInfo.getDoctIntro());
                                                goodAtText.setText(TextUtils.isEmpty(doctorInfo.getDoctorGoodAt()) ? getResources().getString(R.string.t_nocontent) : doctorInfo.getDoctorGoodAt());

                                                String url = doctorInfo.getDoctPhoto();
                                                // The avatar is bound only when a photo URL exists,
                                                // with its default size set before binding.
                                                if (!TextUtils.isEmpty(url)) {
                                                    avatarView.setDefaultHeight(50);
                                                    avatarView.setDefaultWidth(50);
                                                    x.image().bind(avatarView, url, AppUtil.getNoUserImageOptions());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(String err) {
                                        }
                                    });
                                } catch (Exception ex) {

                                }
                            }
                        }

                        @Override
                        public void onError(String err) {
                        }
                    });
        }
    }

    private void updateAddButton(Doctor doctInfo) {
        // Asks whether this doctor's sys user is already linked; a "true" reply hides the add
        // button and any other reply shows it. On error the layout's visibility stays.
        HttpApi.fetchIsMyLink(doctInfo.getSysUserId(), 1, 0, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                boolean isfriend = Boolean.valueOf(ResponseParser.parseData(data));
                addFriendButton.setVisibility(isfriend ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String err) {
            }
        });
    }

    @Event(R.id.btn_addfriend)
    private void addFriend(View view) {
        // Ignored until the doctor details have loaded.
        if (doctorInfo != null) {
            new SysGroupDialog(this, requestBean.getSenderType(), new SysGroupDialog.OnSysGroupListener() {
                @Override
                public void onResult(GroupSendMessage groupSendMessage) {
                    HttpApi.addFriendToGroup(AppContext.getUserSession().getSysUserId(), requestBean.getMessageId(), groupSendMessage.getGroupId(), new UploadCallback<String>() {
                        @Override
                        public void onError(String err) {
                            showToast("添加好友失败！");
                            Log.e("addFriend error", err);
                        }

                        @Override
                        public void onSuccess(String data) {
                            boolean isok = Boolean.valueOf(ResponseParser.parseData(data));
                            if (isok) {
                                // Stores the accepted state before finishing, so the request list
                                // shows it when it reloads on resume.
                                requestBean.setApply(1);
                                ChatDao.getInstance().updateFriendRequest(requestBean);
                                finish();
                            } else {
                                showToast("添加好友失败！");
                            }
                        }
                    });
                }
            }).setCaption("选择分组").show();
        }
    }

    /**
     * Tapping the rank row opens the evaluations for this doctor's id.
     */
    @Event(R.id.itl_rank)
    private void evaluate(View view) {
        if (doctorInfo != null) {
            Intent intent = new Intent(this, EvaluateActivity.class);
            // A missing name or rank becomes empty text, so with no rank the caption is the name
            // followed by the evaluation suffix.
            String name = !TextUtils.isEmpty(doctorInfo.getDoctName()) ? doctorInfo.getDoctName() : "";
            String rank = !TextUtils.isEmpty(doctorInfo.getDoctorRank()) ? doctorInfo.getDoctorRank() : "";
            putIntExtra(intent, "DoctId", doctorInfo.getDoctId());
            putCaptionExtra(intent, name + rank + getResources().getString(R.string.t_docts_evaluation));
            startActivity(intent);
        }
    }

    @Override
    public void initViews() {
        captionText.setText("医生信息");
        // Reads the request passed by ApplyFriedListActivity. Without it the screen shows a toast
        // and loads nothing.
        requestBean = (FriendRequest) getSerializableExtra("ApplyFriendRequest_Bean");
        if (requestBean == null) {
            showToast("获取医生信息失败");
            return;
        }
        loadDoctorInfo();
    }
}
