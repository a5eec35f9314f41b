/*
 * Queries the MediaStore external video table ordered by path. It keeps a VideoInfo for each row
 * whose display name has an mp4 extension and whose path does not contain the directory
 * AppUtil.getVideoDir() returns. Each item gets its duration in seconds, its full path and the
 * size MediaStore reports. scanVideos() must run before getVideoRecords() returns anything.
 */
package com.dratarex.app.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratarex.hyvarecording.media.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoScanner {
    /**
     * Filled only by scanVideos() and never cleared, so repeated scans add rows again;
     * getVideoRecords returns this same list.
     */
    private List<VideoInfo> videoRecords = new ArrayList<>();
    private Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private ContentResolver resolver;
    private String[] projection = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE};
    //sd卡中的查询条件
    private String selection = MediaStore.Audio.Media.MIME_TYPE + " in ('audio/mpeg','audio/x-ms-wma') and " + MediaStore.Audio.Media.BUCKET_DISPLAY_NAME + " <> 'audio' and " + MediaStore.Audio.Media.IS_MUSIC + " > 0 ";

    private String sortOrder = MediaStore.Audio.Media.DATA;

    public VideoScanner(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void scanVideos() {
        Cursor cursor = resolver.query(contentUri, projection,
                null, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int colDisplayName = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int colDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int colSize = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int colData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                //取得视频的名称
                String displayName = cursor.getString(colDisplayName);
                //视频的时长
                int totalTime = cursor.getInt(colDuration);

                // The size comes from the MediaStore column, whereas AudioScanner measures the
                // file itself.
                long filesize = cursor.getLong(colSize);
                String path = cursor.getString(colData);
                // A plain substring test: the path is skipped if the directory string appears
                // anywhere in it.
                if (!path.contains(AppUtil.getVideoDir())) {
                    //取得文件后缀名
                    String fileType = "";
                    try {
                        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole
                        // name, so "clip" gives type "clip" and is skipped, while "Movie.MP4"
                        // gives "mp4" and is kept.
                        int dotIndex = displayName.lastIndexOf(".");
                        fileType = displayName.substring(dotIndex + 1).trim().toLowerCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (fileType.equals("mp4")) {
                        VideoInfo videoItem = new VideoInfo();
                        // Milliseconds to seconds, truncated: 59999 gives 59.
                        videoItem.setTime(totalTime / 1000);
                        videoItem.setFullPath(path);
                        videoItem.setFileSize(filesize);
                        videoRecords.add(videoItem);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<VideoInfo> getVideoRecords() {
        return videoRecords;
    }
}
