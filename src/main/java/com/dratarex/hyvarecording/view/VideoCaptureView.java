package com.dratarex.hyvarecording.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import device.camera.support.util.CameraSupport;
import com.dratarex.hyvarecording.Resources2;

/**
 * Camera capture overlay that switches between idle, recording and captured-preview layouts and
 * passes button clicks to a RecordingButtonListener.
 */
public class VideoCaptureView extends FrameLayout implements OnClickListener {

    private ImageView recordButton, acceptButton, declineButton,
            changeCameraButton;
    private ImageView previewImage;
    private SurfaceView previewSurface;

    private boolean cameraFront;

    private RecordingButtonListener recordingButtonListener;

    private boolean timerEnabled;

    private TextView timerText;

    private LinearLayout timerLayout;

    private TextView totalTimerText;

    private boolean cameraSwitchingEnabled;

    private Handler handler = new Handler();
    private long startTime = 0L;
    private OnTimerListener timerListener;

    /**
     * Ticks once a second and reposts itself, so it keeps running until removeCallbacks is called
     * with it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since showRecordingState set startTime on the same clock. For example,
            // 125400 ms elapsed gives 125, which shows as 02:05.
            int timerValue = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);

            if (timerListener != null) {
                timerListener.onTimer(timerValue);
            }
            int minutes = timerValue / 60;
            int seconds = timerValue % 60;
            updateTimerText(seconds, minutes);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Formats as mm:ss. Minutes are not capped, so 100 minutes print as three digits.
     */
    private void updateTimerText(int seconds, int minutes) {
        timerText.setText(String.format("%02d", minutes) + ":"
                + String.format("%02d", seconds));
    }

    public VideoCaptureView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors call this, so the cached child views are set before any state method
     * runs.
     */
    private void initViews(Context context) {
        View rootView = View.inflate(context,
                Resources2.Layout.view_videocapture, this);

        this.recordButton = (ImageView) rootView
                .findViewById(Resources2.Id.videocapture_recordbtn_iv);
        this.acceptButton = (ImageView) rootView
                .findViewById(Resources2.Id.videocapture_acceptbtn_iv);
        this.declineButton = (ImageView) rootView
                .findViewById(Resources2.Id.videocapture_declinebtn_iv);
        this.changeCameraButton = (ImageView) rootView
                .findViewById(Resources2.Id.change_camera_iv);

        recordButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);

        previewImage = (ImageView) rootView
                .findViewById(Resources2.Id.videocapture_preview_iv);
        previewSurface = (SurfaceView) rootView
                .findViewById(Resources2.Id.videocapture_preview_sv);
        this.timerText = (TextView) rootView
                .findViewById(Resources2.Id.videocapture_timer_tv);
        this.timerLayout = (LinearLayout) rootView
                .findViewById(Resources2.Id.videocapture_timer_ll);

        this.totalTimerText = (TextView) rootView
                .findViewById(Resources2.Id.videocapture_timer_total_tv);
    }

    /**
     * The switch button appears only when the device reports more than one camera and the caller
     * has enabled switching.
     */
    private boolean isCameraSwitchAvailable() {
        return CameraSupport.hasMultipleCameras() && cameraSwitchingEnabled;
    }

    public void showIdleState() {
        recordButton.setSelected(false);

        changeCameraButton.setVisibility(isCameraSwitchAvailable() ? VISIBLE
                : INVISIBLE);
        recordButton.setVisibility(VISIBLE);
        acceptButton.setVisibility(GONE);
        declineButton.setVisibility(GONE);

        previewImage.setVisibility(GONE);
        previewSurface.setVisibility(VISIBLE);
    }

    /**
     * Stops the timer so it no longer overwrites the text. A null bitmap keeps whatever image the
     * preview already had.
     */
    public void showCapturedPreview(Bitmap previewBitmap) {
        recordButton.setVisibility(INVISIBLE);
        acceptButton.setVisibility(VISIBLE);
        changeCameraButton.setVisibility(INVISIBLE);
        declineButton.setVisibility(VISIBLE);

        previewImage.setVisibility(VISIBLE);
        previewSurface.setVisibility(GONE);

        if (previewBitmap != null) {
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setImageBitmap(previewBitmap);
        }

        handler.removeCallbacks(timerRunnable);
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public void showRecordingState() {
        recordButton.setSelected(true);
        recordButton.setVisibility(VISIBLE);
        changeCameraButton.setVisibility(INVISIBLE);
        acceptButton.setVisibility(GONE);
        declineButton.setVisibility(GONE);

        previewImage.setVisibility(GONE);
        previewSurface.setVisibility(VISIBLE);

        // Shows 00:00 at once and schedules the first tick a second later, so the display starts
        // at zero.
        if (timerEnabled) {
            this.timerLayout.setVisibility(VISIBLE);
            startTime = SystemClock.uptimeMillis();
            updateTimerText(0, 0);
            handler.postDelayed(timerRunnable, 1000);
        }
    }

    public SurfaceHolder getPreviewSurfaceHolder() {
        return previewSurface.getHolder();
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, including the camera toggle, so the facing and
        // icon stay unchanged.
        if (recordingButtonListener == null)
            return;

        if (v.getId() == recordButton.getId()) {
            recordingButtonListener.onRecordClick();

        } else if (v.getId() == acceptButton.getId()) {
            recordingButtonListener.onAcceptClick();

        } else if (v.getId() == declineButton.getId()) {
            recordingButtonListener.onDeclineClick();

        } else if (v.getId() == changeCameraButton.getId()) {
            // The facing flips before the listener is called, so the listener gets the new value.
            cameraFront = !cameraFront;
            changeCameraButton
                    .setImageResource(cameraFront ? Resources2.Drawable2.ic_change_camera_front
                            : Resources2.Drawable2.ic_change_camera_back);
            recordingButtonListener.onCameraFacingChanged(cameraFront);
        }
    }

    /**
     * Ignored unless switching is enabled, so call setCameraSwitchingEnabled(true) first.
     */
    public void setCameraFacing(boolean cameraFacing) {
        if (!cameraSwitchingEnabled)
            return;

        cameraFront = cameraFacing;
        changeCameraButton
                .setImageResource(cameraFront ? Resources2.Drawable2.ic_change_camera_back
                        : Resources2.Drawable2.ic_change_camera_front);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void setCameraSwitchingEnabled(boolean enabled) {
        this.cameraSwitchingEnabled = enabled;
        changeCameraButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setRecordingButtonInterface(
            RecordingButtonListener recordingButtonListener) {
        this.recordingButtonListener = recordingButtonListener;
    }

    /**
     * 设置录制总时间
     * 
     * @param time
     */
    public void setRecordingTime(int time) {
        // Zero or a negative value leaves the previous total text as it was. For example, 90 shows
        // as 01:30.
        if (time > 0) {
            int minutes = time / 60;
            int seconds = time % 60;

            totalTimerText.setText(String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));
        }
    }

    public void setVideoCaptureViewListener(OnTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * Receives the elapsed whole seconds on every tick.
     */
    public interface OnTimerListener {
        public void onTimer(int time);
    }

}
