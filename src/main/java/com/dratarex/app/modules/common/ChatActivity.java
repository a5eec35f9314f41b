/*
 * Runs a one-to-one chat screen: it reads the peer id, sender type and caption from the launching
 * intent, shows messages held in ChatDao, and sends text, voice and image messages. Outgoing
 * content is saved locally and shown first. Non-text content is then uploaded over HTTP, and the
 * returned content is sent through ImManager. IM status callbacks and errors update the stored
 * message state and reload the list. Picked or captured images pass through a queue that sends one
 * image at a time, advancing from updateMessageResult or onSendError, and a static instance lets
 * the connectivity receiver reach the live screen.
 */
package com.dratarex.app.modules.common;

import android.Manifest;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.dratarex.app.adapter.ChatMessageAdapter;
import com.dratarex.app.animation.RotateAnimationBuilder;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.ChatEditText;
import com.dratarex.app.components.ChatItemView;
import com.dratarex.app.components.ChatToolView;
import com.dratarex.app.dialog.VoicePlayModelDialog;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.messaging.MessageHelper;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.PostSummary;
import com.dratarex.app.model.UrlMessage;
import com.dratarex.app.modules.common.ask.GraphicAskActivity;
import com.dratarex.app.modules.patient.PatientDetail2Activity;
import com.dratarex.app.modules.peer.DoctorDetailActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.MessagesActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.listview.ChatListView;
import com.dratarex.components.listview.RefreshChatListView;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;
import com.dratarex.model.MessageType;
import com.dratarex.model.SimpleMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_chat)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
@PermissionRequest(permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE})
public class ChatActivity extends BaseActivity implements
        MessageStatusListener,
        ResultCallback,
        ChatToolView.ChatOptionsListener,
        ChatItemView.ChatItemListener {
    // Set in initViews and cleared in onDestroy only if it still points at this object;
    // ChatConnectBroadCast reads it and does nothing while it is null.
    public static ChatActivity instance;
    // Holds the total number of images in the current batch as text; sendNextImage parses it back
    // with Integer.valueOf, so it must hold digits before the first image is sent.
    @ViewInject(R.id.tv_sendimage_totalcount)
    private TextView totalCountView;
    @ViewInject(R.id.tv_networkstate)
    private View networkStateView;
    @ViewInject(R.id.ll_voice_playmodel)
    private LinearLayout ll_voice_playmodel;
    @ViewInject(R.id.bt_exbutton1)
    private Button ibt_exbutton1;
    private ChatListView chatListView;
    // Queue of local image paths awaiting upload. Although it is a Stack, it is read and removed
    // at firstElement, so images go out in the order they were pushed. Null means no batch is
    // active, and while it is non-empty the back key is swallowed.
    private Stack<String> pendingImages;
    private ChatMessageAdapter adapter;
    private String takeCameraPath;
    @ViewInject(R.id.tv_caption)
    private TextView caption_view;
    @ViewInject(R.id.btn_chat_more)
    private Button moreButton;
    @ViewInject(R.id.txt_chat_msg)
    private ChatEditText inputEditText;
    @ViewInject(R.id.btn_chat_send)
    private Button sendButton;
    @ViewInject(R.id.viewpager_talk)
    private ChatToolView chatToolView;
    @ViewInject(R.id.listview_chat)
    private RefreshChatListView chat_RefreshListView;
    @ViewInject(R.id.ll_getoffline)
    private LinearLayout getOfflineView;
    @ViewInject(R.id.inputBar)
    private RelativeLayout inputBarView;
    @ViewInject(R.id.ll_chat_sendimage)
    private LinearLayout ll_chat_sendimage;
    @ViewInject(R.id.tv_sendimage_currcount)
    private TextView tv_sendimage_currcount;
    // Stays -1 until an intent is read. A value of 0 hides the input bar, and only values above 0
    // show the voice play mode bar.
    private int objectUserId = -1;
    private int senderType = -1;
    private String caption;
    // The list the adapter was built with; loadMessages refills it in place rather than replacing
    // it, because the adapter keeps this reference.
    private List<ChatMessage> chatMessagesTemp = new ArrayList<ChatMessage>();
    // Scratch list that loadMessages rebuilds from ChatDao before copying it into
    // chatMessagesTemp.
    private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    private String sourceTag = "";

    // Passed as the "flag" extra when the history screen opens; nothing here changes it.
    private int flag = 1;

    // Being static, this receiver has no link to an activity and reaches the screen only through
    // the static instance.
    public static class ChatConnectBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Despite the variable name, this is a plain connected check; the offline banner shows
            // when it returns false.
            boolean isNetworkWifi = NetworkUtils.isNetworkConnected(arg0);
            if (instance != null)
                instance.setNetworkStateVisible(!isNetworkWifi);
        }
    }

    @Override
    public void initViews() {

        // Publishing the instance first lets a connectivity broadcast that arrives during setup
        // update this screen.
        instance = this;
        objectUserId = getIntExtra("ObjectSysUserId");
        senderType = getIntExtra("MESSAGE_SENDERTYPE");
        // A peer id of 0 gives a read-only view with no input bar.
        inputBarView.setVisibility(objectUserId == 0 ? View.GONE : View.VISIBLE);
        ll_chat_sendimage.setVisibility(View.GONE);
        refreshVoicePlayModel();

        ibt_exbutton1.setText("历史消息");

        // Starts with no image batch, so sendNextImage does nothing until onActivityResult fills
        // the queue.
        pendingImages = null;

        boolean isNetworkWifi = NetworkUtils.isNetworkConnected(getApplicationContext());
        setNetworkStateVisible(!isNetworkWifi);
        caption = getStringExtra("Caption");
        // Falls back to the default caption when the extra is empty or is the literal text "null".
        caption = TextUtils.isEmpty(caption) || (caption == null) || caption.equals("null") ? "云医用户" : caption;
        caption_view.setText(caption);

        hideKeyboard();

        getOfflineView.bringToFront();

        chatToolView.setOnChatOptionsListener(this);

        inputEditText.setOnChatContentChangedListener(new ChatEditText.OnChatContentChangedListener() {
            @Override
            public void onChanged(boolean isEmpty) {
                sendButton.setEnabled(!isEmpty);
            }
        });

        chatListView = chat_RefreshListView.getRefreshableView();
        chatListView.setDividerHeight(0);
        chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chatListView.setVerticalScrollBarEnabled(true);
        chatListView.setHorizontalScrollBarEnabled(false);
        // The adapter receives chatMessagesTemp by reference, which is why every reload mutates
        // that list instead of assigning a new one.
        adapter = new ChatMessageAdapter(this, chatMessagesTemp, this, sourceTag);

        chatListView.setAdapter(adapter);

        chatListView.setChatListViewListener(new ChatListView.ChatListViewListener() {

            @Override
            public void onScroll(boolean status) {
                // A true status asks for the keyboard only while the tool panel is hidden and the
                // window's soft input mode is not unspecified, so the panel and keyboard are not
                // shown together.
                if (status) {//显示软键盘
                    if (chatToolView.getVisibility() == View.GONE) {
                        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(ChatActivity.this.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputEditText, 0);
                        }
                    }
                } else {//hide软键盘
                    // The other direction collapses the tool panel, rotating the more button back
                    // from 45 to 0 degrees, and always hides the keyboard.
                    if (chatToolView.getVisibility() == View.VISIBLE) {
                        RotateAnimationBuilder.of(moreButton).setFromDegrees(45).setToDegrees(0).setDuration(300).start();
                        chatToolView.setVisibility(View.GONE);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(ChatActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                }
            }

        });
        // Only pull-down is wired; it loads older history.
        chat_RefreshListView.setPullLoadEnabled(false);
        chat_RefreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        chat_RefreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ChatListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ChatListView> view) {
                // Passes the field pageIndex, which loadMessages advanced when the previous
                // history page was full. hasHistory keeps the scroll position, and canLoadMore
                // stops the page from resetting to 0.
                loadMessages(pageIndex, true, true);
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ChatListView> view) {

            }
        });
        // Pending rows are handled before the reload, so the first list drawn already shows their
        // changed state.
        clearPendingMessages();//清理没有发送的消息为失败
        reloadMessages();
    }

    // Only peers with an id above 0 touch the bar: a stored play model of 1 hides it and any other
    // value shows it. For ids of 0 or below, the bar keeps its current visibility.
    private void refreshVoicePlayModel() {
        if (objectUserId > 0) {
            int voicePlayModel = ChatDao.getInstance().findUserSettings().getVoicePlayModel();
            ll_voice_playmodel.setVisibility(voicePlayModel == 1 ? View.GONE : View.VISIBLE);
        }
    }

    // Starts again from page 0 with an empty list, asks the server for unread messages, then draws
    // the local store scrolled to the end.
    private void reloadMessages() {
        pageIndex = 0;
        chatMessagesTemp.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        syncMessages();
        loadMessages(pageIndex, false, false);
    }

    // Skipped when there is no user session, since the sender id comes from it.
    private void clearPendingMessages() {
        if (AppContext.getUserSession() != null) {
            int sourceId = AppContext.getUserSession().getSysUserId();
            ChatDao.getInstance().cancelPendingMessages(sourceId, objectUserId);
        }
    }

    // Drives one step of the image batch: it shows the progress strip, sets the current count to
    // total minus remaining, and sends the oldest queued path. With three images, total 3 and 3
    // queued shows 0. After one completes and is removed, 3 − 2 shows 1. After the last, 3 − 0
    // shows 3, the queue becomes null and the strip hides a second later. Paths are removed only
    // by updateMessageResult or onSendError.
    private void sendNextImage() {
        //有要发送的图片
        if (pendingImages != null) {
            int sendingCount = Integer.valueOf(totalCountView.getText().toString());
            if (ll_chat_sendimage.getVisibility() == View.GONE) {
                ll_chat_sendimage.setVisibility(View.VISIBLE);
                ll_chat_sendimage.bringToFront();
            }
            tv_sendimage_currcount.setText(String.valueOf(sendingCount - pendingImages.size()));
            if (pendingImages.size() > 0) {
                String imagePath = pendingImages.firstElement();
                // Type 1 passes the path both as the stored content and as the file to upload.
                sendContent(imagePath, 1, imagePath);
            } else {
                pendingImages = null;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_chat_sendimage.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }
    }

    // Does nothing without a user session.
    private void syncMessages() {
        if (AppContext.getUserSession() == null)
            return;
        MessageHelper.syncUnreadMessages(senderType,
                objectUserId,
                caption_view.getText().toString(),
                sourceTag, new MessageHelper.Callback2() {
                    @Override
                    public void onPrepare() {
                        // Input is locked and the overlay shown for the whole sync, so nothing is
                        // sent while unread messages are being pulled.
                        getOfflineView.setVisibility(View.VISIBLE);
                        moreButton.setEnabled(false);
                        inputEditText.setEnabled(false);
                        sendButton.setEnabled(false);
                    }

                    @Override
                    public void onSeccess() {
                        //发送确认消息
                        int[] ids = ChatDao.getInstance().findPendingMsgIds(objectUserId, AppContext.getUserSession().getSysUserId());
                        // When pending ids exist, the list reloads with canLoadMore true so the
                        // current page is kept, and read receipts for those ids go to the peer.
                        if (ids != null) {
                            loadMessages(pageIndex, false, true);
                        }
                        if (ids != null) {
                            ImManager.getInstance().sendReadReceipts(objectUserId, ids);
                        }
                        // Input is unlocked one second after a successful sync.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getOfflineView.setVisibility(View.GONE);
                                moreButton.setEnabled(true);
                                inputEditText.setEnabled(true);
                                sendButton.setEnabled(true);
                            }
                        }, 1000);
                    }
                }
        );
    }

    // Type 2 uses the audio upload URL and every other type uses the image URL. Type 1 is then
    // sent with uploadFileAndPost and every other type with uploadFileByPath. In both cases
    // success goes to handleUploadResult, and failure goes to onSendError, which marks the message
    // failed and advances the image queue.
    private void uploadFile(final int messageType, final int messageId, final String content) {
        String url;
        if (messageType == 2) {
            url = ApiUrls.uploadAudioUrl(messageId);
        } else {
            url = ApiUrls.uploadImageUrl(messageId);
        }
        if (messageType == 1) {
            HttpApi.uploadFileAndPost(content, url, new UploadCallback<String>() {
                @Override
                public void onError(String s) {
                    // An image failure also hides the progress strip and shows a toast before the
                    // message is marked failed.
                    ll_chat_sendimage.setVisibility(View.GONE);
                    showToast("发送图片失败请重试");
                    onSendError("upload file failed:message--" + s, messageId);
                }

                @Override
                public void onSuccess(String s) {
                    handleUploadResult(s, messageType, messageId, content);
                }
            });
        } else {
            HttpApi.uploadFileByPath(content, url, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleUploadResult(result, messageType, messageId, content);
                }

                @Override
                public void onError(String err) {
                    // A failed voice upload deletes the local recording, as handleUploadResult
                    // does after any result.
                    if (messageType == 2) {
                        FileUtils.deleteFile(content);
                    }
                    onSendError("upload file failed:message--" + err, messageId);
                }
            });
        }

    }

    // Wraps the local id, peer id, content and type in a SimpleMessage, using sender id 0 when no
    // session exists, and hands it to ImManager after a 10 ms post. Success is reported later
    // through onStatusChanged, while errors arrive at the IMErrorListener.
    private void sendImMessage(final int messageId, final String content, final int messageType) {
        Log.e("TAG", messageId + content);
        int userId = AppContext.getUserSession() == null ? 0 : AppContext.getUserSession().getSysUserId();
        final SimpleMessage message = new SimpleMessage(userId,
                messageId,
                objectUserId,
                content,
                messageType);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImManager.getInstance().sendChatMessage(message, new IMErrorListener() {
                    @Override
                    public void onIMError(final String s) {
                        // onSendError changes views and reloads the list, so the error is moved
                        // onto the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSendError(s, messageId);
                            }
                        });
                    }
                });
            }
        }, 10);
    }

    // Rebuilds the visible list from ChatDao: one page of history plus the messages for the same
    // page index, copied into the adapter's list. With canLoadMore false, both the field and the
    // parameter reset to page 0. The field goes up by one only when history returns exactly
    // pageSize rows. With a page size of 20, a full first page moves the next pull-down to page 1,
    // and a shorter page leaves it at 0.
    private void loadMessages(int pageIndex, boolean hasHistory, boolean canLoadMore) {
        if (!canLoadMore) {
            chatMessagesTemp.clear();
            this.pageIndex = 0;
            pageIndex = 0;
        }
        // Calls made before initViews has built the adapter stop here, after the optional reset.
        if (adapter == null)
            return;
        // Read before the data changes, so a history load can restore the same first visible row.
        int position = chatListView.getFirstVisiblePosition();
        if (AppContext.getUserSession() == null) {
            return;
        }
        chatMessages.clear();
        chatMessages = ChatDao.getInstance().findChatHistory(objectUserId, pageIndex);
        if (chatMessages.size() == pageSize) {
            this.pageIndex++;
        }
        // Uses the parameter, not the field, so the increment above does not change this query.
        chatMessages.addAll(ChatDao.getInstance().findChatMessages(objectUserId, pageIndex));
        chatMessagesTemp.clear();
        chatMessagesTemp.addAll(chatMessages);
        chat_RefreshListView.onPullDownRefreshComplete();
        chat_RefreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        adapter.notifyDataSetChanged();
        // hasHistory keeps the reader where they were; otherwise the list jumps toward the end to
        // show the newest messages.
        if (hasHistory) {
            chatListView.setSelection(position);
        } else {
            chatListView.setSelection(chatListView.getBottom());
        }
    }

    // On success, the response data is split on commas: the first part is the message id whose
    // stored content is replaced, and the second is the content sent over IM. For example, data
    // "57,xyz" updates message 57 to "xyz" and sends "xyz". A server failure marks the message
    // failed. For type 2, the local file is deleted whatever the result.
    private void handleUploadResult(String result, int messageType, int messageId, String message) {
        if (ResponseParser.isSucceed(result)) {
            String data = ResponseParser.parseData(result);
            String[] parts = data.split(",");
            ChatDao.getInstance().updateMsgContent(Integer.valueOf(parts[0]), parts[1]);
            sendImMessage(messageId, parts[1], messageType);
        } else {
            onSendError("upload file failed---service message:" + ResponseParser.parseMsg(result), messageId);
        }
        if (messageType == 2) {
            FileUtils.deleteFile(message);
        }
    }

    // Empty content is ignored. The message is saved and the list reloaded before any network
    // work, so it shows at once. Type 0 goes straight to sendImMessage, and other types first
    // upload the path in message. For voice, content holds the duration, so a 5-second recording
    // stores size 5 and uploads the recording path.
    private void sendContent(String content, int messageType, String message) {
        if (TextUtils.isEmpty(content))
            return;
        // The input field is cleared for every type, including images and voice.
        inputEditText.setText("");
        ChatMessage om = MessageHelper.buildOutgoingMessage(senderType, objectUserId, content, messageType);
        if (messageType == 2) {
            om.setSize(Integer.valueOf(content));
        }
        int id = ChatDao.getInstance().saveMessage(om, true, caption_view.getText().toString(), sourceTag, false);
        loadMessages(pageIndex, false, false);
        chatListView.setSelection(chatListView.getBottom());
        if (messageType != 0) {
            uploadFile(messageType, id, message);
        } else {
            sendImMessage(id, content, messageType);
        }
    }

    // Opens the single image viewer on the download URL built for the given id.
    private void openImage(int imageId) {
        Intent intent = new Intent(this, ImageSingleBrowserActivity.class);
        putStringExtra(intent, "imageUrl", ApiUrls.downloadImageUrl(imageId, 0));
        startActivity(intent);
    }

    // Returns false so the touch is not consumed and still reaches the tool view after it has been
    // reset and hidden.
    @Event(type = View.OnTouchListener.class, value = R.id.viewpager_talk)
    private boolean edit(View v, MotionEvent e) {
        chatToolView.reset();
        if (chatToolView.getVisibility() == View.VISIBLE) {
            RotateAnimationBuilder.of(moreButton).setFromDegrees(45).setToDegrees(0).setDuration(300).start();
        }
        chatToolView.setVisibility(View.GONE);
        return false;
    }

    // Hides the keyboard first and toggles the panel 500 ms later, so the panel does not appear
    // while the keyboard is still closing. The button rotates from 0 to 45 degrees on opening and
    // back on closing, and any typed text is discarded.
    @Event(value = R.id.btn_chat_more)
    private void more(View v) {
        chatToolView.reset();
        inputEditText.setText("");
        hideSoftInput(inputEditText);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatToolView.getVisibility() == View.GONE) {
                    RotateAnimationBuilder.of(moreButton).setFromDegrees(0).setToDegrees(45).setDuration(300).start();
                    chatToolView.setVisibility(View.VISIBLE);
                } else {
                    RotateAnimationBuilder.of(moreButton).setFromDegrees(45).setToDegrees(0).setDuration(300).start();
                    chatToolView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    @Event(value = R.id.tv_voice_playmodel)
    private void palyModel(View v) {
        // onShowMenu does not use its argument, so the 1 here has no effect.
        onShowMenu(1);
    }

    // The text is captured now and sent after a 10 ms post; empty text sends nothing.
    @Event(value = R.id.btn_chat_send)
    private void send(View v) {
        final String text = inputEditText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendContent(text, 0, "");
                }
            }, 10);
        }
    }

    // Opens the history screen for this peer with sender type fixed at 1, whatever senderType
    // holds here.
    @Event(value = R.id.bt_exbutton1)
    private void starthistory(View v) {
        Intent intent = new Intent(instance, MessagesActivity.class);
        putIntExtra(intent, "flag", flag);
        putIntExtra(intent, "ObjectSysUserId", objectUserId);
        putIntExtra(intent, "MESSAGE_SENDERTYPE", 1);
        putCaptionExtra(intent, caption);
        startActivity(intent);
    }

    // A safe code above 0 stores state 0; otherwise it stores state 3, the same state onSendError
    // writes. After saving and reloading, the head of the image queue is dropped and the next
    // image is sent, which is how a batch advances after each send.
    public void updateMessageResult(int messageId, int safeCode, int messageType, String content) {
        int state = 0;
        if (safeCode > 0) {
            state = 0;
        } else {
            state = 3;
        }
        ChatDao.getInstance().updateMessageById(messageId, safeCode, state, messageType, content);
        loadMessages(pageIndex, false, false);

        if (pendingImages != null && pendingImages.size() > 0) {
            pendingImages.remove(pendingImages.firstElement());
            sendNextImage();
        }
    }

    @Override
    public MessageStatusListener getEventListener() {
        return this;
    }

    // Three event codes reload the list from page 0. Only a received batch also scrolls down,
    // stores state 2 for m.id and sends a read receipt. A connection state change triggers
    // syncMessages after 100 ms.
    @Override
    public void onResult(int reason, EventMessage m) {
        Log.e("TAG:onMessage", reason + "----" + m.content);
        if (reason == ChatMessage.EventCode.onReceivedArray
                || reason == ChatMessage.EventCode.onArrived//消息发送成功到达对方
                || reason == ChatMessage.EventCode.onAccept) {
            loadMessages(pageIndex, false, false);
            if (reason == ChatMessage.EventCode.onReceivedArray) {
                chatListView.setSelection(chatListView.getBottom());
                ChatDao.getInstance().updateMsgStateByMsgId(m.id, 2);
                ImManager.getInstance().sendReadReceipt(objectUserId, m.id);
            }
        }
        if (reason == ChatMessage.EventCode.onConnectStateChanged) {
            Log.e("onStateChanged", "onStateChanged");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncMessages();
                }
            }, 100);
        }
    }

    @Override
    public void onPermissionResult(int i, boolean b) {
        // Only denials are handled.
        if (!b) {
            handlePermissionDenied(i);
        }
    }

    @Override
    public void onStatusChanged(int messageId, boolean updateFlag, EventMessage msg) {
        Log.e("TAG", messageId + "-----" + updateFlag + msg.content);
        if (updateFlag) {
            updateMessageResult(msg.senderId, msg.serverId, msg.type, msg.content);
        } else {
            onSendError(msg.content, msg.senderId);
        }
    }

    @Override
    public void onTimestampsUpdated(int i, boolean b, long[] idArray) {
        if (idArray != null) {
            int[] ids = new int[idArray.length];
            for (int j = 0; j < idArray.length; j++) {
                ids[j] = (int) idArray[j];
            }
            if (b) {
                ChatDao.getInstance().updateMsgStates(ids, 2);
            }
        }
    }

    @Override
    public void handlePermissionDenied(int requestCode) {
        super.handlePermissionDenied(requestCode);
        if (requestCode == 22) {
            showToast("你将不能使用录音功能");
        }
        if (requestCode == 4) {
            showToast("你将不能使用拍照功能");
        }
        if (requestCode == 9570) {
            showToast("你将不能使用发送图片功能");
        }
    }

    @Override
    public void onFlagChanged(int i, boolean b) {

    }

    @Override
    public int getRequestType() {
        return MessageType.CHAT;
    }

    // Stores state 3 and reloads from page 0. Because it also drops the queue head and calls
    // sendNextImage, a failed image does not stall the batch.
    public void onSendError(String reason, int messageId) {
        Log.e("senOnError", reason);
        ChatDao.getInstance().updateMsgStateById(messageId, 3);
        loadMessages(pageIndex, false, false);

        if (pendingImages != null && pendingImages.size() > 0) {
            pendingImages.remove(pendingImages.firstElement());
            sendNextImage();
        }
    }

    public void setNetworkStateVisible(boolean isOffLine) {
        // Returns quietly while the view is not yet bound, such as for a broadcast received before
        // injection.
        if (networkStateView == null) {
            return;
        }
        networkStateView.setVisibility(isOffLine ? View.VISIBLE : View.GONE);
    }

    @Override
    public void back(View view) {
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Log.e("Exception when onBack", e.toString());
                }
            }

        }.start();
    }

    @Override
    public void finish() {
        // Starts the home activity when it is not on the stack, so closing the chat does not leave
        // the task without it.
        if (!ActivityStack.containsHomeActivity()) {
            startActivity(new Intent(this, YunYiDoctorActivity.class));
        }
        super.finish();
    }

    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && RESULT_OK == resultCode) {
            try {
                AppPreferences app_preferences = new AppPreferences(this);
                String filePath = app_preferences.getTakeCameraSharePath();
                if (filePath != null) {
                    BitmapUtils.compressImage(filePath);
                    if (pendingImages == null) {
                        pendingImages = new Stack<String>();
                    }
                    totalCountView.setText(String.valueOf(1));
                    pendingImages.push(filePath);
                    sendNextImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (200 == requestCode && RESULT_OK == resultCode) {
            // The status listener is registered again before the batch starts, so status callbacks
            // for these images reach this screen.
            ImManager.getInstance().setMessageStatusListener(this);
            try {
                ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
                if (paths != null && paths.size() > 0) {
                    if (pendingImages == null) {
                        pendingImages = new Stack<String>();
                    }
                    totalCountView.setText(String.valueOf(paths.size()));
                    for (String path : paths) {
                        pendingImages.push(path);
                    }
                    sendNextImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChoicePicture(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is cleared only if it still refers to this object, so a newer chat screen
        // that has already replaced it keeps receiving broadcasts.
        if (instance == this) {
            instance = null;
        }
        ImManager.getInstance().updateTalkState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While images remain queued, BACK is consumed so the batch is not cut off. Otherwise
            // close() runs and the key still goes to the superclass.
            if (pendingImages != null && pendingImages.size() > 0) {
                return true;
            }
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isOffLine = !NetworkUtils.isNetworkConnected(getApplicationContext());
        setNetworkStateVisible(isOffLine);
        pageIndex = 0;
        objectUserId = getIntExtraFrom(intent, "ObjectSysUserId");
        senderType = getIntExtraFrom(intent, "MESSAGE_SENDERTYPE");
        inputBarView.setVisibility(objectUserId == 0 ? View.GONE : View.VISIBLE);
        ll_chat_sendimage.setVisibility(View.GONE);
        pendingImages = null;
        refreshVoicePlayModel();
        String tempCaption = getStringExtraFrom(intent, "Caption");
        tempCaption = TextUtils.isEmpty(tempCaption) || (tempCaption == null) || tempCaption.equals("null") ? "云医用户" : tempCaption;
        caption = tempCaption;
        caption_view.setText(tempCaption);
        clearPendingMessages();//清理没有发送的消息为失败
        reloadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        AudioPlayer.stop();
    }

    @Override
    public void onQrCode(String qrCode) {
        // A scanned code goes out as a type 1 message, with the code text as both content and
        // upload path.
        sendContent(qrCode, 1, qrCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG", "onResume");
        // Re-reads the stored play model each time the screen returns.
        refreshVoicePlayModel();
    }

    @Override
    public void onShowFollowup(int index, UrlMessage message) {
        // A missing message or empty URL is ignored; otherwise the URL opens in the web view with
        // load type 0.
        if (message == null || TextUtils.isEmpty(message.getUrl())) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
        putStringExtra(intent, "WEBVIEW_LOAD_URL", message.getUrl());
        startActivity(intent);
    }

    @Override
    public void onShowImage(int index) {
        // If images are allowed only on WIFI and getNetworkType does not return 1, a confirm
        // dialog must be accepted before the image opens; otherwise it opens at once. The index is
        // passed to openImage as the image id.
        boolean canInWifi = ChatDao.getInstance().findUserSettings().getLoadImageInWifi() == 1;
        if (canInWifi && NetworkUtils.getNetworkType(getBaseContext()) != 1) {
            new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

                @Override
                public void onPositive() {
                    openImage(index);
                }

                @Override
                public void onNegative() {

                }
            }).setTitleText("查看图片")
                    .setMessageHtml("你已设置仅在WIFI下接收图片，当前网络环境非WIFI环境，是否继续查看？")
                    .show();
        } else {
            openImage(index);
        }

    }

    @Override
    public void onShowMenu(int itemId) {

        // Every call shows the play mode dialog, whose callback re-reads the setting and stops any
        // playback.
        new VoicePlayModelDialog(this, new VoicePlayModelDialog.VoicePlayModelListener() {
            @Override
            public void onSetVoicePlayModel() {
                refreshVoicePlayModel();
                AudioPlayer.stop();
            }
        }).show();

    }

    @Override
    public void onTakeCamera(Intent intent, int requestCode, final String photoPath) {
        // The photo path is stored in preferences before the camera starts, and onActivityResult
        // reads it back from there for request 100.
        this.takeCameraPath = photoPath;
        AppPreferences app_preferences = new AppPreferences(this);
        app_preferences.setTakeCameraSharePath(photoPath);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onTalk(String content, int duration) {
        // content is the recording path and the duration becomes the message text, as sendContent
        // expects for type 2.
        sendContent(String.valueOf(duration), 2, content);
    }

    @Override
    public void showGraphicAsk(int index, PostSummary summary) {
        // A null summary is ignored.
        if (summary != null) {
            Intent intent = new Intent(this, GraphicAskActivity.class);
            putIntExtra(intent, "ASK_ASKID", summary.getId());
            putIntExtra(intent, "ASK_MEMID", summary.getMemId());
            startActivity(intent);
        }
    }

    @Override
    public void showSender(final int objectUserId, final int safeCode) {
        if (senderType == 2) {
            //患者
            Intent intent = new Intent(this, PatientDetail2Activity.class);
            putIntExtra(intent, "ObjectSysUserId", objectUserId);
            startActivity(intent);
        }
        if (senderType == 1) {
            //专家
            HttpApi.fetchRelationId(objectUserId, 1, new UploadCallback<String>() {
                @Override
                public void onError(String s) {

                }

                @Override
                public void onSuccess(String s) {
                    Intent intent = new Intent(ChatActivity.this, DoctorDetailActivity.class);
                    String data = ResponseParser.parseData(s);
                    data = TextUtils.isEmpty(data) ? "0" : data;
                    int docId = Integer.valueOf(data);
                    putIntExtra(intent, "DoctId", docId);
                    startActivity(intent);
                }
            });
        }
        if (objectUserId == 0 && safeCode > 0) {
            //系统消息
            new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositive() {
                    // Deletes by safe code, then reloads keeping the current page and scroll
                    // position.
                    ChatDao.getInstance().deleteMessageByMsgId(safeCode);
                    loadMessages(pageIndex, true, true);
                }

                @Override
                public void onNegative() {
                }
            }).setTitleText("删除系统消息")
                    .setMessageHtml("点击确认将删除本条系统信息,是否继续？")
                    .show();
        }
    }

}
