/*
 * Implements ImEventListener by turning incoming socket events into database updates and listener
 * calls. Apart from onConnected, each event is handled on the activity's UI thread. There the
 * handler may record it in ChatDao (message states, read marks, answer counts, friend requests)
 * and then packs its values into an EventMessage sent with an event code to one of three
 * listeners. activityListener gets message, ask, friend, consultation, referral and read events;
 * actionListener gets sending outcomes; dataListener gets talk events. Each listener stays until
 * its setter replaces it, and while it is null its events are dropped after any ChatDao step.
 */
package com.dratarex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dratarex.app.messaging.AlertHelper;
import com.dratarex.app.messaging.MessageHelper;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.service.SocketService;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.listener.ResultCallback;
import com.dratarex.listener.ImEventListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.listener.TalkEventCallback;
import com.dratarex.model.EventMessage;
import com.dratarex.model.TalkEvent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relays socket events to whichever listeners were registered last. Every handler except
 * onLoggedInElsewhere and onConnected calls activity without a null check, so it must be built with
 * a non-null Activity.
 */
public class ChatEventHandler implements ImEventListener {
    private Activity activity;

    /**
     * Being private, this leaves the Activity constructor as the only way other classes can create
     * a handler.
     */
    private ChatEventHandler() {

    }

    public ChatEventHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null array gives an empty result. If an entry cannot be read as a long, the loop stops and
     * that entry and all later ones stay 0, e.g. [5, "x", 7] gives {5, 0, 0}.
     */
    private long[] jsonToLongArray(JSONArray array) {
        if (array == null) return new long[]{};
        long[] dateArray = new long[array.length()];
        try {
            for (int i = 0; i < array.length(); i++) {
                dateArray[i] = array.getLong(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dateArray;
    }

    /**
     * Widens each int to long in the same order; t must not be null.
     */
    private long[] intsToLongs(int[] t) {
        long[] res = new long[t.length];
        for (int i = 0; i < t.length; i++)
            res[i] = t[i];
        return res;
    }

    /**
     * Does nothing when there is no activity or it is finishing. Otherwise it shows a dialog that
     * cannot be cancelled: the positive button restarts SocketService by stopping and then
     * starting it, and the negative button does nothing.
     */
    @Override
    public void onLoggedInElsewhere() {
        if (activity == null)
            return;
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onPositive() {
                            activity.stopService(new Intent(activity, SocketService.class));
                            activity.startService(new Intent(activity, SocketService.class));
                        }
                    }).setTitleText("登录提示")
                            .setMessageHtml("您的账号在另外一台设备上登录，是否为本人操作，请确保账号安全。")
                            .setCancelableOption(false).setNegativeHtml("取消登录")
                            .setPositiveHtml("重新登录").show();
                }
            });
        }
    }

    /**
     * Sets state 1 in ChatDao before notifying, so the stored state changes even when no listener
     * is set; the read handlers use state 2.
     */
    @Override
    public void onMessageArrived(int messageId) {
        Log.e("TAG", "onArrived");
        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise, so these ChatDao calls run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatDao.getInstance().updateMsgStateByMsgId(messageId, 1);
                if (activityListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.id = messageId;
                    activityListener.onResult(ChatMessage.EventCode.onArrived, eventMessage);
                }
            }
        });
    }

    @Override
    public void onBloodPressureAlarm(final int memId, final int systolic, final int diastolic) {
        // diastolic appears only in this log line; the event carries memId and systolic.
        Log.e("TAG", "onBloodAlarm" + memId + "---" + systolic + "--" + diastolic);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    // id is fixed to 1 and type to 2. The member id goes in targetId and the systolic
                    // value goes in info as text. onConsultationRequest sends the same event code, so receivers
                    // can tell the two apart only by these fields.
                    eventMessage.id = 1;
                    eventMessage.targetId = memId;
                    eventMessage.info = String.valueOf(systolic);
                    eventMessage.type = 2;
                    activityListener.onResult(ChatMessage.EventCode.onApplyConsultation, eventMessage);
                } else {
                    Log.e("TAG", "imActivityListener is mull");
                }
            }
        });
    }

    @Override
    public void onAskMessageReceived(final int questionId, final int sender, final int senderType, final String senderName, final int messageId,
                                  long sentAt, final int msgType, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The read mark works as a duplicate filter: a message id seen before is ignored
                // entirely, with no count change, alert or event. The mark is saved before the
                // rest, so a repeated delivery stops here.
                if (!ChatDao.getInstance().hasMessageRead(messageId)) {
                    ChatDao.getInstance().saveMessageRead(messageId);
                    // Adds one to the question's answer count on each new message. The event carries
                    // the message id, the question id as senderId, msgType and content.
                    ChatDao.getInstance().addAnswerCount(questionId, 1);
                    AlertHelper.playAlert(activity);
                    if (activityListener != null) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.id = messageId;
                        eventMessage.senderId = questionId;
                        eventMessage.type = msgType;
                        eventMessage.content = content;
                        activityListener.onResult(
                                ChatMessage.EventCode.onReceivedAskArray, eventMessage);

                    }
                }
            }
        });
    }

    @Override
    public void onFriendRequest(int sender, final int senderType, String senderName, final int messageId) {
        Log.e("TAG", "onApplyFriend");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FriendRequest friendRequest = MessageHelper.buildFriendRequest(sender,
                        senderType, senderName, messageId);
                // Both branches play the alert, save the request and send onApplyFriend with the
                // sender type as id. They differ only in the log line, so a request already stored
                // is saved and announced again.
                if (!ChatDao.getInstance().hasFriendRequest(friendRequest)) {
                    AlertHelper.playAlert(activity);
                    ChatDao.getInstance().saveFriendRequest(friendRequest);
                    if (activityListener != null) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.id = friendRequest.getSenderType();
                        activityListener.onResult(ChatMessage.EventCode.onApplyFriend, eventMessage);
                    }
                } else {
                    AlertHelper.playAlert(activity);
                    ChatDao.getInstance().saveFriendRequest(friendRequest);
                    if (activityListener != null) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.id = friendRequest.getSenderType();
                        activityListener.onResult(ChatMessage.EventCode.onApplyFriend, eventMessage);
                    }
                    Log.e("TAG", "norequest");
                }
            }
        });
    }

    @Override
    public void onChatMessageReceived(final int senderId, final int senderType, final String senderName, final int messageId, long sentAt, final int type, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages already stored under this id are skipped. For new ones the alert plays
                // first, so if MessageHelper returns null the sound has played but nothing is
                // saved or sent.
                if (!ChatDao.getInstance().hasMessageByMsgId(messageId)) {
                    Log.e("TAG", senderId + "-----" + senderType + "-----" + senderName + "-----" + messageId + "-----" + sentAt + "-----" + type + "-----" + content);
                    AlertHelper.playAlert(activity);
                    //把不是重复的消息写到本地
                    ChatMessage chatMessage = MessageHelper.buildReceivedMessage(senderId, senderType, senderName, messageId, sentAt, type, content, "");
                    if (chatMessage != null) {
                        ChatDao.getInstance().saveMessage(chatMessage, false, chatMessage.getMsgSendname(), "", false);
                        if (activityListener != null) {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.id = messageId;
                            eventMessage.type = type;
                            // senderName and senderType are used only to build the stored message.
                            eventMessage.content = content;
                            activityListener.onResult(ChatMessage.EventCode.onReceivedArray, eventMessage);
                        }
                    }
                } else {
                    Log.e("TAg",
                            "not first");
                }
            }
        });
    }

    /**
     * Unlike the message handlers this has no ChatDao step; with no listener set the request is
     * dropped.
     */
    @Override
    public void onConsultationRequest(final int requestId, final String senderName, final int consultType, final int messageType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    // messageType goes in id, the request id in targetId, the sender name in info
                    // and the consult type in type.
                    eventMessage.id = messageType;
                    eventMessage.targetId = requestId;
                    eventMessage.info = senderName;
                    eventMessage.type = consultType;
                    activityListener.onResult(
                            ChatMessage.EventCode.onApplyConsultation, eventMessage);
                }
            }
        });
    }

    /**
     * Set by setTalkEventCallback; onTalkEvent passes its TalkEvent to it unchanged.
     */
    private TalkEventCallback dataListener;

    @Override
    public void onTalkEvent(final TalkEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataListener != null)
                    dataListener.onEvent(event);

            }
        });
    }

    /**
     * Set by setResultCallback; receives every onResult event, including the one from onConnected.
     */
    private ResultCallback activityListener;

    @Override
    public void setResultCallback(ResultCallback callback) {
        this.activityListener = callback;

    }

    /**
     * Set by setMessageStatusListener; receives the outcomes of sending friend requests, messages
     * and read receipts.
     */
    private MessageStatusListener actionListener;

    @Override
    public void setMessageStatusListener(MessageStatusListener callback) {
        this.actionListener = callback;
    }

    @Override
    public void setTalkEventCallback(TalkEventCallback callback) {
        this.dataListener = callback;
    }

    /**
     * Reports only the flag, through onFlagChanged, with no EventMessage.
     */
    @Override
    public void onFriendRequestSent(final boolean okay) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionListener != null)
                    actionListener.onFlagChanged(ChatMessage.EventCode.onApplyFriendAIDL, okay);

            }
        });
    }

    /**
     * okay is passed twice, as eventMessage.success and as the separate status argument.
     */
    @Override
    public void onMessageSent(final boolean okay, final int localId, final int serverId, final int msgType, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.success = okay;
                    // ImManager reports the local message id first and the server's id second:
                    // the server's id goes in serverId, the local id in senderId, msgType in type and
                    // the message string in content.
                    eventMessage.serverId = serverId;
                    eventMessage.senderId = localId;
                    eventMessage.type = msgType;
                    eventMessage.content = message;
                    actionListener.onStatusChanged(ChatMessage.EventCode.onSendSimpleAIDL, okay, eventMessage);
                } else {
                    Log.e("TAG", "imActionListener is null");
                }
            }
        });
    }

    /**
     * messageIds goes through jsonToLongArray, so null gives an empty array and an unreadable
     * entry leaves zeros from that point on.
     */
    @Override
    public void onReadReceiptsSent(final boolean success, final JSONArray messageIds) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionListener != null)
                    actionListener.onTimestampsUpdated(ChatMessage.EventCode.onAccepsAIDL, success, jsonToLongArray(messageIds));

            }
        });
    }

    /**
     * Sets state 2 for all ids in one ChatDao call, then sends a single onAccept event with the
     * ids widened to long.
     */
    @Override
    public void onMessagesRead(final int[] accepted) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatDao.getInstance().updateMsgStates(accepted, 2);
                if (activityListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.ids = intsToLongs(accepted);
                    activityListener.onResult(ChatMessage.EventCode.onAccept, eventMessage);
                }
            }
        });

    }

    /**
     * Unlike the other handlers this is not posted to the UI thread, so the listener is called on
     * whatever thread delivers the event; the EventMessage is left empty.
     */
    @Override
    public void onConnected() {
        if (activityListener != null) {
            EventMessage eventMessage = new EventMessage();
            activityListener.onResult(ChatMessage.EventCode.onReconnect, eventMessage);
        }
    }

    @Override
    public void onMessageRead(final int messageId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same state and event code as onMessagesRead, but only a single id is set, not
                // ids.
                ChatDao.getInstance().updateMsgStateByMsgId(messageId, 2);
                if (activityListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.id = messageId;
                    activityListener.onResult(ChatMessage.EventCode.onAccept, eventMessage);
                }
            }
        });
    }

    /**
     * type goes in id, referralId in targetId, medicalId in state and the name in info.
     */
    @Override
    public void onReferralRequest(final int referralId, final int medicalId, final String referralName, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityListener != null) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.id = type;
                    eventMessage.targetId = referralId;
                    eventMessage.state = medicalId;
                    eventMessage.info = referralName;
                    activityListener.onResult(ChatMessage.EventCode.onApplyReferral, eventMessage);
                }
            }
        });
    }
}
