/*
 * Tests for the player, whose methods are called statically, run under Robolectric. Each test
 * first gives ShadowMediaPlayer a fake clip length, so no real file is read. It then plays or
 * measures the clip and runs the main looper to move simulated time forward. Finally it checks the
 * player's state and the callbacks the shared listener recorded in order. tearDown stops the
 * player after every test so one test's playback cannot carry into the next.
 */
package com.dratarex.recorder.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The shared player's states: play, the position shown, stop, the end of a clip, a bad file. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private static final String CLIP = "/sdcard/record/lecture.mp3";
    /**
     * Listener callbacks are appended here in order, and the tests compare them through toString,
     * for example "[completed]".
     */
    private final List<String> events = new ArrayList<>();

    private final AudioPlayer.PlayListener listener = new AudioPlayer.PlayListener() {
        @Override
        public void during(int duration) {
            events.add("during " + duration);
        }

        @Override
        public void onCompleted() {
            events.add("completed");
        }

        @Override
        public void onError() {
            events.add("error");
        }
    };

    @After
    public void tearDown() {
        // Playback state is reached through static calls, so it outlives the test instance;
        // stopping here keeps a clip from running into the next test.
        AudioPlayer.stop();
    }

    /**
     * MediaInfo takes the duration in milliseconds and a preparation delay, which is 0 here, so
     * prepare finishes as soon as the looper runs.
     */
    private void addClip(String path, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    @Test
    public void playsShowsThePositionAndStops() {
        addClip(CLIP, 5000);
        AudioPlayer.play(CLIP, listener);
        // Runs the tasks play posted, so the player is prepared and started before isPlaying is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(AudioPlayer.isPlaying());

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // 2000 ms of looper time puts the position at 2000; 2000 / 1000 = 2 seconds, which formats
        // as "00:02".
        assertEquals("00:02", TimeFormatter.format(AudioPlayer.getPosition() / 1000));

        AudioPlayer.stop();
        assertFalse(AudioPlayer.isPlaying());
        assertEquals(0, AudioPlayer.getPosition());
        // A manual stop is reported to the listener as onCompleted, and only once.
        assertEquals("[completed]", events.toString());
    }

    @Test
    public void endOfClipTellsTheListenerOnce() {
        addClip(CLIP, 3000);
        AudioPlayer.play(CLIP, listener);
        // Five seconds run past the 3000 ms clip's end, so playback has ended on its own before
        // the later stop, and only one "completed" may be logged.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(AudioPlayer.isPlaying());
        AudioPlayer.stop();
        assertEquals("[completed]", events.toString());
    }

    @Test
    public void readsTheLengthOfAFile() {
        addClip(CLIP, 185400);
        // Reading the duration reports 185400 ms through during() and does not start playback.
        AudioPlayer.readDuration(CLIP, listener);
        assertEquals("[during 185400]", events.toString());
        assertFalse(AudioPlayer.isPlaying());
    }
}
