/*
 * Shows one file as a row: a type icon, the file's size and its name, plus preview, choose and
 * select buttons. bind stores the item and fills these views. When the item's size is not known
 * yet (zero or less), a SizeLoadTask reads it from disk in the background. The task writes the
 * size back only if the view is still bound to the same item. Button taps go to an optional
 * FilePreViewListener, and setOperateAble lets a host disable all three buttons, as
 * LectureFileAddActivity does while uploading.
 */
package com.dratarex.app.modules.personal.file;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.FilePreviewItem;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;
import java.io.FileInputStream;

public class FilePreView extends LinearLayout {
    private TextView dateText;
    private TextView sizeText;
    private TextView previewButton;
    private TextView choiceButton;
    private TextView selectButton;
    private ImageView thumbnail;
    /**
     * May be null, in which case all three buttons ignore taps.
     */
    private FilePreViewListener listener;
    /**
     * The item currently shown. It is replaced on each bind, and SizeLoadTask compares against it
     * to drop stale results.
     */
    private FilePreviewItem file;


    public FilePreView(Context context) {
        this(context, null);
    }

    public FilePreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, then wires the buttons. Preview needs both a listener
     * and a bound file. Select passes the file even when none is bound. Choose needs no file at
     * all.
     */
    public FilePreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pptpreview, this);
        thumbnail = (ImageView) findViewById(R.id.iv_pptthumb);
        sizeText = (TextView) findViewById(R.id.tv_ppt_size);
        dateText = (TextView) findViewById(R.id.tv_ppt_date);
        previewButton = (TextView) findViewById(R.id.btn_preview);
        choiceButton = (TextView) findViewById(R.id.btn_choice);
        selectButton = (TextView) findViewById(R.id.btn_select);
        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener && file != null) {
                    listener.onPlay(file);
                }
            }
        });

        choiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onChoiceFile();
                }
            }
        });

        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSelect(file);
                }
            }
        });
    }


    /**
     * Picks the largest unit the size reaches, with thresholds at 1024, 1024² and 1024³. For
     * example, 1536 bytes falls in the second band, 1536/1024 = 1.5, and the result is
     * NumberFormatUtil's rendering of 1.5 followed by "K".
     */
    private String formatSize(long fileSize) {

        String fileSizeString;
        if (fileSize < 1024) {
            fileSizeString = NumberFormatUtil.formatDouble((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = NumberFormatUtil.formatDouble((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = NumberFormatUtil.formatDouble((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = NumberFormatUtil.formatDouble((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }


    /**
     * Icons follow the type: "word", "ppt" and "pdf" each get their own. An empty type gets the
     * pdf icon, and any other non-empty type keeps whatever background the thumbnail had before.
     * LectureFileAddActivity builds an item with only a full path, so it lands in the empty-type
     * branch.
     */
    public void bind(FilePreviewItem file) {
        this.file = file;

        if (!TextUtils.isEmpty(file.getFileType())) {
            if (file.getFileType().equals("word")) {
                thumbnail.setBackgroundResource(R.mipmap.word);
            } else if (file.getFileType().equals("ppt")) {
                thumbnail.setBackgroundResource(R.mipmap.ppt);
            } else if (file.getFileType().equals("pdf")) {
                thumbnail.setBackgroundResource(R.mipmap.pdf);
            }
        } else {
            thumbnail.setBackgroundResource(R.mipmap.pdf);
        }
        if (this.file != null) {
            // A size of zero or less counts as unknown, so it is read from disk. The task's
            // arguments are the TextView and the path, in the order loadSize expects.
            if (this.file.getFileSize() <= 0) {
                SizeLoadTask sizeLoadTask = new SizeLoadTask();
                sizeLoadTask.execute(sizeText, this.file.getFullPath());
            } else {
                sizeText.setText(formatSize(this.file.getFileSize()));
            }
            // The file name, not a date, is what goes into dateText.
            dateText.setText(this.file.getName());
        }
    }

    public void setDateVisible(boolean visible) {
        dateText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPreviewVisible(boolean visible) {
        previewButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChoiceVisible(boolean visible) {
        choiceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectVisible(boolean visible) {
        selectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFilePreViewListener(FilePreViewListener listener) {
        this.listener = listener;
    }

    /**
     * Toggles all three buttons together. Taps on a disabled button do not reach the listener.
     */
    public void setOperateAble(boolean isAble) {
        previewButton.setEnabled(isAble);
        choiceButton.setEnabled(isAble);
        selectButton.setEnabled(isAble);
    }

    /**
     * Captures the bound item when the task is constructed, so the result can be matched against
     * whatever is bound when it finishes.
     */
    private class SizeLoadTask extends AsyncTask {
        private TextView sizeView;
        private final FilePreviewItem item = file;

        /**
         * Returns 0 when the file does not exist or when opening or reading it throws. The stream
         * is closed in finally once it has been opened.
         */
        private long readFileSize(File file) {
            try {
                if (file.exists()) {
                    FileInputStream fis = null;
                    fis = new FileInputStream(file);
                    try {
                        return fis.available();
                    } finally {
                        fis.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * The parameters are positional: [0] is the TextView to update and [1] is the path, turned
         * into a String with String.valueOf.
         */
        protected Long loadSize(Object[] params) {
            sizeView = (TextView) params[0];
            String path = String.valueOf(params[1]);
            long size = readFileSize(new File(path));
            return size;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSize(params);
        }

        protected void showSize(Long result) {
            if (sizeView != null) {
                // Compares by reference, so if bind was called with another item meanwhile, the
                // late size is dropped. A positive size is also cached on the item, so the next
                // bind formats it directly without starting a task.
                if (result > 0 && item == file) {
                    sizeView.setVisibility(View.VISIBLE);
                    sizeView.bringToFront();
                    item.setFileSize(result);
                    sizeView.setText(formatSize(result));
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showSize((Long) result);
        }
    }

    /**
     * Callbacks for the three buttons. onPlay comes only with a non-null file, while onSelect may
     * receive null.
     */
    public interface FilePreViewListener {
        void onPlay(FilePreviewItem file);

        void onSelect(FilePreviewItem file);

        void onChoiceFile();
    }
}
