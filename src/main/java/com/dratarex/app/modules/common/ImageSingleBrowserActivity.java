/*
 * Shows one image full screen from the imageUrl extra, loaded through xUtils with the app's avatar
 * image options, and closes when the photo is tapped. initViews shows the progress bar, reads the
 * URL, installs the tap listener and then calls loadImage, which binds the image and schedules
 * hiding the bar.
 */
package com.dratarex.app.modules.common;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.photoview.PhotoView;
import com.dratarex.components.photoview.PhotoViewListeners;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片单一查看
 */
@ContentView(R.layout.activity_common_singlebrowser)
@CustomTitleView(0)
public class ImageSingleBrowserActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private PhotoView photoView;
    @ViewInject(R.id.progressbar_hoding)
    private ProgressBar progressBar;

    private String imageUrl = "";

    private void loadImage() {
        // Loads imageUrl with the avatar image options. An empty extra leaves imageUrl as whatever
        // getStringExtra returned.
        x.image().bind(photoView, imageUrl, AppUtil.getAvatarImageOptions());
        hideProgressDelayed();
    }

    /**
     * bringToFront keeps the spinner drawn above the photo view.
     */
    private void showProgressBar() {
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The bar hides after a fixed 500 ms counted from the bind call; this code does not wait for
     * the image to finish loading.
     */
    private void hideProgressDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 500L);
    }

    @Override
    public void initViews() {
        showProgressBar();
        imageUrl = getStringExtra("imageUrl");
        photoView.setOnPhotoTapListener(new PhotoViewListeners.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImageSingleBrowserActivity.this.finish();
            }
        });
        loadImage();
    }

    /**
     * Builds the title bar configuration through ViewConfigBuilder rather than the base class, and
     * sets a transparent status bar for the full-screen view.
     */
    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig helper = ViewConfigBuilder.createViewConfig(this);
        helper.setTransparentStatusBar(true);
        return helper;
    }
}
