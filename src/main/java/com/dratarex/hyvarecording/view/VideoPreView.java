/*
 * Shows one video's thumbnail, duration and file size above four action buttons, and passes button
 * clicks to a listener. setVideoRecord clears the display first, then starts a background task
 * that builds a thumbnail from the record's path. If the record has no stored size, it also starts
 * a second task to read the file length. The size task remembers which record it was started for
 * and only writes back if the view still holds that same object. Clicks are ignored while no
 * listener is set, and preview also needs a record.
 */
package com.dratarex.hyvarecording.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.hyvarecording.Resources2;
import com.dratarex.hyvarecording.media.VideoInfo;

import java.io.File;
import java.text.DecimalFormat;

public class VideoPreView extends LinearLayout {

    /**
     * Record currently shown. setVideoRecord replaces it, and setRecordTime and FileSizeTask write
     * to it.
     */
    private VideoInfo videoRecord;

    private ImageView thumbnailView;
    private TextView timeText, sizeText;
    private TextView previewButton, choiceButton, recordButton, selectButton;

    private VideoPreViewListener listener;

    public VideoPreView(Context context) {
        this(context, null);
    }

    public VideoPreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById lookups below can find them. It must run before those lookups.
        LayoutInflater.from(context).inflate(
                Resources2.Layout.view_videopreview, this);

