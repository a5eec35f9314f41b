/*
 * Sits between the app and a socket channel, in both directions. Outgoing calls build a ListResult
 * that holds an operator name and an ordered argument list, then post it on the default EventBus.
 * handleMessage parses incoming text and turns it into ImEventListener callbacks, status-bar
 * notifications or a call-in broadcast. The send, AskSend and ApplyFriend calls queue a
 * MessageCallback before posting, handleMessage hands each one-argument reply to those operators
 * to the oldest queued callback, and an onOpen event empties the queue. talkState decides which
 * incoming messages also raise a notification, and every listener callback is skipped while
 * setListener has stored no listener.
 */
package com.dratarex.app.messaging2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.dratarex.model.MessageDetail;
import com.dratarex.model.ChannelInfo;
import com.dratarex.model.ChatMessage;
import com.dratarex.model.BloodPressureRecord;
import com.dratarex.model.MessageType;
import com.dratarex.model.QuestionMessage;
import com.dratarex.model.SimpleMessage;
import com.dratarex.model.TalkEvent;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.ImEventListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.listener.ResultCallback;
import com.dratarex.listener.TalkEventCallback;
import com.dratarex.listener.TalkEventListener;
import com.dratarex.notify.DatabaseManager;
import com.dratarex.notify.MessageFactory;
import com.dratarex.notify.NotificationHelper;
import com.dratarex.app.model.ListResult;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.messaging2.callback.MessageCallback;
import com.dratarex.app.service.SocketService;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * im消息通话api
 */
public class ImManager {

    /**
     * Class initialization runs once, so INSTANCE is built on the first getInstance call and is
     * shared by every caller after that.
     */
    private static class ImManagerHolder {
        private static final ImManager INSTANCE = new ImManager();

    }

