/*
 * Shows one consultation record, fetched by the REF_ID extra, together with its attached images.
 * loadConsultDetail fills the text views from the parsed ConsultDetail and only then calls
 * loadAttachments. Because of that chain, attachments are never requested when the record fails to
 * parse. The parsed record is kept in consultRecord. The medical-record button reads it to open
 * MedRecordActivity for the patient's inpatient code and applying hospital, and the button does
 * nothing until the record has arrived.
 */
package com.dratarex.referral.huizhen;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.Attachment;
import com.dratarex.app.model2.ConsultDetail;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.referral.MedRecordActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_referral_huizhen_detail)
public class HuizhenDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.tv_status)
    private TextView statusView;

    @ViewInject(R.id.tv_contype)
    private TextView consultTypeView;

    @ViewInject(R.id.tv_disinfo)
    private TextView illnessStateView;

    @ViewInject(R.id.tv_hospname)
    private TextView hospitalView;

    @ViewInject(R.id.tv_deptname)
    private TextView deptView;

    @ViewInject(R.id.tv_doctname)
    private TextView doctorView;

    @ViewInject(R.id.tv_hopetime)
    private TextView hopeTimeView;

    @ViewInject(R.id.tv_infonote)
    private TextView consultAimView;

    @ViewInject(R.id.tv_remark)
    private TextView remarkView;

    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.tv_gender)
    private TextView genderView;

    @ViewInject(R.id.tv_idcard)
    private TextView idcardView;

    @ViewInject(R.id.tv_birthday)
    private TextView birthdayView;

    @ViewInject(R.id.tv_inhno)
    private TextView inpatientCodeView;

    @ViewInject(R.id.tv_tel)
    private TextView telView;

    @ViewInject(R.id.tv_job)
    private TextView jobView;

    @ViewInject(R.id.imageselector_info)
    private ImageSelectorView imageSelector;

    /**
     * Record id from the REF_ID extra. The detail request and the attachment request both use it.
     */
    private int recordId;
    /**
     * Stays null until the detail reply parses. medRecDetail checks it before use.
     */
    private ConsultDetail consultRecord;

    @Override
    public void initViews() {
        captionText.setText("会诊详情");
        recordId = getIntExtra("REF_ID");
        // Turns on the captions that each ImageItem later takes from its attachment description.
        imageSelector.setShowDisc(true);
        // Images load through the xUtils image manager with the app's avatar display options.
        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions());

        loadConsultDetail();
    }

    private void loadConsultDetail() {
        HttpApi.fetchConsult(recordId,
                new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Stored in the field as well as used locally, because the button handler
                        // needs it later.
                        consultRecord = ResponseParser.parseConsultDetail(data);

                        // On a null parse the views keep their layout text, and no attachment
                        // request is sent.
                        if (consultRecord != null) {
                            statusView.setText(consultRecord.getCheckStat());
                            consultTypeView.setText(consultRecord.getConsTypeName());
                            illnessStateView.setText(consultRecord.getIllnessStateName());
                            hospitalView.setText(consultRecord.getDesHospName());
                            deptView.setText(consultRecord.getDesDeptName());
                            doctorView.setText(consultRecord.getDesSpecName());
                            hopeTimeView.setText(consultRecord.getHopeConsTime());
                            consultAimView.setText(consultRecord.getConsAim());
                            remarkView.setText(consultRecord.getApplyRemark());

                            genderView.setText(consultRecord.getGender());
                            idcardView.setText(consultRecord.getIdcard());
                            birthdayView.setText(consultRecord.getBirthday());
                            nameView.setText(consultRecord.getName());
                            inpatientCodeView.setText(consultRecord.getInpatientCode());
                            jobView.setText(consultRecord.getJob());
                            telView.setText(consultRecord.getTel());

                            // Chained after the views are filled, so the attachment list is
                            // requested only once the record itself has loaded.
                            loadAttachments();
                        }
                    }
                });

    }


    private void loadAttachments() {
        HttpApi.fetchConsultAttaches(recordId,
                new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(String data) {
                        List<Attachment> attachments = ResponseParser.parseAttachments(data);
                        // A null or empty list leaves the image selector as it was set up in
                        // initViews.
                        if (attachments != null && attachments.size() > 0) {
                            List<ImageItem> items = new ArrayList<>();
                            for (Attachment attach : attachments) {
                                ImageItem item = new ImageItem();
                                // A null or empty description becomes an empty string, so every
                                // item gets a non-null caption.
                                item.setDisc(TextUtils.isEmpty(attach.getDescription())? "" : attach.getDescription());
                                // The path is a server URL built from the attachment id, so the
                                // selector loads each image over the network by id.
                                item.setPath(ApiUrls.getConsultAttacheUrl(attach.getAttachId()));
                                item.setIsAddTag(false);
                                // The attachment id is also kept as the image id, tying each shown
                                // image to its server record.
                                item.setImgId(attach.getAttachId());
                                items.add(item);
                            }
                            // The whole list is handed over in one call after the loop, instead of
                            // adding items one by one.
                            imageSelector.setSelectorData(items);
                        }
                    }
                });

    }

    /**
     * Opens the medical record for this consultation's patient, keyed by inpatient code and
     * applying hospital id.
     */
    @Event(R.id.btn_mdrdetail)
    private void medRecDetail(View view) {
        // A tap before the detail reply arrives does nothing.
        if (consultRecord != null) {
            Intent intent = new Intent(HuizhenDetailActivity.this, MedRecordActivity.class);
            putStringExtra(intent, "REF_INPATIENTCODE", consultRecord.getInpatientCode());
            putIntExtra(intent, "REF_HOSPID", consultRecord.getApplyHospId());
            startActivity(intent);
        }
    }
}
