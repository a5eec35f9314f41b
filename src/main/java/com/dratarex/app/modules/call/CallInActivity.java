/*
 * Runs the incoming-call screen. loadCall reads the caller and channel from the intent, and
 * showIncomingCall fills the views, starts the ringtone and opens a 30-second answer window that
 * timerTask ticks on the shared handler. Accept and reject each set their flag, while a remote
 * cancel sets none, and all three call endAnswerWindow. That makes timerTask take its final
 * branch, where handleCallOutcome reads the flags and either opens the audio or video chat screen,
 * sends a reject or close status to the peer, or just closes the screen.
 */
package com.dratarex.app.modules.call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.call.model.CallType;
import com.dratarex.call.CallManager;
import com.dratarex.call.ui.AgoraImageView;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.TalkEventCallback;
import com.dratarex.model.TalkEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.view_call_in)
@CustomTitleView(0)
public class CallInActivity extends BaseActivity
        implements TalkEventCallback {

    @ViewInject(io.agora.R.id.tv_callto_info)
    private TextView infoText;
    @ViewInject(io.agora.R.id.tv_callto_endcall)
    private TextView endCallButton;
    @ViewInject(io.agora.R.id.tv_callto_receivecall)
    private TextView receiveCallButton;
    @ViewInject(io.agora.R.id.tv_titmetick)
    private TextView timerText;
    @ViewInject(io.agora.R.id.tv_otherside_name)
    private TextView otherSideNameText;
    @ViewInject(R.id.iv_callto_user)
    private AgoraImageView userImageView;

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper, and
     * timerTask's UI updates run there.
     */
    private Handler handler = new Handler();
    /**
     * Uptime when the answer window opened; timerTask measures elapsed seconds from it.
     */
    private long startTime = 0L;
    /**
     * True while the answer window is open; endAnswerWindow clears it so the next timerTask run
     * ends the window instead of ticking.
     */
    private boolean timing = false;

    /**
     * Outcome flags read by handleCallOutcome; loadCall resets all three for each new call.
     */
    private boolean rejected = false;
    private boolean timedOut = false;
    private boolean accepted = false;

    private String callTitle;
    private String channel;
    private int callType;
    private int timeLimit;
    private int senderId;
    private int receiverId;
    private String senderName;
    private String senderImage;

    /**
     * Posted through runOnUiThread so that timing and startTime are set on the same thread that
     * later reads them in timerTask; the first tick comes one second later.
     */
    private void startAnswerTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timing = true;
                startTime = SystemClock.uptimeMillis();
                handler.postDelayed(timerTask, 1000L);
            }
        });
    }

    /**
     * Clears timing and runs timerTask at once in place of its pending tick, so that one run takes
     * the else branch and settles the call from whichever flag was set.
     */
    private void endAnswerWindow() {
        timing = false;
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 0L);
    }

    /**
     * Ticks once a second while the window is open, showing the elapsed time, and on its final run
     * decides whether the call timed out.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since startTime, rounded down, so 30999 ms gives 30.
            int elapsedSeconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000L);
            boolean blink = false;

            // Keeps ticking through second 30 inclusive, so an unanswered call ends on the tick
            // where elapsed first reaches 31.
            if ((elapsedSeconds <= 30) && (timing)) {
                // The last 10 seconds set blink, for example elapsed 20 gives 30 - 20 = 10, while
                // elapsed 19 gives 11 and leaves it false.
                if ((30 - elapsedSeconds) <= 10) {
                    blink = true;
                }

                updateTimerText(blink, elapsedSeconds);

                // Reposts itself, so exactly one pending tick exists until endAnswerWindow removes
                // it.
                handler.postDelayed(this, 1000L);
            } else {
                /* Time out */
                if ((elapsedSeconds >= 30) && (!accepted) && (!rejected)) {
                    /* Time out */
                    timedOut = true;
                }

                // Reached both on timeout and after endAnswerWindow; a cancel before second 30
                // leaves all three flags false.
                handleCallOutcome();
            }
        }
    };

    /**
     * Stops the ringtone, then acts on the outcome flags. Synchronized on the activity so that two
     * overlapping final runs do not interleave their sends and finishes.
     */
    private void handleCallOutcome() {
        synchronized (CallInActivity.this) {
            // Pairs with the CallManager.start call in showIncomingCall.
            CallManager.stop();

            // Tells the peer the call was closed unanswered before leaving the screen.
            if (timedOut) {
                sendCallStatus(TalkEvent.ONCLOSETALK);
                closeScreen();
            }

            // callType 0 opens the audio chat screen and 1 opens the video chat screen, matching
            // how loadCall maps the type to RECEIVE_VIDEO or RECEIVE_AUDIO.
            if (accepted) {
                Intent intent = null;

                if (callType == 0) {
                    intent = new Intent(this, AudioChatActivity.class);
                }

                if (callType == 1) {
                    intent = new Intent(this, VideoChatActivity.class);
                }

                Bundle bundle = new Bundle();
                bundle.putString("KEY_BASECALL_ID", "YOUR_AGORA_APP_ID");
                bundle.putInt("KEY_NEEDSHOWUSER_INFOID", senderId);
                // The limit arrives in minutes and is passed on in seconds, so a PARAMS_TIME of 15
                // becomes 900.
                bundle.putInt("KEY_BASECALL_TIMELIMITS", timeLimit * 60);
                bundle.putBoolean("KEY_BOOLEAN_USECALLTO", false);
                bundle.putString("KEY_NEEDSHOWUSER_IMAGE", senderImage);
                bundle.putString("KEY_NEEDSHOWUSER_NAME", senderName);
                intent.putExtras(bundle);
                intent.putExtra("ecHANEL", channel);
                startActivity(intent);
                finish();
            }

            // Sends the reject status to the peer, then closes; sendCallStatus also closes the
            // screen if the send reports an error.
            if (rejected) {
                sendCallStatus(TalkEvent.ONREJECTTALK);
                closeScreen();
            }

            // A remote cancel, which set no flag, ends here and only closes the screen.
            if ((!rejected) && (!accepted) && (!timedOut))
                closeScreen();
        }
    }

    /**
     * Finishes through super.finish, and first starts YunYiDoctorActivity when no home activity is
     * on the stack, so the user has a screen to land on.
     */
    private void closeScreen() {
        if (!ActivityStack.containsHomeActivity())
            startActivity(new Intent(this, YunYiDoctorActivity.class));

        super.finish();
    }

    /**
     * Called from initViews and again from onNewIntent, so a new call arriving while this screen
     * is open restarts it with fresh flags and parameters.
     */
    private void loadCall() {
        rejected = false;
        timedOut = false;
        accepted = false;

        channel = getStringExtra("PARAMS_CHANNEL");
        callType = getIntExtra("PARAMS_TYPE");
        timeLimit = getIntExtra("PARAMS_TIME");
        senderId = getIntExtra("PARAMS_SENDER");
        receiverId = getIntExtra("PARAMS_RECEIVER");
        senderName = getStringExtra("PARAMS_SENDERNAME");
        senderImage = getStringExtra("PARAMS_IMAGE");

        // Any type other than 1 is shown as an audio call.
        showIncomingCall(callType == 1 ? CallType.RECEIVE_VIDEO : CallType.RECEIVE_AUDIO);
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07"; values of 10 or more, and negative
     * values, print as they are.
     */
    private String formatTimeUnit(long timeUnit) {
        return ((timeUnit < 0L) || (timeUnit >= 10L)) ? "" + timeUnit : "0" + String.valueOf(timeUnit);
    }

    private void updateTimerText(boolean blink, int elapsedSeconds) {
        timerText.setText(formatDuration(elapsedSeconds));
    }

    /**
     * Sends a talk action to the peer about this call, carrying the receiver, the sender's name
     * and id, the call type and the channel.
     */
    private void sendCallStatus(int status) {
        ImManager.getInstance().sendTalkAction(CallInActivity.this, status, receiverId, senderName, senderId, callType, channel, new IMErrorListener() {
            @Override
            public void onIMError(String s) {
                closeScreen();
            }
        });
    }

    @Override
    public void onEvent(TalkEvent event) {
        // Only a cancel from the caller is handled; it shows a toast and ends the window with no
        // outcome flag set.
        if (event.what == TalkEvent.ONAPPLYTALKCANCEL) {
            showToast(getResources().getString(io.agora.R.string.call_cancel));
            endAnswerWindow();
        }
    }

    /**
     * Sets the title for the given type, shows the caller's name and image, then starts the answer
     * timer and the ringtone together.
     */
    public void showIncomingCall(CallType callType) {
        if (callType == CallType.RECEIVE_AUDIO) {
            this.callTitle = getResources().getString(io.agora.R.string.call_receive_audio);
        }
        if (callType == CallType.RECEIVE_VIDEO) {
            this.callTitle = getResources().getString(io.agora.R.string.call_receive_video);
        }

        infoText.setText(callTitle);
        otherSideNameText.setText(senderName);
        x.image().bind(userImageView, senderImage, AppUtil.getNoUserImageOptions());

        startAnswerTimer();
        CallManager.start(getApplicationContext(), CallManager.INCOMING_RINGTONE);
    }

    /**
     * Under an hour it gives mm:ss, and from an hour on it gives hh:mm:ss. For example, 75 gives
     * "01:15", and 3725 gives minute 62, hour 1, then minute 2 and second 5, so "01:02:05".
     */
    protected String formatDuration(int elapsedSeconds) {
        if (elapsedSeconds <= 0) {
            return "00:00";
        }

        int minute = elapsedSeconds / 60;
        int hour;

        if (minute < 60) {
            minute = elapsedSeconds / 60;
            // This holds the remainder seconds despite its name, and it is printed after the
            // minutes.
            hour = elapsedSeconds % 60;

            return formatTimeUnit(minute) + ":" + formatTimeUnit(hour);
        }

        hour = minute / 60;

        // Caps the display at "99:59:59" once elapsed time reaches 100 hours.
        if (hour > 99) {
            return "99:59:59";
        }

        minute -= hour * 60;
        int second = elapsedSeconds - hour * 3600 - minute * 60;

        return formatTimeUnit(hour) + ":" + formatTimeUnit(minute) + ":" + formatTimeUnit(second);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key so the call can only be left by answering, rejecting, a cancel or
        // the timeout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadCall();
    }

    /**
     * Returns this activity as its TalkEventCallback, the listener through which onEvent gets talk
     * events.
     */
    @Override
    public TalkEventCallback getDataListener() {
        return this;
    }

    @Override
    public void initViews() {
        // Falls back to the default title until showIncomingCall sets one for the call type.
        if (TextUtils.isEmpty(callTitle)) {
            callTitle = getResources().getString(io.agora.R.string.call_receive_default);
        }
        infoText.setText(callTitle);
        // Both buttons only set their flag and end the window; the work happens in
        // handleCallOutcome on timerTask's final run.
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejected = true;
                endAnswerWindow();
            }
        });
        receiveCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accepted = true;
                endAnswerWindow();
            }
        });

        // Runs last so the click handlers are in place before the timer and ringtone start.
        loadCall();
    }

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig titleBarConfig = super.getActivityHelper();
        titleBarConfig.setShowBack(true);
        return titleBarConfig;
    }
}
