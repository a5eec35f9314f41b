/*
 * Shows one picture-and-text consultation and lets the doctor close it. Both ids come from the
 * launching intent. loadQuestion fetches the consultation once and fills the patient, content,
 * time and image views. refreshStatus runs on every resume, asks whether the consultation has
 * ended, and sets the caption and the close button's visibility to match. Closing goes through a
 * confirm dialog and then solveQuestion, and a successful close re-runs refreshStatus.
 */
package com.dratarex.app.modules.common.ask;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.Question;
import com.dratarex.app.model.QuestionImage;
import com.dratarex.app.modules.patient.PatientHealthDocActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.layout.IconTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_common_graphicask)
public class GraphicAskActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.itl_patient)
    private IconTitleLayout patientLayout;

    @ViewInject(R.id.tv_content)
    private TextView contentText;

    @ViewInject(R.id.itl_date)
    private IconTitleLayout dateLayout;

    @ViewInject(R.id.imageselector_imagelist)
    private ImageSelectorView imageSelector;

    /**
     * Read from the intent and only forwarded to the health-document screen; askId is the id both
     * fetches use.
     */
    private int memberId;
    private int askId;

    /**
     * Stays null until loadQuestion parses a response; while it is null, showQuestion does nothing
     * and confirming the close sends no request.
     */
    private Question askInfo;

    @ViewInject(R.id.btn_clostquestion)
    private Button closeButton;

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    private void refreshStatus() {
        // Hidden before the request so the button cannot show a stale state while the answer is
        // pending; an error keeps it hidden.
        closeButton.setVisibility(View.GONE);
        HttpApi.fetchAskIsFinished(askId, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                closeButton.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                // Boolean.valueOf gives true only for the text "true" in any letter case, so
                // "false", any other text or a null result all count as not finished and show the
                // close button with the in-progress caption.
                Boolean isPassed = Boolean.valueOf(ResponseParser.parseData(response));
                if (!isPassed) {
                    closeButton.setVisibility(View.VISIBLE);
                    captionText.setText("图文咨询(进行中)");
                } else {
                    closeButton.setVisibility(View.GONE);
                    captionText.setText("图文咨询(已完成)");
                }
            }
        });
    }

    private void loadQuestion() {
        HttpApi.fetchAskInfo(askId, new UploadCallback<String>() {

            @Override
            public void onError(String ex) {
                GraphicAskActivity.this.showToast("获取咨询信息失败");
            }

            @Override
            public void onSuccess(String response) {
                // A null parse is handled like a network error: the same toast shows and askInfo
                // keeps whatever it held before.
                Question ask = ResponseParser.parseQuestion(response);
                if (ask != null) {
                    GraphicAskActivity.this.askInfo = ask;
                    showQuestion();
                } else {
                    GraphicAskActivity.this.showToast("获取咨询信息失败");
                }
            }
        });
    }

    private void showQuestion() {
        if (askInfo != null) {
            patientLayout.setTips(askInfo.getMemberName());
            contentText.setText(askInfo.getAskContent());
            dateLayout.setTips(askInfo.getAskTime());
            List<QuestionImage> images = askInfo.getImages();
            // The selector is filled only when there is at least one image; each becomes a
            // display-only item (no add tag), with a null description or URL replaced by an empty
            // string.
            if (images.size() > 0) {
                List<ImageItem> list = new ArrayList<>();
                for (QuestionImage item : images) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setDisc(item.getDescription() == null ? "" : item.getDescription());
                    imageItem.setPath(item.getImageUrl() == null ? "" : item.getImageUrl());
                    imageItem.setIsAddTag(false);
                    list.add(imageItem);
                }
                imageSelector.setSelectorData(list);
            }
        }
    }

    @Override
    public void initViews() {
        captionText.setText("图文咨询");
        // Both ids must be read before loadQuestion and the first status fetch, because both
        // requests use askId.
        memberId = getIntExtra("ASK_MEMID");
        askId = getIntExtra("ASK_ASKID");
        closeButton.setVisibility(View.GONE);
        //控件初始化话
        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions());
        loadQuestion();
    }


    @Event(R.id.btn_patienthealthdoc)
    private void healthDoc(View view) {
        Intent intent = new Intent(GraphicAskActivity.this, PatientHealthDocActivity.class);
        putIntExtra(intent, "ASK_MEMID", memberId);
        startActivity(intent);
    }

    @Event(R.id.btn_clostquestion)
    private void closeQues(View view) {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                // Disabled so repeated taps cannot send more requests while one is in flight; both
                // callbacks below enable it again.
                closeButton.setEnabled(false);
                if (askInfo != null) {
                    HttpApi.solveQuestion(askInfo.getQuestionId(), 1, new UploadCallback<String>() {
                        @Override
                        public void onError(String ex) {
                            closeButton.setEnabled(true);
                            showToast("操作失败");
                        }

                        @Override
                        public void onSuccess(String response) {
                            closeButton.setEnabled(true);
                            // Uses the same rule as refreshStatus, so only "true" counts as
                            // success; the button is hidden at once and refreshStatus then
                            // re-reads the state to update the caption.
                            Boolean isPassed = Boolean.valueOf(ResponseParser.parseData(response));
                            if (isPassed) {
                                closeButton.setVisibility(View.GONE);
                                refreshStatus();
                            } else {
                                showToast("操作失败");
                            }
                        }
                    });
                }
            }

            @Override
            public void onNegative() {

            }
        });
        dialog.setTitleText("完成咨询").setMessageHtml("本次咨询会结束，是否继续？").show();
    }
}
