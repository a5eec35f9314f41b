/*
 * Static wrappers over the xUtils HTTP client for the app's server calls. Most methods get a URL
 * from ApiUrls, pass it to buildRequestParams to attach a bearer token, optionally add a form,
 * multipart or JSON body, and hand the request to sendRequest, which maps xUtils callbacks onto
 * UploadCallback. The token comes from the current session, or else from the user stored by
 * ChatDao. Four methods build their RequestParams directly and so send no Authorization header:
 * login, register, postRegValicodeWithoutAuth and getPublicConfig. A handful of methods wrap the
 * raw response in a narrower callback declared at the bottom, parsing it with ResponseParser or
 * Gson, and downloadFile delivers a File on its own executor.
 */
package com.dratarex.app.api;

import android.text.TextUtils;
import android.util.Log;

import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.AppMessage;
import com.dratarex.app.model.ConsultService;
import com.dratarex.app.model.Contact;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.MedPlanPatient;
import com.dratarex.app.model.Lecture;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.model.Referral;
import com.dratarex.app.model.RegisterInfo;
import com.dratarex.app.model.SmsSendRecord;
import com.dratarex.app.flup.model.ArticleMedBody;
import com.dratarex.app.flup.model.CaseQuery;
import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.model.flup.MedTransfer;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.flup.model.PlanBody;
import com.dratarex.app.flup.model.ContentItemB;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.model.flup.detail.PostContentsA;
import com.dratarex.app.model.flup.detail.FlupDetailInfo;
import com.dratarex.app.model.flup.detail.PostContentsB;
import com.dratarex.app.model.flup.detail.SaveBody;
import com.dratarex.app.model2.DoctorProfileUpload;
import com.dratarex.app.model2.DoctorUpload;
import com.dratarex.app.model2.RecordBody;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.FileHelper;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.ScheduleUtil;
import com.dratarex.components.imageselelctor.ImageItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds no fields and no instance state, so any method can be called from anywhere without setup.
 * Every request is asynchronous: each method returns as soon as xUtils has queued the call, and
 * the callback fires later. The nested CmsApi class reuses the same two helpers,
 * buildRequestParams and sendRequest.
 */
public class HttpApi {

