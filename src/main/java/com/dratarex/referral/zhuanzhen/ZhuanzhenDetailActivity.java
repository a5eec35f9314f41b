/*
 * Shows one referral as read-only. initViews reads REF_ID, sets the image selector to show
 * descriptions, and calls loadDetail to fetch the record. Only after the record parses does
 * loadDetail fill the text views and call loadAttachments. loadAttachments turns each attachment
 * into an ImageItem whose path is a download URL built from its attach id. The stored record also
 * feeds the medical-record button, which opens MedRecordActivity with the record's inpatient code
 * and source hospital.
 */
package com.dratarex.referral.zhuanzhen;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.Attachment;
import com.dratarex.app.model2.ReferralRecord;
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

/**
 * 转诊详情
 */

@ContentView(R.layout.activity_referral_zhuanzhen_detail)
public class ZhuanzhenDetailActivity extends BaseActivity {

    private int referralId;
    /**
     * Null until the fetch succeeds; medRecDetail does nothing while it is null.
     */
    private ReferralRecord detail;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;


    @ViewInject(R.id.imageselector_info)
    private ImageSelectorView imageSelector;

    @ViewInject(R.id.tv_appstatus)
    private TextView statusView;

    @ViewInject(R.id.tv_hospName)
    private TextView hospNameView;

    @ViewInject(R.id.tv_deptname)
    private TextView deptNameView;

    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.tv_sex)
    private TextView genderView;

    @ViewInject(R.id.tv_idcard)
    private TextView idCardView;

    @ViewInject(R.id.tv_birthday)
    private TextView birthdayView;

    @ViewInject(R.id.tv_nation)
    private TextView nationView;

    @ViewInject(R.id.tv_tel)
    private TextView telView;

    @ViewInject(R.id.tv_yibao)
    private TextView medTypeView;

    @ViewInject(R.id.tv_info)
    private TextView infoNoteView;


    private void loadDetail() {

        HttpApi.fetchReferral(referralId, new UploadCallback<String>() {

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(String result) {
                // A null parse leaves the views as they are and skips the attachment request.
                detail = ResponseParser.parseReferralRecord(result);
                if (detail != null) {
                    statusView.setText(detail.getCheckStat());
                    hospNameView.setText(detail.getDesHospName());
                    deptNameView.setText(detail.getDesDeptName());
                    nameView.setText(detail.getName());
                    genderView.setText(detail.getGender());
                    idCardView.setText(detail.getIdcard());
                    birthdayView.setText(detail.getOld());
                    nationView.setText(detail.getNation());
                    telView.setText(detail.getTel());

                    // The numeric insurance type is turned into a label by medTypeName.
                    medTypeView.setText(medTypeName(detail.getMedType()));
                    infoNoteView.setText(detail.getInfoNote());


                    // 加载图片列表
                    loadAttachments();
                }
            }
        });


    }

    private void loadAttachments() {

        HttpApi.fetchReferralAttaches(referralId,new UploadCallback<String>() {

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(String result) {
                List<Attachment> list = ResponseParser.parseAttachments(result);
                // An empty or unparsable list leaves the selector untouched.
                if (list != null && list.size() > 0) {
                    List<ImageItem> imageList = new ArrayList<ImageItem>();
                    ImageItem item = null;
                    for (Attachment ii : list) {

                        item = new ImageItem();
                        // A missing description is stored as an empty string so the shown text is
                        // never null.
                        item.setDisc((TextUtils.isEmpty(ii.getDescription())) ? "" : ii.getDescription());
                        item.setPath(ApiUrls.getReferralAttacheUrl(ii.getAttachId()));
                        item.setIsAddTag(false);
                        // The attach id serves both as the image id and as the key in the download
                        // URL.
                        item.setImgId(ii.getAttachId());
                        imageList.add(item);
                    }

                    imageSelector.setSelectorData(imageList);

                }
            }
        });
    }


    private String medTypeName(int medType) {
        // 1 and 2 map to their names; any other value, such as 0, shows 无.
        return medType == 1 ? "新农合" : medType == 2 ? "医保" : "无";
    }

    @Event(R.id.itl_mdrdetail)
    private void medRecDetail(View v) {
        if (detail != null) {
            Intent intent = new Intent(this, MedRecordActivity.class);
            // Both values come from the fetched record, which is why the button waits until detail
            // is set.
            putStringExtra(intent, "REF_INPATIENTCODE", detail.getInpatientCode());
            putIntExtra(intent, "REF_HOSPID", detail.getSrcHospId());
            startActivity(intent);
        }
    }

    @Override
    public void initViews() {
        referralId = getIntExtra("REF_ID");

        captionView.setText("转诊详情");

        // Descriptions are turned on so the text set on each attachment item is displayed.
        imageSelector.setShowDisc(true);
        imageSelector.init(this, x.image(), AppUtil.getAvatarImageOptions());


        // Attachments load only after the record does, so this one call drives the whole screen.
        loadDetail();
    }
}