    public static final ImManager getInstance() {
        return ImManagerHolder.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private ImManager() {
    }

    /**
     * Receives the callbacks produced by handleMessage and the send methods. It is null until
     * setListener stores one, and each callback checks it for null first.
     */
    private ImEventListener listener;
    /**
     * A second receiver, used only for onApplyTalkCancel events, which it gets alongside listener.
     */
    private TalkEventListener dataListener;
    /**
     * Pending reply handlers are queued, one per send, AskSend or ApplyFriend call, in call
     * order, and each reply is routed to the oldest one still waiting.
     */
    private final Queue<MessageCallback> msgCallbacks = new ConcurrentLinkedQueue<MessageCallback>();

    /**
     * Starts at -1 and changes only through setTalkState or updateTalkState. handleMessage
     * compares it with MessageType constants to hold back notifications for the mode the user is
     * in.
     */
    private int talkState = -1;

    /**
     * Send failures go through the same onMessageSent callback as success, with false and a server
     * id of 0.
     */
    private void notifySendFailed(int messageId, int msgType, String msg) {
        if (listener != null) {
            listener.onMessageSent(false, messageId, 0, msgType, msg);
        }

    }

    /**
     * Reports a failed call action as a TalkEvent whose what is the action code and whose obj is
     * false. The success path in sendTalkAction sends the same shape with obj true.
     */
    private void notifyTalkActionFailed(int what) {
        if (listener != null) {
            TalkEvent data = new TalkEvent();
            data.what = what;
            data.obj = false;
            listener.onTalkEvent(data);
        }

    }

    private void notifyFriendRequestFailed() {
        if (listener != null) {
            listener.onFriendRequestSent(false);
        }

    }

    /**
     * A failure carries a null id list, whereas success in sendReadReceipts passes the JSONArray
     * of ids.
     */
    private void notifyReadReceiptsFailed() {
        if (listener != null) {
            listener.onReadReceiptsSent(false, null);
        }
    }

    /**
     * Has the same shape as notifyTalkActionFailed but is fixed to TalkEvent.SENDCALL, the code
     * that applyTalk reports on success.
     */
    private void notifyCallRequestFailed() {
        if (listener != null) {
            TalkEvent data = new TalkEvent();
            data.what = TalkEvent.SENDCALL;
            data.obj = false;
            listener.onTalkEvent(data);
        }
    }

    /**
     * 设置会话状态
     */
    public void setTalkState(int talkState) {
        // handleMessage reads this value: onApplyConsultation gets no notification while it equals
        // TALK_INCALL, onReceive none while it equals TALK_CHAT, and onAskReceive none while it
        // equals TALK_QUESTION.
        this.talkState = talkState;
    }

    /**
     * Posts an Accept request with the peer id followed by the message id. No reply handler is
     * queued and no listener callback follows.
     */
    public void sendReadReceipt(final int peerId, final int messageId) {
        if (getInstance() == null) {
            return;
        }
        // run() is called directly on the anonymous Runnable, so the post happens synchronously on
        // the calling thread.
        new Runnable() {

            @Override
            public void run() {
                // setM takes the operator name and setA the ordered arguments, which is the same
                // shape handleMessage reads back from incoming text.
                ListResult lr = new ListResult();
                lr.setM("Accept");
                List<Object> list = new ArrayList<Object>();
                list.add(peerId);
                list.add(messageId);
                lr.setA(list);
                EventBus.getDefault().post(lr);
            }
        }.run();
    }

    /**
     * SendAskMessageTask calls this on its background thread. The messageId passed in is the one
     * that onMessageSent later reports back, paired with the server id from the reply.
     */
    public void sendAskRequest(final int messageId, final int questionId, final int sender, final int receiver,
                               final int msgType, final String msg) {
        if (getInstance() == null) {
            notifySendFailed(
                    messageId,
                    msgType,
                    "websockt error: service is Not Running"
            );
            return;
        }

        new Runnable() {
            @Override
            public void run() {
                try {
                    ListResult lr = new ListResult();
                    lr.setM("AskSend");
                    List<Object> list = new ArrayList<Object>();
                    list.add(messageId);
                    list.add(questionId);
                    list.add(sender);
                    list.add(receiver);
                    list.add(msgType);
                    list.add(msg);
                    lr.setA(list);

                    // Queued before the post, after any handler still waiting from an earlier
                    // send.
                    final MessageCallback callback = new MessageCallback() {

                        @Override
                        public void onReply(String response) {
                            try {
                                Log.e("TAG","getmsg"+response);
                                // The reply is comma-separated and the second field is the server
                                // id. For example, "x,42" reports 42. A missing field or a
                                // non-number ends in notifySendFailed("service error").
                                String[] ss = response.split(",");
                                if (listener != null) {
                                    listener.onMessageSent(
                                            true,
                                            messageId,
                                            Integer.valueOf(ss[1]),
                                            msgType,
                                            msg
                                    );
                                }
                            } catch (Exception e) {
                                notifySendFailed(messageId, msgType, "service error");
                            }
                        }
                    };
                    msgCallbacks.add(callback);
                    EventBus.getDefault().post(lr);
                } catch (Exception e) {
                    notifySendFailed(
                            messageId,
                            msgType,
                            "singala error:" + e.getLocalizedMessage() + "---" + e.getMessage()
                    );
                }
            }
        }.run();
    }

    /**
     * Builds and posts directly, with no Runnable or guard, so everything here runs on the
     * caller's thread, which for SendMessageTask is its background thread.
     */
    public void sendMessage(final int sender, final int localId, final int receiver,
                            final String msg, final int msgType) {
        Log.e("TAG:SendSimple",sender+localId+msg);

        ListResult lr = new ListResult();
        lr.setM("send");
        List<Object> list = new ArrayList<Object>();
        // Unlike the other operators, the local id is sent as a String. The other arguments stay
        // ints.
        list.add(String.valueOf(localId));
        list.add(sender);
        list.add(receiver);
        list.add(msgType);
        list.add(msg);
        lr.setA(list);
        Log.e("TAG",new Gson().toJson(lr));

        final MessageCallback callback = new MessageCallback() {

            @Override
            public void onReply(String response) {
                try {
                    Log.e("TAG:getmsg",response);
                    // The reply is parsed the same way as an AskSend reply: ss[1] becomes the
                    // server id, and a reply that is too short or not numeric reports failure
                    // under the local id.
                    String[] ss = response.split(",");
                    if (listener != null) {
                        Log.e("TAG:getmsg",response);
                        // The local id comes back in the localId slot of onMessageSent.
                        listener.onMessageSent(
                                true,
                                localId,
                                Integer.valueOf(ss[1]),
                                msgType,
                                msg
                        );
                    }
                } catch (Exception e) {
                    notifySendFailed(localId, msgType, "service error");
                }
            }
        };
        // The handler is added before the post, so a reply that handleMessage processes right
        // after the post can poll it. With the order reversed, that reply could reach an older
        // handler or be dropped.
        msgCallbacks.add(callback);
        EventBus.getDefault().post(lr);
    }

    /**
     * Posts an Accepts request and reports success at once, without waiting for a reply. For ids
     * {5, 9}, the listener gets the JSONArray [5,9].
     */
    public void sendReadReceipts(final int peerId, final int[] messageIds) {
        if (getInstance() == null) {
            notifyReadReceiptsFailed();
            return;
        }
        // A null messageIds throws NullPointerException in the loop, before anything is posted. An
        // empty array still posts and reports an empty JSONArray.
        final JSONArray data = new JSONArray();
        for (int i = 0; i < messageIds.length; i++) {
            data.put(messageIds[i]);
        }

        new Runnable() {

            @Override
            public void run() {
                ListResult lr = new ListResult();
                lr.setM("Accepts");
                List<Object> list = new ArrayList<Object>();
                list.add(peerId);
                // The raw int array goes into the request, and the JSONArray built above is only
                // for the listener.
                list.add(messageIds);
                lr.setA(list);
                EventBus.getDefault().post(lr);

                if (listener != null) {
                    listener.onReadReceiptsSent(true, data);
                }
            }
        }.run();
    }


    /**
     * Posts ApplyFriend with the sender, receiver and group ids, and queues a handler that reports
     * onFriendRequestSent(true) for any reply, whatever its content. A null context returns
     * without any callback.
     */
    public void applyFriend(Activity context, final int senderId, final int receiverId,
                            final int groupId, final IMErrorListener errorListener) {
        if (context == null)
            return;
        if (getInstance() == null) {
            notifyFriendRequestFailed();
            return;
        }
        // runOnUiThread runs the outer Runnable on the UI thread. The inner Thread's run() is
        // called directly, so no new thread starts and the post happens on the UI thread.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new Thread() {
                    public void run() {
                        ListResult lr = new ListResult();
                        lr.setM("ApplyFriend");
                        List<Object> list = new ArrayList<Object>();
                        list.add(senderId);
                        list.add(receiverId);
                        list.add(groupId);
                        lr.setA(list);

                        final MessageCallback callback = new MessageCallback() {

                            @Override
                            public void onReply(String msg) {
                                if (listener != null) {
                                    listener.onFriendRequestSent(true);
                                }
                            }
                        };
                        msgCallbacks.add(callback);
                        EventBus.getDefault().post(lr);
                    }

                }.run();
            }
        });
    }

    /**
     * 拨出
     */
    public void applyTalk(Activity context, final int sender, final String sendername, final int receiver,
                          final int senderImType, final String channel, final int talkTime,
                          final IMErrorListener errorListener) {
        // A null context returns silently, with no SENDCALL event.
        if (context == null)
            return;

        if (getInstance() == null) {
            notifyCallRequestFailed();
            return;
        }
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ListResult lr = new ListResult();
                lr.setM("ApplyTalk");
                List<Object> list = new ArrayList<Object>();
                list.add(sender);
                list.add(sendername);
                list.add(receiver);

                list.add(senderImType);
                list.add(channel);
                list.add(talkTime);
                lr.setA(list);
                EventBus.getDefault().post(lr);

                // SENDCALL success is reported right after the post, with no reply awaited, and no
                // handler is queued for ApplyTalk.
                if (listener != null) {
                    TalkEvent data = new TalkEvent();
                    data.what = TalkEvent.SENDCALL;
                    data.obj = true;
                    listener.onTalkEvent(data);
                }
            }
        });
    }

    /**
     * 发送通话操作：1取消，2同意，3拒绝，4结束
     */
    public void sendTalkAction(Activity context, final int action, final int sender, final String sendername, final int receiver,
                               final int senderImType, final String channel, final IMErrorListener errorListener) {
        // A null context returns silently, with no TalkEvent.
        if (context == null)
            return;
        if (getInstance() == null) {
            notifyTalkActionFailed(action);
            return;
        }
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new Thread() {
                    public void run() {
                        // Maps the TalkEvent action code to an operator name. An action that
                        // matches none of the four constants posts a request whose operator is the
                        // empty string.
                        String operator = "";
                        if (action == TalkEvent.ONAPPLYTALKCANCEL)
                            operator = "ApplyTalkCancel";
                        if (action == TalkEvent.ONAGREETALK)
                            operator = "AgreeTalk";
                        if (action == TalkEvent.ONREJECTTALK)
                            operator = "RejectTalk";
                        if (action == TalkEvent.ONCLOSETALK)
                            operator = "CloseTalk";

                        ListResult lr = new ListResult();
                        lr.setM(operator);
                        List<Object> list = new ArrayList<Object>();
                        list.add(sender);
                        list.add(sendername);
                        list.add(receiver);

                        list.add(senderImType);
                        list.add(channel);
                        lr.setA(list);
                        EventBus.getDefault().post(lr);

                        // what repeats the caller's action code and obj is true, whereas incoming
                        // talk events from handleMessage use the same codes but carry a
                        // ChannelInfo in obj.
                        if (listener != null) {
                            TalkEvent data = new TalkEvent();
                            data.what = action;
                            data.obj = true;
                            listener.onTalkEvent(data);
                        }
                    }
                }.run();
            }
        });

    }

    /**
     * Handles one incoming socket message. ResponseParser turns the text into a ListResult, and
     * the switch picks a branch first by argument count and then by operator name. Any count or
     * operator that no branch lists is ignored.
     */
    public void handleMessage(Context context, String msg) {
        ListResult lr = ResponseParser.parseListResult(msg);
        Log.e("TAG:handle", msg + "------" + (new Gson()).toJson(lr));
        List<Object> data = lr.getA();
        int argCount = data.size();
        String operator = lr.getM();
        switch (argCount) {
            case 0:
                if (operator.equals("onOpen")) {
                    // A new socket gets no replies to requests sent before it opened.
                    msgCallbacks.clear();
                    if (listener != null) {
                        listener.onConnected();
                    }
                    break;
                } else if (operator.equals("onRemote")) {
                    if (listener != null) {
                        listener.onLoggedInElsewhere();
                    }

                    // After the listener is told, SocketService is stopped and started again only
                    // when the app process is not in the foreground.
                    final boolean isalive = ServiceUtils.isAppInForeground(context);
                    if (isalive == false) {
                        Log.e("TAG", "!isalive");
                        Context app = context.getApplicationContext();
                        // stopService followed by startService on the application context restarts
                        // SocketService.
                        app.stopService(new Intent(app, SocketService.class));
                        app.startService(new Intent(app, SocketService.class));
                    }

                    ImManager.getInstance();
                    return;
                }
                break;
            case 1:
                if (operator.equals("onArrive")) {
                    if (listener != null) {
                        // Numeric arguments arrive as Double objects, so (int) (double) unboxes
                        // and truncates, for example 17.0 becomes 17. Any other type throws
                        // ClassCastException.
                        listener.onMessageArrived((int) (double) data.get(0));
                    }
                    break;
                } else if (operator.equals("onAccept")) {
                    Log.e("TAG", "onAccept");
                    if (listener != null) {
                        listener.onMessageRead((int) (double) data.get(0));
                    }
                    break;
                } else if (operator.equals("onAccepts")) {
                    // The single argument is a list of Doubles, and each one is truncated to an
                    // int, so [3.0, 8.0] becomes {3, 8}. The array is built even when no listener
                    // is set.
                    List<Double> idList = (List<Double>) data.get(0);
                    int[] messageIds = new int[idList.size()];
                    for (int i = 0; i < idList.size(); i++) {
                        Log.e("TAG", "" + idList.get(i));
                        messageIds[i] = (int) (double) idList.get(i);
                    }
                    if (listener != null) {
                        listener.onMessagesRead(messageIds);
                    }
                    break;
                } else if ((operator.equals("send"))
                        || (operator.equals("AskSend"))
                        || (operator.equals("ApplyFriend"))) {
                    // Replies to the three request operators go to the oldest pending callback, as
                    // the first argument turned into a String.
                    MessageCallback callback = msgCallbacks.poll();
                    // A reply that arrives with no handler waiting is dropped.
                    if (callback != null) {
                        callback.onReply(data.get(0).toString());
                    }
                }

                break;
            case 2:

                break;
            case 3:

                break;
            case 4:
                // The listener gets indexes 0, 2 and 3, while the String at index 1 goes only into
                // the record. The notification is shown whether or not a listener is set.
                if (operator.equals("onBloodAlarm")) {
                    if (listener != null) {
                        listener.onBloodPressureAlarm(
                                (int) (double) data.get(0),
                                (int) (double) data.get(2),
                                (int) (double) data.get(3));
                    } else {
                        Log.e("TAG", "imHubListener is null");
                    }

                    BloodPressureRecord bloodPressureRecord = MessageFactory.createBloodPressureRecord(
                            (int) (double) data.get(0),
                            (String) data.get(1),
                            (int) (double) data.get(2),
                            (int) (double) data.get(3));
                    NotificationHelper.getInstance(R.mipmap.drawable_statusbar_message)
                            .showBloodPressureAlert(context, bloodPressureRecord);
                    break;
                } else if (operator.equals("onApplyConsultation")) {
                    // The listener is told whenever one is set. The status-bar notice is skipped
                    // while talkState equals TALK_INCALL or when context is null.
                    Integer requestId = (int) (double) data.get(0);
                    String senderName = (String) data.get(1);
                    Integer consultType = (int) (double) data.get(2);
                    Integer messageType = (int) (double) data.get(3);
                    if (listener != null) {
                        listener.onConsultationRequest(requestId,
                                senderName,
                                consultType,
                                messageType
                        );
                    }
                    if (talkState != MessageType.TALK_INCALL && context != null) {
                        NotificationHelper.getInstance(R.mipmap.drawable_statusbar_message)
                                .showConsultRequest(context, requestId,
                                        senderName,
                                        consultType,
                                        messageType
                                );
                    }
                    break;
                } else if (operator.equals("onApplyTalkCancel")) {
                    Integer sender = (int) (double) data.get(0);
                    String sendername = (String) data.get(1);
                    Integer receiver = (int) (double) data.get(2);
                    String channel = (String) data.get(3);
                    TalkEvent res = new TalkEvent();
                    res.what = TalkEvent.ONAPPLYTALKCANCEL;
                    // ChannelInfo takes the sender, the sender name, the receiver and the channel
                    // in the order the arguments arrive.
                    res.obj = new ChannelInfo(sender, sendername, receiver, channel);
                    if (listener != null)
                        listener.onTalkEvent(res);
                    // This is the only talk event that also reaches dataListener.
                    if (dataListener != null)
                        dataListener.onTalkEvent(res);
                    break;
                } else if (operator.equals("onAgreeTalk")) {
                    Integer sender = (int) (double) data.get(0);
                    String sendername = (String) data.get(1);
                    Integer receiver = (int) (double) data.get(2);
                    String channel = (String) data.get(3);
                    if (listener != null) {
                        TalkEvent res = new TalkEvent();
                        res.what = TalkEvent.ONAGREETALK;
                        res.obj = new ChannelInfo(sender, sendername, receiver, channel);
                        listener.onTalkEvent(res);
                    }
                    break;
                } else if (operator.equals("onRejectTalk")) {
                    Integer sender = (int) (double) data.get(0);
                    String sendername = (String) data.get(1);
                    Integer receiver = (int) (double) data.get(2);
                    String channel = (String) data.get(3);
                    if (listener != null) {
                        TalkEvent res = new TalkEvent();
                        res.what = TalkEvent.ONREJECTTALK;
                        res.obj = new ChannelInfo(sender, sendername, receiver, channel);
                        listener.onTalkEvent(res);
                    }
                    break;
                } else if (operator.equals("onCloseTalk")) {
                    Integer sender = (int) (double) data.get(0);
                    String sendername = (String) data.get(1);
                    Integer receiver = (int) (double) data.get(2);
                    String channel = (String) data.get(3);
                    if (listener != null) {
                        TalkEvent res = new TalkEvent();
                        res.what = TalkEvent.ONCLOSETALK;
                        res.obj = new ChannelInfo(sender, sendername, receiver, channel);
                        listener.onTalkEvent(res);
                    }
                    break;
                } else if (operator.equals("onApplyFriend")) {
                    Log.e("TAG", "onApplyFriend");
                    // The order differs from the talk events: index 1 is the sender type and the
                    // name is at index 2.
                    Integer sender = (int) (double) data.get(0);
                    Integer senderType = (int) (double) data.get(1);
                    String senderName = (String) data.get(2);
                    Integer messageId = (int) (double) data.get(3);
                    if (listener != null) {
                        listener.onFriendRequest(
                                sender,
                                senderType,
                                senderName,
                                messageId
                        );
                    } else {
                        Log.e("TAG", "imHubListener is null");
                    }
                    break;
                } else if (operator.equals("onApplyReferral")) {
                    // The name sits at index 2, with two ids before it and a type after it.
                    Integer reffralId = (int) (double) data.get(0);
                    Integer medicalId = (int) (double) data.get(1);
                    String referralName = (String) data.get(2);
                    Integer type = (int) (double) data.get(3);
                    if (listener != null) {
                        listener.onReferralRequest(reffralId,
                                medicalId,
                                referralName,
                                type
                        );
                    }
                    break;
                }
                break;
            case 5:

                break;
            case 6:

                break;
            case 7:
                // Arguments: sender, senderType, sendername, messageId, sendTime (a Double
                // truncated to a long), messageType, content (the order ChatEventHandler and MessageFactory read).
                if (operator.equals("onReceive")) {
                    Integer sender = (int) (double) data.get(0);
                    Integer senderType = (int) (double) data.get(1);
                    String sendername = (String) data.get(2);
                    Integer messageId = (int) (double) data.get(3);
                    // The value is truncated to long rather than int, so a time above
                    // Integer.MAX_VALUE survives. A double holds whole numbers exactly only up to
                    // 2^53.
                    Long sendTime = (long) (double) data.get(4);
                    Integer messageType = (int) (double) data.get(5);
                    String content = (String) data.get(6);
                    if (listener != null) {
                        listener.onChatMessageReceived(
                                sender,
                                senderType,
                                sendername,
                                messageId,
                                sendTime,
                                messageType,
                                content
                        );
                    }
                    // A notification needs talkState other than TALK_CHAT, a non-null context and
                    // a loaded hub config. The listener callback depends on none of these.
                    if (talkState != MessageType.TALK_CHAT && context != null) {
                        MessageDetail chatMessage = MessageFactory.createChatMessage(
                                sender,
                                senderType,
                                sendername,
                                messageId,
                                sendTime,
                                messageType,
                                content,
                                "");
                        if (DatabaseManager.getInstance().loadHubConfig() != null) {
                            NotificationHelper.getInstance(R.mipmap.drawable_statusbar_message)
                                    .showChatMessage(context, chatMessage);
                        }
                    }
                    // An Arrive acknowledgement with the message id and type goes straight through
                    // SocketMessenger rather than EventBus. It is sent after the listener and
                    // notification steps, whether or not a listener exists.
                    lr = new ListResult();
                    lr.setM("Arrive");
                    List<Object> list = new ArrayList<Object>();
                    list.add(messageId);
                    list.add(messageType);
                    lr.setA(list);
                    SocketMessenger.getInstance().sendSocketMessage(context, lr);
                    break;
                } else if (operator.equals("onApplyTalk")) {
                    // A null context skips the whole branch, including reading the arguments.
                    if (context != null) {
                        Integer sender = (int) (double) data.get(0);
                        String sendername = (String) data.get(1);
                        Integer receiver = (int) (double) data.get(2);
                        Integer senderImType = (int) (double) data.get(3);
                        String channel = (String) data.get(4);
                        Integer talkTime = (int) (double) data.get(5);
                        String senderimage = (String) data.get(6);
                        // The broadcast and the fallback notification get the same bundle, so
                        // these keys must match what the receivers of the call-in action and
                        // showIncomingCall read.
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAMS_CHANNEL", channel);
                        bundle.putInt("PARAMS_RECEIVER", receiver);
                        bundle.putInt("PARAMS_SENDER", sender);
                        bundle.putString("PARAMS_SENDERNAME", sendername);
                        bundle.putInt("PARAMS_TYPE", senderImType);
                        bundle.putInt("PARAMS_TIME", talkTime);
                        bundle.putString("PARAMS_IMAGE", senderimage);
                        // If sendBroadcast throws, the same bundle is shown as an incoming-call
                        // notification instead.
                        try {
                            Intent mIntent = new Intent("com.hunayi.action.callin");

                            mIntent.putExtras(bundle);
                            context.sendBroadcast(mIntent);
                        } catch (Exception e) {
                            NotificationHelper.getInstance(R.mipmap.drawable_statusbar_message)
                                    .showIncomingCall(context, bundle);
                        }

                    }
                    break;
                }
                break;
            case 8:
                // Unlike onReceive, the question id comes first and the message id is at index 4
                // (the order QuestionMessage and ChatEventHandler read).
                if (operator.equals("onAskReceive")) {
                    Integer questionId = (int) (double) data.get(0);
                    Integer sender = (int) (double) data.get(1);
                    Integer senderType = (int) (double) data.get(2);
                    String senderName = (String) data.get(3);
                    Integer messageId = (int) (double) data.get(4);
                    Long sendTime = (long) (double) data.get(5);
                    Integer msgType = (int) (double) data.get(6);
                    String content = (String) data.get(7);
                    if (listener != null) {
                        listener.onAskMessageReceived(
                                questionId,
                                sender,
                                senderType,
                                senderName,
                                messageId,
                                sendTime,
                                msgType,
                                content
                        );
                    }
                    // A notification needs talkState other than TALK_QUESTION, a non-null context
                    // and a loaded hub config. The QuestionMessage only supplies the type,
                    // question id and text that the notification shows.
                    if (talkState != MessageType.TALK_QUESTION && context != null) {
                        QuestionMessage questionMessage = new QuestionMessage(
                                questionId,
                                sender,
                                senderType,
                                senderName,
                                messageId,
                                sendTime,
                                msgType,
                                content
                        );
                        if (DatabaseManager.getInstance().loadHubConfig() != null) {
                            NotificationHelper.getInstance(R.mipmap.drawable_statusbar_message)
                                    .showAskNotification(
                                            context,
                                            questionMessage.getType(),
                                            questionMessage.getQuestionId(),
                                            questionMessage.getMessage());
                        }

                    }
                    break;
                }
                break;
            case 9:

                break;
            default:
                break;
        }
    }

    /**
     * Runs sendAskRequest on an AsyncTask background thread for the first ChatMessage only. Any
     * further arguments passed to execute are ignored.
     */
    private class SendAskMessageTask extends AsyncTask<ChatMessage, Integer, Void> {

        private IMErrorListener errorListener;

        public SendAskMessageTask(IMErrorListener errorListener) {
            this.errorListener = errorListener;
        }

        @Override
        protected Void doInBackground(ChatMessage... ums) {
            ChatMessage message = ums[0];
            if (ImManager.getInstance() != null) {
                // The database message id becomes the messageId that onMessageSent reports back
                // once the AskSend reply arrives.
                ImManager.getInstance().sendAskRequest(
                        message.getDbMsgId(),
                        message.getQuestionId(),
                        message.getSender(),
                        message.getReceiver(),
                        message.getType(),
                        message.getMessage()
                );
            } else {
                if (errorListener != null)
                    errorListener.onIMError("im didnot start");
            }
            return null;
        }

    }

    /**
     * The background counterpart for chat messages. It passes the message's local id into
     * sendMessage, and onMessageSent later returns that id as localId.
     */
    private class SendMessageTask extends AsyncTask<SimpleMessage, Integer, Void> {

        private IMErrorListener errorListener;

        public SendMessageTask(IMErrorListener errorListener) {
            this.errorListener = errorListener;
        }

        @Override
        protected Void doInBackground(SimpleMessage... ums) {
            SimpleMessage message = ums[0];
            ImManager.getInstance().sendMessage(
                    message.getSender(),
                    message.getId(),
                    message.getReceiverId(),
                    message.getMsg(),
                    message.getMsgType()
            );
            if (ImManager.getInstance() == null) {
                if (errorListener != null)
                    errorListener.onIMError("im didnot start");
            }
            return null;
        }

    }

    /**
     * A null message returns with no callback. Otherwise the send runs off the calling thread and
     * its outcome arrives later through listener.onMessageSent.
     */
    public void sendAskMessage(ChatMessage message, IMErrorListener errorListener) {
        if (message == null) {
            return;
        }
        new SendAskMessageTask(errorListener).execute(message);
    }


    /**
     * A null message returns with no callback. Otherwise the send runs in SendMessageTask, and its
     * result comes back through onMessageSent with the message's id.
     */
    public void sendChatMessage(SimpleMessage message, IMErrorListener errorListener) {
        if (message == null) {
            return;
        }
        new SendMessageTask(errorListener).execute(message);
    }

    /**
     * Delegates to the stored ImEventListener, so setListener must have stored one first. With
     * none stored, getListener() returns null and this call throws NullPointerException.
     */
    public void setMessageStatusListener(MessageStatusListener listener) {
        Log.e("TAg", "setIMActionListener");
        ImManager.getInstance()
                .getListener()
                .setMessageStatusListener(listener);
    }

    /**
     * Uses the same delegation as setMessageStatusListener and needs a listener stored first.
     */
    public void setResultCallback(ResultCallback listener) {
        ImManager.getInstance()
                .getListener()
                .setResultCallback(listener);
    }

    /**
     * Uses the same delegation and the same precondition as setMessageStatusListener.
     */
    public void setTalkEventCallback(TalkEventCallback listener) {
        ImManager.getInstance()
                .getListener()
                .setTalkEventCallback(listener);
    }

    /**
     * 设置IM事件监听，没有hub配置时忽略
     *
     * @param listener 事件监听
     */
    public void setListener(ImEventListener listener) {
        // When the call is ignored, any earlier listener stays in place rather than being cleared.
        if (DatabaseManager.getInstance().loadHubConfig() == null) {
            return;
        }

        this.listener = listener;
    }

    public ImEventListener getListener() {
        return listener;
    }

    public void updateTalkState() {
        // TALK_CHAT stays TALK_CHAT, TALK_QUESTION becomes TALK_ASKED, and any other value,
        // TALK_INCALL for example, becomes TALK_NONE.
        this.talkState = talkState == MessageType.TALK_CHAT ? MessageType.TALK_CHAT : (talkState == MessageType.TALK_QUESTION ? MessageType.TALK_ASKED : MessageType.TALK_NONE);
    }
}
