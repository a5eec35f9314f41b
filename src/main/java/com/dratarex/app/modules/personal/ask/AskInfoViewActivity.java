/*
 * Shows one consultation as a chat thread and lets the signed-in doctor reply with text, voice
 * notes and images, edit or recall sent messages, accept a patient's registration request,
 * complete the consultation and, once it is complete, switch whether it is public. Loading runs as
 * a chain of callbacks: loadAskInfo fetches the ask by id, refreshAskInfo sets its running or
 * finished state and arranges the title bar, and loadAskDetail builds the list adapter before
 * loading images, the remaining message count and the messages. The messages list, the question
 * and the pending image queue are shared across these callbacks, so the adapter has to exist
 * before a message reload succeeds. Every send goes through sendContent. Images and voice are
 * uploaded first and the upload reply becomes the message content. The confirmation or failure
 * reported to onStatusChanged then appends the message or restores the input, and it also advances
 * the image queue.
 */
package com.dratarex.app.modules.personal.ask;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.BitmapUtils;
import com.common.util.FileUtils;
import com.common.util.NetworkUtils;
import com.common.util.TimeUtil;
import com.dratarex.app.adapter.ChatListAdapter;
import com.dratarex.app.animation.RotateAnimationBuilder;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.ChatEditText;
import com.dratarex.app.components.ChatToolView;
import com.dratarex.app.dialog.AskMenuDialog;
import com.dratarex.app.dialog.VoicePlayModelDialog;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.QuestionDetail;
import com.dratarex.app.model.QuestionImage;
import com.dratarex.app.model.QuestionMessage;
import com.dratarex.app.model.Question;
import com.dratarex.app.model.RegOrder;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.modules.common.ContentSetActivity;
import com.dratarex.app.modules.common.ImageSingleBrowserActivity;
import com.dratarex.components.buttons.StateButton;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.listview.ChatListView;
import com.dratarex.components.listview.RefreshChatListView;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.util.DateTime;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;
import com.dratarex.model.MessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_askinfoview)
@CustomTitleView(R.layout.layout_captionview_exbtn2)
@PermissionRequest({ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE })
public class AskInfoViewActivity extends BaseActivity implements ResultCallback, ChatToolView.ChatOptionsListener, MessageStatusListener {

    // This list is shared with the adapter, which is built on the same list; loadMessages,
    // appendOwnMessage and onResult change it in place.
    private List<QuestionMessage> messages = new ArrayList<QuestionMessage>();
    // Created in loadAskDetail once the ask and both sessions are available and null before that,
    // which is why reloadIfAnswersRemoved checks it before reloading.
    private ChatListAdapter adapter;

