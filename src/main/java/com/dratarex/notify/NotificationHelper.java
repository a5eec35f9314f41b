/*
 * Builds and posts status-bar notices for ask items, referral and consultation requests,
 * blood-pressure alerts, chat messages and incoming calls. One lazily created helper holds the
 * NotificationManager, the small icon and the last built notification. On first use, each show
 * method creates the manager and, on Android O and later, one low-importance channel. It then
 * names a target activity by class name, wraps it in a PendingIntent and posts it. Incoming calls
 * also use a custom layout and a dynamically registered receiver, which acts on its reject and
 * agree buttons only when they carry the current call token.
 */
package com.dratarex.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.UUID;

import com.dratarex.im.R;
import com.dratarex.model.BloodPressureRecord;
import com.dratarex.model.FollowupMessage;
import com.dratarex.model.MessageDetail;

public class NotificationHelper {
	private static NotificationHelper instance;
	/**
	 * Each show method overwrites this, so it always holds the most recently built notice.
	 */
	private Notification notification;
	/**
	 * Stays null until the first show method runs; that run also creates the channel, so the
	 * channel is created at most once per helper.
	 */
	private NotificationManager manager;
	/**
	 * Registered at most once by showIncomingCall and set back to null by cancelNotification; null
	 * means no receiver is registered.
	 */
	private NotificationReceiver notificationReceiver;
	/**
	 * A new random UUID for each incoming call; the receiver ignores any broadcast whose
	 * PARAMS_TOKEN differs, so buttons from an earlier call do nothing.
	 */
	private String callToken;
	private int currentIconId;
	/**
	 * The IntentFilter and the button intents must use these same strings, or clicks never reach
	 * the receiver.
	 */
	private final String rejectAction = "com.hy.im.talk.action.reject";
	private final String agreeAction = "com.hy.im.talk.action.agree";
	/**
	 * These are the PARAMS_TYPE values that callTitle checks; buildCallIntent also treats 1 as
	 * video.
	 */
	private final int audioType = 0;
	private final int videoType = 1;

	/**
	 * Every incoming-call notice uses this fixed id, so a new call replaces the one shown and
	 * cancelNotification removes it; the other notices take their ids from their data.
	 */
	private final int notificationId = 0x11;

	private String channelId = "my_imchannel_02";

	/**
	 * Handles the reject and agree buttons of the incoming-call view. Every delivery from those
	 * buttons ends by unregistering this receiver and removing the call notification.
	 */
	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A broadcast with no token, or one left from a previous call, returns here before
			// cancelNotification, so the current call notice and the receiver stay in place.
			if (callToken == null || !callToken.equals(intent.getStringExtra("PARAMS_TOKEN"))) {
				return;
			}
			String action = intent.getAction();
			Bundle extras = intent.getExtras();

			if (action.equals(rejectAction)) {
				int receiverSysUserId = getBundleInt(extras, "PARAMS_RECEIVER");
				int sendSysUserId = getBundleInt(extras, "PARAMS_SENDER");
				int type = getBundleInt(extras, "PARAMS_TYPE");
				String channelId = getBundleString(extras, "PARAMS_CHANNEL");
			}

			// Agree opens the audio or video call screen with the extras the notice carried;
			// buildCallIntent adds FLAG_ACTIVITY_NEW_TASK, which a start from a receiver's context
			// needs.
			if (action.equals(agreeAction)) {
				Intent startIntent = buildCallIntent(context, extras);
				context.startActivity(startIntent);
			}

