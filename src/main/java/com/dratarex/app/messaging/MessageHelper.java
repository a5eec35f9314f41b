/*
 * Pulls friend requests, per-sender new message counts, system messages, answer counts and unread
 * chat messages from HttpApi and stores them through ChatDao, then tells a Callback2; it also
 * builds FriendRequest and ChatMessage objects for incoming and outgoing messages. Each sync
 * method asks the server, parses the reply with ResponseParser and saves the results. Apart from
 * syncUnreadMessages, the callback fires only when the reply succeeds and holds data, and errors
 * are ignored. The sync methods are synchronized on the class, which serialises the request calls
 * but not callbacks that HttpApi runs after returning.
 */
package com.dratarex.app.messaging;

import com.common.util.TimeUtil;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.AskStack;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.ChatSenderCount;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  消息帮助类
 */
public class MessageHelper {

    /**
     * Completion hook for the sync methods; onPrepare is called only by syncUnreadMessages, just
     * before its request.
     */
    public static abstract class Callback2 {
        public abstract void onSeccess();

        public void onPrepare() {

        }
    }

    /**
     * Builds a pending request (apply 0) stamped with the current time; parseFriendRequest fills
     * the same fields from an array.
     */
    public static FriendRequest buildFriendRequest(int sender, int senderType, String name, int messageId) {
        FriendRequest friendRequest = new FriendRequest();
        friendRequest.setSender(sender);
        friendRequest.setSenderType(senderType);
        friendRequest.setSenderName(name);
        friendRequest.setMessageId(messageId);
        friendRequest.setApply(0);
        friendRequest.setRequestTime(TimeUtil.now());
        return friendRequest;
    }

