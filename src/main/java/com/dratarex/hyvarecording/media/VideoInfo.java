/*
 * Carries one video's file size, full path and whole-second duration, and refreshDuration fills
 * the duration by opening the file with a MediaPlayer. The player is created on the first call and
 * reset on later ones, and it is released once a duration is reported, so the next call builds a
 * new one. On any exception while setting the source or preparing, the duration becomes 0, the
 * player is released and the listener receives 0.
 */
package com.dratarex.hyvarecording.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.Serializable;

/**
 * 短视频相关信息
 */
public class VideoInfo implements Serializable {
    private long fileSize;
    private String fullPath; //视频的全路径
    private int time;  //视频播放时间  秒为单位

    public VideoInfo(){
    }

    private MediaPlayer mMediaPlayer  ;

    /**
     * Abstract with an empty default body, so callers subclass it and override onDurationCompleted
     * only when they need the result.
     */
    public static abstract class DurationListener {
        public void onDurationCompleted(int totalTime) { } // 返回总时长(秒)
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFullPath() {
        return fullPath;
    }

    public int getTime() {
        return time;
    }

    public void refreshDuration(final DurationListener listener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //监听音频播放错误信息
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                     // Resetting returns the player to its idle state so it can take a new data
                     // source; returning false marks the error as not handled.
                     VideoInfo.this.mMediaPlayer.reset();
                    return false;
                }
            });
        } else mMediaPlayer.reset();

        try {
            mMediaPlayer.setDataSource(fullPath);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // getDuration reports milliseconds and integer division truncates, so 2999 ms
                    // becomes 2 seconds.
                    time = mp.getDuration() / 1000;
                    releasePlayer();
                    if(listener!=null){
                        listener.onDurationCompleted(time);
                    }
                }
            });
        } catch (Exception e) {
            time = 0;
            releasePlayer();
            if(listener!=null){
                listener.onDurationCompleted(time);
            }
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
