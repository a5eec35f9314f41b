/*
 * Builds model objects from raw message values: a blood-pressure record and an incoming chat
 * message.
 */
package com.dratarex.notify;

import com.dratarex.model.BloodPressureRecord;
import com.dratarex.model.ImConfig;
import com.dratarex.model.MessageDetail;

public class MessageFactory {
    public static BloodPressureRecord createBloodPressureRecord(int memId, String memName, int high, int low){
        BloodPressureRecord blood = new BloodPressureRecord();
        blood.setMemId(memId);
        blood.setMemName(memName);
        // Argument low fills the diastolic value and high the systolic one.
        blood.setDiastolic(low);
        blood.setSystolic(high);
        return blood;
    }


    /**
     * Copies the arguments unchanged, then adds the receiver id and a message state of 1.
     */
    public static MessageDetail createChatMessage(int senderId, int senderType, String senderName, int msgId, long sendTime,
                                                  int msgType, String messageContent, String senderImage) {

        // The receiver is the stored hub configuration's system user id, or 0 when none is saved
        // or the load failed.
        ImConfig config = DatabaseManager.getInstance().loadHubConfig();

        int receiverId = config == null ? 0 : config.getSysUserId();

        MessageDetail message = new MessageDetail();
        message.setMsgSender(senderId);
        // 发送者的云医ID有可能是0做确定消息是否是系统消息使用
        message.setSenderType(senderType);
        message.setMsgSendname(senderName);
        message.setMsgId(msgId);
        message.setMsgSendTime(sendTime);
        message.setMsgType(msgType);
        message.setMsgContent(messageContent);
        message.setMsgReceiver(receiverId);
        message.setImage(senderImage);
        message.setMsgState(1);

        return message;
    }
}
