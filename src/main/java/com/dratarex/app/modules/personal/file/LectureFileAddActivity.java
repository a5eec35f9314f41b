/*
 * Creates or edits a lecture entry, with a title, an intro, a cover image and an attached
 * document. Save sets state 0 and Submit sets state 2, and both go through validateAndUpload. That
 * step fills the LectureProject and then calls uploadFile, which splits the selected file into
 * 102400-byte chunks and sends them from a background thread. Upload callbacks post messages 1
 * (progress), 2 (finished) or 3 (error) to a Handler. On a finished response with a non-empty URL,
 * the URL is stored on the lecture and saveTopic posts it, ending the activity with result 1004 or
 * 1005. The uploading flag blocks Save, Submit and close until the sequence ends.
 */
package com.dratarex.app.modules.personal.file;

import android.Manifest;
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
import com.dratarex.app.model.AuditRecord;
import com.dratarex.app.model.FilePreviewItem;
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

@PermissionRequest(permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})
@ContentView(R.layout.activity_lecture_add_file)
@CustomTitleView(R.layout.layout_captionview_base)
public class LectureFileAddActivity extends BaseActivity implements ImageSelectorView.ImageSelectorListener {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.ll_record_file)
    private FilePreView filePreView;

    @ViewInject(R.id.mark)
    private LinearLayout markLayout;
    @ViewInject(R.id.mark_text)
    private TextView markText;
    // Comes from the "project" extra when editing an entry. Otherwise initViews creates it with
    // type 2 and the "lectureId" extra.
    private LectureProject lecture;

    @ViewInject(R.id.file_title)
    private EditText titleEdit;

    @ViewInject(R.id.file_yundou)
    private EditText yundouEdit;

    @ViewInject(R.id.free_check)
    private ImageView freeCheck;

    @ViewInject(R.id.free)
    private TextView freeText;

    @ViewInject(R.id.ll_free)
    private LinearLayout freeLayout;

    @ViewInject(R.id.file_intro)
    private EditText introEdit;

    @ViewInject(R.id.logo)
    private ImageSelectorView imageSelector;

    private int lectureId;
    // Set from FileChoiceActivity's result, or, when editing, built from the lecture's URL.
    private FilePreviewItem selectedFile;

    @ViewInject(R.id.btn_upload)
    private TextView uploadButton;

    @ViewInject(R.id.ll_upload)
    private LinearLayout uploadLayout;

    @ViewInject(R.id.upload_progressbar)
    private ProgressBar uploadProgressBar;

    // Set while a chunked upload or save is in flight. It is cleared on an upload error, on an
    // empty result URL, and in saveTopic's onFinished.
    private Boolean uploading = false;


    // 0 for Save and 2 for Submit. It is sent to the server through lecture.setState, and
    // saveTopic maps it to result code 1005 or 1004.
    private int submitState;
    // Holds the path of the last image in the selector's list, which saveTopic sends as the cover.
    private String coverPath = "";
    // Reset to 0 whenever a new file is picked. For a paid lecture, it is loaded from the lecture
    // when editing.
    private int tryLookTime;

    // A new random value on each upload, sent as "FileName" with every chunk, so all chunks of one
    // upload share it.
    private UUID uploadId;
    private int chunkIndex;
    private int chunkCount;

    // Binds the preview and shows the formatted size on the upload button. An item built only from
    // a URL has size 0 at this point.
    private void showSelectedFile() {
        if (selectedFile != null) {
            filePreView.bind(selectedFile);
            uploadButton.setText(getResources().getString(R.string.t_lec_upload_video, FileUtils.formatSize(selectedFile.getFileSize())));
        }
    }

    private void uploadFile() {
        if (selectedFile == null) {
            showToast("请先选择文件");
            return;
        }

        uploadId = UUID.randomUUID();
        String filePath = selectedFile.getFullPath();
        File file = new File(filePath);
        // A path that does not exist as a local file skips the upload entirely; see the else
        // branch.
        if (file.exists()) {
            uploadLayout.setVisibility(View.VISIBLE);
            uploading = true;
            filePreView.setOperateAble(false);
            long fileSize = file.length();

            int chunkSize = 102400;
            // This is a ceiling division. For example, 250000 bytes gives 250000/102400 = 2 with
            // remainder 45200, so 3 chunks.
            chunkCount = (int) (fileSize / chunkSize + (fileSize % chunkSize > 0 ? 1 : 0));
            chunkIndex = 0;
            // A zero-length file yields zero chunks, so the UI is restored and the upload is
            // reported as failed.
            if (chunkCount == 0) {
                uploading = false;
                filePreView.setOperateAble(true);
                showToast("文件上传失败");
                return;
            }

            uploadButton.setText("上传进度(0%)");
            // The bar's max is the chunk count, which the Handler's percentage calculation divides
            // by.
            uploadProgressBar.setMax(chunkCount);
            uploadProgressBar.setProgress(0);

            new Thread() {
                @Override
                public void run() {
                    FileUploader uploader = FileUploader.getInstance();

                    // Each chunk carries its index, the total count, the nominal chunk length and
                    // a byte offset of idx*chunkSize. For example, chunk 2 starts at 204800.
                    for (int idx = 0; idx < chunkCount; idx++) {
                        ChunkInfo chunkInfo = new ChunkInfo();
                        chunkInfo.setChunk(idx);
                        chunkInfo.setChunks(chunkCount);
                        chunkInfo.setChunkLength(chunkSize);
                        chunkInfo.setFilePath(file.getPath());


                        Map<String, String> params = new HashMap<>();

                        params.put("FileName", uploadId.toString());
                        params.put("SourceFileName", file.getName());
                        params.put("Offset", String.valueOf(idx * chunkSize));
                        // The three callbacks only forward to the Handler, using codes 3 for
                        // error, 2 for finish and 1 for progress, so the UI updates happen in
                        // handleMessage.
                        uploader.upload(ApiUrls.CmsUrls.uploadTopicFile(), file, params, chunkInfo, new FileUploader.UploadListener() {
                            @Override
                            public void onError(int id, String message, Map<String, List<String>> headers) {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = message;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFinish(int id, String response, Map<String, List<String>> headers) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = response;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(int value) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = value;
                                handler.sendMessage(msg);
                            }
                        });

                    }
                }
            }.start();
        } else {
            // With no local file, as when editing keeps the stored URL, the lecture is saved with
            // its existing URL unchanged.
            saveTopic();
        }
    }

    // Created during construction on the main thread, so handleMessage runs there and may touch
    // the views.
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int currentCount = (int) msg.obj;
                int max = uploadProgressBar.getMax();

                // Integer percentage of the bar's max. For example, a value of 3 with max 12 shows
                // 25%.
                uploadButton.setText("上传进度(" + currentCount * 100 / max + "%)");
                uploadProgressBar.setProgress(currentCount);
            } else if (msg.what == 2) {
                uploadButton.setText("上传进度(100%)");
                uploadProgressBar.setProgress(100);
                String resultData = (String) msg.obj;
                // An empty parsed URL counts as failure, so the topic is not saved and the buttons
                // are re-enabled.
                String url = ResponseParser.parseData(resultData);
                if (!TextUtils.isEmpty(url)) {
                    lecture.setUrl(url);
                    saveTopic();
                } else {
                    uploading = false;
                    filePreView.setOperateAble(true);
                    showToast("文件上传失败");
                }
            } else if (msg.what == 3) {
                uploading = false;
                filePreView.setOperateAble(true);
                uploadButton.setText("上传失败");
                uploadProgressBar.setProgress(0);
            }
        }
    };

    // Checks the title, then the intro, then the cover, stopping at the first one that is missing.
    // The lecture is only updated once all three are present.
    private void validateAndUpload() {
        String title = titleEdit.getText().toString();
        String intro = introEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(intro)) {
            showToast("请输入图文简介");
            return;
        }
        List<ImageItem> imageItemList = imageSelector.getFinalImageList();

        if (imageItemList.size() > 0) {
            // When several images are present, the last one in the list wins as the cover.
            for (ImageItem imageItem : imageItemList) {
                coverPath = imageItem.getPath();
            }
            lecture.setTitle(title);
            lecture.setIntro(intro);

            lecture.setTrylookTime(tryLookTime);
            lecture.setState(submitState);
            uploadFile();
        } else {
            showToast("上传封面图片");
        }
    }

    // Sends the cover path and the filled lecture. saveTopic is reached only through uploadFile,
    // after its null check on selectedFile, so selectedFile is non-null in onFinished.
    private void saveTopic() {
        HttpApi.saveLectureTopic(coverPath, lecture, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    showToast("提交成功");
                    Intent intent = new Intent();
                    // A successful response sets no result code when submitStateirst is neither 2
                    // nor 0; it still finishes the activity.
                    if (submitState == 2) {
                        setResult(1004, intent);
                    } else if (submitState == 0) {
                        setResult(1005, intent);
                    }
                    finish();
                } else {
                    showToast("提交失败");
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast("提交失败");
            }

            @Override
            public void onFinished() {
                uploading = false;
                filePreView.setOperateAble(true);
                uploadButton.setText(getResources().getString(R.string.t_lec_upload_video, FileUtils.formatSize(selectedFile.getFileSize())));
                uploadProgressBar.setProgress(0);
            }
        });
    }

    // Fetches the audit result for the lecture's topic id and shows its reason in markText. The
    // loading indicator is dismissed in onFinished on both paths.
    private void loadAuditReason() {
        showLoading();
        HttpApi.getTopicAuditReason(lecture.getTopicId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AuditRecord auditRecord = ResponseParser.parseAuditRecord(result);
                if (auditRecord != null) {
                    markText.setText(String.format("审核失败的原因:%s", auditRecord.getReason()));
                }

            }

            @Override
            public void onError(String errorMsg) {
                markText.setText("审核失败");
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }

    @Event(R.id.btn_save)
    private void save(View v) {
        // Ignored while an upload or save is running, so one tap cannot start a second sequence.
        if (!uploading) {
            submitState = 0;
            validateAndUpload();
        }
    }

    @Event(R.id.btn_submit)
    private void submitBtn(View v) {
        if (!uploading) {
            submitState = 2;
            validateAndUpload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 30133 is the request code onChoiceFile uses to start FileChoiceActivity. 30123
                // is handled the same way. A new file resets the trial time, shown as "00".
                case 30133:
                case 30123:
                    try {
                        selectedFile = (FilePreviewItem) data.getSerializableExtra("FILE_RECORD_ITEM");
                        tryLookTime = 0;
                        freeText.setText(String.format("%02d", tryLookTime));
                        showSelectedFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Reads back the camera output path that onChoice stored in AppPreferences before
        // launching, then processes the image with BitmapUtils.processImage before showing it.
        if (resultCode == RESULT_OK && requestCode == 65282) {
            try {
                AppPreferences appPreferences = new AppPreferences(this);
                String sharePath = appPreferences.getTakeCameraSharePath();
                File file = new File(sharePath);
                if (file.exists()) {
                    BitmapUtils.processImage(sharePath);
                    imageSelector.setImageFromCamera(sharePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Below Marshmallow, and for a content Uri, the path comes from the MediaStore DATA column.
        // From API 14 the activity closes managedQuery cursors itself, so they are closed by hand
        // only below that.
        if (resultCode == RESULT_OK && requestCode == 65281) {
            try {
                Uri selectedImage = data.getData();
                Log.e("uri", selectedImage.toString());
                String picturePath = "";
                if (AppUtil.isBelowMarshmallow() || "content".equals(selectedImage.getScheme())) {
                    Cursor cursor = managedQuery(selectedImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    cursor.moveToFirst();
                    picturePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (Build.VERSION.SDK_INT < 14) {
                        cursor.close();
                    }
                } else {
                    picturePath = selectedImage.getPath();
                }

                // A gallery pick is shown through the same selector method as a camera shot.
                imageSelector.setImageFromCamera(picturePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Saves the share path first, because onActivityResult's 65282 branch reads it from
    // AppPreferences rather than from a field.
    @Override
    public void onChoice(Intent intent, int operation, String sharePath) {
        AppPreferences appPreferences = new AppPreferences(this);
        appPreferences.setTakeCameraSharePath(sharePath);
        startActivityForResult(intent, operation);
    }

    @Override
    public void onDelete(int index, ImageItem imageItem) {
        imageSelector.removeImage(index);
    }

    // Edit mode is chosen by the presence of the "project" extra: with it, the form is prefilled
    // from the lecture; without it, a new lecture is created.
    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_lecture_file));
        lectureId = getIntExtra("lectureId");
        String start = getStringExtra("start");

        filePreView.setSelectVisible(false);

        filePreView.setFilePreViewListener(new FilePreView.FilePreViewListener() {
            @Override
            public void onPlay(FilePreviewItem file) {

            }

            @Override
            public void onSelect(FilePreviewItem file) {

            }

            @Override
            public void onChoiceFile() {
                Intent intent = new Intent(LectureFileAddActivity.this, FileChoiceActivity.class);
                startActivityForResult(intent, 30133);
            }
        });

        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions()).setImageSelectorViewListener(this);
        lecture = (LectureProject) getSerializableExtra("project");

        if (lecture != null) {
            captionView.setText(getResources().getString(R.string.t_lecture_edite_file));
            List<ImageItem> imageItemList = new ArrayList<>();
            ImageItem imageItem = new ImageItem();
            imageItem.setPath(lecture.getLogo() == null ? "" : lecture.getLogo());
            imageItem.setIsAddTag(false);
            imageItemList.add(imageItem);
            imageSelector.setSelectorData(imageItemList);

            titleEdit.setText(lecture.getTitle());
            introEdit.setText(lecture.getIntro());

            // A lecture with gold above 0 is treated as paid and shows its price and trial time.
            // Otherwise the free box is checked and the trial row is hidden.
            if (lecture.getGold() > 0) {
                tryLookTime = lecture.getTrylookTime();
                yundouEdit.setText(String.valueOf(lecture.getGold()));
                freeCheck.setImageResource(R.mipmap.rc_recorder_unchecked);
                freeCheck.setSelected(false);
                freeText.setText(String.format("%02d", lecture.getTrylookTime()));
            } else {
                freeCheck.setImageResource(R.mipmap.audio_free_check);
                freeCheck.setSelected(true);
                freeLayout.setVisibility(View.GONE);
                yundouEdit.setText("此图文为免费");
            }
            // Carries only the stored URL, with no type and size 0, so FilePreView shows the pdf
            // icon and tries to read the size from that path.
            selectedFile = new FilePreviewItem();

            selectedFile.setFullPath(lecture.getUrl());
            showSelectedFile();
            // The mark area is hidden when "start" is empty and shown with an audit reason for
            // "NoThroughFragment". Any other value leaves it as the layout defines it.
            if (TextUtils.isEmpty(start)) {
                markLayout.setVisibility(View.GONE);
            } else if (start.equals("NoThroughFragment")) {
                markLayout.setVisibility(View.VISIBLE);
                loadAuditReason();
            }
        } else {
            lecture = new LectureProject();
            lecture.setType(2);
            lecture.setLectureId(lectureId);
        }
    }

    @Override
    public void close() {
        // Back or close is ignored while uploading, so the background upload is not left posting
        // to a closed screen.
        if (!uploading) {
            super.close();
        }
    }
}
