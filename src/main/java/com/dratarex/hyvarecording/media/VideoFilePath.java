/*
 * Builds the .mp4 file location for a recording, named video_ plus the time of first use formatted
 * as yyyyMMdd_HHmmss. That time is fixed once per instance, so repeated getFile and getPath calls
 * reuse the same timestamp. A null or empty directory falls back to the public Movies folder,
 * which is created first.
 */
package com.dratarex.hyvarecording.media;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频保存路径构造器
 */
public class VideoFilePath {

    private final String directory;

    /**
     * Set lazily on the first name build and never changed afterwards, so a new timestamp needs a
     * new instance.
     */
    private Date startDate;

    public VideoFilePath(String directory) {
        this.directory = directory;
    }

    private String buildFileName() {
        final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(getStartDate());
        return "video_" + timestamp + ".mp4";
    }

    private Date getStartDate() {
        if (startDate == null) {
            startDate = new Date();
        }
        return startDate;
    }

    public String getPath() {
        return getFile().getAbsolutePath();
    }

    public File getFile() {
        final String name = buildFileName();
        if (name.contains("/")) {
            return new File(name);
        } else if (TextUtils.isEmpty(directory)) {
            final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            return new File(dir, buildFileName());
        } else {
            return new File(directory, buildFileName());
        }
    }
}
