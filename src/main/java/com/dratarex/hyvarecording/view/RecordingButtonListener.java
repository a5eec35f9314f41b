package com.dratarex.hyvarecording.view;

/**
 * Callbacks from VideoCaptureView's buttons. None fire while no listener is set.
 */
public interface RecordingButtonListener {

    /**
     * Called when record button is clicked.
     */
    void onRecordClick();

    /**
     * Called when accept button is clicked.
     */
    void onAcceptClick();

    /**
     * Called when decline button is clicked.
     */
    void onDeclineClick();

    /**
     * Called when the camera switch button toggles the camera facing.
     */
    void onCameraFacingChanged(boolean cameraFront);

}
