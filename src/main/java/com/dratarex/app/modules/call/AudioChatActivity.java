/*
 * Runs one side of a voice call over an Agora channel. It reads the peer and the time limit from
 * the intent, joins the channel, and then either places the call through ImManager (caller) or
 * accepts at once (callee). A CallTimer counts down through the handler field, first 30 seconds of
 * ringing and then the talk limit, and its finish message ends the call. The isConnected flag is
 * shared by the IM event path and the engine's user-joined callback, so the switch from ringing to
 * talking happens once. Headset and Bluetooth receivers steer the speakerphone, and onCallDestroy
 * undoes the setup.
 */
package com.dratarex.app.modules.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseAudioActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.call.CallManager;
import com.dratarex.call.control.CallTimer;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.TalkEventCallback;
import com.dratarex.model.TalkEvent;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.call.ui.AgoraImageView;

import io.agora.R;
import io.agora.openacall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.voicepropeller.headset.HeadsetBroadcastReceiver;
import io.agora.voicepropeller.headset.HeadsetPlugManager;
import io.agora.voicepropeller.headset.IHeadsetPlugListener;
import io.agora.voicepropeller.headset.bluetooth.BluetoothHeadsetBroadcastReceiver;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.x;

/**
 * 音频聊天类
 */

@ContentView(R.layout.activity_chat_voice)
@CustomTitleView(0)
public class AudioChatActivity extends BaseAudioActivity implements TalkEventCallback, AGEventHandler, IHeadsetPlugListener {

    /**
     * Local mute state. It is reapplied to the engine each time the call becomes connected, so a
     * toggle made while ringing still takes effect.
     */
    private volatile boolean voiceMuted = false;
    /**
     * The engine is always given the negation of this flag, so the initial true asks for the
     * speakerphone to be off.
     */
    private volatile boolean speakerOn = true;
    /**
     * While true, onSwitchSpeakerClicked ignores taps and the speaker button stays disabled.
     */
    private volatile boolean headsetPlugged = false;
    /**
     * Created and registered in registerReceivers and nulled in unregisterReceivers, so the null
     * checks there make teardown repeatable.
     */
    private HeadsetBroadcastReceiver headsetReceiver;
    private BluetoothHeadsetBroadcastReceiver bluetoothReceiver;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by bluetoothServiceListener once the headset proxy connects. It stays null if no
     * Bluetooth headset was connected at start.
     */
    private BluetoothProfile headsetProfile;