			// Runs for both actions: it unregisters this receiver and removes the call notice.
			cancelNotification(context);
		}
	}

	/**
	 * The icon only counts on the first call; for example, getInstance(a) followed by
	 * getInstance(b) keeps icon a.
	 */
	public static NotificationHelper getInstance(int icon) {
		if (instance == null) {
			instance = new NotificationHelper(icon);
		}
		return instance;
	}

	private NotificationHelper(int icon) {
		currentIconId = icon;
	}

	/**
	 * Type 2 and type 1 replace the body with fixed voice and image labels. Type 3 parses the body
	 * as a follow-up message and shows a label followed by its text. Any other type returns the
	 * body unchanged.
	 */
	private String formatPreview(int msgType, String preview) {

		if (msgType == 2) {
			preview = "[语音]";
		} else if (msgType == 1) {
			preview = "[图片]";
		}

		if (msgType == 3) {
			FollowupMessage follow = FollowupMessage.getFollowupMessage(preview);
			preview = "[随访信息]" + follow.getMessage();
		}
		return preview;
	}

	/**
	 * Returns 0 when the bundle is null or lacks the key, so a missing value looks like a real 0;
	 * for example, no PARAMS_TYPE makes buildCallIntent pick the audio screen.
	 */
	protected Integer getBundleInt(Bundle bundle, String key) {
		int result = 0;
		if (bundle == null || !bundle.containsKey(key)) {
			return result;
		}
		result = bundle.getInt(key);
		return result;
	}

	/**
	 * Returns an empty string for a null bundle or an absent key; otherwise returns the trimmed
	 * value.
	 */
	protected String getBundleString(Bundle bundle, String key) {
		String result = "";
		if (bundle == null || !bundle.containsKey(key)) {
			return result;
		}
		result = bundle.getString(key).toString().trim();
		if (TextUtils.isEmpty(result))
			return "";
		return result;
	}

	/**
	 * PARAMS_TYPE 1 picks the video activity; any other type, including a missing one, picks the
	 * audio activity. The caller's id, image and name are copied under the call screen's own keys,
	 * and PARAMS_CHANNEL goes in as a separate extra.
	 */
	private Intent buildCallIntent(Context context, Bundle extras) {
		int requestType = getBundleInt(extras, "PARAMS_TYPE");
		final String videoActivity = "com.dratarex.app.modules.call.VideoChatActivity";
		final String audioActivity = "com.dratarex.app.modules.call.AudioChatActivity";

		String className = requestType == 1 ? videoActivity : audioActivity;

		Intent intent = new Intent();
		intent.setClassName(context, className);
		// 必须,intent会带一个activitystask的参数进来
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int senderId = getBundleInt(extras, "PARAMS_SENDER");
		int timeLimit = getBundleInt(extras, "PARAMS_TIME");
		String channel = getBundleString(extras, "PARAMS_CHANNEL");
		String receiverImage = getBundleString(extras, "PARAMS_IMAGE");
		String receiverName = getBundleString(extras, "PARAMS_SENDERNAME");

		Bundle callExtras = new Bundle();
		callExtras.putString("KEY_BASECALL_ID", "YOUR_CALL_APP_ID");
		callExtras.putInt("KEY_NEEDSHOWUSER_INFOID", senderId);
		// PARAMS_TIME is multiplied by 60, so 5 becomes 300; a missing value gives 0.
		callExtras.putInt("KEY_BASECALL_TIMELIMITS", timeLimit * 60);
		callExtras.putString("KEY_NEEDSHOWUSER_IMAGE", receiverImage);
		callExtras.putString("KEY_NEEDSHOWUSER_NAME", receiverName);
		callExtras.putBoolean("KEY_BOOLEAN_USECALLTO", false);

		intent.putExtras(callExtras);
		intent.putExtra("ecHANEL", channel);

		return intent;
	}

	/**
	 * Type 0 gives the voice-call title, 1 the video-call title, and any other value the generic
	 * call-request title.
	 */
	private String callTitle(int type) {
		String title = "收到通话请求";

		if (type == audioType) {
			title = "收到语音通话";
		}
		if (type == videoType) {
			title = "收到视频通话";
		}
		return title;
	}

	/**
	 * Values 0, 1 and 2 give the text, phone and video consultation titles; any other value keeps
	 * the plain consultation title.
	 */
	private String consultTitle(int consultType) {
		String title = "咨询";
		if (consultType == 0) {
			title = "图文咨询";
		}
		if (consultType == 1) {
			title = "电话咨询";
		}
		if (consultType == 2) {
			title = "视频咨询";
		}
		return title;
	}

	/**
	 * Does nothing when the receiver and the manager are null, so repeated calls have no further
	 * effect; after it runs, the next showIncomingCall registers a fresh receiver.
	 */
	public void cancelNotification(Context context) {
		if (notificationReceiver != null) {
			context.unregisterReceiver(notificationReceiver);
			notificationReceiver = null;
		}
		if (manager != null) {
			try {
				manager.cancel(notificationId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Opens the ask-detail screen with ASK_ID. askId is both the request code and the notification
	 * id, so notices for one ask replace each other while notices for different asks stack.
	 */
	public void showAskNotification(Context context, int consultType, int askId, String content) {
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getClass().getName(),
						NotificationManager.IMPORTANCE_LOW);
				manager.createNotificationChannel(notificationChannel);
			}
		}

		Intent intent = new Intent();
		String activityClassName = "com.dratarex.app.modules.personal.ask.AskInfoViewActivity";
		intent.setClassName(context, activityClassName);
		Bundle bundle = new Bundle();
		bundle.putInt("ASK_ID", askId);

		intent.putExtras(bundle);
		// With FLAG_UPDATE_CURRENT, a PendingIntent that matches an earlier one takes the new
		// extras instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, askId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Text longer than 20 characters is cut to its first 20 plus an ellipsis; for example, 25
		// characters become 23.
		if (content.length() > 20) {
			content = content.substring(0, 20) + "...";
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker("[云医在线]" + content).setAutoCancel(true)
				.setContentTitle(consultTitle(consultType)).setContentText(content)
				.setContentIntent(contentIntent).setSmallIcon(currentIconId)
				.setWhen(System.currentTimeMillis());
		// On Android O and later a notice must name a channel to be shown, so it uses the channel
		// created above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(channelId);
		}
		// Builder.build() is used from API 17 on; older releases use getNotification().
		if (Build.VERSION.SDK_INT > 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		// The plain assignment replaces any flags the builder set and leaves only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(askId, notification);
	}

	/**
	 * consultType 0 opens the referral-receive screen and switches the label to referral, and 1
	 * opens the consultation-reply screen. Any other value leaves the intent with no target class
	 * and keeps the consultation label.
	 */
	public void showConsultRequest(Context context, int requestRecordId,
								   String sender, int consultType, int version) {
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getClass().getName(),
						NotificationManager.IMPORTANCE_LOW);
				manager.createNotificationChannel(notificationChannel);
			}
		}
		Intent intent = new Intent();

		String headType = "会诊";
		if (consultType == 1) {
			String activityClassName = "com.dratarex.app.modules.personal.zhuanzhen_huizhen.HuiZhenReplyActivity";
			intent.setClassName(context, activityClassName);
		}

		if (consultType == 0) {
			// 跳转到转诊列表Activity的定义
			headType = "转诊";
			String activityClassName = "com.dratarex.app.modules.personal.zhuanzhen_huizhen.ZhuanzhenReceiveActivity";
			intent.setClassName(context, activityClassName);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestRecordId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The text is the sender's name followed by the request wording, cut to 20 characters; the
		// title shows the sender in full.
		String content = sender + "向您发起" + headType + "请求";

		if (content.length() > 20) {
			content = content.substring(0, 20) + "...";
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker("[云医在线]" + content).setAutoCancel(true)
				.setContentTitle(sender).setContentText(content)
				.setContentIntent(contentIntent).setSmallIcon(currentIconId)
				.setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(channelId);
		}
		if (Build.VERSION.SDK_INT > 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(requestRecordId, notification);
	}

	/**
	 * params must hold the PARAMS_ keys read here and in buildCallIntent. It is copied whole into
	 * each button intent, so the receiver sees the same data.
	 */
	public void showIncomingCall(Context context, Bundle params) {
		if (params == null) {
			return;
		}
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getClass().getName(),
						NotificationManager.IMPORTANCE_LOW);
				manager.createNotificationChannel(notificationChannel);
			}
		}

		String nickName = getBundleString(params, "PARAMS_SENDERNAME");
		int requestType = getBundleInt(params, "PARAMS_TYPE");
		String typeName = callTitle(requestType);

		// The caller's id doubles as the tap intent's request code, so repeated calls from one
		// caller update that same PendingIntent.
		int requestId = getBundleInt(params, "PARAMS_SENDER");
		Intent intent = buildCallIntent(context, params);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.remoteview_call_in);

		view.setTextViewText(R.id.tv_name, nickName);
		view.setTextViewText(R.id.tv_typename, typeName);

		// Registered only once; a later call reuses the existing receiver, which stays registered
		// until cancelNotification runs.
		if (notificationReceiver == null) {
			notificationReceiver = new NotificationReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(rejectAction);
			intentFilter.addAction(agreeAction);
			context.registerReceiver(notificationReceiver, intentFilter);
		}
		// A new token is set before the button intents are built, so both buttons carry it and the
		// buttons of earlier calls stop matching.
		callToken = UUID.randomUUID().toString();

		Intent rejectIntent = new Intent(rejectAction);
		// setPackage limits the button broadcast to this app.
		rejectIntent.setPackage(context.getPackageName());
		rejectIntent.putExtras(params);
		rejectIntent.putExtra("PARAMS_TOKEN", callToken);
		// With fixed request codes 0 and 1, each new call updates the same two PendingIntents with
		// its extras and token through FLAG_UPDATE_CURRENT.
		PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context,
				0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 将Pending Intent关联到按钮上
		view.setOnClickPendingIntent(R.id.tv_callto_endcall,
				rejectPendingIntent);

		Intent agreeIntent = new Intent(agreeAction);
		agreeIntent.setPackage(context.getPackageName());
		agreeIntent.putExtras(params);
		agreeIntent.putExtra("PARAMS_TOKEN", callToken);
		PendingIntent agreePendingIntent = PendingIntent.getBroadcast(context,
				1, agreeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		view.setOnClickPendingIntent(R.id.tv_callto_receivecall,
				agreePendingIntent);

		builder.setContent(view).setContentIntent(contentIntent)
				.setTicker(typeName).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setSmallIcon(currentIconId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(channelId);
		}
		// NotificationCompat's build() is used directly, without the API branch the
		// Notification.Builder paths take.
		notification = builder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Sound, vibration and lights are added to the builder's defaults; of the other notices,
		// only the blood alert adds a default, and that is sound.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		manager.notify(notificationId, notification);
	}

	/**
	 * Opens the disease-management screen for the member. The member id is both the request code
	 * and the notification id, so a new alert for that member replaces the previous one.
	 */
	public void showBloodPressureAlert(Context context, BloodPressureRecord blood) {
		if (blood == null) {
			return;
		}
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getClass().getName(),
						NotificationManager.IMPORTANCE_LOW);
				manager.createNotificationChannel(notificationChannel);
			}
		}
		Intent intent = new Intent();
		String activityClassName = "com.dratarex.app.yunyidoctor.DiseaseManagerActivity";
		intent.setClassName(context, activityClassName);
		Bundle bundle = new Bundle();
		int objectId = blood.getMemId();

		bundle.putString("Caption", "系统消息");
		// 聊天对象云医系统ID
		bundle.putInt("ObjectSysUserId", objectId);
		intent.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(context, objectId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String content = blood.getMemName() + "测量的血压有异常，舒张压"
				+ blood.getDiastolic() + "，收缩压" + blood.getSystolic() + ".";
		// This notice is cut at 40 characters, twice the limit used by the other notices.
		if (content.length() > 40) {
			content = content.substring(0, 40) + "...";
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setTicker("[云医在线]" + content).setAutoCancel(true)
				.setContentTitle("系统消息").setContentText(content)
				.setContentIntent(contentIntent).setSmallIcon(currentIconId)
				.setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(channelId);
		}
		if (Build.VERSION.SDK_INT > 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(objectId, notification);

	}

	/**
	 * Keyed by sender id, so several messages from one sender collapse into one entry, whose tap
	 * opens the chat with that sender.
	 */
	public void showChatMessage(Context context, MessageDetail msg) {
		if (msg == null) {
			return;
		}
		int objectId = msg.getMsgSender();

		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getClass().getName(),
						NotificationManager.IMPORTANCE_LOW);
				manager.createNotificationChannel(notificationChannel);
			}
		}
		Intent intent = new Intent();
		// 跳转到聊天Activity的定义
		String activityClassName = "com.dratarex.app.modules.common.ChatActivity";
		intent.setClassName(context, activityClassName);
		Bundle bundle = new Bundle();

		String senderName;

		// Sender id 0 marks a system message. Otherwise the sender's name is used, unless it is
		// empty, null or the literal text "null", in which case a generic user label is shown.
		if (msg.getMsgSender() == 0) {
			senderName = "系统消息";
		} else if (!TextUtils.isEmpty(msg.getMsgSendname())
				&& msg.getMsgSendname() != null
				&& !msg.getMsgSendname().equals("null")) {
			senderName = msg.getMsgSendname();
		} else {
			senderName = "云医用户";
		}

		bundle.putString("Caption", senderName);
		bundle.putInt("ObjectSysUserId", msg.getMsgSender());

		// MESSAGE_SENDERTYPE is -100 for sender id 0 and 1 when senderType is 1; every other
		// senderType is passed as 2.
		if (msg.getMsgSender() == 0) {
			bundle.putInt("MESSAGE_SENDERTYPE", -100);
		} else if (msg.getSenderType() == 1) {
			bundle.putInt("MESSAGE_SENDERTYPE", 1);
		} else {
			bundle.putInt("MESSAGE_SENDERTYPE", 2);
		}

		// 发送者角色类型：1=患者；2=医生；
		intent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				objectId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 状态栏显示内容
		String content = senderName + " 对你说:  "
				+ formatPreview(msg.getMsgType(), msg.getMsgContent());
		// The cut also counts the name and the 7-character phrase; for example, a 10-character
		// name uses 17 of the 20 characters and leaves 3 for the preview.
		if (content.length() > 20) {
			content = content.substring(0, 20) + "...";
		}

		Notification.Builder builder = new Notification.Builder(context)
				.setTicker("[云医在线]" + content).setAutoCancel(true)
				.setContentTitle(senderName).setContentText(content)
				.setContentIntent(contentIntent).setSmallIcon(currentIconId)
				.setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(channelId);
		}
		if (Build.VERSION.SDK_INT > 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(objectId, notification);
	}
}
