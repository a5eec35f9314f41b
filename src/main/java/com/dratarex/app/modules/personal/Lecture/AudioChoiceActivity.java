/*
 * Lets the user pick an audio file from one of two sources and hands it back to the calling
 * screen. The two buttons set state_sel, and updateList clears the shared records list and starts
 * an AsyncTask. Source 0 walks the app's audio directory recursively; source 1 runs AudioScanner
 * over the content resolver. Both tasks deliver their list to updateAdapter on the main thread,
 * and while a load runs the state flag blocks switching sources. Choosing an item returns it with
 * RESULT_OK; deleting one asks for confirmation, removes the file and reloads. Playback stops on
 * every reload and on pause, and empty subfolders are removed when the screen is destroyed.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.adapter.AudioAdapter;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FollowupButton;
import com.dratarex.app.modules.photopicker.utils.DisplayUtils;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.AudioScanner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.core.audio.AudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ViewInjectable
@ContentView(R.layout.activity_audiochoice)
@CustomTitleView(R.layout.layout_captionview_audiochoice)
public class AudioChoiceActivity extends BaseActivity {
    @ViewInject(R.id.rb_localfile)
    private FollowupButton localFile;
    @ViewInject(R.id.rb_myrecord)
    private FollowupButton myRecord;
    @ViewInject(R.id.listview_file)
    private ListView lv_file;
    private AudioAdapter mAdapter;
    /**
     * The adapter is built on this list object, so its contents are replaced in place and the
     * field is never reassigned.
     */
    private List<AudioItem> records = new ArrayList<>();
    private String dirPath;
    /**
     * Set to true by updateList and back to false by updateAdapter; while it is true, both button
     * handlers ignore clicks.
     */
    private boolean state = false; //列表加在数据状态
    /**
     * 0 loads from dirPath with the tips hidden; 1 loads through AudioScanner with the tips shown.
     * The value is also passed to the adapter's setDeleteMode.
     */
    private int state_sel = 0;  //选择项
    @ViewInject(R.id.tv_tips)
    private TextView tips;

    private void init() {


        // The trailing separator is added here, and the folder is created if it is missing, so the
        // local scan always has a directory to start from.
        dirPath = AppUtil.getAudioDir() + File.separator;

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    private void updateList() {
        // mAdapter is still null when initViews stopped at the missing-SD-card check, so no list
        // is shown and no scan starts.
        if (mAdapter == null) {
            return;
        }
        // Playback is stopped before the entries it may belong to are cleared.
        AudioPlayer.stop();
        state = true;
        if (state_sel==0) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
        }
        // The old entries are dropped at once; the new ones only arrive later, when the background
        // task calls updateAdapter.
        records.clear();
        mAdapter.setDeleteMode(state_sel);
        myRecord.setChecked(state_sel == 0 ? true : false);
        localFile.setChecked(state_sel == 1 ? true : false);

        if (state_sel == 0) {
            updateFromLocal();
        } else {
            updateRecord();
        }

    }

    /*
        将空的文件夹删除掉
     */
    private void checkEmptyDir() {
        // Only direct children of the audio folder are checked, so an empty folder nested deeper
        // stays in place.
        File file = new File(AppUtil.getAudioDir());
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    if (f.listFiles().length <= 0) {
                        f.delete();

                    }
                }
            }

        }

    }

    private void updateFromLocal() {
        // The directory walk runs in doInBackground off the main thread, and onPostExecute hands
        // the result back on the main thread.
        new AsyncTask() {
            // This list shadows the activity's records field, so the background thread fills a
            // private list and never touches the one the adapter is showing.
            private List<AudioItem> records = new ArrayList<>();

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object[] params) {
                scanDir(dirPath);
                return null;
            }

            private void scanDir(String filepath) {
                File file = new File(filepath);
                if (!file.exists()) {
                    return;
                }
                File[] tempList = file.listFiles();
                for (int i = 0; i < tempList.length; i++) {

                    //如果是目录就递归调用
                    if (tempList[i].isFile()) {
                        String tempName = tempList[i].getName();
                        String tempPath = tempList[i].getAbsolutePath();
                        // The split is at the last dot: "talk.v2.mp3" gives name "talk.v2" and
                        // type "MP3", while "memo" gives name "memo" and an empty type.
                        int index = tempName.lastIndexOf(".");
                        String name = index < 0 ? tempName : tempName.substring(0, index);
                        String tpye = index < 0 ? "" : tempName.substring(index + 1).trim().toLowerCase();
                        AudioItem record = new AudioItem();
                        record.setName(name);
                        record.setFileType(tpye.toUpperCase());
                        record.setTime(0);
                        record.setFilePath(tempPath);
                        // The id comes from the clock at scan time, not from the file.
                        record.setUuid(System.currentTimeMillis());
                        record.setFileSize(fileSize(new File(tempPath)));
                        records.add(record);

                    }
                    // Directories without entries are skipped; non-empty ones are walked
                    // recursively, as deep as the folders nest.
                    if (tempList[i].isDirectory() && tempList[i].listFiles().length > 0) {
                        scanDir(tempList[i].getAbsolutePath());
                    }
                }
            }


            @Override
            protected void onPostExecute(Object o) {
                updateAdapter(records);

            }
        }.execute();

    }

    private void updateRecord() {
        new AsyncTask() {
            private AudioScanner mediaScanner;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The scanner is created and run on the background thread; onPostExecute reads its
                // records only after the scan has finished.
                mediaScanner = new AudioScanner(getContentResolver());
                mediaScanner.scan();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                updateAdapter(mediaScanner.getAudioRecords());
            }
        }.execute();

    }

    /**
     * Returns the stream's available() count, which for a readable file is its byte length as an
     * int, capped at Integer.MAX_VALUE. It returns 0 when the file is missing or cannot be opened.
     */
    private long fileSize(File file) {
        FileInputStream fis = null;
        long size = 0;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.available();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Reached from both loaders on the main thread. Clearing state here is what lets the source
     * buttons work again.
     */
    private void updateAdapter(List<AudioItem> result) {
        records.clear();
        records.addAll(result);
        mAdapter.setDeleteMode(state_sel);
        state = false;
    }

    /**
     * Switches to source 1, unless a load is running or source 1 is already shown.
     */
    @Event(R.id.rb_localfile)
    private void localFile(View v) {
        if (state) {
            return;
        }
        if (state_sel == 1) {
            return;
        }
        state_sel = 1;
        updateList();

    }

    /**
     * Switches to source 0 under the same two guards.
     */
    @Event(R.id.rb_myrecord)
    private void myrecord(View v) {
        if (state) {
            return;
        }
        if (state_sel == 0) {
            return;
        }
        state_sel = 0;
        updateList();
    }

    @Override
    public void onDestroy() {
        // Empty folders are removed before the base class tears the activity down.
        checkEmptyDir();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.stop();
    }

    @Override
    public void initViews() {
        // Without an SD card the method returns before the adapter is created, so later updateList
        // calls do nothing.
        if (!DisplayUtils.isSdCardAvailable()) {
            Toast.makeText(this, "未找到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        init();
        mAdapter = new AudioAdapter(this, records, this, new AudioAdapter.OnAudioActionListener() {
            @Override
            public void onChoice(final AudioItem item) {
                if (item != null) {
                    Intent intent = new Intent();
                    putSerializableExtra(intent, "AUDIO_RECORD_ITEM", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onDelete(final AudioItem item) {
                if (item != null) {
                    new ConfirmDialog(AudioChoiceActivity.this, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onPositive() {

                            File file = new File(item.getFilePath());
                            if (file.exists()) {
                                // The list reloads only when a file was actually there; it reloads
                                // the source currently selected in state_sel.
                                file.delete();
                                updateList();
                            }


                        }

                        @Override
                        public void onNegative() {

                        }
                    })
                            .setTitleText("删除录音文件")
                            .setMessageHtml("录音文件删除后无法恢复，是否要删除？")
                            .setPositiveHtml("删除")
                            .show();
                }
            }
        });
        lv_file.setAdapter(mAdapter);
        // The first load uses state_sel's initial value 0, the local directory scan.
        updateList();


    }


}
