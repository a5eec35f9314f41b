/*
 * Queries the MediaStore external audio table sorted by file path. Each row whose display name has
 * an mp3 extension becomes an AudioItem appended to records. The item gets a name without its
 * extension, a duration in seconds, a uuid from a process-wide increasing counter, and a size read
 * from the file on disk. Callers run scan() and then read getAudioRecords().
 */
package com.dratarex.app.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratarex.recorder.core.audio.AudioItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioScanner {
    /**
     * Filled only by scan() and never cleared, so each scan appends to what earlier scans added;
     * getAudioRecords hands out this same list.
     */
    private List<AudioItem> records = new ArrayList<>();
    /**
     * Static, so the increasing uuid sequence is shared by every AudioScanner in the process.
     */
    private static long lastUuid;
    private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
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

    public AudioScanner(ContentResolver resolver) {
        this.resolver = resolver;;
    }


    /**
     * Returns the count FileInputStream.available() gives for a freshly opened stream, or 0 when
     * the file does not exist or opening or reading throws.
     */
    private long fileSize(File file) {
        try {
            if (file.exists()) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    return inputStream.available();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void scan() {
        Cursor cursor = resolver.query(contentUri, projection,
                null, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int colDisplayName = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int colDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int colData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                //取得音乐的名称
                String displayName = cursor.getString(colDisplayName);
                //音乐的时长
                int totalTime = cursor.getInt(colDuration);
                String path = cursor.getString(colData);
                //取得文件名和后缀名,文件名中去掉[mqms2]
                String displayText = "", fileType = "";
                try {
                    // With no dot, lastIndexOf gives -1 and substring(0, -1) throws, so both
                    // strings stay empty and the row is skipped; a null name ends the same way.
                    // Example: "Song.MP3" gives name "Song" and type "mp3".
                    int dotIndex = displayName.lastIndexOf(".");
                    displayText = displayName.substring(0, dotIndex).replace("[mqms2]", "");
                    fileType = displayName.substring(dotIndex + 1).trim().toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileType.equals("mp3")) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setName(displayText);
                    audioItem.setFileType(fileType.toUpperCase());
                    // MediaStore durations are in milliseconds; integer division truncates, e.g.
                    // 215999 becomes 215.
                    audioItem.setTime(totalTime / 1000);
                    audioItem.setFilePath(path);
                    // Uuids follow the clock but always increase, so items created in the same
                    // millisecond still get distinct uuids.
                    long uuid = Math.max(System.currentTimeMillis(), lastUuid + 1);
                    lastUuid = uuid;
                    audioItem.setUuid(uuid);
                    audioItem.setFileSize(fileSize(new File(path)));
                    records.add(audioItem);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<AudioItem> getAudioRecords() {
        return records;
    }
}
