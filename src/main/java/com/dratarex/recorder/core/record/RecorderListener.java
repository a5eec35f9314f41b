package com.dratarex.recorder.core.record;

import java.io.File;

/**
 * What AudioRecorder reports. Calls may come from any thread; the listener moves to its UI thread
 * itself.
 */
public interface RecorderListener {
    /** The session was finished and its recording is ready in this file. */
    void onOutputFile(File file);

    /** Recording started or resumed. */
    void onStart();

    /** Recording paused. */
    void onStop();

    /** Whole seconds recorded so far in this session, once a second while recording. */
    void onTick(int time);
}
