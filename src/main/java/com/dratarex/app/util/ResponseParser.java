/*
 * Static helpers that turn server JSON responses into model objects with Gson, plus the login flow
 * that stores the signed-in user. Most parsers first pull the envelope's "data" field out as text
 * with parseData, then hand that text to Gson, either as a single class or, through a TypeToken,
 * as an ArrayList of the element type; others hand the whole response to Gson with no unwrapping.
 * A few read a JSON map instead and build list rows from its entries, derive sort keys, group
 * names or totals, and order the rows with ObjectSorter by getter name. loginAndSave, saveLogin
 * and validateLocal share state through the AppContext sessions, AppPreferences, the user row kept
 * by ChatDao and the SessionReset config. A successful login stores the credentials encrypted, and
 * validateLocal later decrypts them. isSucceed, parseMsg and parseData read the envelope's
 * "succeed", "msg" and "data" fields and give false or "" on any failure instead of throwing.
 */
package com.dratarex.app.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratarex.app.base.YunYiDoctorApplication;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.model.AppConfig;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.AppVersion;
import com.dratarex.app.model.Article;
import com.dratarex.app.model.ArticleAlias;
import com.dratarex.app.model.Article2;
import com.dratarex.app.model.AuditRecord;
import com.dratarex.app.model.record.CourseRecord;
import com.dratarex.app.model.Department;
import com.dratarex.app.model.Diagnosis;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.DoctorEvaluation;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.DoctorRank;
import com.dratarex.app.model.EarningStatistics;
import com.dratarex.app.model.GiftItem;
import com.dratarex.app.model.GiftLog;
import com.dratarex.app.model.GroupMember;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.HospitalInfo;
import com.dratarex.app.model.IdCardInfo;
import com.dratarex.app.model.ImageKey;
import com.dratarex.app.model.Lecture;
import com.dratarex.app.model.LectureMenuItem;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.model.ListResult;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.model.MedicalRecordImage;
import com.dratarex.app.model.MemberInfo;
import com.dratarex.app.model.StatPoint;
import com.dratarex.app.model.RecipeItem;
import com.dratarex.app.model.OutpatientConfirmBill;
import com.dratarex.app.model.OutpatientConfirmGroup;
import com.dratarex.app.model.PatientSendMessage;
import com.dratarex.app.model.PhoneContact;
import com.dratarex.app.model.PlanSummary;
import com.dratarex.app.model.PostSummary;
import com.dratarex.app.model.Purchase;
import com.dratarex.app.model.Question;
import com.dratarex.app.model.AskStack;
import com.dratarex.app.model.QuestionDetail;
import com.dratarex.app.model.QuestionItem;
import com.dratarex.app.model.Referral;
import com.dratarex.app.model.RegOrder;
import com.dratarex.app.model.SendPlanDetail;
import com.dratarex.app.model.ChatSenderCount;
import com.dratarex.app.model.SocketMsg;
import com.dratarex.app.model.TopicComment;
import com.dratarex.app.model.MenuItem2;
import com.dratarex.app.model.clinic.ClinicArea;
import com.dratarex.app.model.clinic.ClinicDepartment;
import com.dratarex.app.model.clinic.ClinicDoctor;
import com.dratarex.app.model.clinic.ClinicNotice;
import com.dratarex.app.model.clinic.ClinicPatient;
import com.dratarex.app.model.clinic.ClinicQueue;
import com.dratarex.app.model.clinic.ClinicRoom;
import com.dratarex.app.model.clinic.ClinicStatus;
import com.dratarex.app.model2.TimeSlot;
import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.model.bean.ServerUrls;
import com.dratarex.app.model.bean.ObjectResponse;
import com.dratarex.app.flup.model.FollowUpDetail;
import com.dratarex.app.model.followup.FollowUpEvent;
import com.dratarex.app.model.followup.FollowUpGroup;
import com.dratarex.app.model.followup.FollowUpItem;
import com.dratarex.app.model.followup.FollowUpPatient;
import com.dratarex.app.model.followup.FollowUpPlan;
import com.dratarex.app.model.followup.FollowUpQuestion;
import com.dratarex.app.flup.model.FollowUpRecord;
import com.dratarex.app.model.followup.FollowUpSummary;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.model.followup.FollowUpTemplate;
import com.dratarex.app.flup.model.PatientFollowUp;
import com.dratarex.app.model.followup.form.FormContent;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.model.followup.record.RecordDetail;
import com.dratarex.app.model.followup.record.RecordSummary;
import com.dratarex.app.model.record.DrugPrescription;
import com.dratarex.app.model.InpatientRecord2;
import com.dratarex.app.model.MedicationOrder;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.ItemPair;
import com.dratarex.app.model.QuestionMessage;
import com.dratarex.app.model.SettlementStatistics;
import com.dratarex.app.model.UrlMessage;
import com.dratarex.app.model.entity.flup.FlupStatus;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.model.flup.detail.FlupDetailInfo;
import com.dratarex.app.model.flup.detail.FlupDetailItem;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.model2.Attachment;
import com.dratarex.app.model2.ConsultApplyItem;
import com.dratarex.app.model2.ConsultDetail;
import com.dratarex.app.model2.ConsultInfo;
import com.dratarex.app.model2.ConsultItem;
import com.dratarex.app.model2.DoctorItem;
import com.dratarex.app.model2.ReferralRecord;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.flup.model.FaqItem;
import com.dratarex.app.flup.model.FlupPlan;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.modules.common.sort.ObjectSorter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.components.util.DateTime;
import com.dratarex.model.ImConfig;
import com.dratarex.notify.DatabaseManager;
import com.crypto.util.CipherUtil;

import app.session.cache.SessionReset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式数据解析
 *
 */
public class ResponseParser {


