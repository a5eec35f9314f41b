/*
 * Screen for creating or editing an audio lecture topic: the user records or picks an audio file,
 * sets a title, an intro, a cover image and either a free flag or a price in yundou with a number
 * of preview minutes, then saves or submits. Save and submit both run saveLecture, which validates
 * the form and fills the shared LectureProject, then startUpload, which splits the audio file into
 * chunks and sends them on a background thread. Progress, finish and error messages return through
 * uploadHandler, and a non-empty file URL there leads to saveTopic, which posts the topic and
 * closes the screen with a result code. The uploading flag is set for the length of that sequence
 * and blocks save, submit and close until one of the paths clears it.
 */
package com.dratarex.app.modules.personal.Lecture;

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
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.ChunkInfo;
import com.dratarex.app.api.FileUploader;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AuditRecord;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.modules.common.AudioRecordActivity;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.guideview.GuideBuilder;
import com.dratarex.components.guideview.GuideController;
import com.dratarex.components.guideview.GuideItem;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.dialog.NoTitleDialog;
import com.dratarex.recorder.view.AudioPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Layout and caption view are injected by xUtils from these annotations, and the permission
 * annotation lists camera and storage reads for the cover image selector.
 */
@ContentView(R.layout.activity_lecture_add_audio)
@CustomTitleView(R.layout.layout_captionview_base)
@PermissionRequest(
    permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}
)
public class LectureAudioAddActivity extends BaseActivity implements ImageSelectorView.ImageSelectorListener {
    // Read from the launching intent in initViews before initAudioSection runs, so that a new
    // LectureProject gets this id.
    private int lectureId;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.mark)
    private LinearLayout markLayout;
    @ViewInject(R.id.mark_text)
    private TextView markText;
    @ViewInject(R.id.btn_submit)
    private TextView submitButton;
    @ViewInject(R.id.ll_record_audio)
    private AudioPlayerView audioPlayer;

    @ViewInject(R.id.btn_upload)
    private TextView uploadButton;
    @ViewInject(R.id.upload_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.audio_title)
    private EditText titleEdit;
    @ViewInject(R.id.audio_intro)
    private EditText introEdit;
    @ViewInject(R.id.audio_yundou)
    private EditText yundouEdit;
    @ViewInject(R.id.logo)
    private ImageSelectorView logoSelector;
    @ViewInject(R.id.ll_free)
    private LinearLayout freeLayout;
    @ViewInject(R.id.free)
    private TextView freeText;
    @ViewInject(R.id.ll_upload)
    private LinearLayout uploadLayout;
    @ViewInject(R.id.free_check)
    private ImageView freeCheckIcon;

    // 0 when started from the save button and 2 from the submit button; it is copied into the
    // lecture state and read again after the server replies.
    private int submitState;

    // Preview length in minutes; add and desc keep it between 0 and the whole minutes of the
    // audio, and choosing new audio or marking the lecture free resets it to 0.
    private int trylookMinutes;
    // True from the start of an upload until a failure or the end of saveTopic; while true, save,
    // submit and close do nothing.
    private Boolean uploading = false;
    // Cover image path taken from the selector in saveLecture and sent with the topic in
    // saveTopic.
    private String imagePath = "";
    private LectureProject lecture;
    private AudioItem audioItem;
    // A fresh random id for each upload attempt, sent as the FileName header on every chunk of
    // that attempt.
    private UUID uploadId;
    // Number of 100 KB chunks of the current file; the progress bar maximum is set to it.
    private int chunkCount;
    private int uploadedChunks;

    // Holds whichever guide is showing, so the item click listeners can dismiss it.
    private GuideController guideView;
    private AppPreferences preferences;

    // Created with the no-argument constructor, so it is bound to the looper of the thread that
    // builds the activity; the upload thread only sends messages here, and every view change
    // happens in handleMessage.
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is progress, 2 is a finished request carrying the response body, 3 is an
            // error.
            if (msg.what == 1) {
                int c = (int) msg.obj;
                int max = progressBar.getMax();
                // Progress is a count out of the bar maximum set to chunkCount in startUpload, so
                // with 3 chunks and a value of 2 the text shows (2 * 100) / 3 = 66%.
                uploadButton.setText("上传进度(" + ((c * 100) / max) + "%)");

                progressBar.setProgress(c);
            } else if (msg.what == 2) {// success
                uploadButton.setText("上传进度(100%)");
                progressBar.setProgress(100);

                // The response body is parsed for the stored file URL; the audio length is copied
                // to the lecture before the topic is saved.
                String fileUrl = ResponseParser.parseData((String) msg.obj);
                lecture.setTimers(audioItem.getTime());

                // An empty URL counts as a failed upload and unlocks the screen without saving.
                if (!TextUtils.isEmpty(fileUrl)) {
                    lecture.setUrl(fileUrl);

                    saveTopic();
                } else {
                    uploading = false;
                    audioPlayer.setOperateAble(true);
                    showToast("文件上传失败");
                }
            } else if (msg.what == 3) {// error
                uploading = false;
                audioPlayer.setOperateAble(true);
                uploadButton.setText("上传失败");
                progressBar.setProgress(0);
            }
        }
    };

    /**
     * 初始化音频容器
     */
    private void initAudioSection() {
        // The start extra is used below to decide whether the audit reason banner is shown.
        String parentName = getStringExtra("start");

        audioPlayer.setActivity(this);
        audioPlayer.setRecordVisible(true);
        audioPlayer.setChoiceVisible(true);
        audioPlayer.setAudioPlayerViewListener(new AudioPlayerView.PlayerListener() {
            @Override
            public void onRecord() {
                Intent intent = new Intent(LectureAudioAddActivity.this, AudioRecordActivity.class);
                startActivityForResult(intent, 30123);
            }

            @Override
            public void onChoiceFile() {
                Intent intent = new Intent(LectureAudioAddActivity.this, AudioChoiceActivity.class);
                startActivityForResult(intent, 30133);
            }
        });

        // Registers this activity as the selector listener, so onChoice and onDelete receive its
        // callbacks.
        logoSelector.init(this, x.image(), AppUtil.getAvatarImageOptions()).setImageSelectorViewListener(this);

        // A project extra switches the screen to edit mode and fills the form from it; without one
        // a new lecture is created.
        lecture = (LectureProject) getSerializableExtra("project");
        if (lecture != null) {
            captionText.setText(getResources().getString(R.string.t_lecture_edite));

            List<ImageItem> items = new ArrayList<>();
            ImageItem image = new ImageItem();
            // The existing logo is shown as a normal image item, with an empty path when the
            // lecture has none.
            image.setPath(lecture.getLogo() == null ? "" : lecture.getLogo());
            image.setIsAddTag(false);
            items.add(image);
            logoSelector.setSelectorData(items);

            this.titleEdit.setText(lecture.getTitle());
            this.introEdit.setText(lecture.getIntro());

            // A gold value above 0 means a paid lecture: the free box is unchecked and the preview
            // minutes are shown as two digits, so 3 shows as "03".
            if(lecture.getGold() > 0) {
                trylookMinutes = lecture.getTrylookTime();
                this.yundouEdit.setText(String.valueOf(lecture.getGold()));
                freeLayout.setVisibility(View.VISIBLE);
                freeCheckIcon.setImageResource(R.mipmap.rc_recorder_unchecked);
                freeCheckIcon.setSelected(false);
                this.freeText.setText(String.format("%02d", lecture.getTrylookTime()));
            } else {
                freeCheckIcon.setImageResource(R.mipmap.audio_free_check);
                freeCheckIcon.setSelected(true);
                freeLayout.setVisibility(View.GONE);
                this.yundouEdit.setText("此音频为免费");
            }

            // 展示音频
            audioItem = new AudioItem();
            // The edited lecture's stored length and URL become the audio item, so the player
            // shows the existing audio.
            audioItem.setTime(lecture.getTimers());
            audioItem.setFilePath(lecture.getUrl());
            audioItem.setName(lecture.getTitle());
            showAudioItem();

            // No start extra hides the banner; the NoThroughFragment value shows it and loads the
            // audit reason; any other value leaves its visibility unchanged.
            if (TextUtils.isEmpty(parentName)) {
                markLayout.setVisibility(View.GONE);
            } else if (parentName.equals("NoThroughFragment")) {
                markLayout.setVisibility(View.VISIBLE);
                loadAuditReason();
            }
        } else {
            // Type 0 and the lectureId from the intent are set on a new lecture before the form
            // fills in the rest.
            lecture = new LectureProject();
            lecture.setType(0);
            lecture.setLectureId(lectureId);
        }
    }

    /**
     * 显示音频
     */
    private void showAudioItem() {
        // A null item leaves the player and button text unchanged.
        if (audioItem != null) {
            audioPlayer.setAudioItem(audioItem);

            // The upload button shows the file size, formatted by FileUtils, until an upload
            // starts.
            uploadButton.setText(getResources().getString(R.string.t_lec_upload, FileUtils.formatFileSize(audioItem.getFileSize())));
        }
    }

    /**
     * 开始上传音频
     */
    private void startUpload() {
        if (audioItem == null) {
            showToast("请先录制音频文件");
            return;
        }

        // A new id each time, so the server sees the chunks of a retried upload as a separate
        // file.
        uploadId = UUID.randomUUID();

        String filePath = audioItem.getFilePath();
        final File file = new File(filePath);
        // When the path names no existing local file, nothing is uploaded and the topic is saved
        // directly, keeping whatever URL the lecture already has, as for an edited lecture whose
        // item was filled from its URL.
        if (file.exists()) {
            uploadLayout.setVisibility(View.VISIBLE);
            uploading = true;
            audioPlayer.setOperateAble(false);

            final long fileSize = file.length();

            // Chunks are 102400 bytes (100 KB); the same number sets each chunk length and its
            // offset below.
            int chunkSize = 102400;
            int tailLength = (int) (fileSize % chunkSize);
            // Whole chunks plus one for a remainder: a 250000-byte file gives 2 full chunks and a
            // 45200-byte tail, so 3 chunks.
            chunkCount = (int) (fileSize / chunkSize + (tailLength > 0 ? 1 : 0));
            uploadedChunks = 0;
            // An empty file yields 0 chunks, so the lock is released and a failure toast is shown
            // instead of starting a thread.
            if (chunkCount == 0) {
                uploading = false;
                audioPlayer.setOperateAble(true);
                showToast("文件上传失败");
                return;
            }
            uploadButton.setText("上传进度(0%)");
            // The bar counts chunks, which is what the handler's percent calculation divides by.
            progressBar.setMax(chunkCount);
            progressBar.setProgress(0);

            // Network calls run off the main thread; every result goes back to the UI through
            // uploadHandler messages.
            new Thread() {
                public void run() {
                    FileUploader uploader = FileUploader.getInstance();

                    // Each chunk carries its index, the total count and the file path, so the
                    // uploader can read that part of the file.
                    for (int i = 0; i < chunkCount; i++) {
                        ChunkInfo chunkInfo = new ChunkInfo();
                        chunkInfo.setChunk(i);
                        chunkInfo.setChunks(chunkCount);
                        chunkInfo.setChunkLength(102400);
                        chunkInfo.setFilePath(file.getPath());

                        Map<String, String> headParams = new HashMap<>();
                        // Chunks of one attempt share the uploadId name and also send the original
                        // file name.
                        headParams.put("FileName", uploadId.toString());
                        headParams.put("SourceFileName", file.getName());
                        // Byte offset of the chunk in the file: for 3 chunks these are 0, 102400
                        // and 204800.
                        headParams.put("Offset", String.valueOf(102400 * i));

                        // Each callback wraps its value in a Message, and uploadHandler turns it
                        // into view updates on its own thread.
                        uploader.upload(ApiUrls.CmsUrls.uploadTopicFile(), file, headParams, chunkInfo,
                                new FileUploader.UploadListener() {
                                    @Override
                                    public void onProgress(int progress) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = progress;

                                        uploadHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onFinish(int status, String body, Map<String, List<String>> headers) {
                                        // A finished request sends the response body, which the
                                        // handler parses for the file URL.
                                        Message msg = new Message();
                                        msg.what = 2;
                                        msg.obj = body;

                                        uploadHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onError(int status, String body, Map<String, List<String>> headers) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = body;

                                        uploadHandler.sendMessage(msg);
                                    }
                                });
                    }
                }
            }.start();
        } else {
            // No local file to send, so the form data is posted as is.
            saveTopic();
        }
    }

    /**
     * 保存音频
     */
    private void saveLecture() {
        String title = titleEdit.getText().toString();
        String intro = introEdit.getText().toString();

        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }

        if (TextUtils.isEmpty(intro)) {
            showToast("请输入音频简介");
            return;
        }

        // If several images are returned, the loop keeps the path of the last one; an empty list
        // stops the save with a prompt for a cover.
        List<ImageItem> images = logoSelector.getFinalImageList();
        if (images.size() > 0) {
            for (ImageItem info : images) {
                imagePath = info.getPath();
            }
        }else {
            showToast("上传封面图片");
            return;
        }

        // A paid lecture needs a price that parses as an integer; text such as "abc" shows the
        // price toast and aborts before any lecture field is changed.
        if (!freeCheckIcon.isSelected()) {
            try {
                Integer count = Integer.valueOf(yundouEdit.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();

                showToast("请输入正确的云豆数量");
                return;
            }
        }

        lecture.setTitle(title);
        lecture.setIntro(intro);

        // A selected free box sets gold to 0, whatever the price field contains.
        if (!freeCheckIcon.isSelected()) {
            try {
                lecture.setGold(Integer.valueOf(yundouEdit.getText().toString()));
            } catch (Exception e) {
                showToast("请输入正确的云豆数量");
                e.printStackTrace();

                return;
            }
        } else {
            lecture.setGold(0);
        }

        // Preview minutes come from the add and desc buttons, and are 0 when the lecture is marked
        // free.
        lecture.setTrylookTime(trylookMinutes);
        // submitState is 0 from the save button and 2 from the submit button. saveTopic
        // maps these to result codes 1005 and 1004.
        lecture.setState(submitState);

        // 开始上传音频文件
        startUpload();
    }

    /**
     * 提交音频信息
     */
    private void saveTopic() {
        // Sends the cover path and the filled lecture; on success the result code depends on
        // submitState and the screen closes.
        HttpApi.saveLectureTopic(imagePath, lecture, new UploadCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSucceed(response)) {
                    showToast("提交成功");

                    Intent intentSub = new Intent();
                    // A failed response or request only shows a toast and leaves the screen open
                    // for another try.
                    if (submitState == 2) {
                        setResult(1004, intentSub);
                    } else if (submitState == 0) {
                        setResult(1005, intentSub);
                    }

                    finish();
                } else {
                    showToast("提交失败");
                }
            }

            @Override
            public void onError(String error) {
                showToast("提交失败");
            }

            @Override
            public void onFinished() {
                uploading = false;
                audioPlayer.setOperateAble(true);
                uploadButton.setText(getResources().getString(R.string.t_lec_upload, FileUtils.formatFileSize(audioItem.getFileSize())));
                progressBar.setProgress(0);
            }
        });
    }

    /**
     * 加载失败原因
     */
    private void loadAuditReason() {
        // The loading view is dismissed in onFinished, whether or not the request succeeded.
        showLoading();

        // Only called in edit mode, so the lecture here is the one from the intent and carries its
        // topic id.
        HttpApi.getTopicAuditReason(lecture.getTopicId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String response) {
                AuditRecord info = ResponseParser.parseAuditRecord(response);
                if (info != null) {
                    markText.setText("审核失败的原因:" + info.getReason());
                }
            }

            @Override
            public void onError(String error) {
                markText.setText("审核失败");
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }

    // Ignored during an upload; otherwise marks the request as a save (state 0) and runs the
    // shared validation and upload path.
    @Event(R.id.btn_save)
    private void save(View v) {
        if (!uploading) {
            submitState = 0;
            saveLecture();
        }
    }

    // Same path as save, but with state 2, which saveTopic turns into result code 1004.
    @Event(R.id.btn_submit)
    private void submitBtn(View v) {
        if (!uploading) {
            submitState = 2;
            saveLecture();
        }
    }

    // Toggles between free and paid; selected means free.
    @Event(R.id.free_check)
    private void freeCheck(View v) {
        if (freeCheckIcon.isSelected()) {
            freeCheckIcon.setSelected(false);
            freeCheckIcon.setImageResource(R.mipmap.rc_recorder_unchecked);

            yundouEdit.setHint("请输入整数，建议(0-500)");
            yundouEdit.setText(lecture.getGold() > 0 ? String.valueOf(lecture.getGold()) : "");
            freeLayout.setVisibility(View.VISIBLE);
        } else {
            freeCheckIcon.setSelected(true);
            freeCheckIcon.setImageResource(R.mipmap.audio_free_check);
            yundouEdit.setText("此音频为免费");
            freeLayout.setVisibility(View.GONE);
            trylookMinutes = 0;
        }
    }

    // Raises the preview length by one minute while the next minute still fits in the audio,
    // compared against the audio item's time in seconds.
    @Event(R.id.add)
    private void add(View v) {
        NoTitleDialog dialog;
        if (audioItem == null) {
            dialog = new NoTitleDialog(this, new NoTitleDialog.PositiveListener() {
                @Override
                public void onPositive() {

                }
            }).setMessage("请先录制音频");
        } else {
            // With a 150-second audio at 1 minute, 2 * 60 = 120 fits and the value becomes 2; at 2
            // minutes, 180 exceeds 150, so the dialog says the maximum is 2 minutes.
            if (((trylookMinutes + 1) * 60) <= audioItem.getTime()) {
                trylookMinutes++;
                freeText.setText(String.format("%02d", trylookMinutes));
                return;
            } else {
                dialog = new NoTitleDialog(this, new NoTitleDialog.PositiveListener() {
                    @Override
                    public void onPositive() {

                    }
                }).setMessage("试听时间最多设置为" + trylookMinutes + "分钟")
                  .setButtonText("知道了");
            }
        }

        dialog.show();
    }

    // Lowers the preview length by one minute, stopping at 0; without audio it shows the
    // record-first dialog.
    @Event(R.id.desc)
    private void desc(View v) {
        if (audioItem == null) {
            new NoTitleDialog(this, new NoTitleDialog.PositiveListener() {
                @Override
                public void onPositive() {
                }
            }).setMessage("请先录制音频").setButtonText("知道了").show();

            return;
        }
        if (trylookMinutes > 0) {
            trylookMinutes--;
            freeText.setText(String.format("%02d", trylookMinutes));
        }
    }

    // The lecture id must be read before initAudioSection, which copies it into a new lecture.
    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_lecture_audio));

        lectureId = getIntExtra("lectureId");

        initAudioSection();

        preferences = new AppPreferences(this);
        // The guide is shown only while the stored flag is false, and the flag is set as soon as
        // it is shown, so it appears once per install.
        if (!preferences.getGuidLectureAudio()) {
            // Posting to the record button defers the guide until after the button has been laid
            // out, giving the guide a target with real bounds.
            audioPlayer.recordButton.post(new Runnable() {
                @Override
                public void run() {
                    showRecordGuide();

                    preferences.setGuidLectureAudio(true);
                }
            });
        }
    }

    // Playback stops whenever the screen leaves the foreground.
    @Override
    protected void onPause() {
        super.onPause();

        audioPlayer.stopPlayback();
    }

    // Closing is blocked while an upload or topic save is in progress.
    @Override
    public void close() {
        if (!uploading) {
            super.close();
        }
    }

    /**
     * 初始化录音区域的引导
     */
    public void showRecordGuide() {
        // The first of two chained guides: it highlights the record button, and tapping its item
        // dismisses it and opens the submit guide.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(audioPlayer.recordButton)
            .setAlpha(150)
            .setHighlightCorner(0)
            .setHighlightPadding(10)
            .setHighlightMargin(5)
            .setOverlayTarget(false)
            .setOutsideTouchable(true);

        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });

        // Both guides store their controller in guideView, so each item listener dismisses the
        // guide that is showing at the time.
        GuideItem item = new GuideItem(R.mipmap.guide_lecture_audio_record, new GuideItem.GuideItemClickListener() {
            @Override
            public void onViewClick() {
                guideView.dismiss();

                showSubmitGuide();
            }
        });

        item.setAnchor(2);
        item.setYOffset(-10);
        builder.addItem(item);

        guideView = builder.createGuide();
        guideView.setCancelable(false);
        guideView.show(this);
    }

    /**
     * 初始化提交按钮区域引导
     */
    public void showSubmitGuide() {
        // The second guide highlights the submit button; tapping its item ends the sequence.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(submitButton)
            .setAlpha(150)
            .setHighlightCorner(0)
            .setHighlightPadding(10)
            .setHighlightMargin(5)
            .setOverlayTarget(false)
            .setOutsideTouchable(true);

        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });

        GuideItem item = new GuideItem(R.mipmap.guide_lecture_audio_submit, new GuideItem.GuideItemClickListener() {
            @Override
            public void onViewClick() {
                guideView.dismiss();
            }
        });

        item.setAnchor(2);
        item.setYOffset(-10);
        item.setXOffset(100);
        builder.addItem(item);

        guideView = builder.createGuide();
        guideView.setCancelable(false);
        guideView.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 30133 (file choice) and 30123 (recording) both return an AudioItem under
        // the same extra key.
        if (resultCode == RESULT_OK && (requestCode == 30133
            || requestCode == 30123)) {
            try {
                audioItem = (AudioItem) data.getSerializableExtra("AUDIO_RECORD_ITEM");

                // A new audio file may be shorter, so the preview minutes restart at 0.
                trylookMinutes = 0;
                freeText.setText(String.format("%02d", trylookMinutes));

                showAudioItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The camera photo is read back from the path that onChoice stored in preferences before
        // the camera was launched.
        if (resultCode == RESULT_OK && requestCode == 65282) {
            try {
                AppPreferences preferences = new AppPreferences(this);

                String photo_path = preferences.getTakeCameraSharePath();
                if (new File(photo_path).exists()) {
                    BitmapUtils.processImage(photo_path);
                    logoSelector.setImageFromCamera(photo_path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A picked image arrives as a URI and is turned into a file path for the selector.
        if (resultCode == RESULT_OK && requestCode == 65281) {
            String Path = "";

            try {
                Uri uri = data.getData();
                Log.e("uri", uri.toString());

                // Content URIs, and all URIs below Marshmallow, are resolved through the
                // MediaStore DATA column.
                if (AppUtil.isBelowMarshmallow() || "content".equals(uri.getScheme())) {
                    String[] proj = {MediaStore.Images.Media.DATA};

                    Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();

                    Path = actualimagecursor.getString(actual_image_column_index);

                    // The cursor comes from managedQuery and is closed here only below SDK 14.
                    if (Build.VERSION.SDK_INT < 14) {
                        actualimagecursor.close();
                    }
                } else {
                    // Other URIs, such as file URIs, already carry the path.
                    Path = uri.getPath();
                }

                logoSelector.setImageFromCamera(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The selector gives the path where a camera photo will be saved; it is stored so that the
    // 65282 result can find the file.
    @Override
    public void onChoice(Intent intent, int requestCode, String savingPath) {
        new AppPreferences(this).setTakeCameraSharePath(savingPath);

        startActivityForResult(intent, requestCode);
    }

    // Removing a cover only changes the selector list; saveLecture then requires a new one.
    @Override
    public void onDelete(int position, ImageItem info) {
        logoSelector.removeImage(position);
    }
}
