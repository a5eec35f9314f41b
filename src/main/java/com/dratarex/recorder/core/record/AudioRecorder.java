package com.dratarex.recorder.core.record;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records one session into one output file, with pauses. A session starts with setOutputFile and
 * start(); pause() and start() toggle; finish() ends it and hands the file to onOutputFile;
 * discard() drops it; reset() makes the recorder ready for the next session (getOutputFile() is
 * null again).
 * MediaRecorder can't pause below API 24, so each stretch between start and pause is recorded into
 * its own AMR-WB part next to the output file, and finish() joins the parts (one "#!AMR-WB\n"
 * header, then the frames of every part) into the output file.
 */
public class AudioRecorder {
    private static final byte[] AMR_WB_HEADER = "#!AMR-WB\n".getBytes();

    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private final List<File> parts = new ArrayList<>();

    private RecorderListener listener;
    private File outputFile;
    /** The part being recorded; null while paused or idle. */
    private MediaRecorder recorder;
    /** Milliseconds recorded in the parts already closed. */
    private long recordedMillis = 0;
    /** Uptime at which the current part started. */
    private long partStart = 0;
    /** Set once finish() has handed the session to the join; cleared by reset(). */
    private boolean finished = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = elapsedMillis();
            if (listener != null) {
                listener.onTick((int) (elapsed / 1000L));
            }
            scheduleTick(elapsed);
        }
    };

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Starts the session, or resumes it after a pause; does nothing while recording. The output file
     * must be set; its folder is made when missing.
     */
    public synchronized void start() throws IOException {
        if (recorder != null) {
            return;
        }
        File dir = outputFile.getAbsoluteFile().getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }
        File part = new File(dir, outputFile.getName() + "." + parts.size() + ".part");
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            mr.setOutputFile(part.getAbsolutePath());
            mr.prepare();
            mr.start();
        } catch (IOException e) {
            mr.release();
            part.delete();
            throw e;
        } catch (RuntimeException e) {
            // start() fails this way when the microphone is taken or not allowed.
            mr.release();
            part.delete();
            throw new IOException(e);
        }
        recorder = mr;
        parts.add(part);
        partStart = SystemClock.uptimeMillis();
        scheduleTick(recordedMillis);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Pauses the session: the part recorded so far is kept for finish(). Does nothing unless
     * recording.
     */
    public synchronized void pause() {
        if (recorder == null) {
            return;
        }
        closePart();
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Ends the session (pausing first if needed), joins its parts into the output file off the
     * calling thread and then reports the file through onOutputFile; a failed join leaves no file.
     * Does nothing without a session, or when the session was already finished.
     */
    public synchronized void finish() {
        pause();
        if (outputFile == null || finished) {
            return;
        }
        finished = true;
        final File target = outputFile;
        final List<File> recorded = new ArrayList<>(parts);
        parts.clear();
        final RecorderListener callback = listener;
        new Thread() {
            @Override
            public void run() {
                try {
                    joinParts(recorded, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    target.delete();
                }
                if (callback != null) {
                    callback.onOutputFile(target);
                }
            }
        }.start();
    }

    /**
     * Throws the session's recording away. The output file stays set until reset().
     */
    public synchronized void discard() {
        pause();
        for (File part : parts) {
            part.delete();
        }
        parts.clear();
        recordedMillis = 0;
    }

    /**
     * Makes the recorder ready for a new session; a running recording is thrown away.
     */
    public synchronized void reset() {
        if (recorder != null) {
            closePart();
        }
        for (File part : parts) {
            part.delete();
        }
        parts.clear();
        recordedMillis = 0;
        outputFile = null;
        finished = false;
    }

    private long elapsedMillis() {
        return recordedMillis + (recorder != null ? SystemClock.uptimeMillis() - partStart : 0);
    }

    /** The next tick comes when the recorded time reaches the next whole second. */
    private void scheduleTick(long elapsed) {
        tickHandler.removeCallbacks(tick);
        tickHandler.postDelayed(tick, 1000L - elapsed % 1000L);
    }

    private void closePart() {
        tickHandler.removeCallbacks(tick);
        recordedMillis += SystemClock.uptimeMillis() - partStart;
        MediaRecorder mr = recorder;
        recorder = null;
        try {
            mr.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was captured: that part holds nothing.
            File last = parts.remove(parts.size() - 1);
            last.delete();
        }
        mr.release();
    }

    private static void joinParts(List<File> recorded, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(AMR_WB_HEADER);
            byte[] buffer = new byte[8192];
            for (File part : recorded) {
                if (!part.exists()) {
                    continue;
                }
                InputStream in = new FileInputStream(part);
                try {
                    skipHeader(in);
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                part.delete();
            }
        } finally {
            out.close();
        }
    }

    private static void skipHeader(InputStream in) throws IOException {
        long skipped = 0;
        while (skipped < AMR_WB_HEADER.length) {
            long n = in.skip(AMR_WB_HEADER.length - skipped);
            if (n <= 0) {
                return;
            }
            skipped += n;
        }
    }
}