    private AgoraImageView userPhoto;
    private TextView timeText;
    private TextView otherNameText;
    private TextView callStateText;
    /**
     * Talk limit in seconds from the KEY_BASECALL_TIMELIMITS extra, forced to 600 when that extra
     * is zero or negative.
     */
    private int callLimitSeconds = 0;
    /**
     * Last seconds-left value seen while connected, or the full limit when the timer runs out
     * during talk.
     */
    private int callDuration = 0;
    // Receives the call timer's ticks ("timeLeft,soonEnd") and its end notification
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == CallTimer.TICK) {
                // For an obj of "42,true", timeLeft is 42 and soonEnd is true.
                String[] parts = String.valueOf(message.obj).split(",");
                int timeLeft = Integer.valueOf(parts[0]);
                boolean soonEnd = Boolean.valueOf(parts[1]);
                showDuration(soonEnd, timeLeft);
            }
            if (message.what == CallTimer.FINISH) {
                // Only a "true" string (case-insensitive) counts as over; any other value leaves
                // the call running.
                boolean isOver = Boolean.valueOf(message.obj.toString());
                handleCallResult(isOver);
            }
        }
    };
    private CallTimer callTimer;
    private String channelName;
    /** The call type sent to the other side: 0 voice (VideoChatActivity sends 1). */
    protected int talkType() {
        return 0;
    }
    private void startCallTimer() {
        // The countdown starts from timerSeconds, so callers set it first: 30 while ringing,
        // callLimitSeconds once connected.
        this.callTimer = new CallTimer(this.timerSeconds, handler);
        this.callTimer.start();
    }
    private void stopCallTimer() {
        // The null check makes stop repeatable, because the end-call, connect, offline and destroy
        // paths all call it.
        if (this.callTimer == null) {
            return;
        }
        this.callTimer.stop();
        this.callTimer = null;
    }
    private BluetoothProfile.ServiceListener bluetoothServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                Log.d("AudioChatActivity", "onServiceConnected " + profile + " " + proxy);
                headsetProfile = proxy;

                // If any headset device is connected, the speakerphone is turned off after
                // setSpeakerphoneDelayed's 1 s wait. An empty or null list turns it on.
                List<BluetoothDevice> devices = headsetProfile.getConnectedDevices();
                setSpeakerphoneDelayed(devices != null && devices.size() > 0);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d("AudioChatActivity", "onServiceDisconnected " + profile);
            headsetProfile = null;
        }
    };

    private void updateUserInfo() {
        // Skipped when remoteUserId is negative. The image is bound from remoteImageUrl (the
        // KEY_NEEDSHOWUSER_IMAGE extra) and the text from remoteName (the KEY_NEEDSHOWUSER_NAME
        // extra).
        if (remoteUserId >= 0) {
            x.image().bind(userPhoto, remoteImageUrl, AppUtil.getNoUserImageOptions());
            otherNameText.setText(remoteName);
        }
    }

    private void registerReceivers() {
        // Plug changes arrive in notifyHeadsetPlugged.
        HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);

        this.headsetReceiver = new HeadsetBroadcastReceiver();
        registerReceiver(this.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        this.bluetoothReceiver = new BluetoothHeadsetBroadcastReceiver();

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The proxy is requested only if a Bluetooth headset is already connected at this point.
        // Later changes go to the receiver registered below for connection, audio and SCO state
        // actions.
        if (bluetoothAdapter != null && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            bluetoothAdapter.getProfileProxy(getBaseContext(), bluetoothServiceListener, BluetoothProfile.HEADSET);

            bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }

        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(this.bluetoothReceiver, filter);

        // The window may lay out beyond the screen limits, which is why onContentLaidOut lifts the
        // bottom bar. Volume keys adjust the call stream.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    private void unregisterReceivers() {
        if (this.bluetoothAdapter != null) {
            // headsetProfile may still be null here if the service never connected.
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
            headsetProfile = null;
            bluetoothAdapter = null;
        }

        if (this.bluetoothReceiver != null) {
            unregisterReceiver(this.bluetoothReceiver);
            this.bluetoothReceiver = null;
        }

        if (this.headsetReceiver != null) {
            unregisterReceiver(this.headsetReceiver);
            this.headsetReceiver = null;
        }

        HeadsetPlugManager.getInstance().unregisterHeadsetPlugListener(this);
    }
    private void leaveAgoraChannel() {
        // Leaves the channel held in the engine config, not the channelName field.
        getWorkerThread().leaveChannel(getEngineConfig().mChannel);
    }
    //结束通话
    private void finishCall() {
        // Stops the ringtone before finishing. finish() also stops it, so either path silences it.
        CallManager.stop();
        finish();
    }
    //开始呼叫
    private void startOutgoingCall() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the caller side (isCaller true) sends the call request. Incoming calls
                // connect in onJoinChannelSuccess.
                if (!isCaller) {
                    return;
                }
                callStateText.setText(getStringRes(R.string.call_default));
                // While ringing, the timer starts from 30 instead of callLimitSeconds. isConnected
                // stays false until the other side answers, and the connect handlers test it so
                // the talk timer starts only once.
                timerSeconds = 30;
                isConnected = false;
                // Fallback caller name, used when no doctor session exists.
                String name = "云医医生";
                if (AppContext.getDoctorSession() != null) {
                    name = AppContext.getDoctorSession().getDoctName();
                }
                // The limit is sent in whole minutes: 600 gives 10, and 90 gives 1 through integer
                // division.
                ImManager.getInstance().applyTalk(AudioChatActivity.this, AppContext.getUserSession().getSysUserId(), name, remoteUserId, talkType(), channelName, callLimitSeconds/60, new IMErrorListener() {
                    @Override
                    public void onIMError(String s) {
                        callStateText.setText(getStringRes(R.string.call_failed));
                        finishCallDelayed();
                    }
                });
                // This is the 30 s ringing countdown. If it finishes before isConnected turns
                // true, handleCallResult shows no-answer and ends the call.
                startCallTimer();
                //开启呼叫对方铃声
                CallManager.start(getApplicationContext(), CallManager.ringType);
            }
        });
    }
    private void finishCallDelayed() {
        // The 1 s delay keeps the state text set just before this call on screen before finishCall
        // runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishCall();
            }
        }, 1000);
    }
    private void logRtcEvent(int evt, Object... data) {
        // Event 13 is handled apart from the others. A toast appears only when data[0] is 3, and
        // nothing is logged.
        if (evt == 13) {
            if ((Integer) data[0] == 3) {
                showToastOnUi(getString(R.string.msg_no_network_connection));
            }
            return;
        }
        String message = null;
        switch (evt) {
            case 7: {
                int uid = (Integer) data[0];
                boolean muted = (Boolean) data[1];

                // Masking with 0xFFFFFFFFL prints the uid as unsigned, so -1 shows as 4294967295.
                message = "mute: " + (uid & 0xFFFFFFFFL) + " " + muted;
                break;
            }
            case 8: {
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                // A single entry with uid 0 produces no message. Other uid-0 entries are skipped
                // in the loop.
                if (infos.length == 1 && infos[0].uid == 0) {
                    break;
                }

                StringBuilder volumeCache = new StringBuilder();
                for (IRtcEngineEventHandler.AudioVolumeInfo each : infos) {
                    final int uid = each.uid;
                    final int volume = each.volume;

                    if (uid != 0) {
                        volumeCache.append("volume: " + (uid & 0xFFFFFFFFL) + " " + volume).append("\n");
                    }
                }

                if (volumeCache.length() > 0) {
                    // Drops the trailing newline added after the last entry.
                    message = volumeCache.substring(0, volumeCache.length() - 1);
                }

                break;
            }
            case 9: {
                int err = (Integer) data[0];
                message = err + " " + (String) data[1];
                break;
            }
            case 10: {
                int quality = (Integer) data[0];
                // data must hold an Integer, an Integer and two Shorts in that order, or these
                // casts throw ClassCastException.
                message = "quality: " + (quality & 0xFFFFFFFFL) + " " + (Integer) data[1] + " " + (Short) data[2] + " " + (Short) data[3];
                break;
            }
            default:
                break;
        }

        if (message != null) {
            appendLog(message);
        }
    }
    @Override
    protected void onContentLaidOut() {
        this.callStateText = (TextView) findViewById(R.id.tv_callstate);
        this.userPhoto = (AgoraImageView) findViewById(R.id.iv_userPhoto);
        this.timeText = (TextView) findViewById(R.id.tv_tick);
        this.otherNameText = (TextView) findViewById(R.id.tv_otherside_name);

        // isCaller true means this side places the call; false means it answers one.
        this.isCaller = getBooleanExtra("KEY_BOOLEAN_USECALLTO", false);
        this.remoteUserId = getIntExtra("KEY_NEEDSHOWUSER_INFOID");
        this.remoteName = getStringExtra("KEY_NEEDSHOWUSER_NAME");
        this.remoteImageUrl = getStringExtra("KEY_NEEDSHOWUSER_IMAGE");
        this.callLimitSeconds = getIntExtra("KEY_BASECALL_TIMELIMITS");
        // A missing or non-positive extra gives a 10-minute limit.
        this.callLimitSeconds = this.callLimitSeconds > 0 ? this.callLimitSeconds : 10 * 60;
        updateUserInfo();

        // Registered before joining so that onJoinChannelSuccess and the other engine callbacks
        // reach this activity.
        getEventHandler().addEventHandler(this);
        this.channelName = getIntent().getStringExtra("ecHANEL");
        // Joins the channel named by the "ecHANEL" extra. Calling and answering both start from
        // onJoinChannelSuccess.
        getWorkerThread().joinChannel(channelName, getEngineConfig().mUid);

        registerReceivers();
        LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        // Raises the bottom controls by the status bar height plus 16.
        layoutParams.bottomMargin = getStatusBarHeight()+16;
    }

    @Override
    protected void onCallDestroy() {
        // Tears down what onContentLaidOut set up: receivers, channel membership and the event
        // handler.
        unregisterReceivers();
        // Stopping the timer and clearing queued messages keeps a late FINISH from calling
        // handleCallResult after teardown.
        stopCallTimer();
        handler.removeCallbacksAndMessages(null);

        leaveAgoraChannel();
        getEventHandler().removeEventHandler(this);
    }
    @Override
    public void onEvent(TalkEvent event) {
        if (isCaller) {
            // A SENDCALL whose obj reads anything but "true" marks the request as failed.
            if (event.what == TalkEvent.SENDCALL && !Boolean.valueOf(event.obj.toString())) {
                callStateText.setText(getStringRes(R.string.call_failed));
                finishCallDelayed();
            }
            // The isConnected test-and-set mirrors onUserJoined. Whichever arrives first switches from
            // ringing to the talk timer, and the other does nothing.
            if (event.what == TalkEvent.ONAGREETALK && !isConnected) {
                isConnected = true;
                stopCallTimer();
                CallManager.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) { return; }
                        callStateText.setText(getStringRes(R.string.call_both_inthecall));
                        timerSeconds = callLimitSeconds;
                        startCallTimer();
                        // Reapplies the mute and speaker choices made while ringing.
                        getRtcEngine().muteLocalAudioStream(voiceMuted);
                        getWorkerThread().getRtcEngine().setEnableSpeakerphone(!speakerOn);
                    }
                });
            }
            if (event.what == TalkEvent.ONREJECTTALK) {
                callStateText.setText(getStringRes(R.string.call_refuse));
                finishCallDelayed();
            }
            // The caller falls through to the shared close handling only for ONCLOSETALK. Every
            // other event stops here.
            if (event.what != TalkEvent.ONCLOSETALK) {
                return;
            }
        } else if (event.what != TalkEvent.ONCLOSETALK) {
            return;
        }
        // Either side shows the no-answer text when the peer closes the call.
        callStateText.setText(getStringRes(io.agora.R.string.call_noanswer));
        finishCallDelayed();
    }
    protected void showDuration(boolean soonEnd, int timeLeft) {
        // Ringing ticks update only the display. callDuration follows the countdown only once
        // connected.
        if (isConnected) {
            callDuration = timeLeft;
        }
        String timeString = formatDuration(timeLeft);
        timeText.setText(timeString);
    }

    protected synchronized void handleCallResult(boolean isOver) {
        if (isOver) {
            if (isConnected) {
                // A timeout during talk records the full limit as the duration.
                callDuration = callLimitSeconds;
            }
            // A caller whose ringing timed out only shows no-answer. A callee, or a connected
            // caller, sends ONCLOSETALK to the peer.
            if (isCaller && !isConnected)
                callStateText.setText(getStringRes(io.agora.R.string.call_noanswer));
            else
                sendCallStatus(TalkEvent.ONCLOSETALK);
            finishCall();
        }
    }
    @Override
    public void finish() {
        // If no home activity is in the stack, YunYiDoctorActivity is started before this one
        // closes.
        if (!ActivityStack.containsHomeActivity())
            startActivity(new Intent(AudioChatActivity.this, YunYiDoctorActivity.class));
        CallManager.stop();
        super.finish();
    }
    @Override
    public void notifyHeadsetPlugged(boolean headsetPlugged, Object... extraInfos) {
        Log.i("AudioChatActivity", "notifyHeadsetPlugged " + headsetPlugged + " " + extraInfos);

        if (extraInfos != null && extraInfos.length > 0) {
            int plugState = (Integer) extraInfos[0];
        }
        // Plugged turns the speakerphone off after 1 s, and unplugged turns it on.
        setSpeakerphoneDelayed(headsetPlugged);

        this.headsetPlugged = headsetPlugged;

        ImageView switchSpeakerRef = (ImageView) findViewById(R.id.switch_speaker_id_voice);
        // While plugged, the speaker button is disabled and dimmed to 40% opacity. Unplugging
        // restores it.
        if (headsetPlugged) {
            switchSpeakerRef.setClickable(false);
            switchSpeakerRef.setAlpha(0.4f);
            switchSpeakerRef.setEnabled(false);
        } else if (!headsetPlugged) {
            switchSpeakerRef.setClickable(true);
            switchSpeakerRef.setAlpha(1.0f);
            switchSpeakerRef.setEnabled(true);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }
    public void onEndCallClicked(View view) {
        Log.i("AudioChatActivity", "onEndCallClicked " + view);
        // A caller who is not yet connected cancels the pending request. Otherwise the peer is
        // told the call closed.
        if (isCaller && !isConnected) {
            sendCallStatus(TalkEvent.ONAPPLYTALKCANCEL);
        } else {
            sendCallStatus(TalkEvent.ONCLOSETALK);
        }
        // The timer is stopped here so no FINISH message fires after the activity starts
        // finishing.
        stopCallTimer();
        finishCall();
    }
    @Override
    public void onExtraCallback(final int type, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) { return; }
                // Moves engine callbacks to the UI thread and drops them once the activity is
                // finishing.
                logRtcEvent(type, data);
            }
        });
    }
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // A callee has already accepted, so it starts the talk countdown right away, marks the
        // call connected and sends ONAGREETALK to the caller.
        if (isCaller) {
            startOutgoingCall();
        } else {
            timerSeconds = callLimitSeconds;
            startCallTimer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) { return; }
                    isConnected = true;
                    callStateText.setText(getStringRes(R.string.call_both_inthecall));
                    sendCallStatus(TalkEvent.ONAGREETALK);
                    getRtcEngine().muteLocalAudioStream(voiceMuted);
                    getWorkerThread().getRtcEngine().setEnableSpeakerphone(!speakerOn);
                }
            });
        }
        // The uid is masked to print as unsigned.
        String msg = "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed;
        Log.d("AudioChatActivity", msg);
        appendLog(msg);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the call ends only through the end-call button, the timer, or peer
        // events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
    public void onSwitchSpeakerClicked(View view) {
        Log.i("AudioChatActivity", "onSwitchSpeakerClicked " + view + " " + voiceMuted + " " + headsetPlugged);
        // Ignored while a wired headset is plugged.
        if (headsetPlugged) {
            return;
        }
        speakerOn = !speakerOn;
        getRtcEngine().setEnableSpeakerphone(!speakerOn);
        ImageView iv = (ImageView) view;
        if (speakerOn) {
            iv.clearColorFilter();
        } else {
            iv.setColorFilter(getResources().getColor(R.color.agora_blue_voice), PorterDuff.Mode.MULTIPLY);
        }
    }
    @Override
    public void onUserJoined(int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so the inner runOnUiThread runs immediately and the
                // test-and-set cannot interleave with itself.
                if (!isConnected) {
                    isConnected = true;
                    stopCallTimer();
                    CallManager.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) { return; }
                            callStateText.setText(getStringRes(R.string.call_both_inthecall));
                            timerSeconds = callLimitSeconds;
                            startCallTimer();
                            getRtcEngine().muteLocalAudioStream(voiceMuted);
                            getWorkerThread().getRtcEngine().setEnableSpeakerphone(!speakerOn);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onUserMuteAudio(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(muted ? getStringRes(R.string.call_muted) : getStringRes(R.string.call_dismuted));
            }
        });
    }
    @Override
    public void onUserOffline(int uid, int reason) {
        String msg = "onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason;
        Log.d("AudioChatActivity", msg);
        appendLog(msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remote user leaving ends the call on either side after 1 s, without sending
                // a status to the peer.
                callStateText.setText(getStringRes(R.string.call_disconnected));
                stopCallTimer();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishCall();
                    }
                }, 1000);
            }
        });
    }
    public void onVoiceMuteClicked(View view) {
        Log.i("AudioChatActivity", "onVoiceMuteClicked " + view + " audio_status: " + voiceMuted);
        // The mute toggle applies at once, and onAgree and join reuse the stored state.
        voiceMuted = !voiceMuted;
        getRtcEngine().muteLocalAudioStream(voiceMuted);
        ImageView iv = (ImageView) view;
        if (voiceMuted) {
            iv.setColorFilter(getResources().getColor(R.color.agora_blue_voice), PorterDuff.Mode.MULTIPLY);
        } else {
            iv.clearColorFilter();
        }
    }
    private void setSpeakerphoneDelayed(final boolean value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps 1 s on a new thread. An interruption only prints a stack trace and
                    // still applies the setting, unless the activity is finishing.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isFinishing()) {
                    return;
                }

                getRtcEngine().setEnableSpeakerphone(!value);
            }
        }).start();
    }
    private void sendCallStatus(final int callStatus) {
        // Without a user session nothing is sent and no error is shown.
        if (AppContext.getUserSession() == null)
            return;
        // Without a doctor session the name is empty, unlike the fixed fallback in
        // startOutgoingCall.
        final String name = (AppContext.getDoctorSession() != null) ? AppContext.getDoctorSession().getDoctName() : "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImManager.getInstance().sendTalkAction(AudioChatActivity.this, callStatus, AppContext.getUserSession().getSysUserId(),name, remoteUserId, talkType(), channelName, new IMErrorListener() {
                    @Override
                    public void onIMError(String s) {
                        callStateText.setText(getStringRes(R.string.call_failed));
                        finishCallDelayed();
                    }
                });
            }
        });

    }
    private Handler logHandler;
    StringBuffer logBuffer = new StringBuffer();
    private void appendLog(String msg) {
        // Past 10000 chars the buffer keeps only the part after index 9960. For example, a length
        // of 10005 keeps the last 45 chars.
        if (logBuffer.length() > 10000) {
            logBuffer = new StringBuffer(logBuffer.substring(10000 - 40));
        }

        logBuffer.append(System.currentTimeMillis()).append(": ").append(msg).append("\n");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) { return; }

                if (logHandler == null) {
                    logHandler = new Handler(getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (isFinishing()) {
                                return;
                            }

                            switch (msg.what) {
                                case 4132: {
                                    // Logs the whole buffer once per burst of appends.
                                    Log.e("msg.obj", (String)msg.obj);
                                }
                            }
                        }
                    };
                }
                // Cancelling the pending message before sending a new one debounces output to one
                // send, 1 s after the last append.
                logHandler.removeMessages(4132);

                Message msgDelayed = new Message();
                msgDelayed.what = 4132;
                msgDelayed.obj = logBuffer.toString();
                logHandler.sendMessageDelayed(msgDelayed, 1000);
            }
        });
    }
    @Override
    public TalkEventCallback getDataListener() {
        return this;
    }
    @Override
    public TitleBarConfig getActivityHelper() {
        // Hides the title bar for this screen.
        TitleBarConfig titleBarConfig = ViewConfigBuilder.createViewConfig(this);
        titleBarConfig.setVisible(false);
        return titleBarConfig;
    }
    @Override
    public boolean shouldCheckNetwork() {
        return false;
    }
}