        thumbnailView = (ImageView) findViewById(Resources2.Id.iv_videothumb);
        timeText = (TextView) findViewById(Resources2.Id.tv_video_time);
        sizeText = (TextView) findViewById(Resources2.Id.tv_size);
        previewButton = (TextView) findViewById(Resources2.Id.btn_previewvideo);
        choiceButton = (TextView) findViewById(Resources2.Id.btn_choicevideo);
        recordButton = (TextView) findViewById(Resources2.Id.btn_recordevideo);
        selectButton = (TextView) findViewById(Resources2.Id.btn_select);

        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview needs both a listener and a record, because onPlay receives the record.
                // The other buttons only need the listener.
                if (listener != null && videoRecord != null)
                    listener.onPlay(videoRecord);
            }
        });
        choiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onChoiceFile();
            }
        });
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRecord();
            }
        });
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSelect();
            }
        });
    }

    /**
     * Expects the path at index 0 and the target ImageView at index 1. The view is kept in a field
     * during the background step so onPostExecute can reach it on the UI thread.
     */
    private class ThumbnailTask extends AsyncTask<Object, Object, Object> {
        ImageView thumbnailView = null;

        private Bitmap createThumbnail(String attachFile) {
            // An empty path yields no bitmap, so showThumbnail leaves the default background in
            // place.
            if (TextUtils.isEmpty(attachFile))
                return null;

            String videoFilePath = attachFile;

            return ThumbnailUtils.createVideoThumbnail(
                    videoFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }

        protected Bitmap loadThumbnail(Object... objs) {
            thumbnailView = (ImageView) objs[1];
            return createThumbnail(String.valueOf(objs[0]));
        }

        protected void showThumbnail(final Bitmap bitmap) {
            // A null bitmap leaves the default drawable that setVideoRecord set before starting
            // this task.
            if (thumbnailView != null && bitmap != null) {
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnailView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadThumbnail(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showThumbnail((Bitmap) o);
        }
    }

    private class FileSizeTask extends AsyncTask<Object, Object, Object> {
        private TextView sizeText;
        /**
         * Captured when the task is constructed inside setVideoRecord. showFileSize compares it to
         * the current record to detect that the view was rebound meanwhile.
         */
        private final VideoInfo record = videoRecord;

        /**
         * Returns 0 for a missing file or on any exception. showFileSize treats 0 as "no size" and
         * keeps the text hidden.
         */
        private long readFileLength(File file) {
            try {
                if (file.exists()) {
                    return file.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        protected Long loadFileSize(Object... objs) {
            // Argument order is the reverse of ThumbnailTask: the TextView comes first and the
            // path second.
            this.sizeText = (TextView) objs[0];
            String videoFilePath = String.valueOf(objs[1]);
            File file = new File(videoFilePath);
            return readFileLength(file);
        }

        protected void showFileSize(Long size) {
            // Reference comparison, so a different record, even one for the same file, blocks the
            // update. Storing the size on the record lets a later setVideoRecord show it directly
            // without starting this task again.
            if (sizeText != null && size > 0 && record == videoRecord) {
                sizeText.setVisibility(VISIBLE);
                sizeText.bringToFront();
                record.setFileSize(size);
                sizeText.setText(formatFileSize(size));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFileSize(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFileSize((Long) o);
        }
    }

    /**
     * Uses binary units: 1024, 1024², 1024³. Examples: 500 gives "500.00B", and 1536 gives
     * 1536/1024 = 1.5, shown as "1.50K".
     */
    private String formatFileSize(long bytes) {
        String fileSizeString;
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            fileSizeString = df.format((double) bytes) + "B";
        } else if (bytes < 1048576) {
            fileSizeString = df.format((double) bytes / 1024) + "K";
        } else if (bytes < 1073741824) {
            fileSizeString = df.format((double) bytes / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) bytes / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Pads only 0–9 with a leading zero (7 gives "07"). Larger or negative values are printed as
     * is, so 123 stays "123".
     */
    private String formatTwoDigits(long number) {
        String result = "";
        if (number >= 0 && number < 10) {
            result += "0" + String.valueOf(number);
        } else {
            result += number;
        }
        return result;
    }

    /**
     * Does nothing when no record is bound or time is not positive. Otherwise it stores the time
     * on the record and redraws the duration from it.
     */
    public void setRecordTime(int time) {
        if (videoRecord != null) {
            if (time > 0) {// 防止其处理不了，传入time 为负

                videoRecord.setTime(time);

                this.timeText.setText(formatDuration(videoRecord.getTime()));
            }
        }
    }

    /**
     * Resets the text, size, image and background first, so a null record leaves 00:00 with the size
     * hidden.
     */
    public void setVideoRecord(VideoInfo record) {
        this.videoRecord = record;

        thumbnailView
                .setBackgroundResource(Resources2.Drawable2.view_video_shoot);// 默认的
        thumbnailView.setImageDrawable(null);
        timeText.setText("00:00");
        sizeText.setVisibility(View.GONE);
        if (this.videoRecord != null) {
            // Unlike FileSizeTask, this task does not check the current record, so its bitmap is
            // applied to the shared thumbnailView whenever it finishes.
            new ThumbnailTask().execute(videoRecord.getFullPath(),
                    thumbnailView);

            timeText.setText(formatDuration(videoRecord.getTime()));

            // 获取视频文件大小，耗时。。。。。。。
            if (videoRecord.getFileSize() <= 0) {
                // Size is read from disk only when the record has no positive cached value.
                // Otherwise the cached size is shown immediately.
                new FileSizeTask().execute(sizeText, videoRecord.getFullPath());
            } else {
                sizeText.setVisibility(View.VISIBLE);
                sizeText.bringToFront();
                sizeText.setText(formatFileSize(videoRecord.getFileSize()));
            }
        }
    }

    /**
     * 设置【选择】按钮的可见与不可见
     * 
     * @param show
     */
    public void setChoiceButtonVisible(boolean show) {
        choiceButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 转换秒数为00:00或00:00:00的形式，60秒显示为01:00，3600秒显示为01:00:00
     * 
     * @param seconds
     *            秒数
     * @return String
     */
    public String formatDuration(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }

        // seconds / 60 < 60 means fewer than 3600 seconds, which are shown as mm:ss. For example,
        // 125 gives min 2 and second 5, so "02:05".
        if (seconds / 60 < 60) {
            int min = seconds / 60;
            int second = seconds % 60;

            return formatTwoDigits(min) + ":" + formatTwoDigits(second);
        } else {
            // Example: 3725 gives hour 1, min (3725 % 3600) / 60 = 2 and second 3725 − 3600 − 120
            // = 5, so "01:02:05".
            int hour = seconds / 3600;

            // Hours above 99 (360000 seconds or more) are capped at a fixed maximum string instead
            // of showing three-digit hours.
            if (hour > 99) {
                return "99:59:59";
            }

            int min = (seconds % 3600) / 60;
            int second = seconds - hour * 3600 - min * 60;

            return formatTwoDigits(hour) + ":" + formatTwoDigits(min) + ":"
                    + formatTwoDigits(second);
        }
    }

    /**
     * 设置【录制】按钮的可见与不可见
     * 
     * @param show
     */
    public void setRecordButtonVisible(boolean show) {
        recordButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置【确定】按钮的可见与不可见
     * 
     * @param show
     */
    public void setSelectButtonVisible(boolean show) {
        selectButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置【预览】、【选择】、【录制】、【确定】按钮的可用与不可用
     */
    public void setOperateAble(boolean able) {
        // Disables all four buttons together, including preview, whatever their current
        // visibility.
        previewButton.setEnabled(able);
        choiceButton.setEnabled(able);
        recordButton.setEnabled(able);
        selectButton.setEnabled(able);
    }

    public void setVideoPreViewListener(VideoPreViewListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run on the UI thread from the button click handlers. onPlay is given the record
     * bound at the time of the click.
     */
    public interface VideoPreViewListener {
        public void onChoiceFile();

        public void onRecord();

        public void onSelect();

        public void onPlay(VideoInfo video);
    }

}
