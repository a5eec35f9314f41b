/*
 * Lists videos in two tabs and returns the one the user picks. updateList clears the shared list,
 * sets the adapter's delete mode and loads in an AsyncTask: tab 0 reads the record directory, tab
 * 1 asks VideoScanner. The loading flag and a null adapter, meaning no SD card, make the tab
 * handlers do nothing. Play opens MediaViewActivity; delete asks for confirmation, removes the
 * file and reloads.
 */
package com.dratarex.app.modules.personal.video;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.adapter.VideoAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.modules.photopicker.utils.DisplayUtils;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.VideoScanner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.hyvarecording.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择讲座视频：tab 0 列出自己录的视频（AppUtil.getVideoDir()下的mp4，可删除），
 * tab 1 列出媒体库里的本地mp4（VideoScanner）。选中一项以"AUDIO_RECORD_ITEM"返回VideoInfo。
 */
@ContentView(R.layout.activity_videochoice)
@CustomTitleView(0)
public class VideoChoiceActivity extends BaseActivity {

    @ViewInject(R.id.captionview)
    private View captionView;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.tv_video_myrecord)
    private TextView myRecordTab;
    @ViewInject(R.id.tv_video_localfile)
    private TextView localFileTab;
    @ViewInject(R.id.listview_video)
    private ListView listView;
    @ViewInject(R.id.tv_video_empty)
    private TextView emptyText;

    private VideoAdapter adapter;
    /** 适配器持有这个列表，每次加载原地替换内容 */
    private final List<VideoInfo> videos = new ArrayList<VideoInfo>();
    /** 加载中不响应切换tab */
    private boolean loading = false;
    private int selectedTab = 0;

    @Event(R.id.iv_video_back)
    private void goBack(View view) {
        close();
    }

    @Event(R.id.tv_video_myrecord)
    private void myRecord(View view) {
        // Clicking the tab already shown, or any tab while a load runs, is ignored.
        if (loading || adapter == null || selectedTab == 0) {
            return;
        }
        selectedTab = 0;
        updateList();
    }

    @Event(R.id.tv_video_localfile)
    private void localFile(View view) {
        if (loading || adapter == null || selectedTab == 1) {
            return;
        }
        selectedTab = 1;
        updateList();
    }

    private void updateList() {
        loading = true;
        myRecordTab.setTextColor(getResources().getColor(selectedTab == 0 ? R.color.blue : R.color.black));
        localFileTab.setTextColor(getResources().getColor(selectedTab == 1 ? R.color.blue : R.color.black));
        // Emptied at once so the old tab's items are not shown under the new tab's highlight while
        // loading.
        videos.clear();
        // 只有自己录的视频可以删除
        adapter.setDeleteMode(selectedTab);
        // Copied so the background work scans the tab chosen when the load started.
        final int tab = selectedTab;
        new AsyncTask<Void, Void, List<VideoInfo>>() {
            @Override
            protected List<VideoInfo> doInBackground(Void... params) {
                if (tab == 0) {
                    return scanRecordDir();
                }
                VideoScanner scanner = new VideoScanner(getContentResolver());
                try {
                    // Scanner failures are only printed, and whatever records it gathered are
                    // still shown.
                    scanner.scanVideos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return scanner.getVideoRecords();
            }

            @Override
            protected void onPostExecute(List<VideoInfo> result) {
                // onPostExecute runs on the main thread, so the list the adapter holds is only
                // changed there.
                videos.clear();
                videos.addAll(result);
                adapter.setDeleteMode(selectedTab);
                emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                // Clearing the flag lets the tab buttons work again.
                loading = false;
            }
        }.execute();
    }

    /** 录像目录下的mp4文件，时长在列表显示时再读 */
    private List<VideoInfo> scanRecordDir() {
        List<VideoInfo> result = new ArrayList<VideoInfo>();
        File dir = new File(AppUtil.getVideoDir());
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the tab then shows
        // as empty.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            // The check ignores case, so "clip.MP4" is listed too; folders are skipped.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                VideoInfo info = new VideoInfo();
                info.setFullPath(file.getAbsolutePath());
                info.setFileSize(file.length());
                info.setTime(0);
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public void initViews() {
        setViewImmersion(captionView);
        captionText.setText(R.string.video_choice_caption);
        // Without an SD card no adapter is created, so the list stays empty and the tab handlers
        // return early.
        if (!DisplayUtils.isSdCardAvailable()) {
            Toast.makeText(this, "未找到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter = new VideoAdapter(this, videos, this, new VideoAdapter.OnVideoActionListener() {
            @Override
            public void onChoice(VideoInfo item) {
                if (item != null) {
                    Intent intent = new Intent();
                    putSerializableExtra(intent, "AUDIO_RECORD_ITEM", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onPlay(VideoInfo item) {
                if (item != null) {
                    LectureProject project = new LectureProject();
                    // The project carries the file name as title and the local path as URL for
                    // MediaViewActivity.
                    project.setTitle(new File(item.getFullPath()).getName());
                    project.setType(1);
                    project.setUrl(item.getFullPath());
                    Intent intent = new Intent(VideoChoiceActivity.this, MediaViewActivity.class);
                    intent.putExtra("project", project);
                    startActivity(intent);
                }
            }

            @Override
            public void onDelete(final VideoInfo item) {
                if (item != null) {
                    new ConfirmDialog(VideoChoiceActivity.this, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onPositive() {
                            File file = new File(item.getFullPath());
                            // A file that is already gone is neither deleted nor followed by a
                            // reload.
                            if (file.exists()) {
                                file.delete();
                                updateList();
                            }
                        }

                        @Override
                        public void onNegative() {
                        }
                    })
                            .setTitleText("删除视频文件")
                            .setMessageHtml("视频文件删除后无法恢复，是否要删除？")
                            .setPositiveHtml("删除")
                            .show();
                }
            }
        });
        listView.setAdapter(adapter);
        // The first load shows tab 0, the user's own recordings.
        updateList();
    }
}
