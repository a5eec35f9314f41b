package com.dratarex.recorder.core.audio;

import java.io.Serializable;

/**
 * One audio file: a recording of AudioRecorderView, a file found on the device, or a lecture's
 * audio. time is the length in whole seconds (0 while unknown), fileSize is in bytes. checked and
 * play are the row's selection and playing flags that AudioItemView mirrors. Serializable, since
 * the screens hand it back under "AUDIO_RECORD_ITEM".
 */
public class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String fileType;
    private int time;
    private String filePath;
    private long uuid;
    private long fileSize;
    private boolean checked;
    private boolean play;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    /**
     * Reads the file's length and hands it over in whole seconds (e.g. 185400 ms gives 185). The
     * item's own time is not changed here. A file that can't be read reports nothing.
     */
    public void refreshDuration(final DurationListener listener) {
        AudioPlayer.readDuration(filePath, new AudioPlayer.PlayListener() {
            @Override
            public void during(int duration) {
                if (listener != null) {
                    listener.onDurationCompleted(duration / 1000);
                }
            }
        });
    }

    public interface DurationListener {
        void onDurationCompleted(int time);
    }
}