    /**
     * 同步好友申请
     *
     * @param callback
     */
    public static synchronized void syncFriendRequests(final Callback2 callback) {
        // Each parsed message becomes a FriendRequest saved through ChatDao; the callback runs
        // once after the whole list, not per item.
        HttpApi.fetchApplyFriendMessages(new UploadCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Replies that ResponseParser does not mark as succeeded are dropped without
                // calling back.
                if (ResponseParser.isSucceed(s)) {
                    List<ChatMessage> messages = ResponseParser.parseChatMessages(s);
                    if (messages != null && messages.size() > 0) {
                        for (ChatMessage messageVo : messages) {
                            // Values go in the order sender, type, name, id, which matches the
                            // indexes 0 to 3 that parseFriendRequest reads.
                            JSONArray noticeFields = new JSONArray();
                            noticeFields.put(messageVo.getMsgSender());
                            noticeFields.put(messageVo.getSenderType());
                            noticeFields.put(messageVo.getMsgSendname());
                            noticeFields.put(messageVo.getMsgId());

                            ChatDao.getInstance().saveFriendRequest(parseFriendRequest(noticeFields));
                        }
                        if (callback != null) {
                            callback.onSeccess();
                        }
                    }
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * 同步指定Type的各发送者新消息数
     *
     * @param senderType
     * @param callback
     */
    public static synchronized void syncNewMessageCounts(final int senderType, final Callback2 callback) {
        // Saves the whole sender/count list under senderType in one call; an empty list leaves
        // stored counts untouched and skips the callback.
        HttpApi.fetchNewMsgSenders(senderType, new UploadCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (ResponseParser.isSucceed(s)) {
                    List<ChatSenderCount> ssList = ResponseParser.parseSenderCounts(s);
                    if (ssList != null && ssList.size() > 0) {
                        ChatDao.getInstance().saveNewMessageCounts(senderType, ssList);
                        if (callback != null) {
                            callback.onSeccess();
                        }
                    }
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }


    /**
     * 同步系统消息
     *
     * @param callback
     */
    public static synchronized void syncSystemMessages(final Callback2 callback) {
        HttpApi.fetchNewSystemMessageCount(new UploadCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // There are two steps: fetch the count of new system messages, and only when it is
                // above zero fetch the messages themselves; a non-numeric count throws inside
                // valueOf and is caught and printed.
                try {
                    //得到消息数目
                    int msgCount = Integer.valueOf(ResponseParser.parseData(s));
                    if (msgCount > 0) {
                        // This is requested with sender id 0 and the current time; each message
                        // returned is saved with sender type -100, state 1, the name 系统消息 and an
                        // empty image, whatever the server sent for those fields.
                        HttpApi.fetchNewMessages(0, TimeUtil.now(), new UploadCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                if (ResponseParser.isSucceed(s)) {
                                    List<ChatMessage> messages = ResponseParser.parseChatMessages(s);
                                    if (messages != null && messages.size() > 0) {
                                        for (ChatMessage messageVo : messages) {
                                            messageVo.setSenderType(-100);
                                            messageVo.setMsgState(1);
                                            ChatDao.getInstance().saveMessage(messageVo, false, "系统消息", "", false);
                                        }
                                        if (callback != null) {
                                            callback.onSeccess();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String err) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /***
     * 同步问题的回复数量
     * @param questionId
     * @param callback
     */
    public static synchronized void syncAnswerCounts(int questionId, final Callback2 callback) {
        HttpApi.fetchNewQuestionMessages(questionId, new UploadCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (ResponseParser.isSucceed(s)) {
                    List<AskStack> retList = ResponseParser.parseQuestionCountMap(s);
                    if (retList != null && retList.size() > 0) {
                        // Each AskStack's count is saved against its question id, one ChatDao call
                        // per entry.
                        for (AskStack stack : retList) {
                            ChatDao.getInstance().saveAnswerCount(stack.getQuestionId(), stack.getCount());
                        }
                        if (callback != null) {
                            callback.onSeccess();
                        }
                    }
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * 同步指定时间前面的类型的消息
     *
     * @param senderType
     * @param senderId
     * @param senderName
     * @param image
     * @param callback
     */
    public static synchronized void syncUnreadMessages(final int senderType, final int senderId, final String senderName, final String image, final Callback2 callback) {
        // With no local message from this sender, the request is skipped and onSeccess runs at
        // once.
        boolean hasData = ChatDao.getInstance().hasSenderMessage(senderId);
        if (!hasData) {
            if (callback != null) {
                callback.onSeccess();
            }
        } else {
            // onPrepare runs only on this branch, before the request is sent.
            if (callback != null) {
                callback.onPrepare();
            }
            //得到时间
            HttpApi.fetchNewMessages(senderId, TimeUtil.now(), new UploadCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (ResponseParser.isSucceed(s)) {
                        List<ChatMessage> messages = ResponseParser.parseChatMessages(s);
                        if (messages != null && messages.size() > 0) {
                            for (ChatMessage messageVo : messages) {
                                // Incoming messages take the caller's senderType, state 1 and the
                                // given name and image; the last saveMessage argument is true
                                // here, unlike the false used for system messages.
                                messageVo.setSenderType(senderType);
                                messageVo.setMsgState(1);
                                ChatDao.getInstance().saveMessage(messageVo, false, senderName, image, true);
                            }
                        }
                    }
                    // onSeccess runs whatever the reply held, and also from onError, so the caller
                    // hears back whether the reply succeeded, was empty or the request failed.
                    if (callback != null) {
                        callback.onSeccess();
                    }
                }

                @Override
                public void onError(String err) {
                    if (callback != null) {
                        callback.onSeccess();
                    }
                }
            });
        }
    }

    public static ChatMessage buildReceivedMessage(int sender, int senderType, String senderName, int messageId, long messageTime, int messageType, String messageContent, String image) {
        // The receiver is the logged-in session's user id, else the stored user info's id, else 0
        // when neither exists.
        int receiver = 0;
        LoginUser user = AppContext.getUserSession();
        if (user == null) {
            user = ChatDao.getInstance().findUserInfo();
            if (user != null) {
                receiver = user.getSysUserId();
            }
        } else {
            if (AppContext.getUserSession() != null) {
                receiver = AppContext.getUserSession().getSysUserId();
            }
        }
        ChatMessage info = new ChatMessage();
        info.setMsgSender(sender);
        info.setSenderType(senderType);
        info.setMsgSendname(senderName);
        info.setMsgId(messageId);
        info.setMsgSendTime(messageTime);
        info.setMsgType(messageType);
        info.setMsgContent(messageContent);
        info.setMsgReceiver(receiver);
        info.setImage(image);
        // Received messages are built with state 1, the same value the sync methods set on saved
        // messages.
        info.setMsgState(1);
        return info;
    }

    public static ChatMessage buildOutgoingMessage(int senderType, int receiver, String messageContent, int messageType) {
        // Without a session the message goes out as sender 0 named 匿名.
        int sender = AppContext.getUserSession() == null?0:AppContext.getUserSession().getSysUserId();
        String senderName = AppContext.getUserSession() == null?"匿名":AppContext.getUserSession().getUserName();
        long sendTime = TimeUtil.now();
        ChatMessage info = new ChatMessage();
        info.setMsgSender(sender);
        info.setMsgSendname(senderName);
        info.setMsgReceiver(receiver);
        info.setSenderType(senderType);
        info.setMsgSendTime(sendTime);
        info.setMsgContent(messageContent);
        // An outgoing message starts with id 0, state -1 and an empty image, stamped with the
        // current time.
        info.setMsgId(0);
        info.setMsgType(messageType);
        info.setMsgState(-1);
        info.setImage("");
        return info;
    }

    /**
     * All four values are read before any setter runs, so on JSONException the error is printed
     * and the returned FriendRequest keeps only default fields; no exception reaches the caller.
     */
    public static FriendRequest parseFriendRequest(JSONArray jsonArray) {
        FriendRequest friendRequest = new FriendRequest();
        try {
            int sender = jsonArray.getInt(0);
            int senderType= jsonArray.getInt(1);
            String name = jsonArray.getString(2);
            int messageId= jsonArray.getInt(3);
            friendRequest.setSender(sender);
            friendRequest.setSenderType(senderType);
            friendRequest.setSenderName(name);
            friendRequest.setMessageId(messageId);
            friendRequest.setApply(0);
            friendRequest.setRequestTime(TimeUtil.now());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friendRequest;
    }
}
