/*
 * Tests drive one AudioRecorder instance through start, pause, resume (a second start), finish and
 * reset, and run the Robolectric main looper so its once-a-second ticks fire. The listener logs
 * start, stop and tick callbacks as strings. The output file handed over by onOutputFile is
 * captured with a latch, and the test waits up to five seconds for it. The last test checks
 * TimeFormatter's minutes-and-seconds text on its own.
 */
package com.dratarex.recorder.core.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratarex.recorder.core.audio.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The recorder's states: start, the seconds it reports, pause, resume, finish and reset. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Starts at 1 and is counted down by onOutputFile. A count still at 1 therefore means no file
     * was handed over, which the second test checks.
     */
    private final CountDownLatch saved = new CountDownLatch(1);
    private File savedFile;

    private final RecorderListener listener = new RecorderListener() {
        @Override
        public void onOutputFile(File file) {
            savedFile = file;
            saved.countDown();
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onTick(int time) {
            // Logs both the raw seconds and their formatted form, for example "tick 3 00:03".
            events.add("tick " + time + " " + TimeFormatter.format(time));
        }
    };

    @Test
    public void countsOnlyTheRecordedSecondsAndHandsOverTheFile() throws Exception {
        // The file sits in a subdirectory of the cache directory and has a non-ASCII name; after
        // finish the test requires that this file exists.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/我的录音.mp3");
        AudioRecorder recorder = new AudioRecorder();
        recorder.setRecorderListener(listener);
        recorder.setOutputFile(out);

        recorder.start();
        assertTrue(recorder.isRecording());
        // 2.5 s of recording yields ticks 1 and 2 only.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        recorder.pause();
        assertFalse(recorder.isRecording());
        // Paused time is not counted.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        recorder.start();
        // Only recorded time counts: 2.5 s before the pause plus 0.6 s after it is 3.1 s, which
        // gives tick 3 despite the 10 s paused gap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        assertEquals("[start, tick 1 00:01, tick 2 00:02, stop, start, tick 3 00:03]", events.toString());

        recorder.finish();
        assertFalse(recorder.isRecording());
        // The file may be handed over after finish returns, so the test waits on the latch rather
        // than checking at once.
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        assertEquals(out, savedFile);
        assertTrue(out.exists());

        recorder.reset();
        assertNull(recorder.getOutputFile());
    }

    @Test
    public void pauseWithoutRecordingDoesNothing() {
        AudioRecorder recorder = new AudioRecorder();
        recorder.setRecorderListener(listener);
        recorder.pause();
        recorder.finish();
        assertTrue(events.isEmpty());
        assertEquals(1, saved.getCount());
    }

    @Test
    public void timeIsShownAsMinutesAndSeconds() {
        // format takes whole seconds: 180 gives "03:00" and 1800 gives "30:00".
        assertEquals("00:00", TimeFormatter.format(0));
        assertEquals("03:00", TimeFormatter.format(180));
        assertEquals("30:00", TimeFormatter.format(1800));
    }
}
