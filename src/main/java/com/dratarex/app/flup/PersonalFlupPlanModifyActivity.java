/*
 * Edits or adds one detail entry of a patient's follow-up plan. The entry holds a send date, a set
 * of send channels, and up to three content slots: tips text, an education document, and a
 * questionnaire or scale. initViews reads the plan and an optional existing detail from the
 * intent, picks a real or generated detail id, and showPlanDetail fills the form from that detail.
 * Tips are filled in place from the action sheet, while documents and questionnaires come back
 * from picker screens through onActivityResult. save checks the form, rebuilds the detail from the
 * slot fields and checkboxes, posts it, and closes with RESULT_OK only when the server reply
 * parses as a success.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.ActionSheetDialog;
import com.dratarex.app.dialog.DatePickerDialog;
import com.dratarex.app.flup.model.ContentItemB;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.FlupPlan;
import com.dratarex.app.flup.model.FlupPlanDetail;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.model.flup.detail.PostContentsB;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_flup_plan_modify)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class PersonalFlupPlanModifyActivity extends BaseActivity {

    /**
     * Required for the whole screen: save reads its plan id, and initViews finishes the activity
     * when this extra is missing.
     */
    private FlupPlan plan;
    /**
     * The detail being edited, or a fresh one in add mode; save fills this same object and posts
     * it.
     */
    private FlupPlanDetail planDetail;
    /**
     * Each of the three slot fields holds the item currently chosen for that slot, and null means
     * the slot is empty; save sends only the non-null ones and refuses to save when all three are
     * null.
     */
    private ContentItemB documentContent;//\u5F53\u524D\u9009\u4E2D
    private ContentItemB tipsContent;//\u5F53\u524D\u9009\u4E2D
    private ContentItemB questionnaireContent;//\u5F53\u524D\u9009\u4E2D
    /**
     * Send date as shown in the time label, taken from the existing detail or built by the date
     * picker; save refuses an empty value.
     */
    private String planDate = "";
    @ViewInject(R.id.et_fluptips_content)
    private EditText etTipsContent;
    @ViewInject(R.id.tv_flup_document)
    private TextView tvDocumentContent;
    @ViewInject(R.id.tv_flup_wjyy)
    private TextView tvQuestionnaireContent;
    @ViewInject(R.id.bt_exbutton1)
    private Button btnSave;
    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;
    @ViewInject(R.id.tv_plan_name)
    private TextView tvPlanName;
    @ViewInject(R.id.tv_plan_time)
    private TextView tvPlanTime;
    @ViewInject(R.id.check_way_phone)
    private CheckBox checkPhone;
    @ViewInject(R.id.check_way_msg)
    private CheckBox checkMsg;
    @ViewInject(R.id.check_way_wx)
    private CheckBox checkWechat;
    @ViewInject(R.id.check_way_app)
    private CheckBox checkApp;

    @ViewInject(R.id.ll_flup_tips)
    private View llTips;
    @ViewInject(R.id.ll_flup_document)
    private View llDocument;
    @ViewInject(R.id.ll_flup_yuyue)
    private View llQuestionnaire;

    /**
     * Content type code per slot, or -1 when empty: tips use 0 to 3, the document 4, the
     * questionnaire 5 to 7. questionnaireType also carries the type chosen in the action sheet
     * into onActivityResult, because the questionnaire picker returns no type.
     */
    private int tipsType = -1;
    private int documentType = -1;
    private int questionnaireType = -1;
    /**
     * Id written onto the detail at save time: the existing id in edit mode, or a generated one in
     * add mode.
     */
    private int planDetailId = 0;

    private void showPlanDetail() {
        if (planDetail == null) {
            return;
        }
        planDate = planDetail.getSendDate();
        tvPlanTime.setText(planDate);
        String[] sendTypeArray = null;
        // The send type is a comma list of channel codes, so "2,0" checks the app and message
        // boxes. Integer.valueOf throws on a non-numeric piece, and codes outside 0 to 3 match no
        // case and are ignored.
        if (!TextUtils.isEmpty(planDetail.getSendType())) {
            sendTypeArray = planDetail.getSendType().split(",");
        }
        if (null != sendTypeArray) {
            for (int i = 0; i < sendTypeArray.length; i++) {
                switch (Integer.valueOf(sendTypeArray[i])) {
                    case 0:
                        checkMsg.setChecked(true);
                        break;
                    case 1:
                        checkWechat.setChecked(true);
                        break;
                    case 2:
                        checkApp.setChecked(true);
                        break;
                    case 3:
                        checkPhone.setChecked(true);
                        break;
                }
            }
        }
        // Each content item is routed to a slot by its type and makes that slot visible; if two
        // items map to the same slot, the later one wins.
        for (int i = 0; i < planDetail.getContents().size(); i++) {
            int contentType = planDetail.getContents().get(i).getContentType();
            if (contentType == 4) {
                documentContent = planDetail.getContents().get(i);
                documentType = contentType;
                llDocument.setVisibility(View.VISIBLE);
                tvDocumentContent.setText(planDetail.getContents().get(i).getContentInfo());
            }

            if (contentType == 7 || contentType == 6 || contentType == 5) {
                questionnaireContent = planDetail.getContents().get(i);
                questionnaireType = contentType;
                llQuestionnaire.setVisibility(View.VISIBLE);
                tvQuestionnaireContent.setText(planDetail.getContents().get(i).getContentInfo());
            }

            if (contentType == 3 || contentType == 2 || contentType == 1 || contentType == 0) {
                tipsContent = planDetail.getContents().get(i);
                tipsType = contentType;
                llTips.setVisibility(View.VISIBLE);
                etTipsContent.setText(planDetail.getContents().get(i).getContentInfo());
            }
        }

    }

    @Event(R.id.bt_flup_add)
    private void addType(View view) {
        new ActionSheetDialog(this, new ActionSheetDialog.OnActionItemListener() {
            @Override
            public void onClickItem(String action, int type) {
                // Type 4 opens the education picker in select mode, and its choice comes back
                // under requestCodeDocument.
                if (type == 4) {
                    Intent intent = new Intent(PersonalFlupPlanModifyActivity.this, PatientEducationActivity.class);
                    putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SELECTMODE", true);
                    startActivityForResult(intent, requestCodeDocument);
                }

                // Types 5, 6 and 7 open the questionnaire list: type 5 asks for list kind 1, while
                // 6 and 7 ask for kind 2.
                if (type == 7 || type == 6 || type == 5) {
                    int wjType = 2;//0:\u672A\u77E5   1:\u5585\u91CF\u8868   2:\u968F\u8BBF
                    if (type == 5) {
                        wjType = 1;
                    }
                    // Stored before launching because the picker's result has no type;
                    // onActivityResult stamps this value onto the questionnaire slot.
                    questionnaireType = type;
                    Intent intent = new Intent(PersonalFlupPlanModifyActivity.this, QuestionnaireActivity.class);
                    putIntExtra(intent, "FLUP_WJ_TYPE", wjType);
                    putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SELECTMODE", true);
                    startActivityForResult(intent, requestCodeQuestionnaire);
                }

                // Tips types fill the slot at once, with the sheet's action text as the starting
                // content. An existing tips item is reused, so the slot never holds two items, and
                // the text stays editable until save reads it back.
                if (type == 3 || type == 2 || type == 1 || type == 0) {
                    if (tipsContent == null) {
                        tipsContent = new ContentItemB();
                    }

                    tipsType = type;

                    tipsContent.setContentType(tipsType);
                    tipsContent.setContentInfo(action);

                    llTips.setVisibility(View.VISIBLE);
                    etTipsContent.setText(action);
                }

            }

        }).show();
    }

    @Event(R.id.bt_plan_time)
    private void choiceTime(View view) {
        // The label's current text is passed to the picker as its starting date.
        new DatePickerDialog(this, tvPlanTime.getText().toString().trim(), new DatePickerDialog.DateSelectListener() {
            @Override
            public void onSelect(int year, int month, int day) {
                // Month and day are zero-padded to two digits, so month 3 and day 7 become "03"
                // and "07".
                planDate = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                tvPlanTime.setText(planDate);
            }
        }).setDialogTitle(getString(R.string.flup_plan_time)).show();
    }

    /**
     * Clearing a slot resets its view, its type and its item to null, so save leaves it out of the
     * posted list.
     */
    @Event({R.id.ll_flup_tips_delete, R.id.ll_flup_document_delete, R.id.ll_flup_yuyue_delete})
    private void deleteContent(View view) {
        if (view.getId() == R.id.ll_flup_tips_delete) {
            llTips.setVisibility(View.GONE);
            etTipsContent.setText("");
            tipsType = -1;
            tipsContent = null;
        }

        if (view.getId() == R.id.ll_flup_document_delete) {
            llDocument.setVisibility(View.GONE);
            tvDocumentContent.setText("");
            documentType = -1;
            documentContent = null;
        }

        if (view.getId() == R.id.ll_flup_yuyue_delete) {
            llQuestionnaire.setVisibility(View.GONE);
            tvQuestionnaireContent.setText("");
            questionnaireType = -1;
            questionnaireContent = null;
        }
    }

    /**
     * Phone is exclusive with the other three channels: clicking phone unchecks the rest, and
     * clicking any other box unchecks phone. This runs on every click, including one that unchecks
     * a box.
     */
    @Event({R.id.check_way_wx, R.id.check_way_msg, R.id.check_way_app, R.id.check_way_phone})
    private void flupWay(View view) {
        if (view.getId() == R.id.check_way_phone) {
            checkMsg.setChecked(false);
            checkWechat.setChecked(false);
            checkApp.setChecked(false);
        } else {
            checkPhone.setChecked(false);
        }
    }

    /**
     * Shows the message rendered as HTML in a dialog whose positive handler does nothing.
     */
    private void showErrorDialog(String content) {


        new AlertDialog2(this, new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {
            }
        })
                .setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(content)
                .setPositiveText(getString(R.string.known)).show();
    }

    @Event(R.id.bt_exbutton1)
    private void save(View view) {
        // Checks run in a fixed order, and each failure shows a toast and stops: date, at least
        // one slot, non-blank tips, then at least one channel.
        if (TextUtils.isEmpty(planDate)) {
            showToast(getStringRes(R.string.flup_select_plantime));
            return;
        }

        if (documentContent == null && questionnaireContent == null && tipsContent == null) {
            showToast(getStringRes(R.string.flup_diaable_content));
            return;
        }

        // Tips text is read back from the edit field because the user may change it after choosing
        // a type; blank tips block the save instead of dropping the slot.
        if (tipsContent != null) {
            String tipContentStr = etTipsContent.getText().toString().trim();
            if (TextUtils.isEmpty(tipContentStr)) {
                showToast(getStringRes(R.string.flup_disable_tips));
                return;
            } else {
                tipsContent.setContentInfo(tipContentStr);
            }
        }

        if ((!checkPhone.isChecked()) && (!checkApp.isChecked()) && (!checkWechat.isChecked()) && (!checkMsg.isChecked())) {
            showToast(getStringRes(R.string.flup_diaable_sendtype));
            return;
        }


        if (planDetail == null) {
            planDetail = new FlupPlanDetail();
        }

        planDetail.setSendDate(planDate);
        String sendTypeStr = "";
        // Phone alone encodes "3". Otherwise codes are appended in the order app, message, wechat,
        // each followed by a comma, and the last comma is cut off: app plus wechat gives "2,1,"
        // and then "2,1". The string is never empty here because of the channel check above.
        if (checkPhone.isChecked()) {
            sendTypeStr = String.valueOf(3);
        } else {
            if (checkApp.isChecked()) {
                sendTypeStr += (String.valueOf(2) + ",");
            }
            if (checkMsg.isChecked()) {
                sendTypeStr += (String.valueOf(0) + ",");
            }
            if (checkWechat.isChecked()) {
                sendTypeStr += (String.valueOf(1) + ",");
            }
            sendTypeStr = sendTypeStr.substring(0, sendTypeStr.length() - 1);

        }
        planDetail.setSendType(sendTypeStr);

        // Slots go into the list in the order document, tips, questionnaire; the same list is set
        // on the detail and on the post body.
        List<ContentItemB> contentItemList = new ArrayList<ContentItemB>();
        if (documentContent != null) {
            contentItemList.add(documentContent);
        }

        if (tipsContent != null) {
            contentItemList.add(tipsContent);
        }

        if (questionnaireContent != null) {
            contentItemList.add(questionnaireContent);
        }
        planDetail.setContents(contentItemList);
        // plan is non-null here because initViews finishes the activity when it is missing.
        planDetail.setPntPId(plan.getPntPId());
        planDetail.setPlanDetailId(planDetailId);


        PostContentsB postContentsB = new PostContentsB();
        // The post body's plan id is read from the detail, not from plan.
        postContentsB.setPntPlanId(planDetail.getPntPlanId());
        postContentsB.setInfo(planDetail);
        postContentsB.setContents(contentItemList);

        showProgress(getStringRes(R.string.flup_save_processing));
        // Both outcomes are handled through runAfterDelay. A network error shows a fixed failure
        // message, and a reply that does not parse as success shows the server's message; in both
        // cases the screen stays open so the user can retry.
        HttpApi.savePlanContents(postContentsB, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        showErrorDialog(getStringRes(R.string.flup_mgmt_save_failed));
                    }
                });

            }

            @Override
            public void onSuccess(final String response) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        if (ResponseParser.isSucceed(response)) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            close();
                            return;
                        }
                        showErrorDialog(ResponseParser.parseMsg(response));
                    }
                });
            }
        });

    }


    // \u6839\u636E\u5F53\u524D\u65F6\u95F4\u751F\u6210\u4E34\u65F6ID
    private int generatePlanDetailId() {
        // Adds the calendar fields onto 10000000 rather than joining them. For example, month 5,
        // day 10, hour 3, minute 20, second 15 and millisecond 500 add 553 plus the year. HOUR is
        // the 12-hour field, from 0 to 11.
        Calendar calendar = Calendar.getInstance();
        return 10000000 + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Request codes that tell the two pickers apart in onActivityResult.
     */
    private final int requestCodeDocument = 1;
    private final int requestCodeQuestionnaire = 2;


    @Event({R.id.tv_flup_document, R.id.tv_flup_wjyy})
    private void viewDoc(final View view) {
        // Opens the content of the tapped slot in the web view. A cached URL is used directly;
        // otherwise the URL is fetched by article id and type and stored on the slot item, so the
        // next tap skips the fetch.
        int contentId = 0;
        int contentType = -1;
        String contentUrl = "";
        if (view.getId() == R.id.tv_flup_document) {
            if (documentContent == null) {
                return;
            }

            contentId = documentContent.getArticleId();
            contentType = documentContent.getContentType();
            contentUrl = documentContent.getArticleUrl();
        }

        if (view.getId() == R.id.tv_flup_wjyy) {
            if (questionnaireContent == null) {
                return;
            }

            contentId = questionnaireContent.getArticleId();
            contentType = questionnaireContent.getContentType();
            contentUrl = questionnaireContent.getArticleUrl();
        }

        if (TextUtils.isEmpty(contentUrl)) {
            HttpApi.fetchCmsOrSubjectInfoUrl(contentId, contentType, new UploadCallback<String>() {
                @Override
                public void onError(String error) {
                    showToast(getStringRes(R.string.flup_view_failed));
                }

                @Override
                public void onSuccess(final String response) {
                    String articleUrl = ResponseParser.parseData(response);

                    // The slot is checked again because it may have been deleted while the fetch
                    // was running.
                    if (view.getId() == R.id.tv_flup_document && documentContent != null) {
                        documentContent.setArticleUrl(articleUrl);
                    }


                    if (view.getId() == R.id.tv_flup_wjyy && questionnaireContent != null) {
                        questionnaireContent.setArticleUrl(articleUrl);
                    }

                    // An empty fetched URL opens nothing.
                    if (!TextUtils.isEmpty(articleUrl)) {
                        Intent intent = new Intent(PersonalFlupPlanModifyActivity.this, WebViewActivity.class);
                        putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                        putStringExtra(intent, "WEBVIEW_LOAD_URL", articleUrl);
                        startActivity(intent);
                    }
                }
            });
            return;
        }
        Intent intent = new Intent(PersonalFlupPlanModifyActivity.this, WebViewActivity.class);
        putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
        putStringExtra(intent, "WEBVIEW_LOAD_URL", contentUrl);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled, and data is then read without a null check.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeDocument) {
                // The education item's id is parsed with Integer.valueOf. A non-numeric id throws
                // before the slot is shown, and the catch below only logs it.
                EducationItem2 educationItem = (EducationItem2) data.getSerializableExtra("FLUP_PLAN");
                if (educationItem != null) {
                    if (documentContent == null) {
                        documentContent = new ContentItemB();
                    }
                    try {

                        StringBuffer buffer = new StringBuffer();
                        // The display text is the bracketed document label followed by the item's
                        // text.
                        buffer.append("[" + getStringRes(R.string.flup_type_flup_doc) + "]");
                        buffer.append(educationItem.getText());

                        documentContent.setArticleId(Integer.valueOf(educationItem.getId()));
                        documentContent.setContentInfo(buffer.toString());
                        documentType = 4;
                        documentContent.setContentType(documentType);
                        documentContent.setArticleUrl(educationItem.getUrl());

                        llDocument.setVisibility(View.VISIBLE);
                        tvDocumentContent.setText(buffer.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (requestCode == requestCodeQuestionnaire) {
                Questionnaire questionnaire = (Questionnaire) data.getSerializableExtra("FLUP_WJ_BEAN");
                if (questionnaire != null) {
                    if (questionnaireContent == null) {
                        questionnaireContent = new ContentItemB();
                    }
                    try {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(getStringRes(R.string.flup_content_type));
                        buffer.append(questionnaire.getName());

                        questionnaireContent.setArticleId(questionnaire.getId());
                        questionnaireContent.setContentInfo(buffer.toString());
                        // Uses the type saved when the action sheet launched the picker.
                        questionnaireContent.setContentType(questionnaireType);
                        questionnaireContent.setArticleUrl(questionnaire.getUrl());


                        llQuestionnaire.setVisibility(View.VISIBLE);
                        tvQuestionnaireContent.setText(buffer.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public void initViews() {
        // A missing plan extra shows a toast and finishes before any field is used.
        btnSave.setText(getStringRes(R.string.flup_save));
        int tempId = 0;
        plan = (FlupPlan) getSerializableExtra("PLAN_PATIENTFLUPPLAN");
        planDetail = (FlupPlanDetail) getSerializableExtra("PLAN_PATIENTFLUPPLAN_DETAIL");
        if (null == plan) {
            showToast(getStringRes(R.string.flup_plan_error));
            finish();
            return;
        }


        // No detail extra means add mode, with a fresh detail and a generated id. Otherwise it is
        // edit mode, which keeps the detail's own id; the caption differs between the two.
        if (null == planDetail) {
            tvCaption.setText(getStringRes(R.string.flup_add_detail));
            planDetail = new FlupPlanDetail();
            tempId = generatePlanDetailId();
        } else {
            tvCaption.setText(getStringRes(R.string.flup_edit_detail));
            tempId = planDetail.getPlanDetailId();
        }
        this.planDetailId = tempId;


        tvPlanName.setText(plan.getPlanName());
        showPlanDetail();
    }


}
