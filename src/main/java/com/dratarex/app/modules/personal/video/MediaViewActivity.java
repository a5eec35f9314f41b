/*
 * Plays one LectureProject passed in as the "project" extra in a full-screen player activity
 * without a title bar. The activity acts as the player's data provider: it turns the project into
 * a single media item and supplies its cover. It also answers the player's callbacks, switching
 * the screen mode, reporting the start position and always saying the user is logged in. initViews
 * clears the project's preview minutes before playback, and the player follows the activity's
 * pause, resume and destroy.
 */
package com.dratarex.app.modules.personal.video;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.ImageView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.hyvarecording.media.DebugLog;
import com.dratarex.vp.android.model.MediaItem;
import com.dratarex.vp.android.model.MediaSource;
import com.dratarex.vp.android.view.MediaController;
import com.dratarex.vp.android.view.PlayerDataProvider;
import com.dratarex.vp.android.view.VPPlayer;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mediaview)
@CustomTitleView(0)
public class MediaViewActivity extends BaseActivity implements PlayerDataProvider {
    @ViewInject(R.id.av_avplayer)
    private VPPlayer player;
    @ViewInject(R.id.iv_back)
    private View backView;
    private LectureProject project;
    /**
     * seekStartTime
     */
    private int seekStartTime=0;
    private VPPlayer.PlayCallback playCallback = new VPPlayer.PlayCallback() {
        @Override
        public boolean validatedLogin() {

            // Always reports a valid login, so the player never asks for one here.
            return true;
        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onPlaying(int position) {

        }

        @Override
        public void onFullScreen(int position) {
            setFullScreenMode();
        }

        @Override
        public void onNormalScreen(int position) {
            setNormalScreenMode();
        }

        @Override
        public void onStopVideo() {
        }

        @Override
        public int seekPositon() {
            if (project!=null){
                seekStartTime=project.getTrylookTime();
            }
            return seekStartTime;
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onSeekOver() {
        }

        @Override
        public void onPlayFinish() {

        }
    };

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig viewConfig = ViewConfigBuilder.createViewConfig(this);
        viewConfig.setShowTitleBar(false);
        return viewConfig;
    }

    private synchronized void setFullScreenMode() {
        player.setScreenMode(MediaController.ScreenMode.FULL);
    }

    private synchronized void setNormalScreenMode() {
        player.setScreenMode(MediaController.ScreenMode.NORMAL);
    }


    /**
     * 获取界面要播放的数据
     */
    @Override
    public ArrayList<MediaItem> getMediaItems() {
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
        if (project != null) {
            MediaItem mediaItem = new MediaItem();
            MediaSource mediaSource = new MediaSource();
            mediaSource.setType(project.getType());
            mediaSource.setUrl(project.getUrl());
            ArrayList<MediaSource> mediaSources = new ArrayList<MediaSource>();
            mediaSources.add(mediaSource);
            mediaItem.setTrylookTime(project.getTrylookTime());
            mediaItem.setTitle(project.getTitle());
            mediaItem.setSources(mediaSources);
            mediaItems.add(mediaItem);
        }
        return mediaItems;
    }

        /**
         * Extracts a frame from a local video path with the platform ThumbnailUtils, and returns
         * null and logs the failure when no frame can be made.
         */
        private Bitmap createVideoThumbnail() {
        if (project == null) {

            return null;
        }
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.
                createVideoThumbnail(project.getUrl(), 2);
        if (bitmap == null) {
            DebugLog.logDebug("HYVACapture_Activity", "Failed to generate video preview");
        }
        return bitmap;
    }

    /**
     * 统一的加载图片的方法
     */
    private void loadCover(ImageView imageView) {
        if (project != null) {
            // URLs beginning with http load the project's logo image. Other URLs count as local
            // files and get a frame from the video itself, but only for the video media type.
            if (project.getUrl().startsWith("http") || project.getUrl().startsWith("https")) {
                x.image().bind(imageView, project.getLogo());
            } else {
                if(project.getType() == AppConstants.MediaTypes.VEDIO){
                    Bitmap videoThumbnail = createVideoThumbnail();
                    if (videoThumbnail != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(videoThumbnail);
                    }
                }
            }
        }
    }


    /**
     * 装载封面图片
     */
    @Override
    public void loadCoverImage(ImageView imageView) {
        loadCover(imageView);

    }

    @Override
    public void lockPortrait() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after the base teardown, when the activity is destroyed.
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.resume();
    }


    @Override
    public void initViews() {
        project = (LectureProject) getSerializableExtra("project");
        // Without a project there is nothing to play, so the activity shows a toast and closes
        // before it touches the player.
        if (project==null){
            showToast(getStringRes(R.string.t_media_failed));
            close();
            return;
        }
        // Keeps the back button drawn above the player view.
        backView.bringToFront();
        // Setting the preview minutes to 0 feeds both the media item and seekPositon, so the full
        // video plays from the start.
        project.setTrylookTime(0);
        player.setScreenMode(MediaController.ScreenMode.NORMAL).setDataProvider(this).setVideoPlayCallback(playCallback);
        player.play();

    }
}
