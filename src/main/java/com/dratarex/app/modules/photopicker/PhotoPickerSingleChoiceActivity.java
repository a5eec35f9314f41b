/*
 * Shows one image full screen and lets the user flip its selection. initViews reads the URL, the
 * photo item and the current checked flag from the intent, labels the button to match, shows the
 * progress bar and binds the image with xUtils. The button sends back the same photo with the
 * opposite flag as RESULT_OK. Tapping the photo closes the screen without setting a result.
 */
package com.dratarex.app.modules.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.modules.photopicker.model.PhotoItem;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.photoview.PhotoView;
import com.dratarex.components.photoview.PhotoViewListeners;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片单选
 */
@ContentView(R.layout.activity_common_photopicker_singlechoice)
@CustomTitleView(0)
public class PhotoPickerSingleChoiceActivity extends BaseActivity {

    @ViewInject(R.id.progressbar_hoding)
    private ProgressBar progressBar;

    @ViewInject(R.id.bt_exbutton1_ivbutton)
    private Button actionButton;

    @ViewInject(R.id.captionview)
    private View captionView;

    @ViewInject(R.id.image)
    private PhotoView photoView;

    private String imageUrl = "";
    private PhotoItem photo;
    /**
     * Selection state on entry. select returns its negation rather than this value.
     */
    private boolean checked = false;

    private void loadImage() {
        x.image().bind(photoView, imageUrl, AppUtil.getAvatarImageOptions());
        // The bar is hidden on a fixed timer, not when loading completes, so it may disappear
        // before the image shows.
        hideProgressDelayed();
    }

    private void showProgressBar() {
        final ProgressBar p = progressBar;
        // Brought to front so it draws above the photo view.
        p.bringToFront();
        p.setVisibility(View.VISIBLE);
    }

    // Hides the loading indicator after a short delay
    private void hideProgressDelayed() {
        // Built without an explicit Looper, so it posts to the calling thread's looper. Since
        // initViews runs on the UI thread, the runnable touches the view there.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 500);

    }


    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig config = ViewConfigBuilder.createViewConfig(this);
        config.setFullScreen(true);
        return config;
    }


    @Event(R.id.bt_exbutton1_ivbutton)
    private void select(View v) {
        Intent data = new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("IMAGE_PHOTOPICKER_PHOTO", photo);
        // Toggles the flag. Opened with checked true (label "取消选择"), this returns false, which
        // means deselect.
        bundle.putBoolean("IMAGE_PHOTOPICKER_PHOTO_CHECKED",!checked);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        close();
    }

    @Override
    public void initViews() {
        showProgressBar();
        imageUrl = getStringExtra("imageUrl");
        photo = (PhotoItem) getSerializableExtra("IMAGE_PHOTOPICKER_PHOTO");
        checked =getBooleanExtra("IMAGE_PHOTOPICKER_PHOTO_CHECKED",false);
        actionButton.setText(checked?"取消选择":"选择");
        // Keeps the title bar above the full-screen photo, and setViewImmersion adjusts it for the
        // immersive layout.
        captionView.bringToFront();
        setViewImmersion(captionView);
        photoView.setOnPhotoTapListener(new PhotoViewListeners.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // No setResult here, so the caller gets RESULT_CANCELED with no data.
                finish();
            }
        });

        loadImage();
    }
}