    /**
     * Unwraps "data" and maps it to one Doctor. When the response has no "data" field, parseData
     * gives "" and Gson returns null for an empty string, so callers get null rather than an
     * exception.
     */
    public static Doctor parseDoctor(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, Doctor.class);
    }

    /**
     * 解析服务器返回的数据成list
     */

    public static List<HospitalInfo> parseHospitalInfoList(String json) {
        String data = parseData(json);
        // The empty ArrayList is only a placeholder: the next assignment replaces it with Gson's
        // result. A response without "data" therefore yields null, not an empty list, and every
        // list parser below written this way behaves the same.
        List<HospitalInfo> results = new ArrayList<HospitalInfo>();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<HospitalInfo> at run
        // time, which erasure would otherwise drop, so Gson builds HospitalInfo elements instead
        // of generic maps.
        Type type = new TypeToken<ArrayList<HospitalInfo>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Same unwrap-then-list pattern, producing Department rows from the model package, not the
     * model2 Department that parseRegDepartments builds.
     */
    public static List<Department> parseDepartmentList(String json) {
        String data = parseData(json);
        List<Department> results = new ArrayList<Department>();
        Type type = new TypeToken<ArrayList<Department>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One MemberInfo from "data", or null when the envelope has no "data" field.
     */
    public static MemberInfo parseMemberInfo(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, MemberInfo.class);
    }

    /**
     * List of PlanSummary from "data", or null when that field is missing.
     */
    public static List<PlanSummary> parsePlanSummaries(String json) {
        String data = parseData(json);
        List<PlanSummary> results = new ArrayList<PlanSummary>();
        Type type = new TypeToken<ArrayList<PlanSummary>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Single-expression form of the list pattern. The element type is the model package's
     * InpatientRecord, a separate class from the InpatientRecord2 that parseInpatientRecords
     * builds.
     */
    public static List<com.dratarex.app.model.InpatientRecord> parseFollowupInpatients(String json) {
        return new Gson().fromJson(parseData(json), new TypeToken<ArrayList<com.dratarex.app.model.InpatientRecord>>() {
        }.getType());
    }

    /**
     * List of SendPlanDetail read from the envelope's "data" field.
     */
    public static List<SendPlanDetail> parseSendPlanDetails(String json) {
        String data = parseData(json);
        List<SendPlanDetail> results = new ArrayList<SendPlanDetail>();
        Type type = new TypeToken<ArrayList<SendPlanDetail>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of PatientSendMessage read from the envelope's "data" field.
     */
    public static List<PatientSendMessage> parsePatientSendMessages(String json) {
        String data = parseData(json);
        List<PatientSendMessage> results = new ArrayList<PatientSendMessage>();
        Type type = new TypeToken<ArrayList<PatientSendMessage>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of QuestionItem from "data". parseQuestionDetails further down reads the richer
     * QuestionDetail rows.
     */
    public static List<QuestionItem> parseQuestionItems(String json) {
        String data = parseData(json);
        List<QuestionItem> results = new ArrayList<QuestionItem>();
        Type type = new TypeToken<ArrayList<QuestionItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }
    /**
     * One Question from "data", or null when that field is missing.
     */
    public static Question parseQuestion(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, Question.class);
    }
    /**
     * One QuestionDetail from "data". The list form of the same class is parseQuestionDetails.
     */
    public static QuestionDetail parseQuestionDetail(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, QuestionDetail.class);
    }
    /**
     * One FamilyMember from "data". parseFamilyMembers reads a list of the same class.
     */
    public static FamilyMember parseFamilyMember(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FamilyMember.class);
    }
    /**
     * List of Article from "data". parseHospitalArticles uses the separate Article2 class.
     */
    public static List<Article> parseArticleList(String json) {
        String data = parseData(json);
        List<Article> results = new ArrayList<Article>();
        Type type = new TypeToken<ArrayList<Article>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }
    /**
     * Reads Article2 rows, not Article, from the envelope's "data" field.
     */
    public static List<Article2> parseHospitalArticles(String json) {
        String data = parseData(json);
        List<Article2> results = new ArrayList<Article2>();
        Type type = new TypeToken<ArrayList<Article2>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }
    /**
     * The categories arrive as MenuItem2 rows taken from "data".
     */
    public static List<MenuItem2> parseArticleCategories(String json) {
        String data = parseData(json);
        List<MenuItem2> results = new ArrayList<MenuItem2>();
        Type type = new TypeToken<ArrayList<MenuItem2>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Parses into DoctorInfo exactly as parseDoctorSession does. Only the method name differs, so
     * a change to one usually belongs in the other as well.
     */
    public static DoctorInfo parseClinicSettings(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, DoctorInfo.class);
    }

    /**
     * "data" must be a JSON object whose keys are rank names and whose values are integer ids. For
     * example, {"A":1,"B":2} becomes two DoctorRank rows, (doctRank "A", id 1) and (doctRank "B",
     * id 2).
     */
    public static List<DoctorRank> parseDoctorRanks(String json) {
        String data = parseData(json);
        List<DoctorRank> results = new ArrayList<DoctorRank>();
        Map<String, Integer> maps = new HashMap<String, Integer>();
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        // Gson fills a HashMap, so the rows come out in hash order, not in the order the server
        // sent them.
        maps = new Gson().fromJson(data, type);
        // An absent "data" field makes Gson return null, and the method then returns null rather
        // than an empty list.
        if (maps == null) {
            return null;
        }
        for(Map.Entry<String, Integer> entry : maps.entrySet()){
            DoctorRank result = new DoctorRank();
            result.setDoctRank(String.valueOf(entry.getKey()));
            // The Integer is turned into text and parsed back, which gives the same number for any
            // non-null value.
            result.setId(Integer.valueOf(String.valueOf(entry.getValue())));
            results.add(result);
        }
        return results;
    }

    /**
     * Parses the whole response, with no "data" unwrapping. If Gson throws on malformed JSON, the
     * stack trace is printed and the blank RegOrder below is returned. An empty string still makes
     * Gson return null.
     */
    public static RegOrder parseRegOrder(String json) {
        // Created up front as the fallback. It is returned only on the exception path.
        RegOrder info = new RegOrder();
        try {
            return new Gson().fromJson(json, RegOrder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * List of Purchase read from the envelope's "data" field.
     */
    public static List<Purchase> parsePurchases(String json) {
        String data = parseData(json);
        List<Purchase> results = new ArrayList<Purchase>();
        Type type = new TypeToken<ArrayList<Purchase>>() {
        }.getType();
        results = new Gson().fromJson(data, type);

        return results;
    }

    /**
     * Expects a bare JSON array with no envelope around it, since the input goes straight to Gson.
     */
    public static List<SurveyReport> parseSurveyReports(String json) {
        List<SurveyReport> results = new ArrayList<SurveyReport>();
        Type type = new TypeToken<ArrayList<SurveyReport>>() {
        }.getType();
        results = new Gson().fromJson(json, type);

        return results;
    }

    /**
     * Reads the same SurveyReport element type as parseSurveyReports, also from a bare array with
     * no envelope.
     */
    public static List<SurveyReport> parseDrugCategories(String json) {
        List<SurveyReport> results = new ArrayList<SurveyReport>();
        Type type = new TypeToken<ArrayList<SurveyReport>>() {
        }.getType();
        results = new Gson().fromJson(json, type);

        return results;
    }

    /**
     * List of DrugPrescription read from the envelope's "data" field.
     */
    public static List<DrugPrescription> parseDrugDetails(String json) {
        String data = parseData(json);
        List<DrugPrescription> results = new ArrayList<DrugPrescription>();
        Type type = new TypeToken<ArrayList<DrugPrescription>>() {
        }.getType();
        results = new Gson().fromJson(data, type);

        return results;
    }

    /**
     * List of MedicationOrder read from the envelope's "data" field.
     */
    public static List<MedicationOrder> parseMedicationOrders(String json) {
        String data = parseData(json);
        List<MedicationOrder> results = new ArrayList<MedicationOrder>();
        Type type = new TypeToken<ArrayList<MedicationOrder>>() {
        }.getType();
        results = new Gson().fromJson(data, type);

        return results;
    }

    /**
     * List of CourseRecord read from the envelope's "data" field.
     */
    public static List<CourseRecord> parseCourseRecordList(String json) {
        String data = parseData(json);
        List<CourseRecord> results = new ArrayList<CourseRecord>();
        Type type = new TypeToken<ArrayList<CourseRecord>>() {
        }.getType();
        results = new Gson().fromJson(data, type);

        return results;
    }

    /**
     * List of LectureMenuItem read from the envelope's "data" field.
     */
    public static List<LectureMenuItem> parseLectureMenuItemList(String json) {
        String data = parseData(json);
        List<LectureMenuItem> results = new ArrayList<LectureMenuItem>();
        Type type = new TypeToken<ArrayList<LectureMenuItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);

        return results;
    }

    /**
     * List of LectureProject read from the envelope's "data" field.
     */
    public static List<LectureProject> parseLectureProjectList(String json) {
        String data = parseData(json);
        List<LectureProject> results = new ArrayList<LectureProject>();
        Type type = new TypeToken<ArrayList<LectureProject>>() {
        }.getType();
        results = new Gson().fromJson(data, type);

        return results;
    }


    /**
     * One AuditRecord from "data", or null when that field is missing.
     */
    public static AuditRecord parseAuditRecord(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, AuditRecord.class);
    }

    /**
     * Sends the login request and reports the outcome through callback.onNetWorkValidated. A login
     * counts as successful only when the envelope's "succeed" is true and "data" maps to a
     * non-null LoginUser. In that case the user is persisted before the callback runs. A null
     * callback is allowed, and the login still happens and is saved.
     */
    public static void loginAndSave(final AppContext.LoginRequest request, final Callbacks.ValidationCallback callback) {
        HttpApi.login(request, new UploadCallback<String>() {

            @Override
            public void onSuccess(String response) {

                // "data" is parsed before the success check, so a rejected login still passes
                // whatever LoginUser could be read (possibly null) and the server's "msg" to the
                // callback.
                String data = parseData(response);
                LoginUser validation = new Gson().fromJson(data, LoginUser.class);
                if (isSucceed(response) && validation != null) {
                    // The request's mobile number becomes the stored user name. The plain password
                    // is handed to saveLogin, which encrypts it. Running this before the callback
                    // means listeners see the session already set.
                    saveLogin(response, request.getMobile(), request.getPassword());
                    if (callback != null) {
                        callback.onNetWorkValidated(true, validation, parseMsg(response));
                    }
                } else {
                    if (callback != null) {
                        callback.onNetWorkValidated(false, validation, parseMsg(response));
                    }
                }
            }

            @Override
            public void onError(String response) {
                // Transport failures pass no user and a null message. A rejection from the server
                // instead passes the server's "msg".
                if (callback != null) {
                    callback.onNetWorkValidated(false, null, null);
                }
            }
        });
    }


    /**
     * Loads the stored user row from ChatDao and reports it to the callback. With a row, it
     * reports true and the decrypted user name and password, which saveLogin stored encrypted.
     * Without a row, it reports false and two empty strings. The lookup runs even when callback is
     * null, but decryption and reporting happen only with a callback.
     */
    public static void validateLocal(final Callbacks.ValidationCallback callback) {
        LoginUser userInfo = ChatDao.getInstance().findUserInfo();
        if (callback != null) {
            if (userInfo != null) {
                // Decrypts in place on the object ChatDao returned, so the plain values reach the
                // callback.
                userInfo.setPassword(CipherUtil.decrypt(userInfo.getPassword()));
                userInfo.setUserName(CipherUtil.decrypt(userInfo.getUserName()));
            }
            callback.onLocalValidated(userInfo != null, userInfo == null ? "" : userInfo.getUserName(), userInfo == null ? "" : userInfo.getPassword());
        }
    }


    /**
     * 保存登录信息
     */
    public static void saveLogin(String json, String userName, String password) {
        // Expects a response whose data parses to a LoginUser. loginAndSave only calls this
        // after confirming that.
        String data = parseData(json);
        // Gson returns a fresh object. The lines below overwrite its user name with the caller's
        // value and store the password only in encrypted form, so the session set next never holds
        // the plain password.
        LoginUser user = new Gson().fromJson(data, LoginUser.class);
        user.setUserName(userName);
        user.setPassword(CipherUtil.encrypt(password));

        // The session is set before the name is encrypted, so code reading it right away sees the
        // plain user name.
        AppContext.setUserSession(user);

        // The preferences are written only if the session could be read back. Each write builds
        // its own AppPreferences on the application instance.
        if (AppContext.getUserSession() != null) {
            new AppPreferences(YunYiDoctorApplication.instance).setSysUserId(AppContext.getUserSession().getSysUserId());
            // Stores the current user's sys id and resets the SignalA connected flag to false for
            // the new login.
            new AppPreferences(YunYiDoctorApplication.instance).setSignalAConnected(false);
        }

        // The name is encrypted only after the session and preferences are set up. The object then
        // holds both fields encrypted, and that is what the stored row and the ImConfig below
        // receive.
        user.setUserName(CipherUtil.encrypt(user.getUserName()));

        ChatDao.getInstance().replaceUserInfo(user);

        // A fresh AppConfig that carries only the SignalR value from the login response replaces
        // the stored config.
        AppConfig profile = new AppConfig();
        profile.setSignalR(user.getSignalR());
        ChatDao.getInstance().replaceAppConfig(profile);

        ImConfig imConfig = new ImConfig();
        imConfig.setSysUserId(user.getSysUserId());
        imConfig.setToken(user.getToken());
        imConfig.setId(user.getId());
        // The member id is always set to 0 here. The other ImConfig fields copy the user,
        // including the encrypted name and password.
        imConfig.setMemberId(0);
        imConfig.setPassword(user.getPassword());
        imConfig.setUserId(user.getUserId());
        imConfig.setUserName(user.getUserName());
        SessionReset.saveConfig(imConfig);
        // The session holds this same object, so its name is plain text again from here on.
        user.setUserName(userName);



        // The hub address is updated with the same SignalR value just stored in AppConfig.
        DatabaseManager.getInstance().updateHubAddress(profile.getSignalR());
        // Doctor details are fetched as a second request after the login is saved. Errors are
        // ignored, so the doctor session keeps whatever value it had before.
        HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {

            @Override
            public void onError(String arg0) {

            }

            @Override
            public void onSuccess(String response) {
                // The doctor session is replaced only when the second response reports succeed.
                if (isSucceed(response)) {
                    DoctorInfo session = parseDoctorSession(response);
                    AppContext.setDoctorSession(session);

                }

            }
        });

    }

    /**
     * Reads the envelope's "succeed" flag. org.json's getBoolean also accepts the strings "true"
     * and "false". A null or non-JSON response, or a missing or non-boolean flag, all give false,
     * since any exception is caught.
     */
    public static boolean isSucceed(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getBoolean("succeed");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses the raw JSON with no envelope, as do the other clinic parsers here except
     * parseClinicNotices.
     */
    public static ClinicRoom parseClinicRoom(String json) {
        return new Gson().fromJson(json, ClinicRoom.class);
    }

    /**
     * One ClinicPatient from the raw JSON, with no "data" unwrapping.
     */
    public static ClinicPatient parseClinicPatient(String json) {
        return new Gson().fromJson(json, ClinicPatient.class);
    }

    /**
     * Bare JSON array of ClinicArea. The input is given to Gson unchanged.
     */
    public static List<ClinicArea> parseClinicAreas(String json) {
        List<ClinicArea> results = new ArrayList<ClinicArea>();
        Type type = new TypeToken<ArrayList<ClinicArea>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * One ClinicStatus from the raw JSON. An empty string gives null.
     */
    public static ClinicStatus parseClinicStatus(String json) {
        return new Gson().fromJson(json, ClinicStatus.class);
    }

    /**
     * Bare JSON array of ClinicPatient. parseClinicPatient reads a single one.
     */
    public static List<ClinicPatient> parseClinicPatients(String json) {
        List<ClinicPatient> results = new ArrayList<ClinicPatient>();
        Type type = new TypeToken<ArrayList<ClinicPatient>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * Bare JSON array of ClinicDoctor, with no envelope.
     */
    public static List<ClinicDoctor> parseClinicDoctors(String json) {
        List<ClinicDoctor> results = new ArrayList<ClinicDoctor>();
        Type type = new TypeToken<ArrayList<ClinicDoctor>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * Bare JSON array of ClinicDepartment, with no envelope.
     */
    public static List<ClinicDepartment> parseClinicDepartments(String json) {
        List<ClinicDepartment> results = new ArrayList<ClinicDepartment>();
        Type type = new TypeToken<ArrayList<ClinicDepartment>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * Unlike the clinic parsers above, this one expects the standard envelope and reads its "data"
     * field.
     */
    public static List<ClinicNotice> parseClinicNotices(String json) {
        String data = parseData(json);
        List<ClinicNotice> results = new ArrayList<ClinicNotice>();
        Type type = new TypeToken<ArrayList<ClinicNotice>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * 按类型编码排序，并以类型名称作为分组名
     */
    public static List<DoctorSchedule> parseDoctorSchedules(String json) {
        // Takes a bare JSON array. Null input from Gson (for example, an empty string) returns
        // null before any sorting.
        List<DoctorSchedule> results = new ArrayList<DoctorSchedule>();
        Type type = new TypeToken<ArrayList<DoctorSchedule>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        if (results == null) {
            return null;
        }
        // ObjectSorter is given the getter name as text, so renaming getMoonTypeCode in
        // DoctorSchedule requires changing this string too. The sort is ascending.
        new ObjectSorter<DoctorSchedule>().sort(results, "getMoonTypeCode", "asc", true);
        for (DoctorSchedule item : results) {
            // Each row's group name is copied from its type name after sorting, so rows of one
            // type sit next to each other under that name.
            item.setGroupName(item.getMoonTypeName());
        }
        return results;
    }

    /**
     * 按开始时间的小时排序
     */
    public static List<TimeSlot> parseTimeSlotsByHour(String json) {
        // Bare JSON array of TimeSlot. A null result is returned as is, and the sort runs only
        // when there is at least one slot.
        List<TimeSlot> results = new ArrayList<TimeSlot>();
        Type type = new TypeToken<ArrayList<TimeSlot>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        if (results != null) {
            for (TimeSlot slot : results) {
                // Every beginTime must match "yyyy-MM-dd HH:mm:ss" exactly. Only the hour is kept,
                // so a 14:30 start gets sortHour 14, and slots within the same hour tie.
                slot.setSortHour(DateTime.parse(slot.getBeginTime(), "yyyy-MM-dd HH:mm:ss").getHour());
            }
            // An empty list skips the sort call.
            if (results.size() > 0) {
                new ObjectSorter<TimeSlot>().sort(results, "getSortHour", "asc", true);
            }
        }
        return results;
    }

    /**
     * 按开始时间当天的分钟数排序
     */
    public static List<TimeSlot> parseTimeSlotsByMinute(String json) {
        // Same as parseTimeSlotsByHour, but the sort key keeps minutes, so slots within one hour
        // are also ordered.
        List<TimeSlot> results = new ArrayList<TimeSlot>();
        Type type = new TypeToken<ArrayList<TimeSlot>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        if (results != null) {
            for (TimeSlot slot : results) {
                DateTime beginTime = DateTime.parse(slot.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                // Stores minutes since midnight in the sortHour field. A 14:30 start gives 14 * 60
                // + 30 = 870, and 14:05 gives 845, so 14:05 sorts first.
                slot.setSortHour(beginTime.getHour() * 60 + beginTime.getMinute());
            }
            if (results.size() > 0) {
                new ObjectSorter<TimeSlot>().sort(results, "getSortHour", "asc", true);
            }
        }
        return results;
    }

    /**
     * One ImageKey from the raw JSON, with no envelope.
     */
    public static ImageKey parseImageKey(String json) {
        return new Gson().fromJson(json, ImageKey.class);
    }

    /**
     * Reads IdCardInfo from the envelope's "data" field.
     */
    public static IdCardInfo parseIdCardInfo(String json) {
        return new Gson().fromJson(parseData(json), IdCardInfo.class);
    }

    /**
     * Maps the whole response to ObjectResponse. The "data" text is logged separately at error
     * level under the QrCodeHandler tag.
     */
    public static ObjectResponse parseQrCode(String json) {
        ObjectResponse result = new Gson().fromJson(json, ObjectResponse.class);
        Log.e("QrCodeHandler", "" + parseData(json));
        return result;
    }

    /**
     * Same shape as parseQrCode: the whole response becomes ServerUrls and the "data" text is
     * logged.
     */
    public static ServerUrls parseBaseUrl(String json) {
        ServerUrls result = new Gson().fromJson(json, ServerUrls.class);
        Log.e("BaseUrlBean", "" + parseData(json));
        return result;
    }

    /**
     * The whole message maps to SocketMsg. The log line carries only the tag, with an empty
     * message.
     */
    public static SocketMsg parseSocketMsg(String json) {
        SocketMsg result = new Gson().fromJson(json, SocketMsg.class);
        Log.e("SocketMsg", "");
        return result;
    }

    /**
     * Reads the same Diagnosis list as parseDiagnoses, in the same way.
     */
    public static List<Diagnosis> parseDiagnosisList(String json) {
        String data = parseData(json);
        List<Diagnosis> results = new ArrayList<Diagnosis>();
        Type type = new TypeToken<ArrayList<Diagnosis>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * 判断字符串是否为JSON对象
     */
    private static boolean isJson(String json) {
        // True only when the text parses as a JSON object. A JSON array or plain text throws
        // JSONException and gives false.
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * One Referral from "data". parseReferralList reads a list of them.
     */
    public static Referral parseReferral(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, Referral.class);
    }

    /**
     * 键为"年.月"，按日期排序
     */
    public static List<StatPoint> parseMonthlyStatistics(String json) {
        // "data" must be a JSON object whose keys are "year.month" and whose values are numbers.
        // Each entry becomes one StatPoint with the key, the value as a float, the parsed year and
        // month, and a sort date.
        List<StatPoint> results = new ArrayList<StatPoint>();
        Map<String, Double> maps = new HashMap<String, Double>();
        Type type = new TypeToken<HashMap<String, Double>>() {
        }.getType();
        maps = new Gson().fromJson(parseData(json), type);
        for (Map.Entry<String, Double> entry : maps.entrySet()) {
            StatPoint result = new StatPoint();
            result.setKey(String.valueOf(entry.getKey()));
            // The Double goes through its text form into a Float, so values lose precision past
            // float range.
            result.setValue(Float.valueOf(String.valueOf(entry.getValue())));
            // Splitting at the last dot makes everything before it the year and everything after
            // it the month. A key "Y.7" gives month 7 and year Y.
            int lastIndexOf = String.valueOf(entry.getKey()).lastIndexOf(".");
            int year = Integer.valueOf(String.valueOf(entry.getKey()).substring(0, lastIndexOf));
            int month = Integer.valueOf(String.valueOf(entry.getKey()).substring(lastIndexOf + 1));
            result.setYear(year);
            result.setMonth(month);
            // Zero-padding keeps the text sort in date order. Without it, "Y-10-01" would sort
            // before "Y-7-01". With it, month 7 becomes "Y-07-01", which sorts first.
            String monthText = month < 10 ? "0" + month : String.valueOf(month);
            result.setSortDate(String.valueOf(year) + "-" + monthText + "-01");
            results.add(result);
        }
        if (results != null && results.size() > 0) {
            // Sorted ascending on the padded sortDate text, called by getter name. Rows start in
            // HashMap order, so this sort is what puts them in date order.
            new ObjectSorter<StatPoint>().sort(results, "getSortDate", "asc", false);
        }
        return results;
    }

    /**
     * 键为"年-月"，按月汇总收入并按日期排序
     */
    public static List<EarningStatistics> parseEarningsByMonth(String json) {
        // "data" maps a "year-month" key to that month's earning records. Each record gets the key
        // as its earning date and group name, plus the month's total and a padded sort date. All
        // records from all months go into one flat list.
        List<EarningStatistics> results = new ArrayList<EarningStatistics>();
        Map<String, List<EarningStatistics>> maps = new HashMap<String, List<EarningStatistics>>();
        Type type = new TypeToken<HashMap<String, List<EarningStatistics>>>() {
        }.getType();
        maps = new Gson().fromJson(parseData(json), type);
        for (Map.Entry<String, List<EarningStatistics>> entry : maps.entrySet()) {
            String key = String.valueOf(entry.getKey());
            List<EarningStatistics> value = entry.getValue();
            // Months with a null or empty list add no rows.
            if (value != null && value.size() > 0) {
                double total = 0.0;
                for (EarningStatistics record : value) {
                    // The month total is the sum of askFee across the month's records. For records
                    // of 30.0 and 20.0, each gets totalAmount 50.0.
                    total += record.getAskFee();
                }
                for (EarningStatistics record : value) {
                    record.setEarningDate(key);
                    record.setGroupName(key);
                    record.setTotalAmount(total);
                    // The key is split at its last hyphen. A key "Y-3" gives month 3 and sort date
                    // "Y-03-01". The split is recomputed for every record of the month.
                    int lastIndexOf = key.lastIndexOf("-");
                    int year = Integer.valueOf(key.substring(0, lastIndexOf));
                    int month = Integer.valueOf(key.substring(lastIndexOf + 1));
                    String monthText = month < 10 ? "0" + month : String.valueOf(month);
                    record.setSortDate(String.valueOf(year) + "-" + monthText + "-01");
                    results.add(record);
                }
            }
        }
        // Ascending text sort on sortDate puts months in order. Records within a month keep their
        // list order unless the sorter reorders ties.
        if (results != null && results.size() > 0) {
            new ObjectSorter<EarningStatistics>().sort(results, "getSortDate", "asc", false);
        }
        return results;
    }

    /**
     * Parses earning records from "data". The group name is set from each record's askTime, which
     * must match "yyyy-MM-dd".
     */
    public static List<EarningStatistics> parseEarningRecords(String json) {
        String data = parseData(json);
        List<EarningStatistics> results = new ArrayList<EarningStatistics>();
        Type type = new TypeToken<ArrayList<EarningStatistics>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        if (results != null && results.size() > 0) {
            for (EarningStatistics record : results) {
                DateTime askTime = DateTime.parse(record.getAskTime(), "yyyy-MM-dd");
                // The group name is year, hyphen and month from DateTime with no zero padding, so
                // month 3 gives "Y-3". This differs from the padded sort dates built in
                // parseEarningsByMonth.
                record.setGroupName(String.valueOf(askTime.getYear()) + "-" + String.valueOf(askTime.getMonth()));
            }
        }
        return results;
    }

    /**
     * List of GiftItem read from the envelope's "data" field.
     */
    public static List<GiftItem> parseGiftItems(String json) {
        String data = parseData(json);
        List<GiftItem> results = new ArrayList<GiftItem>();
        Type type = new TypeToken<ArrayList<GiftItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of GiftLog read from the envelope's "data" field.
     */
    public static List<GiftLog> parseGiftLogs(String json) {
        String data = parseData(json);
        List<GiftLog> results = new ArrayList<GiftLog>();
        Type type = new TypeToken<ArrayList<GiftLog>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Reads InpatientRecord2 rows. parseInpatientRecord reads a single one.
     */
    public static List<InpatientRecord2> parseInpatientRecords(String json) {
        String data = parseData(json);
        List<InpatientRecord2> results = new ArrayList<InpatientRecord2>();
        Type type = new TypeToken<ArrayList<InpatientRecord2>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of GroupSendMessage read from the envelope's "data" field.
     */
    public static List<GroupSendMessage> parseGroupSendMessages(String json) {
        String data = parseData(json);
        List<GroupSendMessage> results = new ArrayList<GroupSendMessage>();
        Type type = new TypeToken<ArrayList<GroupSendMessage>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Takes a bare JSON array of PhoneContact with no envelope.
     */
    public static List<PhoneContact> parsePhoneContacts(String json) {
        List<PhoneContact> results = new ArrayList<PhoneContact>();
        Type type = new TypeToken<ArrayList<PhoneContact>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * List of FamilyMember from "data". parseFamilyMember reads a single one.
     */
    public static List<FamilyMember> parseFamilyMembers(String json) {
        String data = parseData(json);
        List<FamilyMember> results = new ArrayList<FamilyMember>();
        Type type = new TypeToken<ArrayList<FamilyMember>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One FollowUpSummary from "data", or null when that field is missing.
     */
    public static FollowUpSummary parseFollowUpSummary(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FollowUpSummary.class);
    }

    /**
     * After parsing, every row gets the same constant group name "PATIENT_FLUP", so all of them
     * fall into one group.
     */
    public static List<PatientFollowUp> parsePatientFollowUps(String json) {
        String data = parseData(json);
        List<PatientFollowUp> results = new ArrayList<PatientFollowUp>();
        Type type = new TypeToken<ArrayList<PatientFollowUp>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        if (results != null && results.size() > 0) {
            for (PatientFollowUp item : results) {
                item.setGroupName("PATIENT_FLUP");
            }
        }
        return results;
    }

    /**
     * List of FollowUpTemplate read from the envelope's "data" field.
     */
    public static List<FollowUpTemplate> parseFollowUpTemplates(String json) {
        String data = parseData(json);
        List<FollowUpTemplate> results = new ArrayList<FollowUpTemplate>();
        Type type = new TypeToken<ArrayList<FollowUpTemplate>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Same element type and steps as parseFollowUpPatientList.
     */
    public static List<FollowUpPatient> parseFollowUpPatients(String json) {
        String data = parseData(json);
        List<FollowUpPatient> results = new ArrayList<FollowUpPatient>();
        Type type = new TypeToken<ArrayList<FollowUpPatient>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FollowUpQuestion read from the envelope's "data" field.
     */
    public static List<FollowUpQuestion> parseFollowUpQuestions(String json) {
        String data = parseData(json);
        List<FollowUpQuestion> results = new ArrayList<FollowUpQuestion>();
        Type type = new TypeToken<ArrayList<FollowUpQuestion>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * The children are read as EducationItem2 rows from "data".
     */
    public static List<EducationItem2> parsePlanGroupChildren(String json) {
        String data = parseData(json);
        List<EducationItem2> results = new ArrayList<EducationItem2>();
        Type type = new TypeToken<ArrayList<EducationItem2>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Same as parseFollowUpPatients, and gives the same result for the same input.
     */
    public static List<FollowUpPatient> parseFollowUpPatientList(String json) {
        String data = parseData(json);
        List<FollowUpPatient> results = new ArrayList<FollowUpPatient>();
        Type type = new TypeToken<ArrayList<FollowUpPatient>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Reads FlupPlanItem rows in the same way as parseFollowUpTaskList.
     */
    public static List<FlupPlanItem> parseFollowUpTasks(String json) {
        String data = parseData(json);
        List<FlupPlanItem> results = new ArrayList<FlupPlanItem>();
        Type type = new TypeToken<ArrayList<FlupPlanItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FollowUpGroup read from the envelope's "data" field.
     */
    public static List<FollowUpGroup> parseFollowUpGroups(String json) {
        String data = parseData(json);
        List<FollowUpGroup> results = new ArrayList<FollowUpGroup>();
        Type type = new TypeToken<ArrayList<FollowUpGroup>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Same as parseFollowUpTasks, and gives the same result for the same input.
     */
    public static List<FlupPlanItem> parseFollowUpTaskList(String json) {
        String data = parseData(json);
        List<FlupPlanItem> results = new ArrayList<FlupPlanItem>();
        Type type = new TypeToken<ArrayList<FlupPlanItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FollowUpRecord read from the envelope's "data" field.
     */
    public static List<FollowUpRecord> parseFollowUpRecords(String json) {
        String data = parseData(json);
        List<FollowUpRecord> results = new ArrayList<FollowUpRecord>();
        Type type = new TypeToken<ArrayList<FollowUpRecord>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FollowUpItem read from the envelope's "data" field.
     */
    public static List<FollowUpItem> parseFollowUpItems(String json) {
        String data = parseData(json);
        List<FollowUpItem> results = new ArrayList<FollowUpItem>();
        Type type = new TypeToken<ArrayList<FollowUpItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One FollowUpDetail from "data", or null when that field is missing.
     */
    public static FollowUpDetail parseFollowUpDetail(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FollowUpDetail.class);
    }

    /**
     * List of FollowUpEvent read from the envelope's "data" field.
     */
    public static List<FollowUpEvent> parseFollowUpEvents(String json) {
        String data = parseData(json);
        List<FollowUpEvent> results = new ArrayList<FollowUpEvent>();
        Type type = new TypeToken<ArrayList<FollowUpEvent>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One RecordDetail from "data". parseRecordSummary reads the summary form.
     */
    public static RecordDetail parseRecordDetail(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, RecordDetail.class);
    }

    /**
     * One FormContent from "data", or null when that field is missing.
     */
    public static FormContent parseFormContent(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FormContent.class);
    }

    /**
     * Returns the envelope's "msg" as text. getString turns a non-string value into its text form.
     * A missing field or unparsable input gives "".
     */
    public static String parseMsg(String json) {
        try {
            return new JSONObject(json).getString("msg");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives the "data" value as text for the parsers above: an object or array comes back as its
     * JSON text, which Gson then parses again. A missing field or bad input gives "", which Gson
     * turns into a null result.
     */
    public static String parseData(String json) {
        try {
            return new JSONObject(json).getString("data");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Bare JSON array of ClinicQueue, with no envelope.
     */
    public static List<ClinicQueue> parseClinicQueues(String json) {
        List<ClinicQueue> results = new ArrayList<ClinicQueue>();
        Type type = new TypeToken<ArrayList<ClinicQueue>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * Bare JSON array of ClinicRoom. parseClinicRoom reads a single one.
     */
    public static List<ClinicRoom> parseClinicRooms(String json) {
        List<ClinicRoom> results = new ArrayList<ClinicRoom>();
        Type type = new TypeToken<ArrayList<ClinicRoom>>() {
        }.getType();
        results = new Gson().fromJson(json, type);
        return results;
    }

    /**
     * List of MedicalRecordImage read from the envelope's "data" field.
     */
    public static List<MedicalRecordImage> parseMedicalRecordImages(String json) {
        String data = parseData(json);
        List<MedicalRecordImage> results = new ArrayList<MedicalRecordImage>();
        Type type = new TypeToken<ArrayList<MedicalRecordImage>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FollowUpPlan read from the envelope's "data" field.
     */
    public static List<FollowUpPlan> parseFollowUpPlans(String json) {
        String data = parseData(json);
        List<FollowUpPlan> results = new ArrayList<FollowUpPlan>();
        Type type = new TypeToken<ArrayList<FollowUpPlan>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One RecordSummary from "data", or null when that field is missing.
     */
    public static RecordSummary parseRecordSummary(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, RecordSummary.class);
    }

    /**
     * List of Lecture read from the envelope's "data" field.
     */
    public static List<Lecture> parseLectures(String json) {
        String data = parseData(json);
        List<Lecture> results = new ArrayList<Lecture>();
        Type type = new TypeToken<ArrayList<Lecture>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of ArticleAlias read from the envelope's "data" field.
     */
    public static List<ArticleAlias> parseArticleAliases(String json) {
        String data = parseData(json);
        List<ArticleAlias> results = new ArrayList<ArticleAlias>();
        Type type = new TypeToken<ArrayList<ArticleAlias>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List form of parseQuestionDetail.
     */
    public static List<QuestionDetail> parseQuestionDetails(String json) {
        String data = parseData(json);
        List<QuestionDetail> results = new ArrayList<QuestionDetail>();
        Type type = new TypeToken<ArrayList<QuestionDetail>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * "data" maps question ids, as text keys, to counts. For example, {"12":3,"40":1} gives
     * AskStack rows (12, 3) and (40, 1), in hash order.
     */
    public static List<AskStack> parseQuestionCountMap(String json) {
        String data = parseData(json);
        List<AskStack> results = new ArrayList<AskStack>();
        Map<String, Integer> maps = new HashMap<String, Integer>();
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        maps = new Gson().fromJson(data, type);
        for (Map.Entry<String, Integer> entry : maps.entrySet()) {
            AskStack result = new AskStack();
            // Each key must be an integer in text form. A key that is not a number throws
            // NumberFormatException.
            result.setQuestionId(Integer.valueOf(String.valueOf(entry.getKey())));
            result.setCount(Integer.valueOf(String.valueOf(entry.getValue())));
            results.add(result);
        }
        return results;
    }

    /**
     * Same conversion as parseQuestionCountMap, but it reads the map straight from the input with
     * no envelope.
     */
    public static List<AskStack> parseRawQuestionCountMap(String json) {
        List<AskStack> results = new ArrayList<AskStack>();
        Map<String, Integer> maps = new HashMap<String, Integer>();
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        maps = new Gson().fromJson(json, type);
        for (Map.Entry<String, Integer> entry : maps.entrySet()) {
            AskStack result = new AskStack();
            result.setQuestionId(Integer.valueOf(String.valueOf(entry.getKey())));
            result.setCount(Integer.valueOf(String.valueOf(entry.getValue())));
            results.add(result);
        }
        return results;
    }

    /**
     * 键为单号，按单号分组汇总费用
     */
    public static List<OutpatientConfirmGroup> parseOutpatientConfirmGroups(String json) {
        // The input is a bare JSON object that maps each bill number to its recipe items. Each
        // entry becomes one section with a summary header and the items as its children.
        List<OutpatientConfirmGroup> results = new ArrayList<OutpatientConfirmGroup>();
        Map<String, List<RecipeItem>> maps = new HashMap<String, List<RecipeItem>>();
        Type type = new TypeToken<HashMap<String, List<RecipeItem>>>() {
        }.getType();
        maps = new Gson().fromJson(json, type);
        for (Map.Entry<String, List<RecipeItem>> entry : maps.entrySet()) {
            String billNo = String.valueOf(entry.getKey());
            List<RecipeItem> value = entry.getValue();
            OutpatientConfirmBill group = new OutpatientConfirmBill();
            group.setBillNo(billNo);
            // A null item list is replaced with an empty one, so the header still appears with
            // count 0 and a total of 0.0.
            if (value == null) {
                value = new ArrayList<RecipeItem>();
            }
            double total = 0.0;
            // The bill total is the sum of totCost across its items. Items costing 12.5 and 7.5
            // give 20.0.
            for (RecipeItem confirm : value) {
                total += confirm.getTotCost();
            }
            // The patient name and department shown come from the first item only. With no items,
            // fixed placeholder texts are used instead.
            group.setPatientName(value.size() > 0 ? value.get(0).getName() : "\u60a3\u8005");
            group.setSubDept(value.size() > 0 ? value.get(0).getDeptName() : "\u79d1\u5ba4");
            group.setTotalCost(total);
            group.setCount(value.size());
            // Each section pairs the computed header with the same item list, which is kept as its
            // children.
            OutpatientConfirmGroup section = new OutpatientConfirmGroup();
            section.setOutpatientConfirmGroup(group);
            section.setChildOutpatientConfirm(value);
            results.add(section);
        }
        return results;
    }

    /**
     * Used by saveLogin to fill AppContext's doctor session from the follow-up doctor-info
     * request.
     */
    public static DoctorInfo parseDoctorSession(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, DoctorInfo.class);
    }

    /**
     * One InpatientRecord2 from the envelope's "data" field.
     */
    public static InpatientRecord2 parseInpatientRecord(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, InpatientRecord2.class);
    }

    /**
     * Reads recipe items from "data". parseOutpatientConfirmGroups reads them from a bare map
     * instead.
     */
    public static List<RecipeItem> parseRecipeItems(String json) {
        String data = parseData(json);
        List<RecipeItem> results = new ArrayList<RecipeItem>();
        Type type = new TypeToken<ArrayList<RecipeItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One PostSummary from "data", or null when that field is missing.
     */
    public static PostSummary parsePostSummary(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, PostSummary.class);
    }

    /**
     * Same as parseDiagnosisList.
     */
    public static List<Diagnosis> parseDiagnoses(String json) {
        String data = parseData(json);
        List<Diagnosis> results = new ArrayList<Diagnosis>();
        Type type = new TypeToken<ArrayList<Diagnosis>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * "data" maps sender ids, as text keys, to message counts. For example, {"7":5} gives one
     * ChatSenderCount with sender 7 and count 5. Keys that are not numbers throw
     * NumberFormatException.
     */
    public static List<ChatSenderCount> parseSenderCounts(String json) {
        String data = parseData(json);
        List<ChatSenderCount> results = new ArrayList<ChatSenderCount>();
        Map<String, Integer> maps = new HashMap<String, Integer>();
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        maps = new Gson().fromJson(data, type);
        for (Map.Entry<String, Integer> entry : maps.entrySet()) {
            ChatSenderCount result = new ChatSenderCount();
            result.setSender(Integer.valueOf(String.valueOf(entry.getKey())));
            result.setCount(Integer.valueOf(String.valueOf(entry.getValue())));
            results.add(result);
        }
        return results;
    }

    /**
     * Never returns null. Input that is not a JSON object, or a null result from Gson, gives a
     * default AppVersion.
     */
    public static AppVersion parseAppVersion(String json) {
        if (isJson(json)) {
            AppVersion result = new Gson().fromJson(json, AppVersion.class);
            return result == null ? new AppVersion() : result;
        }
        return new AppVersion();
    }

    /**
     * Like parseAppVersion, it always returns an object: a default ListResult when the input is
     * not a JSON object.
     */
    public static ListResult parseListResult(String json) {
        if (isJson(json)) {
            ListResult result = new Gson().fromJson(json, ListResult.class);
            return result == null ? new ListResult() : result;
        }
        return new ListResult();
    }

    /**
     * List of DoctorEvaluation read from the envelope's "data" field.
     */
    public static List<DoctorEvaluation> parseDoctorEvaluations(String json) {
        String data = parseData(json);
        List<DoctorEvaluation> results = new ArrayList<DoctorEvaluation>();
        Type type = new TypeToken<ArrayList<DoctorEvaluation>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of GroupMember from "data". parsePatientDetail reads a single member.
     */
    public static List<GroupMember> parseGroupMembers(String json) {
        String data = parseData(json);
        List<GroupMember> results = new ArrayList<GroupMember>();
        Type type = new TypeToken<ArrayList<GroupMember>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of Doctor from "data". parseDoctor reads a single one.
     */
    public static List<Doctor> parseDoctorList(String json) {
        String data = parseData(json);
        List<Doctor> results = new ArrayList<Doctor>();
        Type type = new TypeToken<ArrayList<Doctor>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of TopicComment read from the envelope's "data" field.
     */
    public static List<TopicComment> parseTopicComments(String json) {
        String data = parseData(json);
        List<TopicComment> results = new ArrayList<TopicComment>();
        Type type = new TypeToken<ArrayList<TopicComment>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of QuestionMessage read from the envelope's "data" field.
     */
    public static List<QuestionMessage> parseQuestionMessages(String json) {
        String data = parseData(json);
        List<QuestionMessage> results = new ArrayList<QuestionMessage>();
        Type type = new TypeToken<ArrayList<QuestionMessage>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One CaseSeeRecord from "data". parseCaseSeeRecords reads a list of them.
     */
    public static CaseSeeRecord parseCaseSeeRecord(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, CaseSeeRecord.class);
    }

    /**
     * One ConsultDetail from "data". parseConsultDetails reads a list of them.
     */
    public static ConsultDetail parseConsultDetail(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, ConsultDetail.class);
    }

    public static List<ConsultDetail> parseConsultDetails(String json) {
        String data = parseData(json);
        List<ConsultDetail> results = new ArrayList<ConsultDetail>();
        Type type = new TypeToken<ArrayList<ConsultDetail>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One ConsultInfo from "data", or null when that field is missing.
     */
    public static ConsultInfo parseConsultInfo(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, ConsultInfo.class);
    }

    /**
     * List of ConsultItem read from the envelope's "data" field.
     */
    public static List<ConsultItem> parseConsultItems(String json) {
        String data = parseData(json);
        List<ConsultItem> results = new ArrayList<ConsultItem>();
        Type type = new TypeToken<ArrayList<ConsultItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of ReferralRecord from "data". parseReferralRecord reads a single one.
     */
    public static List<ReferralRecord> parseReferralRecords(String json) {
        String data = parseData(json);
        List<ReferralRecord> results = new ArrayList<ReferralRecord>();
        Type type = new TypeToken<ArrayList<ReferralRecord>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    public static ReferralRecord parseReferralRecord(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, ReferralRecord.class);
    }

    /**
     * One SettlementStatistics object from "data".
     */
    public static SettlementStatistics parseSettlementStatistics(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, SettlementStatistics.class);
    }

    public static List<CaseSeeRecord> parseCaseSeeRecords(String json) {
        String data = parseData(json);
        List<CaseSeeRecord> results = new ArrayList<CaseSeeRecord>();
        Type type = new TypeToken<ArrayList<CaseSeeRecord>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One FlupDetailItem from "data". parseFollowUpDetailInfo reads the FlupDetailInfo form.
     */
    public static FlupDetailItem parseFlupDetailItem(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FlupDetailItem.class);
    }

    /**
     * Reads the flup package's Patient rows from "data".
     */
    public static List<Patient> parseFlupItems(String json) {
        String data = parseData(json);
        List<Patient> results = new ArrayList<Patient>();
        Type type = new TypeToken<ArrayList<Patient>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FlupPlan read from the envelope's "data" field.
     */
    public static List<FlupPlan> parseFlupPlans(String json) {
        String data = parseData(json);
        List<FlupPlan> results = new ArrayList<FlupPlan>();
        Type type = new TypeToken<ArrayList<FlupPlan>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of PlanGroup read from the envelope's "data" field.
     */
    public static List<PlanGroup> parsePlanGroups(String json) {
        String data = parseData(json);
        List<PlanGroup> results = new ArrayList<PlanGroup>();
        Type type = new TypeToken<ArrayList<PlanGroup>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One FlupStatus from "data", or null when that field is missing.
     */
    public static FlupStatus parseFlupStatus(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FlupStatus.class);
    }

    /**
     * List of Questionnaire read from the envelope's "data" field.
     */
    public static List<Questionnaire> parseQuestionnaires(String json) {
        String data = parseData(json);
        List<Questionnaire> results = new ArrayList<Questionnaire>();
        Type type = new TypeToken<ArrayList<Questionnaire>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of EducationCategory read from the envelope's "data" field.
     */
    public static List<EducationCategory> parseEducationCategories(String json) {
        String data = parseData(json);
        List<EducationCategory> results = new ArrayList<EducationCategory>();
        Type type = new TypeToken<ArrayList<EducationCategory>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of DoctorItem read from the envelope's "data" field.
     */
    public static List<DoctorItem> parseDoctorItems(String json) {
        String data = parseData(json);
        List<DoctorItem> results = new ArrayList<DoctorItem>();
        Type type = new TypeToken<ArrayList<DoctorItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of Attachment read from the envelope's "data" field.
     */
    public static List<Attachment> parseAttachments(String json) {
        String data = parseData(json);
        List<Attachment> results = new ArrayList<Attachment>();
        Type type = new TypeToken<ArrayList<Attachment>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of ConsultApplyItem read from the envelope's "data" field.
     */
    public static List<ConsultApplyItem> parseConsultApplyItems(String json) {
        String data = parseData(json);
        List<ConsultApplyItem> results = new ArrayList<ConsultApplyItem>();
        Type type = new TypeToken<ArrayList<ConsultApplyItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * The visit items are ItemPair rows taken from "data".
     */
    public static List<ItemPair> parseVisitItems(String json) {
        String data = parseData(json);
        List<ItemPair> results = new ArrayList<ItemPair>();
        Type type = new TypeToken<ArrayList<ItemPair>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of ChatMessage read from the envelope's "data" field.
     */
    public static List<ChatMessage> parseChatMessages(String json) {
        String data = parseData(json);
        List<ChatMessage> results = new ArrayList<ChatMessage>();
        Type type = new TypeToken<ArrayList<ChatMessage>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * A patient's detail is read into the same GroupMember class that parseGroupMembers uses.
     */
    public static GroupMember parsePatientDetail(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, GroupMember.class);
    }

    /**
     * List form of parseReferral.
     */
    public static List<Referral> parseReferralList(String json) {
        String data = parseData(json);
        List<Referral> results = new ArrayList<Referral>();
        Type type = new TypeToken<ArrayList<Referral>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * Reads EducationItem rows. parsePlanGroupChildren reads EducationItem2 instead.
     */
    public static List<EducationItem> parseEducationItems(String json) {
        String data = parseData(json);
        List<EducationItem> results = new ArrayList<EducationItem>();
        Type type = new TypeToken<ArrayList<EducationItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of DepartmentGroup read from the envelope's "data" field.
     */
    public static List<DepartmentGroup> parseDepartmentGroups(String json) {
        String data = parseData(json);
        List<DepartmentGroup> results = new ArrayList<DepartmentGroup>();
        Type type = new TypeToken<ArrayList<DepartmentGroup>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * List of FaqItem read from the envelope's "data" field.
     */
    public static List<FaqItem> parseFaqItems(String json) {
        String data = parseData(json);
        List<FaqItem> results = new ArrayList<FaqItem>();
        Type type = new TypeToken<ArrayList<FaqItem>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    /**
     * One FlupDetailInfo from "data", or null when that field is missing.
     */
    public static FlupDetailInfo parseFollowUpDetailInfo(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, FlupDetailInfo.class);
    }

    /**
     * Single PatientFollowUp. Unlike parsePatientFollowUps, it sets no group name.
     */
    public static PatientFollowUp parsePatientFollowUp(String json) {
        String data = parseData(json);
        return new Gson().fromJson(data, PatientFollowUp.class);
    }

    /**
     * Builds model2 Department rows, a separate class from the model Department that
     * parseDepartmentList returns.
     */
    public static List<com.dratarex.app.model2.Department> parseRegDepartments(String json) {
        String data = parseData(json);
        List<com.dratarex.app.model2.Department> results = new ArrayList<com.dratarex.app.model2.Department>();
        Type type = new TypeToken<ArrayList<com.dratarex.app.model2.Department>>() {
        }.getType();
        results = new Gson().fromJson(data, type);
        return results;
    }

    public static UrlMessage parseUrlMessage(String json) {
        // The message content itself is the object, with no data envelope around it.
        return new Gson().fromJson(json, UrlMessage.class);
    }

}
