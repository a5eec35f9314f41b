/*
 * Abstract base for call screens that leaves call setup, permission checks and teardown to
 * subclasses. initViews reads the channel id from the KEY_BASECALL_ID extra, toasts and finishes
 * when it is empty, calls setupCall and then calls onContentLaidOut once after the first global
 * layout. 500 ms after onPostCreate the permissions are checked again and a hint is toasted if any
 * is missing; onDestroy runs onCallDestroy before BaseActivity's teardown.
 */
package com.dratarex.app.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import io.agora.R;

public abstract class BaseCallActivity extends BaseActivity {
    /**
     * Read from the KEY_BASECALL_ID extra in initViews; getStringExtra makes it empty rather than
     * null when the extra is missing.
     */
    protected String channelId;

    private final String logTag = "BaseCallActivity";

    protected boolean isCaller = false;
    /**
     * remoteUserId starts at -1, before the KEY_NEEDSHOWUSER_INFOID extra is read.
     */
    protected int timerSeconds = 0;
    protected int remoteUserId = -1;
    protected boolean isConnected = false;
    protected String remoteImageUrl;
    protected String remoteName;

    protected abstract void setupCall();

    protected abstract void onContentLaidOut();

    protected abstract void onCallDestroy();

    protected abstract boolean checkCallPermissions();

    protected abstract boolean requestPermission(final String permission, final int requestCode);

    @Override
    public void initViews() {
        this.channelId = this.getStringExtra("KEY_BASECALL_ID");
        if (TextUtils.isEmpty(this.channelId)) {
            this.showToastOnUi(this.getResources().getString(R.string.str_communication_failed));
            this.finish();
        }
        this.setupCall();

        final View view = this.findViewById(android.R.id.content);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener in its first callback makes onContentLaidOut run only
                    // once; the newer removal method exists from API 16.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // 首次布局完成后回调
                BaseCallActivity.this.onContentLaidOut();
            }
        });
    }

    /**
     * Examples: 0 or less gives "00:00"; 125 gives "02:05"; 3725 gives 62 minutes, so hour 1,
     * minute 2 and seconds 3725 - 3600 - 120 = 5, giving "01:02:05". From 360000 seconds (100
     * hours) on, the result is capped at "99:59:59".
     */
    protected String formatDuration(int seconds) {
        if (seconds <= 0) return "00:00";
        int minute = seconds / 60;
        if (minute < 60) {
            seconds %= 60;

            return this.formatTwoDigits((long)minute) + ":" + this.formatTwoDigits((long)seconds);
        } else {
            int hour = minute / 60;
            if (hour > 99) return "99:59:59";
            minute %= 60;
            seconds = seconds - hour * 3600 - minute * 60;

            return this.formatTwoDigits((long)hour) + ":" + this.formatTwoDigits((long)minute) + ":" +
                    this.formatTwoDigits((long)seconds);
        }
    }

    /**
     * Pads 0 to 9 with a leading zero; negatives and values of 10 or more are printed as they are.
     */
    private String formatTwoDigits(long num) {
        return (num >= 0) && (num < 10) ? "0" + String.valueOf(num) : "" + num;
    }

    /**
     * Posts through runOnUiThread, so code off the main thread can call it; the toast uses the
     * application context.
     */
    public final void showToastOnUi(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseCallActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Subclass teardown runs before BaseActivity's, which removes the screen from
        // ActivityStack.
        this.onCallDestroy();

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // 延时检查权限
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the check on a screen that is already closing, such as one opened with no
                // channel id.
                if (BaseCallActivity.this.isFinishing()) return;

                boolean granted = BaseCallActivity.this.checkCallPermissions();
                if (!granted) {
                    BaseCallActivity.this.showToastOnUi(
                            BaseCallActivity.this.getResources().getString(R.string.str_check_permission));
                }
            }
        }, 500);
    }
}
