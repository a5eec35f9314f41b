/*
 * Tests voice and video calls between the logged-in doctor, user 1001, and a second socket client
 * acting as user 1002, against the stub server. ChatJobTest supplies three things: the login that
 * starts the socket service, the OtherSide client that keeps every frame it receives, and waitFor,
 * which advances the main looper's clock while polling. Each test drives the call screens by
 * clicks and sends the other side's replies as raw JSON frames. It then checks three things: the
 * frames the other side heard, the talks table in the server's store, and the RTC engine's state.
 * tearDown leaves the RTC channel, closes the other side and stops the server, in that order.
 */
package com.dratarex.app.modules.call;

import static com.dratarex.app.modules.common.ChatJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dratarex.app.modules.common.ChatJobTest;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonArray;

import com.dratarex.call.audio.AudioCall;

import io.agora.openacall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallJobTest {
    private StubServer server;
    /**
     * Set by each test after login; may stay null, so tearDown checks it before closing.
     */
    private ChatJobTest.OtherSide other;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // the RTC engine is one per process and outlives the test's screens: leave what they joined
        WorkerThread worker = new AudioCall(RuntimeEnvironment.getApplication(), "").getWorker();
        if (worker != null) worker.getRtcEngine().leaveChannel();
        // Closed before the server stops, so the socket ends from the client side first.
        if (other != null) other.closeBlocking();
        server.stop();
    }

    /**
     * Reads a talk's State by channel under the server's monitor. The states these tests expect
     * are talking, closed and rejected.
     */
    private String talkState(String channel) {
        synchronized (server) {
            return server.store().find("talks", "Channel", channel).get("State").getAsString();
        }
    }

    @Test
    public void doctorCallsAPeerWhoAnswersThenMutesSwitchesSpeakerAndHangsUp() throws Exception {
        // The doctor logs in and the socket service connects as 1001. The other side then joins as
        // 1002, and both must be connected before any call frame is sent.
        Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));

        // the doctor allows the microphone; as HuiZhenReceiveDetailActivity starts a voice call
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The extras copy what the starting screen puts: call id, peer name, peer user id, a limit
        // of 600 seconds and KEY_BOOLEAN_USECALLTO set true. The channel name goes in the separate
        // ecHANEL extra.
        Intent intent = new Intent(main, AudioChatActivity.class);
        Bundle b = new Bundle();
        b.putString("KEY_BASECALL_ID", "500d9dd7ee834ee5acf3f3babe182422");
        b.putString("KEY_NEEDSHOWUSER_NAME", "李华");
        b.putInt("KEY_NEEDSHOWUSER_INFOID", 1002);
        b.putInt("KEY_BASECALL_TIMELIMITS", 600);
        b.putBoolean("KEY_BOOLEAN_USECALLTO", true);
        intent.putExtras(b).putExtra("ecHANEL", "call-1");
        final AudioChatActivity call = AppRunner.start(AudioChatActivity.class, intent);
        final TextView state = call.findViewById(R.id.tv_callstate);

        // The screen announces the call with an ApplyTalk frame.
        assertTrue(waitFor(() -> other.got("onApplyTalk") != null, 20000));
        JsonArray apply = other.got("onApplyTalk");
        // Argument layout: index 0 is the caller, 4 the channel, 5 the limit in minutes. The 600
        // seconds put in the extras arrive as 10. Index 3 is the call type, checked in the video
        // test.
        assertEquals(1001, apply.get(0).getAsInt());
        assertEquals("call-1", apply.get(4).getAsString());
        assertEquals(10, apply.get(5).getAsInt());
        assertEquals("正在呼叫，请稍候…", state.getText().toString());
        // The engine is reached through reflection. The screen must already have joined it to the
        // channel named in the intent.
        RtcEngine engine = ReflectionHelpers.callInstanceMethod(call, "getRtcEngine");
        assertEquals("call-1", engine.getChannel());

        // the other side answers: the talk timer runs from the ten minutes
        other.send("{\"M\":\"AgreeTalk\",\"A\":[1002,\"李华\",1001,0,\"call-1\"]}");
        RtcEngine.addRemoteUser("call-1", 20002);
        assertTrue(waitFor(() -> "通话中".equals(state.getText().toString()), 20000));
        assertTrue(waitFor(() -> "talking".equals(talkState("call-1")), 20000));
        // Three seconds of looper time count the timer down from the limit: 600 − 3 = 597 seconds,
        // shown as 09:57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("09:57", ((TextView) call.findViewById(R.id.tv_tick)).getText().toString());

        // Mute must reach the engine directly after the click.
        AppRunner.click(call.findViewById(R.id.mute_id_voice));
        assertTrue(engine.isLocalAudioMuted());
        // The starting speaker state is read first, because the button toggles whatever it was.
        boolean speaker = engine.isSpeakerphoneEnabled();
        AppRunner.click(call.findViewById(R.id.switch_speaker_id_voice));
        assertEquals(!speaker, engine.isSpeakerphoneEnabled());

        // a headset plugged in takes the sound off the loudspeaker and locks the speaker button
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(waitFor(() -> !engine.isSpeakerphoneEnabled(), 20000));
        assertFalse(call.findViewById(R.id.switch_speaker_id_voice).isEnabled());

        // hanging up tells the other side and leaves the channel
        AppRunner.click(call.findViewById(R.id.end_call_id_voice));
        assertTrue(waitFor(() -> other.got("onCloseTalk") != null, 20000));
        assertEquals("closed", talkState("call-1"));
        assertTrue(call.isFinishing());
        // Takes the remote user back off call-1 so the engine, shared across tests, holds no
        // leftover member.
        RtcEngine.removeRemoteUser("call-1", 20002);
    }

    /** The other side calls on channel; returns the CallInActivity that CallInBroadCast opens. */
    private Activity incomingCall(String channel) throws Exception {
        // Type 0 is the voice call. The video test passes 1 and then expects the video screen.
        return incomingCall(channel, 0);
    }

    private Activity incomingCall(String channel, int type) throws Exception {
        // The frame goes from 1002 to 1001 with the type, channel and a limit of 10. The app opens
        // CallInActivity from its broadcast, so the test polls the application's started
        // activities and starts the screen itself from the intent it finds.
        other.send("{\"M\":\"ApplyTalk\",\"A\":[1002,\"李华\",1001," + type + ",\"" + channel + "\",10]}");
        // A one-slot array lets the lambda store the intent it found, since a captured local must
        // be effectively final.
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
        assertEquals(CallInActivity.class.getName(), next[0].getComponent().getClassName());
        Activity in = AppRunner.start(CallInActivity.class, next[0]);
        // The incoming screen must show the caller's name that the frame carried.
        assertTrue(AppRunner.texts(in).contains("李华"));
        return in;
    }

    @Test
    public void doctorTakesACallAndRefusesTheNext() throws Exception {
        ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // answering opens the voice call, which joins the channel and tells the caller
        Activity in = incomingCall("call-2");
        // Answering must lead to a voice screen started from the incoming one. follow is polled
        // because that start comes after the click's work runs.
        AppRunner.click(in.findViewById(R.id.tv_callto_receivecall));
        final Activity[] talk = new Activity[1];
        assertTrue(waitFor(() -> (talk[0] = AppRunner.follow(in)) != null, 20000));
        assertTrue(talk[0] instanceof AudioChatActivity);
        assertTrue(waitFor(() -> other.got("onAgreeTalk") != null, 20000));
        // Index 3 of the onAgreeTalk frame carries the channel that was answered.
        assertEquals("call-2", other.got("onAgreeTalk").get(3).getAsString());
        assertEquals("talking", talkState("call-2"));
        assertEquals("通话中", ((TextView) talk[0].findViewById(R.id.tv_callstate)).getText().toString());
        // the answer opens one voice call only
        assertFalse(waitFor(() -> startedAny(AudioChatActivity.class), 3000));
        AppRunner.click(talk[0].findViewById(R.id.end_call_id_voice));

        // refusing tells the caller, once
        Activity second = incomingCall("call-3");
        AppRunner.click(second.findViewById(R.id.tv_callto_endcall));
        // After the first onRejectTalk arrives, three more seconds pass without a second, and the
        // talk is stored as rejected.
        assertTrue(waitFor(() -> other.got("onRejectTalk") != null, 20000));
        assertFalse(waitFor(() -> frames("onRejectTalk") > 1, 3000));
        assertEquals("rejected", talkState("call-3"));
        assertTrue(second.isFinishing());
    }

    /** Whether a screen of that class was asked for since the last look. */
    private static boolean startedAny(Class<?> cls) {
        // Drains the application's whole queue of started activities, including those of other
        // classes, so later reads see only newer starts. It is true if any drained intent names
        // cls.
        boolean found = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            found |= cls.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** How many frames with this operator the other side heard. */
    private int frames(String operator) {
        // Reads the other side's frames list through reflection. The list is copy-on-write, so
        // streaming it while the socket thread appends does not fail.
        java.util.List<com.google.gson.JsonObject> frames = ReflectionHelpers.getField(other, "frames");
        return (int) frames.stream().filter(f -> operator.equals(f.get("M").getAsString())).count();
    }

    @Test
    public void doctorsVideoCallIsAnnouncedAsVideo() throws Exception {
        // The video screen is started with the same extras as a voice call but no call id or
        // limit. The channel goes in ecHANEL.
        Activity main = ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as ZhuanZhenReceiveDetailActivity.videoChat starts it
        Bundle b = new Bundle();
        b.putString("KEY_NEEDSHOWUSER_NAME", "李华");
        b.putInt("KEY_NEEDSHOWUSER_INFOID", 1002);
        b.putBoolean("KEY_BOOLEAN_USECALLTO", true);
        Activity call = AppRunner.start(VideoChatActivity.class, new Intent(main, VideoChatActivity.class).putExtras(b).putExtra("ecHANEL", "call-5"));
        assertTrue(waitFor(() -> other.got("onApplyTalk") != null, 20000));
        // Index 3 of the ApplyTalk frame is 1 for a video call, where the voice test's incoming
        // frames use 0.
        assertEquals(1, other.got("onApplyTalk").get(3).getAsInt());
        // Ending before the other side answers must send onApplyTalkCancel instead of onCloseTalk.
        AppRunner.click(call.findViewById(R.id.end_call_id_video));
        assertTrue(waitFor(() -> other.got("onApplyTalkCancel") != null, 20000));
        // the system destroys the closed screen, which leaves the process's RTC engine to the next call
        assertTrue(call.isFinishing());
        // callActivityOnDestroy runs the screen's onDestroy, which a finishing screen alone does
        // not reach under Robolectric.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call);
    }

    @Test
    public void doctorTakesAVideoCallThatShowsTheFrontCameraAndSwitchesIt() throws Exception {
        // A new CameraInfo keeps the default facing, which is back. So id 0 is the back camera and
        // id 1 the front one, and the checks below expect 1 first and 0 after the switch.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        other = new ChatJobTest.OtherSide(server, 1002);
        assertTrue(waitFor(() -> server.socket().isConnected(1002), 20000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Type 1 in the incoming frame must make the answer open the video screen, not the voice
        // one.
        Activity in = incomingCall("call-4", 1);
        AppRunner.click(in.findViewById(R.id.tv_callto_receivecall));
        final Activity[] talk = new Activity[1];
        assertTrue(waitFor(() -> (talk[0] = AppRunner.follow(in)) != null, 20000));
        assertTrue(talk[0] instanceof VideoChatActivity);
        assertTrue(waitFor(() -> other.got("onAgreeTalk") != null, 20000));
        assertEquals("talking", talkState("call-4"));

        // the system makes the preview's surface: the front camera shows in it; the button turns to the back one
        android.view.SurfaceView preview = talk[0].findViewById(R.id.sv_local_video);
        // Robolectric never creates the surface, so each callback on the fake holder is told the
        // surface exists. After that, the front camera must be the last one opened.
        for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        // The opened camera is read from the screen's field through reflection to check that its
        // preview is running.
        android.hardware.Camera camera = ReflectionHelpers.getField(talk[0], "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Switching must open the back camera, id 0.
        AppRunner.click(talk[0].findViewById(R.id.switch_camera_id_video));
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        AppRunner.click(talk[0].findViewById(R.id.end_call_id_video));
        assertTrue(waitFor(() -> other.got("onCloseTalk") != null, 20000));
    }
}
