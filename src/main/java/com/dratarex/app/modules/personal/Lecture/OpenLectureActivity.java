/*
 * Applies for a new lecture or views and edits an existing one passed as the serializable
 * "lecture" extra. initViews picks the mode: with no lecture the form opens editable with an open
 * button, while an existing lecture opens read-only with an edit button and a mark area for its
 * review state. The editing flag gates the cover and class pickers, and updateEditMode uses it to
 * swap EditTexts for TextViews. A cover comes back through onActivityResult from the picker or the
 * camera, passes through ImageCircleClipActivity and sets coverPath, which open sends with the
 * form fields to submitLecture or modifyLecture.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.ActorChoiceDialog;
import com.dratarex.app.dialog.ClassPickerDialog;
import com.dratarex.app.model.AuditRecord;
import com.dratarex.app.model.Lecture;
import com.dratarex.app.model.LectureMenuItem;
import com.dratarex.app.modules.common.ImageCircleClipActivity;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * < 申请开通讲堂 >
 */
@ContentView(R.layout.activity_open_lecture)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class OpenLectureActivity extends BaseActivity implements ActorChoiceDialog.LecturerPickerListener {

    @ViewInject(R.id.btn_open)
    private TextView openButton;
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.bt_exbutton1)
    private TextView exButton;
    @ViewInject(R.id.lecture_class)
    private TextView lectureClassView;

    @ViewInject(R.id.mark)
    private LinearLayout markLayout;
    @ViewInject(R.id.mark_text)
    private TextView markText;
    @ViewInject(R.id.iv_thumbnail)
    private RoundBorderImageView thumbnailView;
    @ViewInject(R.id.et_lecture_theme)
    private EditText themeInput;
    @ViewInject(R.id.et_lecture_signature)
    private EditText signatureInput;
    @ViewInject(R.id.et_lecture_into)
    private EditText introInput;

    @ViewInject(R.id.tv_lecture_theme)
    private TextView themeText;
    @ViewInject(R.id.tv_lecture_signature)
    private TextView signatureText;
    @ViewInject(R.id.tv_lecture_into)
    private TextView introText;

    /**
     * Changed only by a successful clip result in onActivityResult; until then open sends this
     * initial value as the path.
     */
    private String coverPath = "";
    /**
     * Stays 0 until a class is picked or copied from an existing lecture; open rejects any value
     * of 0 or less.
     */
    private int classId;
    /**
     * Held so onDestroy can recycle the last decoded cover.
     */
    private Bitmap logoBitmap;
    private Lecture lecture;
    /**
     * Boxed Boolean that initViews always assigns; handlers that unbox it need initViews to have
     * run, since unboxing null throws NullPointerException.
     */
    private Boolean editing;

    /**
     * Inputs and openButton show only while editing and the plain TextViews only otherwise. Text
     * is not copied between the two sets, so read-only labels keep the values set in initViews.
     */
    private void updateEditMode() {
        themeInput.setVisibility(editing? View.VISIBLE : View.GONE);
        signatureInput.setVisibility(editing? View.VISIBLE : View.GONE);
        introInput.setVisibility(editing? View.VISIBLE : View.GONE);
        openButton.setVisibility(editing? View.VISIBLE : View.GONE);

        themeText.setVisibility(editing? View.GONE : View.VISIBLE);
        signatureText.setVisibility(editing? View.GONE : View.VISIBLE);
        introText.setVisibility(editing? View.GONE : View.VISIBLE);
    }

    /**
     * Only reached for a rejected lecture (state -1). If parsing returns null, the mark text keeps
     * its previous content. dismissLoadingDelayed runs in onFinished, so it follows both success and
     * error.
     */
    private void loadAuditReason() {
        showLoading();
        // lecture is non-null here because initViews calls this only inside its branch for an
        // existing lecture.
        HttpApi.getLectureAuditReason(lecture.getLectureId(), new UploadCallback<String>() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                AuditRecord auditRecord = ResponseParser.parseAuditRecord(response);
                if (auditRecord != null) {
                    markText.setText("审核失败的原因:" + auditRecord.getReason());
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }

    @Event(R.id.bt_exbutton1)
    private void edite(View view) {
        // Once switched on, edit mode stays on; nothing in the shown code switches back to
        // read-only.
        editing = true;
        openButton.setVisibility(View.VISIBLE);
        updateEditMode();
    }

    private void openImageClip(String path) {
        // The chosen path goes to the circular clip screen, whose output returns under
        // ImageCircleClipActivity.REQUEST_CODE and becomes the cover.
        Intent intent = new Intent(this, ImageCircleClipActivity.class);
        intent.putExtra(ImageCircleClipActivity.IMAGE_URI_KEY, path);
        startActivityForResult(intent, ImageCircleClipActivity.REQUEST_CODE);
    }

    @Event(R.id.iv_thumbnail)
    private void lectureActor(View view) {
        // Taps on the cover are ignored in read-only mode.
        if (editing) {
            new ActorChoiceDialog(this, this).show();
        }
    }
    @Override
    public void onChoice(Intent intent, int code, String path) {
        // A non-empty path is stored in AppPreferences before the dialog's intent starts, so the
        // camera result branch can read it back. An empty or null path leaves the stored one
        // unchanged.
        if (!TextUtils.isEmpty(path)) {
            new AppPreferences(this).setTakeCameraSharePath(path);
        }
        startActivityForResult(intent, code);
    }

    @Event(R.id.lecture_class)
    private void lectureClass(View view) {
        // Class choice is ignored in read-only mode; classId changes only when the dialog calls
        // back with an item.
        if (editing) {
            new ClassPickerDialog(this, new ClassPickerDialog.ClassPickerListener() {
                @Override
                public void onChoice(LectureMenuItem data) {
                    lectureClassView.setText(data.getClassName());
                    classId = data.getClassId();
                }
            }).show();
        }
    }


    @Event(R.id.btn_open)
    private void open(View view) {
        String theme = themeInput.getText().toString();
        String signature = signatureInput.getText().toString();
        String intro = introInput.getText().toString();
        String warn = null;

        // Checks run in order: theme, signature, intro, class. Only the first failure is shown, so
        // an empty signature with classId 0 shows only the signature warning.
        if (TextUtils.isEmpty(theme)) {
            warn = "请输入讲堂主题";
        } else if (TextUtils.isEmpty(signature)) {
            warn = "请输入个性签名";
        } else if (TextUtils.isEmpty(intro)) {
            warn = "请输入讲堂简介";
        } else if (classId <= 0) {
            warn = "请选择类型";
        }
        if (warn != null) {
            showToast(warn);
        } else {

            // No cover is required, so coverPath is sent whatever it holds.
            Lecture model = new Lecture();
            model.setClassId(classId);
            model.setDesc(signature);
            model.setIntro(intro);
            model.setPath(coverPath);
            model.setLectureName(theme);
            // An existing lecture is modified under its own id; otherwise a new lecture is
            // submitted without one.
            if (lecture != null) {
                model.setLectureId(lecture.getLectureId());
                HttpApi.modifyLecture(model, new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                        showToast("保存失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // When the response does not parse as a success, the screen stays open
                        // with no toast; the failure toast appears only from onError.
                        if (ResponseParser.isSucceed(response)) {
                            showToast("保存成功，请等待审核");
                            Intent intent = new Intent();
                            // The caller receives RESULT_OK with an Intent that carries no extras.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            } else {
                HttpApi.submitLecture(model, new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                        showToast("添加失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Same as the modify path: only a parsed success shows the toast, sets
                        // RESULT_OK and closes the screen.
                        if (ResponseParser.isSucceed(response)) {
                            showToast("添加成功，请等待审核");
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // image chosen from the photo picker
        if (resultCode == Activity.RESULT_OK && requestCode == 65281) {
            try {
                // Only the first picked path is clipped. A null data Intent throws here, and the
                // catch swallows it, so nothing changes.
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                if (result != null && result.size() > 0) {
                    openImageClip(result.get(0));
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        // photo taken with the camera
        if (resultCode == Activity.RESULT_OK && requestCode == 65282) {
            try {
                AppPreferences preferences = new AppPreferences(this);
                // Reads the path stored in onChoice before the camera started; if no file exists
                // there, no clip screen opens.
                String path = preferences.getTakeCameraSharePath();
                if (new File(path).exists()) {
                    openImageClip(path);
                }
            } catch (Exception x) {
                x.printStackTrace();
            }

        }
        if (resultCode == Activity.RESULT_OK && requestCode == ImageCircleClipActivity.REQUEST_CODE) {
            try {
                // A null data Intent throws before coverPath changes, and the empty catch swallows
                // the exception, so the previous cover stays.
                coverPath = data.getStringExtra(ImageCircleClipActivity.RETURN_URI_KEY);
                logoBitmap = BitmapFactory.decodeFile(coverPath);
                thumbnailView.setImageBitmap(logoBitmap);
            } catch (Exception x) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // logoBitmap is null when no cover was decoded during this screen's life, so there is
        // nothing to recycle.
        if (logoBitmap != null) {
            logoBitmap.recycle();
        }

    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_lecture));

        // Whether this extra is present decides the mode for the whole screen.
        lecture = (Lecture) getSerializableExtra("lecture");
        if (lecture != null) {
            themeInput.setText(lecture.getLectureName());
            signatureInput.setText(lecture.getDesc());
            introInput.setText(lecture.getIntro());
            themeText.setText(lecture.getLectureName());
            signatureText.setText(lecture.getDesc());
            introText.setText(lecture.getIntro());

            lectureClassView.setText(lecture.getClassName());
            classId = lecture.getClassId();
            x.image().bind(thumbnailView, lecture.getLogoImage(), AppUtil.getAvatarImageOptions());
            // State 0 shows the review mark and hides the edit button, so that lecture cannot be
            // edited here. State -1 shows the mark, keeps the edit button and fetches the
            // rejection reason. Any other state hides the mark and keeps editing available.
            if (lecture.getState() == 0) {
                markLayout.setVisibility(View.VISIBLE);
                exButton.setVisibility(View.GONE);
                markText.setText("讲堂正在审核中...");
            } else if (lecture.getState() == -1) {
                markLayout.setVisibility(View.VISIBLE);
                exButton.setVisibility(View.VISIBLE);
                loadAuditReason();
            } else {
                markLayout.setVisibility(View.GONE);
                exButton.setVisibility(View.VISIBLE);
            }
            exButton.setText("编辑");
            openButton.setText("保存");
            // An existing lecture starts read-only, with openButton hidden until edite is called.
            editing = false;
            openButton.setVisibility(View.GONE);
        } else {
            markLayout.setVisibility(View.GONE);
            exButton.setVisibility(View.GONE);
            // A new application starts editable; classId stays 0 until a class is picked.
            editing = true;
            openButton.setText("立即开通");
        }
        // Runs after both branches have assigned editing, so the value it unboxes is never null.
        updateEditMode();
    }
}