    @ViewInject(R.id.view_ask_rootview)
    private View rootView;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.bt_exbutton1)
    private Button exButton1;
    @ViewInject(R.id.bt_exbutton2)
    private Button exButton2;

    @ViewInject(R.id.rl_message_more)
    private LinearLayout messageMoreLayout;

    @ViewInject(R.id.statebutton_state)
    private StateButton stateButton;
    // Filled by loadAskInfo from the server, and every request in this screen keys on its question
    // id. Its ask state is 1 while the consultation runs and 2 once it is finished, as
    // refreshAskInfo sets it from fetchAskIsFinished.
    private QuestionDetail question;
    private int askType = 0;
    @ViewInject(R.id.listview_askmessage)
    private RefreshChatListView askMessageList;
    private ChatListView chatListView;
    @ViewInject(R.id.viewpager_talk)
    private ChatToolView talkToolView;
    @ViewInject(R.id.btn_chat_more)
    private Button chatMoreButton;
    @ViewInject(R.id.txt_chat_msg)
    private ChatEditText chatEditText;
    @ViewInject(R.id.btn_chat_send)
    private Button chatSendButton;
    @ViewInject(R.id.rl_ask_bottomview)
    private View bottomView;

    @ViewInject(R.id.inputBar)
    private RelativeLayout inputBar;

    @ViewInject(R.id.imageselector_imagelist)
    private ImageSelectorView imageSelector;

    @ViewInject(R.id.ll_chat_sendimage)
    private LinearLayout sendImageLayout;

    @ViewInject(R.id.tv_sendimage_currcount)
    private TextView currentCountText;
    @ViewInject(R.id.tv_sendimage_totalcount)
    private TextView totalCountText;
    // Queue of local image paths awaiting upload. Paths are pushed onto the end and always taken
    // from index 0 with firstElement, so images go out in the order they were added. Null means no
    // batch is in progress, and while it holds entries the back key is swallowed.
    private Stack<String> pendingImagePaths;
    // Messages left for this ask, as loaded by loadRemainCount; the value is copied into every
    // outgoing ChatMessage.
    private int remainCount;
    // Last text handed to send, restored into the input by onSendFailed and cleared by
    // appendOwnMessage once a send is confirmed.
    private String pendingText = "";
    // Message chosen for editing; the result of request 106 is compared against and applied to it.
    private QuestionMessage editingMessage;
    // Set in onTakeCamera, but the camera result handler reads the path back from AppPreferences
    // instead.
    private String cameraImagePath;
    private int askId;
    @ViewInject(R.id.tv_icon_username)
    private TextView usernameText;

    @ViewInject(R.id.ll_voice_playmodel)
    private LinearLayout voicePlayModelLayout;

    // First visible row, saved before an edit or recall so loadMessages can scroll back to it. A
    // value of -1 means scroll to the end, and loadMessages resets it to -1 after each use.
    private int scrollPosition = -1;
    // Set only when completeAsk succeeds; finishWithResult then returns RESULT_OK to the caller.
    private boolean askFinished = false;

    @Override
    public void initViews() {
        captionText.setText("咨询详情");
        askType = getIntExtra("ASKTYPE");
        askId = getIntExtra("ASK_ID");

        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions());

        exButton1.setText("隐藏");
        exButton2.setText("完成咨询");

        // The state button shows whether a finished ask is public. Turning it off first asks for
        // confirmation, and cancelling puts the button back. Turning it on goes straight to
        // setAskOpen, which does nothing unless the ask state is 2.
        stateButton.setOnText("已公开").setOffText("非公开").setOnStateChangedListener(new StateButton.StateChangeListener() {
            @Override
            public void onStateChanged(final boolean state) {
                if (!state) {
                    new ConfirmDialog(AskInfoViewActivity.this, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onPositive() {
                            setAskOpen(state);
                        }

                        @Override
                        public void onNegative() {
                            stateButton.setState(!state);
                        }
                    }).setCancelableOption(false).setTitleText("温馨提示").setMessageHtml("您的咨询对别人可能会有帮助，关闭后别人将不能查看到您的咨询内容。为了保护您的隐私，咨询中的姓名、图片和声音对别人是隐藏的。是否要关闭？").show();
                } else {
                    setAskOpen(state);
                }
            }
        });

        talkToolView.setOnChatOptionsListener(this);
        chatEditText.setOnChatContentChangedListener(new ChatEditText.OnChatContentChangedListener() {
            @Override
            public void onChanged(boolean hasContent) {
                chatSendButton.setEnabled(!hasContent);
            }
        });

        // The scroll listener set below is cleared by refreshAskInfo once the ask state becomes 2,
        // so scrolling no longer drives the keyboard for finished asks.
        chatListView = askMessageList.getRefreshableView();
        chatListView.setDividerHeight(0);
        chatListView.setDivider(null);
        chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chatListView.setVerticalScrollBarEnabled(true);
        chatListView.setHorizontalScrollBarEnabled(false);

        // 没完成资讯
        if (question == null || question.getAskState() == 1)
            chatListView.setChatListViewListener(new ChatListView.ChatListViewListener() {
                @Override
                public void onScroll(boolean down) {
                    // Scrolling down shows the keyboard, but only when the tool panel is hidden
                    // and the window's softInputMode is not SOFT_INPUT_STATE_UNSPECIFIED.
                    // Scrolling up closes an open tool panel, rotating the more button back from
                    // 45 to 0 degrees, and hides the keyboard.
                    if (down) {
                        if (talkToolView.getVisibility() == View.GONE) {
                            InputMethodManager imm = (InputMethodManager) AskInfoViewActivity.this
                                    .getSystemService(AskInfoViewActivity.this.INPUT_METHOD_SERVICE);
                            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                                imm.showSoftInput(chatEditText, 0);
                            }
                        }
                    } else {
                        // 如果选择图片编辑框
                        if (talkToolView.getVisibility() == View.VISIBLE) {
                            RotateAnimationBuilder.of(chatMoreButton).setFromDegrees(45).setToDegrees(0).setDuration(300).start();
                            talkToolView.setVisibility(View.GONE);
                        }

                        InputMethodManager imm = (InputMethodManager) AskInfoViewActivity.this
                                .getSystemService(AskInfoViewActivity.this.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
                    }
                }
            });

        // Only pull-down is used and it reloads the whole message list, so pull-up loading stays
        // off and its callback is empty.
        askMessageList.setPullLoadEnabled(false);
        askMessageList.setLastUpdatedLabel(TimeUtil.getCurrentTimeText());
        askMessageList.setOnRefreshListener(new RefreshBase.RefreshListener<ChatListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ChatListView> refreshView) {
                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ChatListView> refreshView) {

            }
        });

        // Starts the load chain; loadAskInfo keeps the root view hidden until the ask is parsed.
        loadAskInfo(askId);
    }

    // Puts the screen in a neutral state for a newly loaded ask. The finish button, input area and
    // public toggle stay hidden until refreshAskInfo and loadRemainCount decide from the server
    // whether to show them again. Dropping pendingImagePaths abandons any image batch from a
    // previous ask.
    private void resetAskViews() {
        exButton2.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        stateButton.setVisibility(View.GONE);

        updateVoicePlayModeBar();
        updateMessageMoreButton();

        sendImageLayout.setVisibility(View.GONE);
        pendingImagePaths = null;
    }

    @Event(R.id.bt_exbutton1)
    private void msgMore(View view) {
        // Toggle first, then relabel, so the label matches the new visibility; initViews sets the
        // starting label itself.
        toggleMessageMore();
        updateMessageMoreButton();
    }

    @Event(R.id.bt_exbutton2)
    private void finishAsk(View view) {
        // Nothing can be finished until loadAskInfo has produced a question.
        if (question == null)
            return;
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                // The finish button and input bar stay disabled while the request runs;
                // completeAsk re-enables them on failure or error.
                exButton2.setEnabled(false);
                inputBar.setEnabled(false);

                // The second argument is passed on to solveQuestion as its doctFlag.
                completeAsk(question, 1);
            }

            @Override
            public void onNegative() {

            }
        }).setTitleText("完成咨询").setMessageHtml("已完成所咨询的问题，并可以获得本次咨询费用。确认要完成咨询吗？").show();
    }

    private void toggleMessageMore() {
        messageMoreLayout.setVisibility(messageMoreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void updateMessageMoreButton() {
        // The label is picked from the panel's current visibility, so it always offers the
        // opposite action.
        exButton1.setText(messageMoreLayout.getVisibility() == View.VISIBLE ? "隐藏" : "显示");
    }

    private void reloadIfAnswersRemoved() {
        if (question == null)
            return;
        // removeAnswersWithCount reports whether locally stored answers for this question were
        // removed. The list is reloaded only when that is true and the adapter exists, because the
        // success callback of loadMessages writes to the adapter.
        boolean hasUnclearData = ChatDao.getInstance().removeAnswersWithCount(question.getQuestionId());
        if (hasUnclearData && adapter != null)
            loadMessages();
    }

    private void loadImages() {
        // The image strip is hidden up front, and showImages shows it again only if the ask has
        // images. An ask without images or a failed request leaves it hidden.
        imageSelector.setVisibility(View.GONE);
        if (question == null)
            return;

        // Fetches the ask again and parses it as a Question, because the image list is read from
        // that model rather than from QuestionDetail.
        HttpApi.fetchAskInfo(question.getQuestionId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Question quest = ResponseParser.parseQuestion(result);
                if (quest != null)
                    showImages(quest);
                else
                    showToast("获取咨询信息失败");
            }

            @Override
            public void onError(String error) {
                showToast("获取咨询信息失败");
            }
        });
    }

    private void finishWithResult() {
        // RESULT_OK tells the caller the ask was completed here; otherwise no result is set before
        // closing.
        if (askFinished)
            setResult(RESULT_OK, new Intent());
        close();
    }

    private void loadAskDetail() {
        // Needs both sessions: the adapter takes the doctor's name, and loadMessages takes the
        // user id.
        if (question == null || AppContext.getDoctorSession() == null || AppContext.getUserSession() == null)
            return;
        showLoading();

        // The doctor info response body is not read. Success is what triggers building the adapter
        // and starting the three loads, and failure closes the screen.
        HttpApi.fetchHospDoctInfo(question.getDoctId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                usernameText.setText("患者：" + question.getMemberName());

                // Despite its name, this variable holds the patient label: the member name with a
                // prefix, or a default user label when the name is empty.
                String patientPhone = question.getMemberName();
                if (patientPhone == null || TextUtils.isEmpty(patientPhone))
                    patientPhone = "云医用户";
                else
                    patientPhone = "患者：" + patientPhone;

                // The adapter wraps the shared messages list, so later changes to that list are
                // what it renders.
                adapter = new ChatListAdapter(AskInfoViewActivity.this, messages);
                adapter.setExpanded(true);
                adapter.setPatientName(patientPhone);
                adapter.setDoctorName(AppContext.getDoctorSession().getDoctName());

                adapter.setChatListener(new ChatListAdapter.OnChatActionListener() {
                    @Override
                    public void onOpt(QuestionMessage message) {
                        onMessageClick(message);
                    }

                    @Override
                    public void onShowImage(final String imageUrl) {
                        // When the image-in-wifi setting is 1 and NetworkUtils does not report
                        // type 1, opening the image needs confirmation first. In every other case
                        // it opens at once.
                        boolean autoLoad = ChatDao.getInstance().findUserSettings().getLoadImageInWifi() == 1;
                        boolean isWifi = NetworkUtils.getNetworkType(getBaseContext()) == 1;
                        if (autoLoad && !isWifi) {
                            new ConfirmDialog(AskInfoViewActivity.this, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onPositive() {
                                    openImage(imageUrl);
                                }

                                @Override
                                public void onNegative() {

                                }
                            }).setTitleText("查看图片").setMessageHtml("你已设置仅在WIFI下接收图片，当前网络环境非WIFI环境，是否继续查看？").show();
                        } else {
                            openImage(imageUrl);
                        }
                    }

                    @Override
                    public void onAgree(final int msgId, final RegOrder order) {
                        // Agreeing needs both the order's schema code and card number. If either
                        // is missing the request cannot be built, and the patient is asked to send
                        // the request again.
                        if (question == null || order == null || TextUtils.isEmpty(order.getSchemaCode()) || TextUtils.isEmpty(order.getCardNo())) {
                            showToast("无法同意加号申请，请让患者重新发起。");
                            return;
                        }
                        new ConfirmDialog(AskInfoViewActivity.this, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onPositive() {
                                showLoading();
                                HttpApi.agreeRegNumber(msgId, order.getCardNo(), order.getSchemaCode(), question.getQuestionId(), new UploadCallback<String>() {
                                    @Override
                                    public void onSuccess(final String result) {
                                        // Both outcomes go through runAfterDelay before touching
                                        // the UI. On success the list is reloaded and the ask
                                        // state refreshed without a follow-up callback.
                                        runAfterDelay(new Callbacks.Trigger() {
                                            @Override
                                            public void handler() {
                                                if (ResponseParser.isSucceed(result)) {
                                                    showToast("操作成功!");
                                                    loadMessages();
                                                    refreshAskInfo(null);
                                                } else {
                                                    showToast("操作失败：" + ResponseParser.parseMsg(result));
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String error) {
                                        runAfterDelay(new Callbacks.Trigger() {
                                            @Override
                                            public void handler() {
                                                showToast("操作失败，请重试");
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onNegative() {

                            }
                        }).setTitleText("同意申请").setMessageHtml("是否要同意患者发起的加号申请?").setPositiveHtml("同意").show();
                    }

                    @Override
                    public void onShowVoicePlayModel() {
                        showVoicePlayModelDialog();
                    }
                });
                // The adapter is attached before loadMessages runs, because that method's success
                // callback calls into it.
                chatListView.setAdapter(adapter);
                loadImages();
                loadRemainCount();
                loadMessages();
            }

            @Override
            public void onError(String error) {
                showToast("获取问诊信息失败");
                close();
            }

            @Override
            public void onFinished() {
                // The loading indicator is dismissed only here, after either outcome.
                dismissLoadingDelayed();
            }
        });
    }

    private void showVoicePlayModelDialog() {
        new VoicePlayModelDialog(this, new VoicePlayModelDialog.VoicePlayModelListener() {
            @Override
            public void onSetVoicePlayModel() {
                // After the mode is changed the banner is refreshed and any playing audio is
                // stopped.
                updateVoicePlayModeBar();
                AudioPlayer.stop();
            }
        }).show();
    }

    private void loadRemainCount() {
        // Uses the patient's member id, so question must already be loaded; loadAskDetail calls
        // this only after that.
        HttpApi.fetchAskRemainCount(question.getMemId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    // For example, a data value of "3" makes remain 3, shows the input area if the
                    // state is 1, and stores 3 in remainCount. A value of "0", an unsuccessful
                    // reply or a network error all hide the input area.
                    int remain = Integer.valueOf(ResponseParser.parseData(result));
                    if (remain > 0) {
                        bottomView.setVisibility(question.getAskState() == 1 ? View.VISIBLE : View.GONE);
                        remainCount = remain;
                        return;
                    }
                }
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                bottomView.setVisibility(View.GONE);
            }
        });
    }

    private void loadMessages() {
        if (question == null || AppContext.getUserSession() == null)
            return;

        // The third argument is always 1 here, and the whole list is refetched and rebuilt rather
        // than paged.
        HttpApi.fetchQuestionMessages(question.getQuestionId(), AppContext.getUserSession().getUserId(), 1, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {

                List<QuestionMessage> list = ResponseParser.parseQuestionMessages(result);
                // Rebuilds from scratch. The list is cleared, the opening question is added as a
                // synthetic first entry (type 0, doctUser 1, the ask's own content and time), and
                // then the server's messages follow. An empty or unparsable reply leaves only that
                // first entry.
                messages.clear();

                QuestionMessage message = new QuestionMessage();
                message.setContent(question.getAskContent());
                message.setMsgTime(question.getAskTime());
                message.setMsgType(0);
                message.setDoctUser(1);
                messages.add(message);
                if (list != null && list.size() > 0)
                    messages.addAll(list);

                // The agree button on registration requests is offered only while the ask is still
                // running (state 1).
                adapter.setShowAgreeButton(question != null && question.getAskState() == 1);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                askMessageList.onPullDownRefreshComplete();
                askMessageList.setLastUpdatedLabel(TimeUtil.getCurrentTimeText());

                // Runs after success and error alike. For example, if row 12 was first visible
                // when a message was edited, scrollPosition is 12 and the list returns there.
                // Without a saved row, the list jumps to the last visible position.
                if (scrollPosition >= 0)
                    chatListView.setSelection(scrollPosition);
                else
                    chatListView.setSelection(chatListView.getLastVisiblePosition());
                scrollPosition = -1;
            }
        });
    }

    // Shared failure path for text, voice and images. The last typed text is put back into the
    // input. When an image batch is running, the failed image is dropped and the next one is
    // started, so one failure does not stop the batch.
    public void onSendFailed(String error) {
        chatEditText.setText(pendingText);

        showToast("发送失败");

        if (pendingImagePaths != null && pendingImagePaths.size() > 0) {
            pendingImagePaths.remove(pendingImagePaths.firstElement());
            sendNextImage();
        }
    }

    @Event(type = View.OnTouchListener.class, value = R.id.txt_chat_msg)
    private boolean edit(View view, MotionEvent event) {
        talkToolView.reset();
        if (talkToolView.getVisibility() == View.VISIBLE) {
            RotateAnimationBuilder.of(chatMoreButton).setFromDegrees(45).setToDegrees(0).setDuration(300).start();
        }
        talkToolView.setVisibility(View.GONE);
        return false;
    }

    @Event(R.id.btn_chat_send)
    private void send(View view) {
        final String content = chatEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Kept so onSendFailed can restore it. The actual send is posted 10 ms later as
            // content type 0 with an empty payload.
            pendingText = content;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendContent(content, 0, "");
                }
            }, 10);
        }
    }

    @Event(R.id.btn_chat_more)
    private void more(View view) {
        // Clears the typed text and hides the keyboard, then toggles the tool panel 500 ms later.
        // Opening rotates the button from 0 to 45 degrees, and closing rotates it from 45 back to
        // 0.
        talkToolView.reset();
        chatEditText.setText("");
        hideSoftInput(chatEditText);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (talkToolView.getVisibility() == View.GONE) {
                    RotateAnimationBuilder.of(chatMoreButton).setFromDegrees(0).setToDegrees(45).setDuration(300).start();
                    talkToolView.setVisibility(View.VISIBLE);
                } else {
                    RotateAnimationBuilder.of(chatMoreButton).setFromDegrees(45).setToDegrees(0).setDuration(300).start();
                    talkToolView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    @Event(R.id.tv_icon_username)
    private void showPatient(View view) {
        // A member id of zero or less means there is no patient profile to open.
        if (question == null || question.getMemId() <= 0)
            return;
        Intent intent = new Intent(this, AskInfoUserActivity.class);
        putIntExtra(intent, "SHOWUSER_TYPE_ID", question.getMemId());
        putIntExtra(intent, "SHOWUSER_TYPE", 1);
        startActivity(intent);
    }

    private void showMessageDialog(QuestionMessage message) {
        new AskMenuDialog(this, message, new AskMenuDialog.OnAskMenuListener() {
            @Override
            public void onEdit(QuestionMessage message) {
                // Both menu actions remember the first visible row, so loadMessages can restore
                // the scroll position after reloading.
                scrollPosition = chatListView.getFirstVisiblePosition();
                editMessage(message);
            }

            @Override
            public void onCancel(QuestionMessage message) {
                scrollPosition = chatListView.getFirstVisiblePosition();
                recallMessage(message);
            }

            @Override
            public void onSetVoicePlayModel() {
                updateVoicePlayModeBar();
                AudioPlayer.stop();
            }
        }).show();
    }

    private void recallMessage(QuestionMessage message) {
        if (message == null)
            return;

        // On success the list is reloaded from the server rather than removing the entry locally.
        HttpApi.cancelMessage(message.getMsgId(), new HttpApi.MessageResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    showToast("撤销消息成功");
                    loadMessages();
                } else
                    showToast("撤销消息失败：" + msg);
            }
        });
    }

    private void editMessage(QuestionMessage message) {
        if (message == null)
            return;

        // Remembered for onActivityResult, which compares the returned text against it; 106 is the
        // request code checked there.
        editingMessage = message;

        Intent intent = new Intent(this, ContentSetActivity.class);
        putStringExtra(intent, "KEY_CONTENTSET_CONTENT", "" + message.getContent());
        putCaptionExtra(intent, "修改消息内容");
        startActivityForResult(intent, 106);
    }

    // Asks the server whether the ask is finished and maps the answer to state 2 (finished) or 1
    // (running). The UI update sits in onFinished, so it also runs when the request fails, using
    // whatever state the question already had.
    private void refreshAskInfo(final Callbacks.Trigger callback) {
        if (question == null)
            return;

        HttpApi.fetchAskIsFinished(question.getQuestionId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                boolean isFinished = Boolean.valueOf(ResponseParser.parseData(result));
                question.setAskState(isFinished ? 2 : 1);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                // A finished ask no longer uses the scroll-driven keyboard handling.
                if (question.getAskState() == 2)
                    chatListView.setChatListViewListener(null);

                if (question != null) {
                    // While the ask is running, the unread answer count for it is cleared in
                    // ChatDao.
                    if (question.getAskState() == 1)
                        ChatDao.getInstance().clearAnswerCount(question.getQuestionId());

                    captionText.setText("咨询详情(" + (question.getAskState() == 2 ? "已完成" : "进行中") + ")");
                    // The public toggle is shown only for finished asks, and the finish button
                    // only for running ones.
                    stateButton.setVisibility(question.getAskState() == 2 ? View.VISIBLE : View.GONE);
                    exButton2.setVisibility(question.getAskState() == 2 ? View.GONE : View.VISIBLE);
                }
                // Only the first load passes a callback, and that path also loads the public state
                // of a finished ask before continuing to loadAskDetail. Calls from onResume, the
                // agree flow and connection changes pass null and skip both.
                if (callback != null) {
                    if (question.getAskState() == 2)
                        loadOpenState();
                    callback.handler();
                }
            }
        });
    }

    private void loadOpenState() {
        if (question == null)
            return;
        HttpApi.fetchDoctorOpenStatus(question.getQuestionId(), new HttpApi.OpenStateCallback() {
            @Override
            public void onResult(boolean isError, boolean result) {
                // On error, the button and the question keep their current open state.
                if (!isError) {
                    stateButton.setState(result);
                    question.setDoctOpen(result);
                }
            }
        });
    }

    private void openImage(String imageUrl) {
        Intent intent = new Intent(AskInfoViewActivity.this, ImageSingleBrowserActivity.class);
        // The stored image path is turned into a download URL, with 0 as the second argument.
        putStringExtra(intent, "imageUrl", ApiUrls.downloadImageByPathUrl(imageUrl, 0));
        startActivity(intent);
    }

    // Drives the image batch one image at a time. The counter shows the finished count as total
    // minus queued: with 3 picked it shows 0, then 1 and 2 as each send is confirmed or fails, and
    // 3 once the queue is empty. The next send starts only from appendOwnMessage or onSendFailed,
    // so uploads within a batch never overlap.
    private void sendNextImage() {
        if (pendingImagePaths == null)
            return;

        // The total is parsed from the label that onActivityResult set before the batch started.
        int total = Integer.valueOf(totalCountText.getText().toString());
        if (sendImageLayout.getVisibility() == View.GONE) {
            sendImageLayout.setVisibility(View.VISIBLE

            );
            sendImageLayout.bringToFront();
        }

        currentCountText.setText(String.valueOf(total - pendingImagePaths.size()));

        if (pendingImagePaths.size() > 0) {
            String imagePath = pendingImagePaths.firstElement();
            // The path serves both as the content, so the empty check in sendContent passes, and
            // as the payload uploaded as type 1.
            sendContent(imagePath, 1, imagePath);
        } else {
            // The batch is done. Dropping the queue also releases the back key, and the progress
            // bar hides a second later.
            pendingImagePaths = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendImageLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    private void sendMessageDelayed(final int messageType, final String content, final int contentType) {
        // Falls back to user id 0 when there is no session; the current remainCount travels with
        // the message.
        int userId = AppContext.getUserSession() == null ? 0 : AppContext.getUserSession().getSysUserId();
        final com.dratarex.model.ChatMessage message = new com.dratarex.model.ChatMessage(messageType, question.getQuestionId(), userId, remainCount, contentType, content);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImManager.getInstance().sendAskMessage(message, new IMErrorListener() {
                    @Override
                    public void onIMError(String errorMessage) {
                        // The IM error callback is moved onto the UI thread before onSendFailed
                        // touches the views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSendFailed("");
                            }
                        });
                    }
                });
            }
        }, 10);
    }

    // Marks the ask solved on the server. A parsed true switches the screen to the finished layout
    // locally without refetching: askFinished is set, the unread count cleared, the input hidden,
    // the state set to 2, the buttons swapped and the public state loaded. Any other reply
    // re-enables the controls and shows the server's message in a dialog.
    private void completeAsk(QuestionDetail question, int doctFlag) {
        if (question == null)
            return;
        HttpApi.solveQuestion(question.getQuestionId(), doctFlag, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                exButton2.setEnabled(true);
                boolean isSucceeded = Boolean.valueOf(ResponseParser.parseData(result));
                if (isSucceeded) {
                    askFinished = true;
                    ChatDao.getInstance().clearAnswerCount(question.getQuestionId());
                    bottomView.setVisibility(View.GONE);

                    if (question == null) {
                        finishWithResult();
                        return;
                    }

                    question.setAskState(2);
                    exButton2.setVisibility(View.GONE);
                    stateButton.setVisibility(View.VISIBLE);
                    captionText.setText("咨询详情(" + (question.getAskState() == 2 ? "已完成" : "进行中") + ")");
                    if (question.getAskState() == 2)
                        loadOpenState();
                } else {
                    inputBar.setEnabled(true);
                    exButton2.setEnabled(true);
                    new AlertDialog2(AskInfoViewActivity.this, new AlertDialog2.PositiveListener() {
                        @Override
                        public void onPositive() {

                        }
                    }).setTitleText("温馨提示").setPositiveText("知道了").setMessageHtml("操作失败：" + ResponseParser.parseMsg(result)).show();
                }
            }

            @Override
            public void onError(String error) {
                exButton2.setEnabled(true);
                inputBar.setEnabled(true);
                showToast("操作失败");
            }
        });
    }

    // Called when the server confirms a send, with the server's id. The message is added locally
    // with doctUser 0 and the current time instead of reloading the list. Clearing pendingText
    // keeps a later failure from restoring text that was already sent. If a batch is running, the
    // confirmed image is taken off the queue and the next one starts.
    public void appendOwnMessage(int id, int type, String content) {
        pendingText = "";

        QuestionMessage message = new QuestionMessage();
        message.setMsgId(id);
        message.setQuestionId(question == null ? 0 : question.getQuestionId());
        message.setDoctUser(0);
        message.setContent(content);
        message.setMsgTime(DateTime.now().format("yyyy-MM-dd HH:mm:ss"));
        message.setMsgType(type);
        message.setSize(0);
        messages.add(message);

        adapter.setShowAgreeButton(question != null && question.getAskState() == 1);
        chatListView.setSelection(chatListView.getLastVisiblePosition());

        if (pendingImagePaths != null && pendingImagePaths.size() > 0) {
            pendingImagePaths.remove(pendingImagePaths.firstElement());
            sendNextImage();
        }
    }

    // Entry point for every outgoing content type. Type 0 (text) is sent directly, while types 1
    // (image) and 2 (voice) are uploaded first, and the upload reply supplies the message content.
    // The input is cleared before sending, so after a failure only pendingText can restore it.
    private void sendContent(String content, int contentType, String payload) {
        if (question == null) {
            showToast("发送失败，无法获取咨询详情");
            return;
        }
        if (TextUtils.isEmpty(content))
            return;
        chatEditText.setText("");
        chatListView.setSelection(chatListView.getBottom());
        if (contentType != 0)
            uploadFile(contentType, 0, payload);
        else
            sendMessageDelayed(0, content, contentType);
    }

    private void uploadFile(final int contentType, final int gphId, final String path) {
        // Type 2 uploads to the audio URL and every other type to the image URL; gphId is 0 for
        // every call that comes from sendContent.
        String postUrl = contentType == 2 ? ApiUrls.uploadAudioUrl(gphId) : ApiUrls.uploadImageUrl(gphId);
        // Images go through uploadFileAndPost and other types through uploadFileByPath. Both paths
        // end in handleUploadResult on success and in onSendFailed on error.
        if (contentType == 1) {
            HttpApi.uploadFileAndPost(path, postUrl, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleUploadResult(result, contentType, gphId, path);
                }

                @Override
                public void onError(String error) {
                    onSendFailed("upload file failed:message--" + error);
                }
            });
        } else {
            HttpApi.uploadFileByPath(path, postUrl, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleUploadResult(result, contentType, gphId, path);
                }

                @Override
                public void onError(String error) {
                    // 文件上传失败，删除语音缓存.
                    if (contentType == 2)
                        FileUtils.deleteFile(path);
                    onSendFailed("upload file failed:message--" + error);
                }
            });
        }

    }

    private void handleUploadResult(String postResult, int contentType, int gphId, String path) {
        if (ResponseParser.isSucceed(postResult)) {
            // The data field is split on commas, and the second part becomes the message content;
            // for example, "a,b" sends "b". The first argument passes gphId as the message type.
            sendMessageDelayed(gphId, ResponseParser.parseData(postResult).split(",")[1], contentType);
        } else {
            onSendFailed("upload file failed---service message:" + ResponseParser.parseMsg(postResult));
        }
        // 发送完成，删除语音缓存。
        if (contentType == 2) {
            // The voice recording is deleted whether the server accepted or rejected it; on a
            // network error uploadFile deletes it instead.
            FileUtils.deleteFile(path);
        }
    }

    @Override
    public void onResult(int eventCode, EventMessage result) {
        // A pushed message is added locally with doctUser 1 and the local current time, and then
        // acknowledged to the server by its id.
        if (eventCode == ChatMessage.EventCode.onReceivedAskArray && result != null) {
            QuestionMessage message = new QuestionMessage();
            message.setMsgId(result.id);
            message.setQuestionId(question == null ? 0 : question.getQuestionId());
            message.setDoctUser(1);
            message.setContent(result.content);
            message.setMsgTime(DateTime.now().format("yyyy-MM-dd HH:mm:ss"));
            message.setMsgType(result.type);
            message.setSize(0);

            messages.add(message);

            adapter.setShowAgreeButton(question != null && question.getAskState() == 1);
            chatListView.setSelection(chatListView.getLastVisiblePosition());

            HttpApi.setMessageReceived(result.id);
        }
        // A connection change triggers the same recheck of local answers and ask state that
        // onResume performs.
        if (eventCode == ChatMessage.EventCode.onConnectStateChanged) {
            reloadIfAnswersRemoved();
            refreshAskInfo(null);
        }
    }

    @Override
    public void onStatusChanged(int remainCount, boolean isSucceeded, EventMessage result) {
        // Success appends the message under its server id, and failure passes the result content
        // to onSendFailed.
        if (isSucceeded)
            appendOwnMessage(result.serverId, result.type, result.content);
        else
            onSendFailed(result.content);
    }

    @Override
    public void onTimestampsUpdated(int askId, boolean isSucceeded, long[] timeStamps) {

    }

    @Override
    public void onFlagChanged(int askId, boolean openFlag) {

    }

    private void setAskOpen(boolean flag) {
        // Only finished asks can be made public or private. The button is made unclickable until
        // the request finishes, so toggles cannot overlap.
        if (question != null && question.getAskState() == 2) {
            stateButton.setClickable(false);
            HttpApi.setAskOpenState(question.getQuestionId(), flag, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    if (Boolean.valueOf(ResponseParser.parseData(result)))
                        showToast("操作成功");
                    else {
                        // The button has already switched visually, so a rejected or failed change
                        // flips it back through checkCancelOpenState.
                        checkCancelOpenState();
                        showToast("操作失败：" + ResponseParser.parseMsg(result));
                    }
                }

                @Override
                public void onError(String error) {
                    checkCancelOpenState();
                    showToast("操作失败，请重试");
                }

                @Override
                public void onFinished() {
                    stateButton.setClickable(true);
                }
            });
        }
    }

    private void checkCancelOpenState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 600 ms this flips whatever state the button shows at that moment, undoing
                // the user's toggle.
                stateButton.setState(!stateButton.getState());
            }
        }, 600);
    }

    @Override
    public void handlePermissionDenied(int code) {
        // The base handling runs first. Three codes add a specific toast, and other codes get
        // nothing extra.
        super.handlePermissionDenied(code);
        if (code == 22)
            showToast("你将不能使用录音功能");
        if (code == 4)
            showToast("你将不能使用拍照功能");
        if (code == 9570)
            showToast("你将不能使用发送图片功能");
    }

    @Override
    public void onPermissionResult(int code, boolean granted) {
        // Only denials need handling here; granted results do nothing.
        if (!granted) {
            handlePermissionDenied(code);
        }
    }

    private void showImages(Question quest) {
        if (quest != null) {
            List<QuestionImage> roomImages = quest.getImages();
            if (roomImages.size() > 0) {
                imageSelector.setVisibility(View.VISIBLE);
                List<ImageItem> imageItems = new ArrayList<ImageItem>();
                for (QuestionImage image : roomImages) {
                    // Items are display-only with the add tag off, and null descriptions or URLs
                    // become empty strings.
                    ImageItem item = new ImageItem();
                    item.setDisc(image.getDescription() == null ? "" : image.getDescription());
                    item.setPath(image.getImageUrl() == null ? "" : image.getImageUrl());
                    item.setIsAddTag(false);
                    imageItems.add(item);
                }

                imageSelector.setSelectorData(imageItems);
            }
        }
    }

    private void onMessageClick(QuestionMessage rm) {
        // The menu opens for any message whose state is not CANNOT_OPER, and for type 2 messages
        // regardless of state.
        if (rm.getMsgState() != AppConstants.OperationState.CANNOT_OPER || rm.getMsgType() == 2) {
            showMessageDialog(rm);
        }
    }

    @Override
    public void onTakeCamera(Intent intent, int requestCode, String imagePath) {
        // The path is also stored in AppPreferences, and the handler for request 100 reads it from
        // there.
        cameraImagePath = imagePath;

        AppPreferences preferences = new AppPreferences(this);

        preferences.setTakeCameraSharePath(imagePath);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onChoicePicture(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Edited text is sent only when its trimmed form differs from the current content, but the
        // untrimmed text is what gets sent.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            if (editingMessage == null) {
                showToast("修改消息内容失败，请重试");
                return;
            }
            String newContent = data.getStringExtra("KEY_CONTENTSET_CONTENT");
            if (!("" + editingMessage.getContent()).equals(newContent.trim())) {
                editMessageContent(newContent);
            }
        }

        // Camera result: the photo is compressed in place and sent as a batch of one. A missing
        // file is ignored, and exceptions are only logged.
        if (100 == requestCode && RESULT_OK == resultCode) {
            try {
                AppPreferences sharePreferences = new AppPreferences(this);
                String compressPath = sharePreferences.getTakeCameraSharePath();
                File imageFile = new File(compressPath);
                if (imageFile.exists()) {
                    BitmapUtils.compressImage(compressPath);

                    if (pendingImagePaths == null)
                        pendingImagePaths = new Stack<>();
                    totalCountText.setText(String.valueOf(1));
                    pendingImagePaths.push(compressPath);

                    sendNextImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Picker result: this activity is registered as the message status listener, every picked
        // path is queued in order, and the batch starts with its total set to the number picked.
        if (200 == requestCode && RESULT_OK == resultCode) {
            ImManager.getInstance().setMessageStatusListener((MessageStatusListener) this);
            try {
                ArrayList<String> pickPaths = data.getStringArrayListExtra("picker_result");
                if (pickPaths != null && pickPaths.size() > 0) {
                    if (pendingImagePaths == null)
                        pendingImagePaths = new Stack<>();
                    totalCountText.setText(String.valueOf(pickPaths.size()));
                    for (String pickPath : pickPaths) {
                        pendingImagePaths.push(pickPath);
                    }
                    sendNextImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while an image batch is in progress. Otherwise the result is set and
        // the screen closed before super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pendingImagePaths != null && pendingImagePaths.size() > 0)
                return true;
            else
                finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new ask id reloads everything in place; loadAskInfo hides the root view until the new
        // ask arrives.
        int askId = getIntExtraFrom(intent, "ASK_ID");
        this.loadAskInfo(askId);
    }

    // First link of the load chain: parse the QuestionDetail, reset the views, show the root, call
    // refreshAskInfo with a callback, and then run loadAskDetail. A parse failure or a network
    // error closes the screen.
    private void loadAskInfo(int askId) {
        rootView.setVisibility(View.GONE);
        HttpApi.fetchAskInfo(askId, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                question = ResponseParser.parseQuestionDetail(result);
                if (question != null) {
                    askType = question.getAskType();
                    resetAskViews();
                    rootView.setVisibility(View.VISIBLE);

                    refreshAskInfo(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            loadAskDetail();
                        }
                    });
                } else {
                    showToast("获取问诊信息失败");
                    close();
                }
            }

            @Override
            public void onError(String error) {
                showToast("获取问诊信息失败");
                close();
            }
        });
    }

    @Override
    public void onQrCode(String qrCode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen refreshes the voice banner and the local answers. The ask state
        // is refetched only when the root view is visible, which loadAskInfo sets after an ask has
        // loaded.
        updateVoicePlayModeBar();
        reloadIfAnswersRemoved();
        if (rootView.getVisibility() == View.VISIBLE)
            refreshAskInfo(null);
    }

    @Override
    public void onTalk(String talkPath, int duration) {
        // A voice note is sent as type 2, with its duration as the content and the recording path
        // as the payload.
        sendContent(String.valueOf(duration), 2, talkPath);
    }

    @Override
    public MessageStatusListener getEventListener() {
        // This activity serves as both the message status listener and the session callback, and
        // getRequestType reports MessageType.ASK.
        return this;
    }

    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    public int getRequestType() {
        return MessageType.ASK;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any playing voice message stops when the screen leaves the foreground.
        AudioPlayer.stop();
    }

    @Event(R.id.btn_playmodel)
    private void palyModel(View view) {
        showVoicePlayModelDialog();
    }

    private void updateVoicePlayModeBar() {
        int voicePlayModel = ChatDao.getInstance().findUserSettings().getVoicePlayModel() ;
        // Setting 1 hides the play-mode banner, and any other value shows it.
        voicePlayModelLayout.setVisibility(voicePlayModel == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void back(View view) {
        // simulate a hardware back key press off the main thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // Instrumentation.sendKeyDownUpSync cannot run on the main thread. The
                    // injected key reaches onKeyDown, so the title back button gets the same
                    // pending-upload guard as the hardware key.
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception ex) {
                    Log.e("Exception when onBack", ex.toString());
                }
            }
        }.start();
    }

    // Sends the edited text for the remembered message, and success reloads the list from the
    // server.
    private void editMessageContent(String newContent) {
        if (editingMessage == null) {
            showToast("修改消息内容失败，请重试");
            return;
        }
        HttpApi.modifyMessage(editingMessage.getMsgId(), newContent, new HttpApi.MessageResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    showToast("修改消息内容成功");
                    loadMessages();
                } else
                    showToast("修改消息内容失败：" + msg);
            }
        });
    }
}
