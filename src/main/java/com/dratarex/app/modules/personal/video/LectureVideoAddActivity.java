/*
 * Lets a user create or edit a video item for a lecture: pick a cover image, record or choose a
 * video, enter title, intro, price and preview minutes, then save it as a draft or submit it.
 * Saving or submitting runs validateAndUpload, which fills the shared project object and calls
 * uploadVideo. That method splits a local video file into 1 MiB chunks on a background thread.
 * progressHandler carries the chunk callbacks back to the UI thread and calls saveTopic once a URL
 * comes back. When no local file exists at the video path, saveTopic runs at once. The uploading
 * flag blocks a second save or submit, blocks close, and disables the preview while any of this is
 * in flight.
 */
package com.dratarex.app.modules.personal.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.BitmapUtils;
import com.common.util.FileUtils;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.CaptureSideDialog;
import com.dratarex.app.model.AuditRecord;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.ChunkInfo;
import com.dratarex.app.api.FileUploader;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.hyvarecording.media.VideoInfo;
import com.dratarex.hyvarecording.view.VideoPreView;
import com.dratarex.recorder.dialog.NoTitleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import device.camera.support.util.CameraSupport;

@PermissionRequest(permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE})
@ContentView(R.layout.activity_lecture_add_video)
@CustomTitleView(R.layout.layout_captionview_base)
public class LectureVideoAddActivity extends BaseActivity implements ImageSelectorView.ImageSelectorListener {
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.mark)
    private LinearLayout markLayout;
    @ViewInject(R.id.mark_text)
    private TextView markText;
    /**
     * 输入框
     */
    @ViewInject(R.id.audio_title)
    private EditText titleEdit;
    @ViewInject(R.id.audio_yundou)
    private EditText goldEdit;
    @ViewInject(R.id.free_check)
    private ImageView freeCheckView;
    @ViewInject(R.id.ll_free)
    private LinearLayout freeLayout;
    @ViewInject(R.id.free)
    private TextView freeText;
    @ViewInject(R.id.audio_intro)
    private EditText introEdit;
    @ViewInject(R.id.logo)
    private ImageSelectorView logoSelector;
    @ViewInject(R.id.ll_record_video)
    private VideoPreView recordPreview;
    // The video to upload or play. In edit mode it is rebuilt in initViews from the project's
    // stored URL and duration rather than a local file.
    private VideoInfo recordItem;


    // Random id, made new on each uploadVideo call. It is sent as FileName with every chunk of
    // that upload.
    private UUID uploadId;
    private int uploadedCount;
    // Number of 1 MiB chunks in the current file. The worker thread loops over it, and it becomes
    // the progress bar maximum.
    private int chunkCount;

    /**
     * 进度条及布局
     */
    @ViewInject(R.id.ll_upload)
    private LinearLayout uploadLayout;
    @ViewInject(R.id.upload_progressbar)
    private ProgressBar uploadProgressBar;
    @ViewInject(R.id.btn_upload)
    private TextView uploadButton;
    /**
     * 是否正在上传
     */
    private Boolean uploading = false;
    /**
     * 试看时长（分钟）
     */
    private int trylookTime;
    /**
     * 封面全路径
     */
    private String coverPath = "";
    /**
     * 编辑对象
     */
    private  LectureProject project;
    /**
     * 所属讲座
     */
    private int lectureId;
    /**
     * 提交状态
     */
    private  int submitState;

    // Shows the chosen video in the preview and puts its formatted file size on the upload button
    // label. It does nothing while no video is set.
    private void showSelectedVideo() {
        if (recordItem != null) {
            recordPreview.setVideoRecord(recordItem);
            uploadButton.setText(getResources().getString(R.string.t_lec_upload_video, FileUtils.formatFileSize(recordItem.getFileSize())));

        }
    }

    // Guards against a missing video, then either uploads a local file or saves directly. Saving
    // directly covers the case where the path holds no existing file, such as the remote URL set
    // in edit mode.
    private void uploadVideo() {
        if (recordItem == null) {
            showToast(getStringRes(R.string.t_lecture_record));
        } else {
            uploadId = UUID.randomUUID();
            final String fullPath = recordItem.getFullPath();
            final File file =new File(fullPath);
            if (file.exists()) {
                // These UI changes and the uploading flag must be set before the thread starts, so
                // save, submit and close are blocked from the first chunk onward.
                uploadLayout.setVisibility(View.VISIBLE);
                uploading = true;
                recordPreview.setOperateAble(false);
                long fileLength = file.length();
                long blockSize = 1024 * 1024;
                // Ceiling division into 1 MiB chunks. For example, 2,621,440 bytes is 2 full
                // chunks plus a remainder, giving 3. A zero-length file gives 0 chunks, so no
                // request is made and the upload ends here as failed.
                chunkCount = (int) (fileLength / blockSize + (fileLength % blockSize > 0 ? 1 : 0));
                if (chunkCount == 0) {
                    uploading = false;
                    recordPreview.setOperateAble(true);
                    uploadButton.setText(getStringRes(R.string.t_lecture_uploadfailed));
                    return;
                }
                uploadedCount = 0;
                uploadButton.setText(getStringRes(R.string.t_lecture_uploadstart));
                uploadProgressBar.setMax(chunkCount);
                uploadProgressBar.setProgress(0);
                // Chunks are sent one after another from this worker thread. The listener runs off
                // the UI thread, so it only posts messages to progressHandler and never touches
                // views directly.
                new Thread() {
                    @Override
                    public void run() {
                        FileUploader uploader = FileUploader.getInstance();
                        for (int i = 0; i < chunkCount; i++) {
                            ChunkInfo chunkInfo = new ChunkInfo();
                            chunkInfo.setChunk(i);
                            chunkInfo.setChunks(chunkCount);
                            // Every chunk reports the full block size as its length, including a
                            // shorter last chunk.
                            chunkInfo.setChunkLength((int) blockSize);
                            chunkInfo.setFilePath(file.getPath());
                            Map<String, String> param = new HashMap<>();
                            param.put("FileName", uploadId.toString());
                            param.put("SourceFileName", file.getName());
                            // The byte offset of chunk i is blockSize * i. For example, chunk 2
                            // starts at 2,097,152.
                            param.put("Offset", String.valueOf((int) blockSize * i));
                            uploader.upload(ApiUrls.CmsUrls.uploadTopicFile(), file, param, chunkInfo, new FileUploader.UploadListener() {
                                @Override
                                public void onProgress(int progress) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = progress;
                                    Log.e("TAG", "pro" + progress);
                                    progressHandler.sendMessage(message);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage, Map<String, List<String>> headers) {
                                    Message message = new Message();
                                    message.what = 3;
                                    message.obj = errorMessage;
                                    progressHandler.sendMessage(message);
                                }

                                @Override
                                public void onFinish(int finishCode, String responseBody, Map<String, List<String>> headers) {
                                    Message message = new Message();
                                    message.what = 2;
                                    message.obj = responseBody;
                                    progressHandler.sendMessage(message);
                                }
                            });
                        }
                    }
                }.start();
            } else {
                saveTopic();
            }
        }
    }

    // Created during activity construction on the main thread, so handleMessage runs on the UI
    // thread. Message 1 is progress, 2 is a finished response and 3 is an error.
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int data = (int) msg.obj;
                int count = uploadProgressBar.getMax();
                // The percentage is the progress value over the bar maximum. For example, 3 out of
                // a maximum of 5 gives 3*100/5 = 60.
                uploadButton.setText(getStringFormatted(R.string.t_lecture_uploadprogress, data * 100 / count));
                uploadProgressBar.setProgress(data);
            } else if (msg.what == 2) {
                uploadButton.setText(getStringRes(R.string.t_lecture_uploadcompleted));
                uploadProgressBar.setProgress(100);
                // The video URL is taken from the upload response body. The recorded duration is
                // copied into the project before the save, whether or not the URL is empty.
                String url = ResponseParser.parseData((String) msg.obj);
                project.setTimers(recordItem.getTime());
                if (!TextUtils.isEmpty(url)) {
                    project.setUrl(url);
                    saveTopic();
                } else {
                    uploading = false;
                    recordPreview.setOperateAble(true);
                    showToast(getStringRes(R.string.t_lecture_uploadfailed));
                }
            } else if (msg.what == 3) {
                // On an error the form is unlocked and the bar is reset, so the user can retry
                // with save or submit.
                uploading = false;
                recordPreview.setOperateAble(true);
                uploadButton.setText(getStringRes(R.string.t_lecture_uploadfailed));
                uploadProgressBar.setProgress(0);
            }
        }
    };

    // Checks the fields in order: title, intro, cover image, then price when the item is not free.
    // It shows a toast and stops at the first failure. The project is only changed once title,
    // intro, cover and price have passed.
    private void validateAndUpload() {
        String title = titleEdit.getText().toString();
        String intro = introEdit.getText().toString();

        if (TextUtils.isEmpty(title)) {
            showToast(getStringRes(R.string.t_lecture_inputtitle));
            return;
        }
        if (TextUtils.isEmpty(intro)) {
            showToast(getStringRes(R.string.t_lecture_inputintro));
            return;
        }
        // The cover is required. When several images are present, the last one's path is kept as
        // coverPath.
        List<ImageItem> finalImageList = logoSelector.getFinalImageList();
        if (finalImageList.size() > 0) {
            Iterator<ImageItem> iterator = finalImageList.iterator();
            while (iterator.hasNext()) {
                ImageItem next = iterator.next();
                coverPath = next.getPath();
            }

            // Checked here before any project setter runs. A non-numeric price therefore leaves
            // the project unchanged.
            if (!freeCheckView.isSelected()) {
                try {
                    Integer.valueOf(goldEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getStringRes(R.string.t_lecture_inputbean));
                    return;
                }
            }
            project.setTitle(title);
            project.setIntro(intro);
            if (!freeCheckView.isSelected()) {
                try {
                    project.setGold(Integer.valueOf(goldEdit.getText().toString()));
                } catch (Exception e) {
                    showToast(getStringRes(R.string.t_lecture_inputbean));
                    e.printStackTrace();
                    return;
                }
            } else {
                // A free item always stores a price of 0, whatever text the price field shows.
                project.setGold(0);
            }
            project.setTrylookTime(trylookTime);
            project.setState(submitState);
            uploadVideo();
        } else {
            showToast(getStringRes(R.string.t_lecture_inputimage));
        }
    }

    /**
     * 提交数据
     */
    private void saveTopic() {
        // Posts the cover path and the filled project. onFinished unlocks the form and restores
        // the upload label, and it reads recordItem, so a video must be set by this point.
        HttpApi.saveLectureTopic(coverPath, project, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast(getStringRes(R.string.t_lecture_submitfailed));
            }

            @Override
            public void onFinished() {
                uploading = false;
                recordPreview.setOperateAble(true);
                uploadButton.setText(getResources().getString(R.string.t_lec_upload_video, FileUtils.formatFileSize(recordItem.getFileSize())));
                uploadProgressBar.setProgress(0);
            }

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    showToast(getStringRes(R.string.t_lecture_submitsuccess));
                    Intent data = new Intent();
                    // Result code 1004 tells the caller the item was submitted (state 2), and 1005
                    // that it was saved (state 0). Any other state finishes with no result set.
                    if (submitState == 2) {
                        setResult(1004, data);
                    } else if (submitState == 0) {
                        setResult(1005, data);
                    }
                    finish();
                } else {
                    showToast(getStringRes(R.string.t_lecture_submitfailed));
                }
            }
        });
    }

    // Fetches and shows the audit reason for the project's topic. It is used only for a rejected
    // item opened with start set to "NoThroughFragment".
    private void loadAuditReason() {
        showLoading();
        HttpApi.getTopicAuditReason(project.getTopicId(), new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                markText.setText(getStringRes(R.string.t_lecture_apl_failed));
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }

            @Override
            public void onSuccess(String result) {
                AuditRecord auditRecord = ResponseParser.parseAuditRecord(result);
                if (auditRecord != null) {
                    markText.setText(getStringFormatted(R.string.t_lecture_apl_reason, auditRecord.getReason()));
                }
            }
        });
    }


    // Toggles free mode, with the selected state of the check view as the source of truth. Leaving
    // free mode brings back the project's price only when it is above 0. Entering free mode puts
    // the free label in the price field and resets the preview minutes to 0.
    @Event(R.id.free_check)
    private void freeCheck(View v) {
        if (freeCheckView.isSelected()) {
            freeCheckView.setSelected(false);
            freeCheckView.setImageResource(R.mipmap.rc_recorder_unchecked);
            goldEdit.setHint(getStringRes(R.string.t_lecture_pricetip));
            String gold = "";
            if (project.getGold() > 0) {
                gold = String.valueOf(project.getGold());
            }
            goldEdit.setText(gold);
            freeLayout.setVisibility(View.VISIBLE);
        } else {
            freeCheckView.setSelected(true);
            freeCheckView.setImageResource(R.mipmap.audio_free_check);
            goldEdit.setText(getStringRes(R.string.t_lecture_free));
            freeLayout.setVisibility(View.GONE);
            trylookTime = 0;
        }
    }

    // Raises the preview length by one minute while that many minutes still fit in the video
    // duration, compared in seconds. For example, with a 150 s video it goes 0→1 (60 ≤ 150), then
    // 1→2 (120 ≤ 150), and at 2 the step to 3 (180 > 150) shows a dialog instead. With no video,
    // it asks the user to record one.
    @Event(R.id.add)
    private void add(View v) {
        NoTitleDialog noTitleDialog;
        if (recordItem == null) {
            noTitleDialog = new NoTitleDialog(LectureVideoAddActivity.this, new NoTitleDialog.PositiveListener() {
                @Override
                public void onPositive() {

                }
            }).setMessage(getStringRes(R.string.t_lecture_record));
        } else {
            int nextTime = (trylookTime + 1);
            if ((nextTime * 60) <= recordItem.getTime()) {
                trylookTime++;
                freeText.setText(String.format("%02d", trylookTime));
                return;
            }
            noTitleDialog = new NoTitleDialog(LectureVideoAddActivity.this, new NoTitleDialog.PositiveListener() {
                @Override
                public void onPositive() {

                }
            }).setMessage(getStringFormatted(R.string.t_lecture_trylook, trylookTime)).setButtonText(getStringRes(R.string.t_lecture_known));
        }
        noTitleDialog.show();

    }

    // Lowers the preview length by one minute, never below 0. With no video, it asks the user to
    // record one first.
    @Event(R.id.desc)
    private void desc(View v) {
        if (recordItem == null) {
            new NoTitleDialog(LectureVideoAddActivity.this, new NoTitleDialog.PositiveListener() {
                @Override
                public void onPositive() {

                }
            }).setMessage(getStringRes(R.string.t_lecture_record)).setButtonText(getStringRes(R.string.t_lecture_known)).show();

        } else {
            if ((trylookTime - 1) >= 0) {
                trylookTime--;
                freeText.setText(String.format("%02d", trylookTime));
            }
        }

    }

    @Event(R.id.save)
    private void save(View v) {
        if (!uploading) {
            // 0 is the state sent by save and 2 the state sent by submit. saveTopic
            // maps these to result codes.
            submitState = 0;
            validateAndUpload();
        }
    }

    @Event(R.id.submit_btn)
    private void submitBtn(View view) {
        if (!uploading) {
            submitState = 2;
            validateAndUpload();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30133 is the file chooser result and 30123 the capture result, matching the codes used
        // in initViews. Both return a VideoInfo, and the preview minutes reset because the
        // duration may have changed.
        if (resultCode == Activity.RESULT_OK && (requestCode == 30133 || requestCode == 30123)) {
            try {
                recordItem = (VideoInfo) data.getSerializableExtra("AUDIO_RECORD_ITEM");
                trylookTime = 0;
                freeText.setText(String.format("%02d", trylookTime));
                showSelectedVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Camera result for the cover: the photo path was saved to preferences by onChoice before
        // the camera started. The image is processed only if that file exists.
        if (resultCode == Activity.RESULT_OK && requestCode == 65282) {
            try {
                String filePath = new AppPreferences(this).getTakeCameraSharePath();
                if (new File(filePath).exists()) {
                    BitmapUtils.processImage(filePath);
                    logoSelector.setImageFromCamera(filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Gallery result for the cover. Any exception, such as a null Intent or Uri, is caught and
        // logged, and the cover stays unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 65281) {
            try {
                final Uri uri = data.getData();
                Log.e("uri", uri.toString());
                String path;
                // Below Marshmallow, and for a content Uri, the picked image's file path is read
                // from the MediaStore DATA column. Otherwise the Uri path is used as is.
                if (AppUtil.isBelowMarshmallow() || "content".equals(uri.getScheme())) {
                    final String[] filePath = {MediaStore.Images.Media.DATA};
                    final Cursor cursor = this.managedQuery(uri, filePath, null, null, null);
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndexOrThrow(filePath[0]));

                    if (Build.VERSION.SDK_INT < 14) {
                        cursor.close();
                    }
                } else {
                    path = uri.getPath();
                }
                logoSelector.setImageFromCamera(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 选择封面图片
     */
    @Override
    public void onChoice(Intent targetAction, int maxNum, String selector) {
        AppPreferences originalImg = new AppPreferences(this);
        originalImg.setTakeCameraSharePath(selector);
        startActivityForResult(targetAction, maxNum);
    }

    /**
     * delete
     */
    @Override
    public void onDelete(int i, ImageItem item) {
        logoSelector.removeImage(i);
    }

    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_lecture_video));
        lectureId = getIntExtra("lectureId");
        String start = getStringExtra("start");
        recordPreview.setVideoPreViewListener(new VideoPreView.VideoPreViewListener() {
            @Override
            public void onRecord() {
                // On devices with more than one camera the user picks a side first, and the choice
                // is passed to the capture screen as a boolean extra.
                if (CameraSupport.hasMultipleCameras()) {
                    CaptureSideDialog captureSideDialog = new CaptureSideDialog(LectureVideoAddActivity.this, new CaptureSideDialog.SideSelectListener() {
                        @Override
                        public void onResult(boolean selectResult) {
                            Intent intent = new Intent(LectureVideoAddActivity.this, VideoCaptureActivity.class);
                            putBooleanExtra(intent, "com.dratarex.hyva.extracamerafacing", selectResult);
                            startActivityForResult(intent, 30123);
                        }
                    });
                    captureSideDialog.show();
                } else {
                    Intent intent = new Intent(LectureVideoAddActivity.this, VideoCaptureActivity.class);
                    putBooleanExtra(intent, "com.dratarex.hyva.extracamerafacing", false);
                    startActivityForResult(intent, 30123);
                }
            }

            @Override
            public void onSelect() {
            }

            @Override
            public void onChoiceFile() {
                Intent intent = new Intent(LectureVideoAddActivity.this, VideoChoiceActivity.class);
                startActivityForResult(intent, 30133);
            }

            @Override
            public void onPlay(VideoInfo recordItem) {
                if (recordItem != null) {
                    LectureProject myMediaView = new LectureProject();
                    // A project that already has a URL is played as it is. Otherwise a temporary
                    // type-1 project plays the local file, titled with the entered title or a
                    // placeholder.
                    if (project != null && (!TextUtils.isEmpty(project.getUrl()))) {
                        myMediaView = project;
                    } else {
                        String title = titleEdit.getText().toString().trim();
                        myMediaView.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.t_lecture_video_newtip) : title);
                        myMediaView.setType(1);
                        myMediaView.setUrl(recordItem.getFullPath());
                    }
                    Intent intent = new Intent(LectureVideoAddActivity.this, MediaViewActivity.class);
                    intent.putExtra("project", myMediaView);
                    startActivity(intent);
                }
            }
        });

        logoSelector.init(this, x.image(), AppUtil.getAvatarImageOptions()).setImageSelectorViewListener(this);

        project = (LectureProject) getSerializableExtra("project");

        if (project != null) {
            captionText.setText(getResources().getString(R.string.t_lecture_edite_video));
            List<ImageItem> s = new ArrayList<>();

            ImageItem imageItem = new ImageItem();
            String logo = project.getLogo() == null ? "" : project.getLogo();
            imageItem.setPath(logo);
            imageItem.setIsAddTag(false);
            s.add(imageItem);
            logoSelector.setSelectorData(s);

            titleEdit.setText(project.getTitle());
            introEdit.setText(project.getIntro());
            // A price above 0 means paid mode with its stored preview minutes. A price of 0 or
            // less opens in free mode, and the preview minutes stay at their default of 0.
            if (project.getGold() > 0) {
                trylookTime = project.getTrylookTime();
                goldEdit.setText(String.valueOf(project.getGold()));
                freeLayout.setVisibility(View.VISIBLE);
                freeCheckView.setImageResource(R.mipmap.rc_recorder_unchecked);
                freeCheckView.setSelected(false);
                freeText.setText(String.format("%02d", project.getTrylookTime()));

            } else {
                freeCheckView.setImageResource(R.mipmap.audio_free_check);
                freeCheckView.setSelected(true);
                freeLayout.setVisibility(View.GONE);
                goldEdit.setText(getStringRes(R.string.t_lecture_free));
            }
            recordItem = new VideoInfo();
            recordItem.setTime(project.getTimers());
            recordItem.setFullPath(project.getUrl());
            showSelectedVideo();
            if (TextUtils.isEmpty(start)) {
                markLayout.setVisibility(View.GONE);
            } else {
                if (start.equals("NoThroughFragment")) {
                    markLayout.setVisibility(View.VISIBLE);
                    loadAuditReason();
                }
            }
        } else {
            project = new LectureProject();
            project.setType(1);
            project.setLectureId(lectureId);
        }

    }

    @Override
    public void close() {
        if (!uploading) {
            super.close();
        }

    }
}
