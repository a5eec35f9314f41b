/*
 * Records audio to a file path set beforehand: startRecording creates the parent folder and starts
 * a MediaRecorder at 8000 Hz, and stopRecording stops and releases it.
 */
package com.dratarex.app.messaging;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/***
 * 录制音频类
 */
public class AudioRecorder {
    private MediaRecorder recorder;
    private String outputPath;

    /**
     * There is one MediaRecorder per instance, and it is released in stopRecording, so each
     * AudioRecorder records only once.
     */
    public AudioRecorder() {
        this.recorder = new MediaRecorder();
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void startRecording() throws IOException {
        File outputArea = new File(outputPath).getParentFile();
        // setOutputPath must come first; IOException is thrown if the parent folder is missing and
        // cannot be created.
        if (!outputArea.exists() && !outputArea.mkdirs()) {
            throw new IOException("Path to file could not be created");
        } else {
            this.recorder.setAudioSource(1);
            this.recorder.setOutputFormat(3);
            this.recorder.setAudioEncoder(1);
            this.recorder.setAudioSamplingRate(8000);
            this.recorder.setOutputFile(this.outputPath);
            this.recorder.prepare();
            this.recorder.start();
        }
    }

    public void stopRecording() {
        try {
            this.recorder.stop();
        } finally {
            this.recorder.release();
        }
    }
}
