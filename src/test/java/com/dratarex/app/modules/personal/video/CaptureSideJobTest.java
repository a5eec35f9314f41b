/*
 * Checks the camera-side choice when a lecture video is recorded. The test registers two camera
 * infos through ShadowCamera, walks from the lecture tab through the add dialog to the add screen
 * with AppRunner, and presses the record button. It then reads the intent that the add screen
 * started for result. latest finds dialogs by class, because several may be open at once.
 */
package com.dratarex.app.modules.personal.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.dratarex.app.dialog.AddChoiceDialog;
import com.dratarex.app.dialog.CaptureSideDialog;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Recording a lecture video on a phone with two cameras: the side is asked and handed to the recorder. */
@RunWith(RobolectricTestRunner.class)
public class CaptureSideJobTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /**
     * Registers a camera id with the given facing, so the app sees that camera when it counts and
     * inspects the cameras.
     */
    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Walks every dialog shown so far and keeps the last showing one of the class. Returns null if
     * there is none.
     */
    private static Dialog latest(Class<? extends Dialog> cls) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) found = d;
        }
        return found;
    }

    @Test
    public void theFrontCameraChosenGoesToTheRecorder() throws Exception {
        // A back and a front camera are both registered, and with them the side dialog is expected
        // to show its front option.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity main = AppRunner.login("13800000002", "abc888");
        AppRunner.click(main.findViewById(R.id.ll_tab_lecture));
        final Activity lectures = AppRunner.follow(main);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(lectures).stream().anyMatch(t -> t.contains("高血压的日常管理")), 20000));
        AppRunner.click(lectures.findViewById(R.id.add_lecture));
        AppRunner.click(latest(AddChoiceDialog.class).findViewById(R.id.btn_add_video));
        Activity add = AppRunner.follow(lectures);

        AppRunner.click(add.findViewById(R.id.ll_record_video).findViewById(R.id.btn_recordevideo));
        Dialog side = latest(CaptureSideDialog.class);
        assertEquals(View.VISIBLE, side.findViewById(R.id.ll_front).getVisibility());
        AppRunner.click(side.findViewById(R.id.btn_capture_front));
        // The recorder is started for a result, so it is taken from the for-result queue.
        Intent record = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(VideoCaptureActivity.class.getName(), record.getComponent().getClassName());
        // The default is false, so an intent without the extra fails here just as one marked for
        // the back camera does.
        assertTrue(record.getBooleanExtra(VideoCaptureActivity.EXTRA_CAMERA_FACING, false));
    }
}
