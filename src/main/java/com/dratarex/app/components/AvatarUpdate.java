/*
 * A compound view that shows a round avatar thumbnail with an edit icon and an animated uploading
 * indicator, and turns a picked or captured image into an uploaded avatar. The host activity
 * forwards its onActivityResult calls here. A gallery pick or a camera photo is sent to the
 * circular clip screen, and the clipped file that comes back is posted to the photo upload URL.
 * The outcome goes to the UpdateResultListener. showUploading and hideUploading share the cached
 * animation and toggle the thumbnail's enabled state around each upload.
 */
package com.dratarex.app.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.util.FileUtils;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.modules.common.ImageCircleClipActivity;
import com.dratarex.app.modules.personal.ModifyPersonalInfoActivity;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.io.File;
import java.util.ArrayList;

public class AvatarUpdate extends RelativeLayout {

    private ImageView editPhotoIcon;
    private RoundBorderImageView thumbnail;
    private ImageView uploadingView;
    private Uri fileUri;
    private final int defaultValue = -1;
    /**
     * Both upload callbacks call this directly, so it must be set before a clipped image comes
     * back.
     */
    private UpdateResultListener updateResultListener;

    public void setUpdateResultListener(UpdateResultListener updateResultListener) {
        this.updateResultListener = updateResultListener;
    }


    public void setFileUri(Uri fileUri) {
        if (fileUri != null)
            Log.e("TAG", "设置fileuri");
        this.fileUri = fileUri;
    }

    public interface UpdateResultListener {

        public void onSuccess();

        public void onError();
    }

    public AvatarUpdate(Context context) {
        this(context, null);
    }

    public AvatarUpdate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The inflated layout must hold these three ids with matching view types, because the casts
     * here and later calls on these fields depend on them.
     */
    public AvatarUpdate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_avatar_update, this);
        thumbnail = (RoundBorderImageView) findViewById(R.id.iv_thumbnail);
        editPhotoIcon = (ImageView) findViewById(R.id.iv_editphoto);
        uploadingView = (ImageView) findViewById(R.id.iv_uploading);
    }

    /**
     * Only an existing file is uploaded, and the clipped file is deleted after either callback. A
     * server reply counts as success only when ResponseParser accepts it, and a missing file shows
     * a toast without notifying the listener.
     */
    private void uploadAvatar(final String path, final Activity activity) {
        File file = new File(path);
        if (file.exists()) {
            showUploading();
            HttpApi.uploadFileAndPost(path, ApiUrls.uploadPhotoUrl(), new UploadCallback<String>() {
                @Override
                public void onError(String msg) {
                    updateResultListener.onError();
                    hideUploading();
                    FileUtils.deleteFile(path);
                }

                @Override
                public void onSuccess(String result) {
                    boolean uploadResult = ResponseParser.isSucceed(result);
                    hideUploading();
                    FileUtils.deleteFile(path);
                    if (uploadResult) {
                        updateResultListener.onSuccess();
                    } else {
                        updateResultListener.onError();
                    }
                }
            });
        } else {
            Toast.makeText(activity, getResources().getString(R.string.t_personal_uploadimagefailed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Clearing the cached animation makes the next showUploading read the background drawable
     * again, and re-enabling the thumbnail undoes showUploading.
     */
    private void hideUploading() {
        if (loadingAnimation != null) loadingAnimation.stop();
        uploadingView.setVisibility(View.GONE);
        thumbnail.setEnabled(true);
        loadingAnimation = null;
    }

    private AnimationDrawable loadingAnimation;

    /**
     * The uploading view's background has to be an AnimationDrawable for this cast. It is kept in
     * a field so that hideUploading stops the same instance, and bringToFront keeps the indicator
     * drawn above the thumbnail.
     */
    private void showUploading() {
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) uploadingView.getBackground();
        }
        loadingAnimation.start();
        uploadingView.setVisibility(View.VISIBLE);
        thumbnail.setEnabled(false);
        uploadingView.bringToFront();
    }


    /**
     * The clip screen's result comes back through the activity with
     * ImageCircleClipActivity.REQUEST_CODE, so the host must forward it to onActivityResult here
     * for the upload to start.
     */
    private void startImageClip(final String path, final Activity activity) {
        Intent clipIntent = new Intent(activity, ImageCircleClipActivity.class);
        clipIntent.putExtra(ImageCircleClipActivity.IMAGE_URI_KEY, path);
        activity.startActivityForResult(clipIntent, ImageCircleClipActivity.REQUEST_CODE);
    }

    /**
     * Three independent checks match the request code, and every branch ignores results other than
     * RESULT_OK.
     */
    public void onActivityResult(final ModifyPersonalInfoActivity activity, final int requestCode, final int resultCode, final Intent data) {

        // 65281: image picked from the gallery
        if (resultCode == Activity.RESULT_OK && requestCode == 65281) {
            try {
                ArrayList<String> images = data.getStringArrayListExtra("picker_result");
                // Only the first picked path is clipped, and a null or empty list does nothing.
                if (images != null && images.size() > 0) {
                    startImageClip(images.get(0), activity);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // 65282: photo taken with the camera
        if (resultCode == Activity.RESULT_OK && requestCode == 65282) {
            try {
                // The camera branch reads the photo path from the value kept in AppPreferences,
                // not from the returned Intent.
                String path = new AppPreferences(activity).getTakeCameraSharePath();
                File file = new File(path);
                // If the captured file is missing, nothing happens and no message is shown.
                if (file.exists()) {
                    startImageClip(path, activity);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The clipped image's path goes straight to upload. Any exception resets the indicator and
        // shows the same failure toast as a missing file.
        if (resultCode==Activity.RESULT_OK&&requestCode==ImageCircleClipActivity.REQUEST_CODE){
            try {
                String uploadPath=data.getStringExtra(ImageCircleClipActivity.RETURN_URI_KEY);
                uploadAvatar(uploadPath,activity);

            }catch (Exception e){
                e.printStackTrace();
                hideUploading();
                Toast.makeText(activity, getResources().getString(R.string.t_personal_uploadimagefailed), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }


}
