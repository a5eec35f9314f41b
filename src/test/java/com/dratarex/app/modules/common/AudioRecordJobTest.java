/*
 * Walks a lecture audio recording from the home screen through recording, playback, choosing and
 * return to the lecture's add screen. The stub server serves login and the lecture screens.
 * Recording time is simulated by advancing the main looper's clock. The record screen's result is
 * handed to the add screen by hand, and that screen must then show and play the chosen item.
 * tearDown stops the static AudioPlayer before stopping the server, so no playback carries into a
 * later test.
 */
package com.dratarex.app.modules.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.dratarex.app.modules.personal.Lecture.LectureAudioAddActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.core.audio.AudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // The microphone is granted before any screen asks for it. The media player's info gives
        // 200000 ms duration with no preparation delay for any source, so every file reads as 200
        // seconds whatever its bytes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the device's player reads every recording as 3 min 20 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // AudioPlayer is used through static calls, so stopping it here ends playback left by the
        // test.
        AudioPlayer.stop();
        server.stop();
    }

    @Test
    public void aLectureRecordingIsRecordedPlayedBackAndChosen() throws Exception {
        // the audio lecture's record button: home, lectures, add, audio, record
        Activity main = AppRunner.login("13800000002", "abc888");
        AppRunner.click(main.findViewById(R.id.ll_tab_lecture));
        final Activity lectures = AppRunner.follow(main);
        // Polled because the lectures screen shows its add button only after loading.
        assertTrue(AppRunner.waitFor(() -> lectures.findViewById(R.id.add_lecture).isShown(), 20000));
        AppRunner.click(lectures.findViewById(R.id.add_lecture));
        // The add dialog's audio option opens LectureAudioAddActivity, and its record block's
        // button opens the record screen.
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_audio));
        final LectureAudioAddActivity add = (LectureAudioAddActivity) AppRunner.follow(lectures);
        AppRunner.click(add.findViewById(R.id.ll_record_audio).findViewById(R.id.btn_record));
        final Activity record = AppRunner.follow(add);
        assertTrue(record instanceof AudioRecordActivity);

        // recording: under three minutes it can't be kept yet
        AppRunner.click(record.findViewById(R.id.iv_rc_action));
        // Ten seconds of looper time show as 00:10 on the timer. Done is refused with a dialog
        // because 10 seconds is under the three-minute minimum.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(AppRunner.texts(record).contains("00:10"));
        AppRunner.click(record.findViewById(R.id.iv_rc_done));
        Dialog tooShort = ShadowDialog.getLatestDialog();
        assertEquals("录音时间至少为3分钟", ((android.widget.TextView) tooShort.findViewById(R.id.message)).getText().toString());
        // Dismissing the dialog leaves the recording running.
        AppRunner.click(tooShort.findViewById(R.id.tv));
        // 190 more seconds give 10 + 190 = 200, shown as 03:20. That matches the player's reported
        // duration as well.
        ShadowLooper.idleMainLooper(190, TimeUnit.SECONDS);
        assertTrue(AppRunner.texts(record).contains("03:20"));
        // done, tapped twice: one recording
        AppRunner.click(record.findViewById(R.id.iv_rc_done));
        AppRunner.click(record.findViewById(R.id.iv_rc_done));
        final LinearLayout records = record.findViewById(R.id.ll_rc_records);
        assertTrue(AppRunner.waitFor(() -> records.getChildCount() == 1, 20000));
        assertFalse(AppRunner.waitFor(() -> records.getChildCount() > 1, 3000));
        View item = records.getChildAt(0);
        // The new row carries a default title.
        assertTrue(AppRunner.texts(record).contains("我的录音"));

        // playing it back, and stopping
        AppRunner.click(item.findViewById(R.id.tv_item_action));
        assertTrue(AppRunner.waitFor(AudioPlayer::isPlaying, 20000));
        AppRunner.click(item.findViewById(R.id.tv_item_action));
        assertFalse(AudioPlayer.isPlaying());

        // saving without a choice asks for one; with it, the recording goes back to the lecture
        AppRunner.click(record.findViewById(R.id.tv_save));
        assertEquals("请选择音频", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        AppRunner.click(item.findViewById(R.id.ll_item_check));
        // With the row checked, save finishes with RESULT_OK and the item under AUDIO_RECORD_ITEM.
        // Its time is 200 seconds and its file exists on disk.
        AppRunner.click(record.findViewById(R.id.tv_save));
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        AudioItem chosen = (AudioItem) shadowOf(record).getResultIntent().getSerializableExtra("AUDIO_RECORD_ITEM");
        assertEquals(200, chosen.getTime());
        assertTrue(new File(chosen.getFilePath()).exists());

        // The add screen's pending request is taken and given the record screen's result. The add
        // screen must then show the item's title and 03:20 and play it.
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(req.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertTrue(AppRunner.texts(add).contains("我的录音"));
        assertTrue(AppRunner.texts(add).contains("03:20"));
        AppRunner.click(add.findViewById(R.id.ll_record_audio).findViewById(R.id.tv_play_action));
        assertTrue(AppRunner.waitFor(AudioPlayer::isPlaying, 20000));
    }
}