    /**
     * Like most fetch methods here, this passes its argument only to the URL builder and hands the
     * raw response body to the callback. Parsing the body and checking for success are left to the
     * caller.
     */
    public static void fetchKbCmsList(int deptId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getKbCmsListByDeptIdUrl(deptId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Plain GET. The id goes into the URL, and the callback gets the unparsed body.
     */
    public static void fetchNewQuestionMessages(int doctUser, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getNewQuestionMessagesUrl(doctUser));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Same shape as fetchNewQuestionMessages but built on the Ex URL. The two differ only in which
     * ApiUrls method builds the address.
     */
    public static void fetchNewQuestionMessagesEx(int doctUser, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getNewQuestionMessagesExUrl(doctUser));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchConsultDepts(int hospId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getConsultDeptsUrl(hospId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchReferral(int refId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getReferralUrl(refId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchReferralAttaches(int refId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getReferralAttachesUrl(refId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchConsult(int conId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getConsultUrl(conId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * A POST with an empty body. The link id reaches the server only through the URL that ApiUrls
     * builds.
     */
    public static void deleteSysLink(int linkId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.deleteSysLinkUrl(linkId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchConsultAttaches(int conId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getConsultAttachesUrl(conId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * GET whose answer arrives as a raw string. Turning it into a finished/unfinished flag is up
     * to the caller.
     */
    public static void fetchAskIsFinished(int askId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.checkAskIsFinishedUrl(askId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchResponseInfo(int contentId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getResponseInfoUrl(contentId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void getUserCaseSeeCourses(int userId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.UserUrls.getUserCaseSeeCourses(userId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * POST with no body. The topic id travels in the URL, as it does in the other delete calls
     * built on CmsUrls.
     */
    public static void deleteLectureTopic(int topicId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.deleteLectureTopic(topicId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void getLectureAuditReason(int lectureId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getLectureAuditReason(lectureId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void getTopicAuditReason(int topicId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getTopicAuditReason(topicId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * POST with no body. The request id is carried only in the URL from DiagnoseUrls.
     */
    public static void agreeCliRequest(int requestId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DiagnoseUrls.agreeCliRequest(requestId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Creates the RequestParams for a URL and sets "Authorization: Bearer <token>". The session
     * token takes priority, and the locally stored LoginUser is the fallback. The returned params
     * have no body yet, so callers can still add form fields, files or JSON before sending.
     */
    public static RequestParams buildRequestParams(String url) {
        RequestParams params = new RequestParams(url);
        if (AppContext.getUserSession() != null) {
            // The session is read again inside the expression, so this branch sends the current
            // session's token. A session whose token is null gives the header "Bearer null",
            // because string concatenation turns null into that text.
            params.addHeader("Authorization", "Bearer " + (AppContext.getUserSession() == null ? "" : AppContext.getUserSession().getToken()));
        } else {
            // 无会话时使用本地保存的用户令牌
            LoginUser user = ChatDao.getInstance().findUserInfo();
            // With no session and no stored user the header is "Bearer " with nothing after it. A
            // stored user whose token is null gives "Bearer null". In both cases the request is
            // still sent.
            params.addHeader("Authorization", "Bearer " + (user == null ? "" : user.getToken()));
        }
        return params;
    }

    /**
     * 发送请求，不关心结果
     */
    public static void setMessageReceived(int id) {
        RequestParams params = buildRequestParams(ApiUrls.setMessageReceivedUrl(id));
        // Both callbacks are empty, so a failed or refused receipt is dropped without notice.
        // onCancelled and onFinished fall back to whatever UploadCallback itself does.
        sendRequest(HttpMethod.POST, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onSuccess(String s) {
            }
        });
    }

    /**
     * All five numbers, including the paging pair, pass straight to the URL builder. No range
     * check is made here, so page numbering follows whatever the server expects.
     */
    public static void fetchDoctAsks(int doctId, int askState, int askType, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getDoctAsksUrl(doctId, askState, askType, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchDoctRefundAsks(int doctId, int askType, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getDoctRefundAsksUrl(doctId, askType, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchGiftLogs(int giftId, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getGiftLogsUrl(giftId, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchConsultDoctors(int hospId, int deptId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getConsultDoctorsUrl(hospId, deptId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * keyword goes to the URL builder as given. A null or empty keyword is handled only by ApiUrls
     * and the server.
     */
    public static void fetchHospDoctsExcludeMe(int hospId, int deptId, String keyword, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getHospDoctsExcludeMeUrl(hospId, deptId, keyword, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchHospDepts(int hospId, int type, String keyword, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getHospDeptsUrl(hospId, type, keyword));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * time is a long and is passed unchanged to the URL builder. It marks where the server should
     * start looking for new messages.
     */
    public static void fetchNewMessages(int id, long time, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getNewMessagesUrl(id, time));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Builds a PlanBody from the plan id, the type, the infoId of each patient and the detail
     * items, then POSTs it as JSON. The patient ids keep list order, and patients must not be null
     * because its size is read. An empty patient list sends an empty ids array.
     */
    public static void sendFlupPlan(int type, EducationItem2 plan, List<Patient> patients,
                                    List<FlupPlanItem> contents,
                                    final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.savePatientsVisitFlupPlanUrl());
        PlanBody body = new PlanBody();
        body.setType(type);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i <= patients.size() - 1; i++) {
            ids.add(patients.get(i).getInfoId());
        }
        body.setIds(ids);
        // Integer.valueOf boxes the plan id for PlanBody. If getId returns text, that text must be
        // a plain integer or this throws before any request is made.
        body.setPlanId(Integer.valueOf(plan.getId()));
        // A null detail list is swapped for an empty one, so both loops below and the JSON body
        // ("details": []) still work.
        if (contents == null) {
            contents = new ArrayList<>();
        }
        body.setDetails(contents);
        // Each contentInfo is replaced in place by its UTF-8 URL-encoded form, and the original
        // text is put back once the body is serialized, e.g. "a b" is sent as "a+b".
        // contentInfo must not be null, as URLEncoder.encode throws on null.
        List<String> originals = new ArrayList<>();
        for (FlupPlanItem item : contents) {
            for (ContentItem contentItem : item.getContents()) {
                originals.add(contentItem.getContentInfo());
                try {
                    contentItem.setContentInfo(URLEncoder.encode(contentItem.getContentInfo(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Serialization has to happen here, while the texts are encoded, because the loop below
        // puts the plain texts back on the same objects.
        params.setBodyContent(new com.google.gson.Gson().toJson(body));
        // This walk visits items in the same nested order as the encoding walk, so
        // originals.get(k) pairs with the item it came from. For two items holding 2 and 1
        // contents, k runs 0, 1, 2.
        int k = 0;
        for (FlupPlanItem item : contents) {
            for (ContentItem contentItem : item.getContents()) {
                contentItem.setContentInfo(originals.get(k++));
            }
        }
        // The JSON flag is set after the body. Gson has already produced the string, so the order
        // of these two calls does not change what is sent.
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void getHospRegDepts(int hospId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getHospRegDepts(hospId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Answers "is this doctor open?" by reusing getDoctInfo and parsing the body with
     * ResponseParser.parseDoctorSession. The result arrives as onResult(isError, isOpen). Whenever
     * isError is true, isOpen is false.
     */
    public static void fetchDoctorOpenStatus(int doctId, final OpenStateCallback callback) {
        getDoctInfo(doctId, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    // A transport failure is reported as (true, false). Callers must check isError
                    // before trusting isOpen.
                    callback.onResult(true, false);
                }
            }

            @Override
            public void onSuccess(String s) {
                DoctorInfo info = ResponseParser.parseDoctorSession(s);
                if (info != null) {
                    if (callback != null) {
                        callback.onResult(false, info.isDoctOpen());
                    }
                } else if (callback != null) {
                    // A body that does not parse into a DoctorInfo is reported the same way as a
                    // transport error, as (true, false).
                    callback.onResult(true, false);
                }
            }
        });
    }

    /**
     * Asks the server whether the message can still be changed and reports the result through
     * MessageResultCallback. Success comes from the data field, and the message comes from the
     * body's msg field.
     */
    public static void checkCanOperMessage(int msgId, final MessageResultCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.canOperMessageUrl(msgId));
        sendRequest(HttpMethod.GET, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    // On a network or HTTP error the caller gets false with a fixed failure text
                    // instead of the composed error string from sendRequest.
                    callback.onResult(false, "操作失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                // The data field is turned into a Boolean, and msg is forwarded whatever its
                // value. A false here can mean either a refusal by the server or data that is not
                // true.
                boolean success = Boolean.valueOf(ResponseParser.parseData(s));
                if (callback != null) {
                    callback.onResult(success, ResponseParser.parseMsg(s));
                }
            }

        });
    }

    /**
     * Delivers the photo value as a plain string through FinishCallback. Errors and unsuccessful
     * replies both become an empty string, so callers test for "" instead of getting an error.
     */
    public static void fetchUserPhoto(int id, final FinishCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.getUserPhotoUrl(id));
        sendRequest(HttpMethod.GET, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onFinish("");
                }
            }

            @Override
            public void onSuccess(String s) {
                boolean success = ResponseParser.isSucceed(s);
                if (callback != null) {
                    // Only when ResponseParser.isSucceed accepts the body is the data field passed
                    // on. For example, a body marked as failed yields "" even if it carries data.
                    callback.onFinish(success ? ResponseParser.parseData(s) : "");
                }
            }
        });
    }

    /**
     * Reads a day count for the hospital's schedule. The body must be a bare integer, not wrapped
     * JSON.
     */
    public static void fetchScheduleDay(int hospId, final DayCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getScheduleDays(hospId));
        sendRequest(HttpMethod.GET, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    // A transport error reports 0, so callers cannot tell a real 0 from a failure.
                    callback.getDay(0);
                }
            }

            @Override
            public void onSuccess(String s) {
                // Integer.valueOf needs plain digits with an optional sign. A body of "7" gives 7,
                // but " 7" or "\"7\"" throws NumberFormatException inside this callback and getDay
                // is never called.
                int day = Integer.valueOf(s);
                if (callback != null) {
                    callback.getDay(day);
                }
            }
        });
    }

    /**
     * Parses the body as a JSON string and hands it to ScheduleUtil.TimeCallback. Transport errors
     * and empty bodies both end in onFailed.
     */
    public static void getScheduleTime(int doctId, final ScheduleUtil.TimeCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getScheduleTime(doctId));
        sendRequest(HttpMethod.GET, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    // A null or empty body counts as failure. Otherwise the result of Gson.fromJson is
                    // handed to onSuccess, and the return keeps onFailed from firing as well.
                    if (!TextUtils.isEmpty(s)) {
                        // The body must be a JSON string literal. For example, the body "\"abc\""
                        // gives abc. A null callback skips parsing entirely because of the check
                        // above.
                        String time = new com.google.gson.Gson().fromJson(s, String.class);
                        callback.onSuccess(time);
                        return;
                    }
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * All four filters, including the state and keyword strings, go to the URL builder unchanged.
     * This method does no encoding of its own.
     */
    public static void fetchFollowupInpatients(int hospId, String doctCode, String state, String keyword, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getFollowupInpatientsUrl(hospId, doctCode, state, keyword));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchFollowUpPlanByPatient(int hospId, String doctCode, int patientId, int type, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getFollowUpPlanByPatientUrl(hospId, doctCode, patientId, type));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchUnionSchedulePoints(int hospId, String pointId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getUnionSchedulePoints(hospId, pointId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Sends MessageId and Content as form fields in a POST, not in the URL. The outcome reaches
     * the caller through MessageResultCallback in the same way as checkCanOperMessage.
     */
    public static void modifyMessage(int msgId, String content, final MessageResultCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.modifyMessageUrl());
        params.addBodyParameter("MessageId", String.valueOf(msgId));
        params.addBodyParameter("Content", content);
        sendRequest(HttpMethod.POST, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    // Transport failures become false plus the fixed failure text, whatever the
                    // underlying error was.
                    callback.onResult(false, "操作失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                // Same parsing as checkCanOperMessage: only a "true" result counts as success.
                boolean success = Boolean.valueOf(ResponseParser.parseData(s));
                if (callback != null) {
                    callback.onResult(success, ResponseParser.parseMsg(s));
                }

            }

        });
    }

    /**
     * Builds a signature over the registration fields and passes both the fields and the signature
     * to the URL builder. The signed text uses a fixed field order that differs from the argument
     * order.
     */
    public static void agreeRegNumber(int msgId, String cardNo, String schemaCode, int questionId,
                                      final UploadCallback<String> callback) {
        // The order is fixed as CardNo, QuestionId, MsgId, SchemaCode. For cardNo "A1", questionId
        // 7, msgId 3 and schemaCode "S" the text is "CardNo=A1&QuestionId=7&MsgId=3&SchemaCode=S".
        // A null string field appears as "null".
        String query = "CardNo=" + cardNo + "&QuestionId=" + questionId + "&MsgId=" + msgId + "&SchemaCode=" + schemaCode;
        // 签名：盐值包裹参数串后计算摘要
        RequestParams params = buildRequestParams(ApiUrls.agreeRegNumberUrl(msgId, cardNo, schemaCode, questionId,
                com.crypto.util.CipherUtil.md5("<SIGN_PREFIX>" + query + "<SIGN_SUFFIX>")));
        // POST with no body. Every value, including the signature, lives in the URL.
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchSchedules(int hospId, String deptCode, String date, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getSchedules(hospId, deptCode, date));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * recipeNos is a single string passed straight through. Joining several numbers into it is
     * left to the caller.
     */
    public static void confirmBills(int hospId, String doctCode, String cardNo, String recipeNos, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.outpatientConfirmUrl(hospId, doctCode, cardNo, recipeNos));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchLisCases(int hospId, String caseNo, String startTime, String endTime, String clinicNo,
                                    int patientType, UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.queryLisCase(hospId, caseNo, startTime, endTime, clinicNo, patientType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Same inputs as fetchLisCases minus patientType, sent to the report URL.
     */
    public static void fetchLisReports(int hospId, String caseNo, String startTime, String endTime, String clinicNo,
                                UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.queryLis(hospId, caseNo, startTime, endTime, clinicNo));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * The boolean reaches the server only through the URL builder. The request body stays empty.
     */
    public static void setAskOpenState(int askId, boolean isOpen, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.setOpenStateUrl(askId, isOpen));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * POSTs the AppMessage as JSON to the feedback URL. saveAppMessage sends the same kind of body
     * to the same URL.
     */
    public static void submitFeedback(AppMessage feedback, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.BaseUrls.feedback());
        params.setAsJsonContent(true);
        params.setBodyContent(new com.google.gson.Gson().toJson(feedback, AppMessage.class));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * The plan is serialized twice, once for the log line and once for the body. Both strings come
     * from the same object at nearly the same moment, so they match unless another thread changes
     * it in between.
     */
    public static void addFollowup(MedPlanPatient followup, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.savePatientFollowupPlanUrl());
        params.setAsJsonContent(true);
        Log.e("add followup", new com.google.gson.Gson().toJson(followup, MedPlanPatient.class));
        params.setBodyContent(new com.google.gson.Gson().toJson(followup, MedPlanPatient.class));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Multipart POST of the lecture's text fields plus an optional cover image. ClassId is turned
     * into text with String.valueOf.
     */
    public static void submitLecture(Lecture lecture, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.requestLecture());
        params.setMultipart(true);
        params.addBodyParameter("LectureName", lecture.getLectureName());
        params.addBodyParameter("Desc", lecture.getDesc());
        params.addBodyParameter("Intro", lecture.getIntro());
        params.addBodyParameter("ClassId", String.valueOf(lecture.getClassId()));
        // The image is sent only if the compressed file exists. Otherwise the request still goes
        // out, carrying only the text fields and no error.
        File newFile = FileHelper.compressImage(lecture.getPath());
        if (newFile.exists()) {
            params.addBodyParameter("lecture", newFile, "image/jpeg", newFile.getName());
        }
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Built without buildRequestParams, so no Authorization header is sent. Form fields carry the
     * mobile number, the signed password, the device id, the app type and the app version code.
     */
    public static void login(AppContext.LoginRequest loginRequest, UploadCallback<String> callback) {
        RequestParams loginParams = new RequestParams(ApiUrls.loginUrl());
        loginParams.addBodyParameter("Mobile", loginRequest.getMobile());
        // The server receives the output of AppContext.sign, never the password as typed.
        loginParams.addBodyParameter("Password", AppContext.sign(loginRequest.getPassword()));
        loginParams.addBodyParameter("DeviceId", loginRequest.getDeviceId());
        // AppType is always "0" from this method. AppVersion is the numeric version code, not a
        // version name.
        loginParams.addBodyParameter("AppType", String.valueOf(0));
        loginParams.addBodyParameter("AppVersion", String.valueOf(AppUtil.getAppVersionCode()));
        sendRequest(HttpMethod.POST, loginParams, callback);
    }

    /**
     * Unpacks the record into the arguments of the plan-details URL.
     */
    public static void fetchPatientFollowupPlanDetails(SmsSendRecord record, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getPatientFollowupPlanDetailsUrl(record.getHospId(), record.getPatientId(),
                record.getType(), record.getSmsSendState(), record.getVisitType()));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * JSON POST of the base-info body. Gson serializes it exactly as given, with no field
     * encoding.
     */
    public static void saveVisitFlupPlanBaseInfo(SaveBody body, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.saveVisitFlupPlanBaseInfoUrl());
        params.setBodyContent(new com.google.gson.Gson().toJson(body));
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * URL-encodes each content text in place and sends the body as JSON. Unlike sendFlupPlan the
     * plain text is not restored, so after this call the caller's items hold encoded text such as
     * "a+b" for "a b".
     */
    public static void saveFlupContents(PostContentsA body, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.insertOrUpdateVisitPlanDetailUrl());
        // getContents must not be null, and each content text must not be null, because
        // URLEncoder.encode throws on null. Reusing the same body would encode it twice, turning
        // "a+b" into "a%2Bb".
        for (ContentItem contentItem : body.getContents()) {
            try {
                contentItem.setContentInfo(URLEncoder.encode(contentItem.getContentInfo(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        params.setBodyContent(new com.google.gson.Gson().toJson(body));
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Same steps as saveFlupContents for ContentItemB items sent to the patient-plan URL. The
     * encoded text stays on the caller's objects after return.
     */
    public static void savePlanContents(PostContentsB body, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.insertOrUpdatePatientPlanDetailUrl());
        for (ContentItemB contentItem : body.getContents()) {
            try {
                contentItem.setContentInfo(URLEncoder.encode(contentItem.getContentInfo(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        params.setBodyContent(new com.google.gson.Gson().toJson(body));
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void saveInpatientBaseInfo(FlupDetailInfo flupDetail, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.FlupUrls.saveInpatientBaseInfo());
        params.setBodyContent(new com.google.gson.Gson().toJson(flupDetail));
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Sends one article to many patients: the article id plus each patient's med id, in list
     * order, as JSON.
     */
    public static void postArticleMedIds(EducationItem2 item, List<Patient> list, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.sendCmsContentUrl());
        ArticleMedBody body = new ArticleMedBody();
        body.setArticleId(Integer.valueOf(item.getId()));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i <= list.size() - 1; i++) {
            // Each med id goes through Integer.valueOf. For a text id such as "12" that gives 12,
            // while a non-numeric value throws before the request.
            ids.add(Integer.valueOf(list.get(i).getMedId()));
        }
        body.setMedIds(ids);
        params.setBodyContent(new com.google.gson.Gson().toJson(body));
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void saveMedTransfer(MedTransfer medTransfer, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.saveMedTransfer());
        params.setBodyContent(new com.google.gson.Gson().toJson(medTransfer));
        params.setAsJsonContent(true);
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Built without an Authorization header. The fields are sent as form parameters alongside a
     * Sign computed from them.
     */
    public static void register(RegisterInfo info, UploadCallback<String> callback) {
        RequestParams params = new RequestParams(ApiUrls.DoctorUrls.register());
        // The order Mobile, Password, VCode matches modifyMobile and findPassword. For mobile
        // "100", password "p" and code "9" the text is "Mobile=100&Password=p&VCode=9", wrapped in
        // the fixed prefix and suffix before hashing.
        String query = "Mobile=" + info.getMobile() + "&Password=" + info.getPassword() + "&VCode=" + info.getVCode();
        String sign = com.crypto.util.CipherUtil.md5("<SIGN_PREFIX>" + query + "<SIGN_SUFFIX>");
        params.addBodyParameter("Mobile", info.getMobile());
        // The password is sent as given here, and Sign is computed over that same text.
        params.addBodyParameter("Password", info.getPassword());
        params.addBodyParameter("VCode", info.getVCode());
        params.addBodyParameter("Sign", sign);
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Form POST. The three on/off values go through String.valueOf, while each cost is passed as
     * its getter returns it.
     */
    public static void updatePrices(ConsultService service, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.modifyServiceUrl());
        params.addBodyParameter("Graphic", String.valueOf(service.getGraphic()));
        params.addBodyParameter("GraphicCost", service.getGraphicCost());
        params.addBodyParameter("Telphone", String.valueOf(service.getTelphone()));
        params.addBodyParameter("TelphoneCost", service.getTelphoneCost());
        params.addBodyParameter("Video", String.valueOf(service.getVideo()));
        params.addBodyParameter("VideoCost", service.getVideoCost());
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Despite the name this is a POST whose JSON body is the serialized Contact. The server
     * answers with the matching users.
     */
    public static void fetchSystemUsersByPhoneNo(Contact contact, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getSystemUserListByPhoneNoUrl());
        params.setAsJsonContent(true);
        params.setBodyContent(new com.google.gson.Gson().toJson(contact, Contact.class));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Copies the referral into form fields. Numeric ids go through String.valueOf, and the text
     * fields are passed as given.
     */
    public static void applyCliRequest(Referral referral, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DiagnoseUrls.applyCliRequest());
        params.addBodyParameter("MedId", String.valueOf(referral.getMedId()));
        params.addBodyParameter("ReqType", String.valueOf(referral.getReqType()));
        params.addBodyParameter("ReqHospId", String.valueOf(referral.getReqHospId()));
        params.addBodyParameter("ReqDeptId", String.valueOf(referral.getReqDeptId()));
        params.addBodyParameter("ReqDoctId", String.valueOf(referral.getReqDoctId()));
        params.addBodyParameter("ResHospId", String.valueOf(referral.getResHospId()));
        params.addBodyParameter("ResDeptId", String.valueOf(referral.getResDeptId()));
        params.addBodyParameter("ResDoctId", String.valueOf(referral.getResDoctId()));
        params.addBodyParameter("ReqAuthorize", String.valueOf(referral.getReqAuthorize()));
        params.addBodyParameter("ReqContent", referral.getReqContent());
        params.addBodyParameter("InpatientNo", referral.getInpatientNo());
        params.addBodyParameter("IcdName", referral.getIcdName());
        params.addBodyParameter("InDate", referral.getInDate());
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Multipart POST in which the record is a JSON text field named record, not a file part.
     * yyCode is sent alongside it.
     */
    public static void uploadRecord(RecordBody record, String yyCode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.saveRegUrl());
        params.setMultipart(true);
        params.addBodyParameter("record", new com.google.gson.Gson().toJson(record));
        params.addBodyParameter("yyCode", yyCode);
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Same URL and JSON handling as submitFeedback, so the two give identical requests for the
     * same AppMessage.
     */
    public static void saveAppMessage(AppMessage msg, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.BaseUrls.feedback());
        params.setAsJsonContent(true);
        params.setBodyContent(new com.google.gson.Gson().toJson(msg, AppMessage.class));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchCmsEditHtmlUrl(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getCmsEditHtmlUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * The coordinates are doubles passed straight to the URL builder. The province, department and
     * user-type filters are strings passed as given.
     */
    public static void fetchNearbyHospitals(String pro, double lat, double lng,
                                            String deptName, String userType, int pageNo, int pageSize,
                                            final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getNearHospsUrl(pro, lat, lng, deptName, userType, pageNo, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchPresDetailsByReg(String regNo, int type, int pageIndex, int pageSize,
                                           final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.UserUrls.getPresDetailsByReg(regNo, type, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchApplyReferrals(String refType, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getApplyReferralsUrl(refType, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Reports through BackCallback as (success, isError, message). isError is true only for
     * transport failures, and success comes from the data field of the reply.
     */
    public static void checkMobileRegistered(String code, int type, final BackCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.isMobileRegistedUrl(code, type));
        sendRequest(HttpMethod.GET, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    // The message here is the composed error text from sendRequest, for example
                    // "isOncallback:false。responseCode:500,...".
                    callback.onBack(false, true, errorMsg);
                }
            }

            @Override
            public void onSuccess(String s) {
                // A reply is never an error at this point, so isError is false and success depends
                // only on the parsed data.
                boolean success = Boolean.valueOf(ResponseParser.parseData(s));
                if (callback != null) {
                    callback.onBack(success, false, ResponseParser.parseMsg(s));
                }
            }
        });
    }

    public static void getInHospOrders(String type, int hospId, String patientNo, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.queryInpatientOrderUrl(type, hospId, patientNo));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Multipart POST of the topic fields with an optional cover image. The image comes from path,
     * not from the project object.
     */
    public static void saveLectureTopic(String path, LectureProject project, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.saveLectureTopic());
        params.setMultipart(true);
        params.addBodyParameter("TopicId", String.valueOf(project.getTopicId()));
        params.addBodyParameter("LectureId", String.valueOf(project.getLectureId()));
        params.addBodyParameter("Title", project.getTitle());
        params.addBodyParameter("Url", project.getUrl());
        params.addBodyParameter("Intro", project.getIntro());
        params.addBodyParameter("Type", String.valueOf(project.getType()));
        params.addBodyParameter("Gold", String.valueOf(project.getGold()));
        params.addBodyParameter("Timers", String.valueOf(project.getTimers()));
        params.addBodyParameter("State", String.valueOf(project.getState()));
        params.addBodyParameter("TrylookTime", String.valueOf(project.getTrylookTime()));
        // A missing compressed image still sends the request, with no project part.
        File newFile = FileHelper.compressImage(path);
        if (newFile.exists()) {
            params.addBodyParameter("project", newFile, "image/jpeg", newFile.getName());
        }
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchConsultHosps(String refType, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getConsultHospsUrl(refType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Both passwords are handed only to the URL builder. The POST body is empty.
     */
    public static void modifyPassword(String oldPwd, String newPwd, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.modifyPasswordUrl(oldPwd, newPwd));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Same URL as postRegValicode, but the params are created directly, so no Authorization header
     * is attached.
     */
    public static void postRegValicodeWithoutAuth(String mobile, String key, String vcode,
                                       final UploadCallback<String> callback) {
        RequestParams params = new RequestParams(ApiUrls.regValicodeUrl(mobile, key, vcode));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void applyMedNo(String name, String idCard, String sex, String tel, String birthday, int hospId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.applyMedNoUrl(name, idCard, sex, tel, birthday, hospId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * 注册出诊医生信息
     */
    public static void registerDoctor(List<String> pathList, RegisterInfo info,
                                      UploadCallback<String> callback) {
        // Multipart registration: doctor fields as text plus one image part per path that
        // compresses to an existing file. Every field goes through String.valueOf, so a null
        // HospName or DoctName is sent as the text "null".
        RequestParams regParam = buildRequestParams(ApiUrls.DoctorUrls.registerDoct());
        regParam.setMultipart(true);
        regParam.addBodyParameter("DeptId", String.valueOf(info.getDeptId()));
        regParam.addBodyParameter("DoctCode", String.valueOf(info.getDoctCode()));
        regParam.addBodyParameter("HospId", String.valueOf(info.getHospId()));
        regParam.addBodyParameter("HospName", String.valueOf(info.getHospName()));
        regParam.addBodyParameter("DoctName", String.valueOf(info.getDoctName()));
        regParam.addBodyParameter("DoctRank", String.valueOf(info.getDoctRank()));
        regParam.addBodyParameter("UserId", String.valueOf(info.getUserId()));
        regParam.addBodyParameter("DoctSex", String.valueOf(info.getDoctSex()));
        Log.e("Register", info.toString());
        // Part names follow the list index, so a missing file leaves a gap. With three paths where
        // the second fails, the parts are file1 and file3.
        for (int i = 0; i < pathList.size(); i++) {
            File file = FileHelper.compressImage(pathList.get(i));
            if (file.exists()) {
                regParam.addBodyParameter("file" + String.valueOf(i + 1), file, "image/jpeg", file.getName());
            }
        }
        sendRequest(HttpMethod.POST, regParam, callback);
    }

    /**
     * Multipart POST of the DoctorUpload as a JSON text field, the doctor code as yyCode, and the
     * images with their descriptions.
     */
    public static void saveConsultApply(List<ImageItem> imageItemList, DoctorUpload doctor,
                                          UploadCallback<String> callback) {
        RequestParams regParam = buildRequestParams(ApiUrls.saveConsultApplyUrl());
        regParam.setMultipart(true);
        regParam.addBodyParameter("request", new com.google.gson.Gson().toJson(doctor, DoctorUpload.class));
        regParam.addBodyParameter("yyCode", doctor.getDoctCode());
        // The description uses index i and the file uses i + 1, so item 0 sends ImgDesc0 with
        // file1. A skipped image drops both its parts.
        for (int i = 0; i < imageItemList.size(); i++) {
            File file = FileHelper.compressImage(imageItemList.get(i).getPath());
            if (file.exists()) {
                String fileField = "file" + String.valueOf(i + 1);
                String fileTag = imageItemList.get(i).getDisc();
                regParam.addBodyParameter("ImgDesc" + String.valueOf(i), fileTag);
                regParam.addBodyParameter(fileField, file, "image/jpeg", file.getName());
            }
        }
        sendRequest(HttpMethod.POST, regParam, callback);
    }


    /**
     * Same request layout as saveConsultApply, but with a DoctorProfileUpload body sent to the
     * referral URL.
     */
    public static void saveReferralApply(List<ImageItem> imageItemList, DoctorProfileUpload doctor,
                                           UploadCallback<String> callback) {
        RequestParams regParam = buildRequestParams(ApiUrls.saveReferralApplyUrl());
        regParam.setMultipart(true);
        regParam.addBodyParameter("request", new com.google.gson.Gson().toJson(doctor, DoctorProfileUpload.class));
        regParam.addBodyParameter("yyCode", doctor.getDoctCode());
        // Same numbering as saveConsultApply: ImgDesc uses index i, and the file part uses i +
        // 1.
        for (int i = 0; i < imageItemList.size(); i++) {
            File file = FileHelper.compressImage(imageItemList.get(i).getPath());
            if (file.exists()) {
                String fileField = "file" + String.valueOf(i + 1);
                String fileTag = imageItemList.get(i).getDisc();
                regParam.addBodyParameter("ImgDesc" + String.valueOf(i), fileTag);
                regParam.addBodyParameter(fileField, file, "image/jpeg", file.getName());
            }
        }
        sendRequest(HttpMethod.POST, regParam, callback);
    }

    /**
     * Downloads to savePath on a new two-thread executor created for this call, and delivers the
     * saved File. Any HTTP method may be given, and the Authorization header is attached like any
     * other request.
     */
    public static void downloadFile(HttpMethod method, String url, String savePath,
                                    final UploadCallback<File> callback) {
        final PriorityExecutor executor = new PriorityExecutor(2, true);
        RequestParams downloadParams = buildRequestParams(url);
        // With auto-resume, xUtils can continue a partial file already at the save path instead of
        // starting over.
        downloadParams.setAutoResume(true);
        downloadParams.setSaveFilePath(new File(savePath).getAbsolutePath());

        downloadParams.setExecutor(executor);
        // setCancelFast lets a cancel stop the transfer quickly, and it is reported through
        // onCancelled.
        downloadParams.setCancelFast(true);

        x.http().request(method, downloadParams, new Callback.CommonCallback<File>() {
            @Override
            public void onCancelled(CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    // The error text has the same layout as in sendRequest: the isOnCallback flag
                    // first, then either the HTTP code, message and body or the exception message.
                    String msg = "isOncallback:" + String.valueOf(isOnCallback) + "。";
                    if (throwable instanceof HttpException) {
                        HttpException httpExc = (HttpException) throwable;
                        msg += "responseCode:" + httpExc.getCode() + ",responseMsg:"
                                + httpExc.getMessage() + ",errorResult:" + httpExc.getResult();
                    } else {
                        msg += throwable.getMessage();
                    }
                    callback.onError(msg);
                }
            }

            @Override
            public void onFinished() {
                // The executor belongs to this download alone. Shutting it down in onFinished,
                // which xUtils calls last, lets its threads end once the transfer is over.
                executor.getThreadPoolExecutor().shutdown();
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onSuccess(File file) {
                if (callback != null) {
                    callback.onSuccess(file);
                }
            }

        });
    }

    /**
     * The single point where string requests are sent. xUtils results are passed to the
     * UploadCallback one to one, and onFinished runs after whichever of success, error or cancel
     * happened. A null callback is allowed and simply drops the results.
     */
    public static void sendRequest(HttpMethod method, RequestParams params,
                                   final UploadCallback<String> callback) {
        x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    // The error string always starts with the isOnCallback flag. An HTTP failure
                    // then adds code, message and body, for example
                    // "isOncallback:false。responseCode:404,responseMsg:...,errorResult:...". Any
                    // other throwable adds only its message, which may be "null".
                    String err = "isOncallback:" + String.valueOf(isOnCallback) + "。";
                    if (throwable instanceof HttpException) {
                        HttpException httpExc = (HttpException) throwable;
                        err += "responseCode:" + httpExc.getCode() + ",responseMsg:"
                                + httpExc.getMessage() + ",errorResult:" + httpExc.getResult();
                    } else {
                        err += throwable.getMessage();
                    }
                    callback.onError(err);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

        });
    }

    public static void fetchDoctFinishAsks(int doctId, int askType, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getDoctFinishAsksUrl(doctId, askType, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchLectureDiscusses(int topicId, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getLectureDiscussesUrl(topicId, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchSysGroups(int groupType, int haveLinkList, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getSysGroupsUrl(groupType, haveLinkList));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchCasePhotos(int seeId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getCaseSeePhotosUrl(seeId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * POST whose result is mapped to MessageResultCallback in the same way as checkCanOperMessage,
     * with the fixed failure text on transport errors.
     */
    public static void cancelMessage(int msgId, final MessageResultCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.cancelMessageUrl(msgId));
        sendRequest(HttpMethod.POST, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onResult(false, "操作失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                // Same parsing as checkCanOperMessage: only a "true" result counts as success.
                boolean success = Boolean.valueOf(ResponseParser.parseData(s));
                if (callback != null) {
                    callback.onResult(success, ResponseParser.parseMsg(s));
                }

            }

        });
    }

    public static void fetchHosArticles(int type, String keyword, int pageIndex, int pageSize,
                                           final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getHosArticles(type, keyword, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * The remark text is passed only to the URL builder, with an empty POST body.
     */
    public static void modifyRemark(int linkId, String remark, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.modifyRemarkUrl(linkId, remark));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchFollowUpByVisitItemCode(int hospId, String doctCode, String itemCode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getFollowUpByVisitItemCodeUrl(hospId, doctCode, itemCode));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchPacsCases(int hospId, String caseNo, String startTime, String endTime, String clinicNo,
                                     int patientType, UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.queryPacsCase(hospId, caseNo, startTime, endTime, clinicNo, patientType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Same inputs as fetchPacsCases minus patientType, sent to the PACS report URL.
     */
    public static void fetchPacs(int hospId, String caseNo, String startTime, String endTime, String clinicNo,
                                 UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.queryPacs(hospId, caseNo, startTime, endTime, clinicNo));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Multipart update of an existing lecture, sent to the modify URL. As in submitLecture, a
     * missing compressed image leaves out the image part but still sends the request.
     */
    public static void modifyLecture(Lecture lecture, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.modifyLecture());
        params.setMultipart(true);
        params.addBodyParameter("LectureName", lecture.getLectureName());
        params.addBodyParameter("Desc", lecture.getDesc());
        params.addBodyParameter("Intro", lecture.getIntro());
        params.addBodyParameter("ClassId", String.valueOf(lecture.getClassId()));
        // Same fields as submitLecture plus LectureId.
        params.addBodyParameter("LectureId", String.valueOf(lecture.getLectureId()));
        File newFile = FileHelper.compressImage(lecture.getPath());
        if (newFile.exists()) {
            params.addBodyParameter("lecture", newFile, "image/jpeg", newFile.getName());
        }
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchKbDeptList(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getKbDeptListUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchEvaluates(String busType, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getEvaluatesUrl(busType, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchConsultDictItems(String typeCode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getConsultDictItemsUrl(typeCode));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Compresses the image at filePath and uploads it as the part uploadFile to any URL. If the
     * compressed file does not exist, no request is made.
     */
    public static void uploadFileAndPost(String filePath, String url, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(url);
        params.setMultipart(true);
        File file = FileHelper.compressImage(filePath);
        if (file.exists()) {
            params.addBodyParameter("uploadFile", file);
        } else {
            if (callback != null) {
                // onError is followed by onFinished, the same order sendRequest gives, so callers'
                // cleanup in onFinished still runs.
                callback.onError("文件不存在");
                callback.onFinished();
            }
            return;
        }
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void postRegValicode(String mobile, String key, String vcode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.regValicodeUrl(mobile, key, vcode));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchDoctLectureTopics(int lectureId, int state, int pageIndex, int pageSize,
                                            final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getDoctLectureTopics(lectureId, state, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchLectureSales(int topicId, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getLectureSalesUrl(topicId, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchFollowUpPlanDetail(int hospId, int planId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getFollowUpPlanDetailByPlanIdUrl(hospId, planId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchCaseSeeRecord(int seeId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getUserCaseSeeRecordUrl(seeId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void updateLinkGroupName(int groupId, String groupName, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.updateLinkGroupNameUrl(groupId, groupName));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchOutpatientConfirmList(int hospId, String doctCode, String cardNos, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getOutpatientConfirmListUrl(hospId, doctCode, cardNos));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchDeptCmsList(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getDeptCmsList());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchIcdsByText(String keyword, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.BaseUrls.getIcds(keyword, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Uploads a compressed member-card image to the fixed certification URL, using the same part
     * name as uploadFileAndPost.
     */
    public static void uploadMemberCard(String filePath, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.centifyMemberCard());
        params.setMultipart(true);
        File newFile = FileHelper.compressImage(filePath);
        // Same handling as uploadFileAndPost: a missing compressed file ends the call with onError and
        // onFinished before any request.
        if (newFile.exists()) {
            params.addBodyParameter("uploadFile", newFile);
        } else {
            if (callback != null) {
                callback.onError("文件不存在");
                callback.onFinished();
            }
            return;
        }
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Same as uploadFileAndPost, but the file at userPath is sent as it is, without compression,
     * so it also suits files that are not images.
     */
    public static void uploadFileByPath(String userPath, String url, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(url);
        params.setMultipart(true);
        File file = new File(userPath);
        if (file.exists()) {
            params.addBodyParameter("uploadFile", file);
        } else {
            if (callback != null) {
                callback.onError("文件不存在");
                callback.onFinished();
            }
            return;
        }
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * The arguments come as password, mobile, code, but the signed text is always Mobile, then
     * Password, then VCode. For password "p", mobile "100" and code "9" it is
     * "Mobile=100&Password=p&VCode=9".
     */
    public static void modifyMobile(String password, String mobile, String verifyCode, UploadCallback<String> callback) {
        String query = "Mobile=" + mobile + "&Password=" + password + "&VCode=" + verifyCode;
        RequestParams params = buildRequestParams(ApiUrls.modifyMobileUrl(password, mobile, verifyCode,
                com.crypto.util.CipherUtil.md5("<SIGN_PREFIX>" + query + "<SIGN_SUFFIX>")));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Lists requests by type and state with paging. fetchMyCliRequests takes the same arguments
     * but uses a different DiagnoseUrls method.
     */
    public static void fetchCliRequests(int type, int state, int pageIndex, int pageSize,
                                     final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DiagnoseUrls.getCliRequest(type, state, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchQuestionMessages(int questionId, int userDoctId, int doctUser, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getQuestionMessagesUrl(questionId, userDoctId, doctUser));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchRelationId(int sysUserId, int type, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getRelationIdUrl(sysUserId, type));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchAskInfo(int askId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getAskInfoUrl(askId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void addLinkGroup(int groupType, String groupName, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.addLinkGroupUrl(groupType, groupName));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchDirection(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getDirectionUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Sends content as a JSON string literal, so abc arrives as "abc" with quotes, and inner
     * quotes or newlines are escaped by Gson.
     */
    public static void logException(String content, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.logExceptionUrl());
        params.setAsJsonContent(true);
        // The String is passed through Gson.toJson before sending, so the body is that result and not
        // content itself.
        params.setBodyContent(new com.google.gson.Gson().toJson(content));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void postOnlineTimes(String beginTime, String endTime, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DoctorUrls.setOnlineTimes(beginTime, endTime));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void postChangeMobileValicode(String mobile, String key, String vcode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.changeMobileValicodeUrl(mobile, key, vcode));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchMyCliRequests(int type, int state, int pageIndex, int pageSize,
                                       final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DiagnoseUrls.getMyCliRequest(type, state, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchCaseSeeRecords(int memberId, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getUserCaseSeeRecordsUrl(memberId, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void updateUserGroup(int userToId, int groupId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.updateUserGroupUrl(userToId, groupId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchToUserInfo(int userToId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getToUserInfoUrl(userToId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchNewSystemMessageCount(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getNewSystemMessageCountUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * The password is passed only to the URL builder, with an empty POST body.
     */
    public static void validatePassword(String password, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.validatePasswordUrl(password));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void findPassword(String mobile, String password, String verifyCode, UploadCallback<String> callback) {
        // findPassword takes mobile first, the opposite of modifyMobile. The sign string has
        // the same field order in both.
        String query = "Mobile=" + mobile + "&Password=" + password + "&VCode=" + verifyCode;
        RequestParams params = buildRequestParams(ApiUrls.findPasswordUrl(mobile, password, verifyCode,
                com.crypto.util.CipherUtil.md5("<SIGN_PREFIX>" + query + "<SIGN_SUFFIX>")));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Accepts a friend request by placing the user in a group. All three ids go to the agree-apply
     * URL.
     */
    public static void addFriendToGroup(int userId, int msgId, int groupId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.agreeApplyUrl(userId, msgId, groupId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchMyConsults(int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getApplyConsultsUrl(pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchNewMsgSenders(int senderType, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getNewMsgSendersUrl(senderType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchVisitFlupDeptList(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getVisitFlupKbDeptList());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchCategories(String hospId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getCategories(hospId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchIsMyLink(int userToId, int type, int memberId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.isMyLinkUrl(userToId, type, memberId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void sendPatientPlanMessage(int hospId, int pntPlanId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.sendPatientPlanMessageUrl(hospId, pntPlanId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchHospDoctInfo(int doctId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getHospDoctInfoUrl(doctId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchMyGifts(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getMyGiftsUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchDictItems(String dictCode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.BaseUrls.getDictItems(dictCode));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * POST with an empty body. The three ids reach the server only through the URL.
     */
    public static void addSysLink(int userToId, int groupId, int memberId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.addSysLinkUrl(userToId, groupId, memberId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchUserInfoByType(int id, int type, final UploadCallback<String> callback) {
        // type 1 (doctor) selects the doctor URL. Every other value, including 0 and negatives,
        // selects the patient URL.
        RequestParams params = buildRequestParams(type == 1 ? ApiUrls.getSysUserInfoUrl(id) : ApiUrls.getMemberInfoUrl(id));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchUserInfoById(int userId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getUserInfoUrl(userId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Built without buildRequestParams, so no Authorization header is sent and the call can be
     * made before any session or stored user exists.
     */
    public static void getPublicConfig(final UploadCallback<String> callback) {
        RequestParams params = new RequestParams(ApiUrls.BaseUrls.getUrls());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void resolveIdCard(String content, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.resolveIdCardUrl());
        // content is sent as given and without the JSON flag, unlike logException.
        params.setBodyContent(content);
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchHotSubjects(int hospId, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DoctorUrls.getHotSubjects(hospId, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchReceivedConsults(int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getJoinConsultsUrl(pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * PlanId is sent as a form field in the POST body, not in the URL like most other deletes
     * here.
     */
    public static void deleteVisitFlupPlan(int planId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.deleteVisitFlupPlanByPlanIdUrl());
        params.addBodyParameter("PlanId", String.valueOf(planId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchCliRequestCount(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getCliRequestCountUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchAllMessages(int id, int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.GetAllMessages(id, pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchPatientSubmitForm(int hospId, int patientPlanDetailId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getPatientSubmitFormUrl(hospId, patientPlanDetailId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Same form-field pattern as deleteVisitFlupPlan, using DetailId.
     */
    public static void deleteVisitFlupPlanDetail(int detailId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.deleteVisitFlupPlanDetailUrl());
        params.addBodyParameter("DetailId", String.valueOf(detailId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchMyDoctInfo(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getDoctInfoUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchPatientByType(int memberId, int type, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getMemberInfoUrl(memberId, type));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchQuestionnaireList(int subjectType, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getSubjectCategoryTree(subjectType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchApplyFriendMessages(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getApplyFriendMessagesUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchReceivedReferrals(int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getJoinReferralsUrl(pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void stopPatientFlupPlan(int pntPId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.stopPatientFlupPlanUrl(pntPId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void getStatistics(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DoctorUrls.getHomeStatInfo());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchBeKnowedDocts(int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getBeKnowedDoctsUrl(pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void recoverPatientFlupPlan(int pntPlanId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.recoverPatientFlupPlanUrl(pntPlanId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchEarnings(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DoctorUrls.getEarnings());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchCmsOrSubjectInfoUrl(int articleId, int type, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getCmsOrSubjectInfoUrl(articleId, type));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void cancelPatientFlupPlan(int pntPlanId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.cancelPatientFlupPlanUrl(pntPlanId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchRecommendCode(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.DoctorUrls.getRecommendCode());
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * success is an int passed to the URL builder, not a boolean, so its meaning is set by the
     * server.
     */
    public static void solveQuestion(int questionId, int success, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.solveQuestionUrl(questionId, success));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchEarningCharts(int index, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getEarningChartsUrl(index));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void getAllLectureClasses(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getAllLectureClasses());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void rejectApply(int userId, int msgId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.rejectApplyUrl(userId, msgId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchEarningDetails(int index, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getEarningDetailsUrl(index));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchMyLectures(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.getMyLectures());
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * appType and versionCode go only into the URL. Comparing versions and deciding on an update
     * are left to the server and the caller.
     */
    public static void fetchCheckUpdate(int appType, int versionCode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.BaseUrls.checkUpdate(appType, versionCode));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchKbVisitFlupList(int deptId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getKbVisitFlupListByDeptId(deptId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void postLectureTopicState(int topicId, int state, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.CmsUrls.setLectureTopicState(topicId, state));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchInpatientForEdit(int id, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getInPatientInfoForEditById(id));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchInpatientList(int hospId, int memberId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getInPatientList(hospId, memberId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchGraphicCost(int doctId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getGraphicCostUrl(doctId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchSystemMessagesAll(int pageIndex, int pageSize, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.GetAllSystemMessages(pageIndex, pageSize));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchVisitFlupPlanBaseInfo(int planId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getVisitFlupPlanBaseInfoUrl(planId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    /**
     * Builds the same URL as fetchHospDoctInfo. fetchDoctorOpenStatus calls this method and parses
     * its body.
     */
    public static void getDoctInfo(int doctId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getHospDoctInfoUrl(doctId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchSelfLinkGroups(int groupType, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getSelfLinkGroupsUrl(groupType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchCopiedNewPlanId(int planId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getCopiedNewPlanIdUrl(planId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void deleteLinkGroup(int groupId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.deleteLinkGroupUrl(groupId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void fetchAskCount(int askType, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getAskCountUrl(askType));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchAskRemainCount(int memId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getAskRemainCountUrl(memId));
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void fetchValidateImage(final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.getValidateImageUrl());
        sendRequest(HttpMethod.GET, params, callback);
    }

    public static void postFindPwdValicode(String mobile, String key, String vcode, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.findPwdValicodeUrl(mobile, key, vcode));
        sendRequest(HttpMethod.POST, params, callback);
    }

    public static void sendPatientFlupPlanNow(int medId, int pntPlanId, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.immediatelySendPatientFlupPlanUrl(medId, pntPlanId));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * POSTs the whole DoctorInfo as JSON. Every field Gson serializes is sent, not just the
     * changed ones.
     */
    public static void modifyDoctInfo(DoctorInfo info, final UploadCallback<String> callback) {
        RequestParams params = buildRequestParams(ApiUrls.modifyDoctInfoUrl());
        params.setAsJsonContent(true);
        params.setBodyContent(new com.google.gson.Gson().toJson(info, DoctorInfo.class));
        sendRequest(HttpMethod.POST, params, callback);
    }

    /**
     * Hands the weekend-schedule text to callback.onSuccess, or calls onFailed on a transport
     * error.
     */
    public static void fetchWeekendSchedule(int hospId, final Callbacks.ResultCallback callback) {
        RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getWeekendSchedule(hospId));
        sendRequest(HttpMethod.GET, params, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    // The body is passed on unparsed, even when empty, so deciding what an empty
                    // schedule means is left to the caller.
                    callback.onSuccess(s);
                }
            }
        });
    }

    /**
     * Groups the CMS, questionnaire and follow-up content calls. Each method builds its request
     * with the outer buildRequestParams and sends it with the outer sendRequest, so the same
     * header and callback rules apply.
     */
    public static final class CmsApi {

        public static void GetFlupStatisticsDataByDate(String begin, String end, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.GetFlupStatisticsDataByDate(begin, end));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void deleteCmsCategory(int categoryId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.deleteCmsCategory(categoryId));
            sendRequest(HttpMethod.POST, params, callback);
        }

        /**
         * This delete is sent as GET, while deleteCmsCategory uses POST. Each matches what its URL
         * is called with.
         */
        public static void deleteCmsContentInfo(int cmsId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.deleteCmsContentInfo(cmsId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getBaseSignDoctorUrl(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.getBaseUrl());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getCmsCategoryList(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCmsCategoryList());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getCmsCategoryTree(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCmsCategoryTree());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getCmsListByTitle(String key, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCmsListByTitle(key));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getCmsListByCategoryId(int categoryId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCmsListByCategoryId(categoryId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getCmsModuleCategoryTree(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCmsModuleCategoryTree());
            sendRequest(HttpMethod.GET, params, callback);
        }

        /**
         * Both ids go into the URL. The new id comes back as the raw response body.
         */
        public static void getCopiedNewCmsId(int cmsId, int newCategoryId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCopiedNewCmsId(cmsId, newCategoryId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getCopiedNewSubjectId(int subjectId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getCopiedNewSubjectId(subjectId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getFlupPendingTaskCount(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getFlupPendingTaskCount());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getInPatientFlupPlanList(int infoId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getInPatientFlupPlanList(infoId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        /**
         * Filters are added as query-string parameters on top of the URL, not baked into it.
         * caseQuery must not be null.
         */
        public static void getLeaveHospInpatients(CaseQuery caseQuery, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getLeaveHospInpatients());
            params.addQueryStringParameter("flupState", caseQuery.getFlupState());
            params.addQueryStringParameter("itemId", caseQuery.getItemId());
            // The boolean-like and numeric filters go through String.valueOf. The string filters
            // are passed as their getters return them, so null values are left to xUtils'
            // handling.
            params.addQueryStringParameter("isFilterWxAndApp", String.valueOf(caseQuery.getIsFilterWxAndApp()));
            params.addQueryStringParameter("isDutyPriority", String.valueOf(caseQuery.getIsDutyPriority()));
            params.addQueryStringParameter("pageSize", String.valueOf(caseQuery.getPageSize()));
            params.addQueryStringParameter("currentPageIndex", String.valueOf(caseQuery.getCurrentPageIndex()));
            params.addQueryStringParameter("keyword", caseQuery.getKeyword());
            params.addQueryStringParameter("beginTime", caseQuery.getBeginTime());
            params.addQueryStringParameter("endTime", caseQuery.getEndTime());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getPatientBaseAndDiseaseInfo(int id, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getPatientBaseAndDiseaseInfo(id));
            // The URL is built a second time just for the log line, so the logged text is the same
            // address as the request.
            Log.e("TAG", ApiUrls.FlupUrls.getPatientBaseAndDiseaseInfo(id));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getPatientBaseInfoById(int id, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getPatientBaseInfoById(id));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getPatientMedRecordsById(int id, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getPatientMedRecordsById(id));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSign(int subjectId, int visitId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.ConsultUrls.querySign(subjectId, visitId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSignDoctListsInfo(int doctId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getSignDoctLists(doctId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSubjectEditHtml(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getSubjectEditHtml());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSubjectKbDeptList(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getSubjectKbDeptList());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSubjectListByDeptId(int kbdeptId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getSubjectListByDeptId(kbdeptId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSubjectListByTitle(String key, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getSubjectListByTitle(key));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getSubjectModuleTree(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getSubjectModuleTree());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getVisitFlupPlanDetailByPlanId(int planId, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getVisitFlupPlanDetailByPlanId(planId));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getVisitFlupPlanListByTitle(String key, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getVisitFlupPlanListByTitle(key));
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getVisitFlupPlansTree(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getVisitFlupPlansTree());
            sendRequest(HttpMethod.GET, params, callback);
        }

        public static void getVisitItems(UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.getVisitItems());
            sendRequest(HttpMethod.GET, params, callback);
        }

        /**
         * JSON POST that URL-encodes the category name in place first. A null body makes the
         * method return at once, so the callback never fires, not even onFinished.
         */
        public static void insertOrUpdateCmsCategory(EducationCategory body, UploadCallback<String> callback) {
            if (body == null) {
                return;
            }
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.insertOrUpdateCmsCategory());
            try {
                // The name stays encoded on the caller's object after return. Because the catch
                // takes any Exception, a null name makes URLEncoder.encode throw and the null name
                // is sent as it was.
                body.setCategoryName(URLEncoder.encode(body.getCategoryName(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.setBodyContent(new com.google.gson.Gson().toJson(body));
            params.setAsJsonContent(true);
            sendRequest(HttpMethod.POST, params, callback);
        }

        /**
         * The status flag reaches the server only through the URL, with an empty POST body.
         */
        public static void setSubjectUseStatus(int subjectId, boolean status, UploadCallback<String> callback) {
            RequestParams params = buildRequestParams(ApiUrls.FlupUrls.setSubjectUseStatus(subjectId, status));
            sendRequest(HttpMethod.POST, params, callback);
        }
    }

    /**
     * Outcome of checkMobileRegistered: isError marks a transport failure, and success holds the server's
     * parsed result.
     */
    public interface BackCallback {
        void onBack(boolean success, boolean isError, String message);
    }

    /**
     * Used by fetchUserPhoto. result is the data field on success and "" on any error or
     * unsuccessful reply.
     */
    public interface FinishCallback {
        void onFinish(String result);
    }

    /**
     * Used by fetchDoctorOpenStatus. isOpen means something only when isError is false.
     */
    public interface OpenStateCallback {
        void onResult(boolean isError, boolean isOpen);
    }

    /**
     * Used by the message operations. On transport failure success is false and message is a fixed
     * failure text. Otherwise message is the server's msg field.
     */
    public interface MessageResultCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Used by fetchScheduleDay. Receives 0 on transport failure, otherwise the integer parsed from
     * the body.
     */
    public interface DayCallback {
        void getDay(int day);
    }
}
