// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The endpoints of the follow-up (flup) jobs: the dashboard (FlupActivity), discharged patients
 * (OutHospitalPatientFragment), a patient's follow-up with its plans, base info and visit records
 * (PatientFlupDetailActivity, InpatientFlupPlanFragment, PatientInfoFragment,
 * EditPatientBaseInfoActivity, PersonalFlupPlanModifyActivity, FlupReportActivity,
 * FlupContentReturnActivity), choosing and sending a plan or an article (SelectPlupPlanActivity,
 * FlupPlanDetailActivity, FlupSendDialog), and managing plans, education articles and
 * questionnaires (the Mgmt* screens).
 * <p>
 * Tables (data.json): flupVisitItems, flupInpatients (one row per hospital stay; OutDaysAgo and
 * InDaysAgo give the dates relative to today), flupMedRecords, flupPlans (a doctor's own plans
 * with CreateId, the system's with KbDeptId), flupKbDepts, flupPatientPlans (what was sent to a
 * patient), flupReturns (what a patient returned), flupCmsCategories and flupCmsContents (education),
 * flupSubjects (questionnaires), flupCmsSends (articles sent to patients).
 */
final class FlupRoutes {

    private final StubServer server;
    private final Store store;

    private FlupRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        FlupRoutes r = new FlupRoutes(server);
        // dashboard and patients
        server.route("/api/flup/GetFlupPendingTaskCount", r::pendingTaskCount);
        server.route("/api/flup/GetFlupStatisticsDataByDate", r::statistics);
        server.route("/api/flup/GetVisitItems", r::visitItems);
        server.route("/api/flup/GetLeaveHospInpatients", r::leaveHospInpatients);
        server.route("/api/flup/GetPatientBaseInfoById", r::patientBaseInfo);
        server.route("/api/flup/GetPatientMedRecordsById", r::medRecords);
        server.route("/api/flup/GetInPatientInfoForEditById", r::inpatientForEdit);
        server.route("/api/flup/SaveInpatientBaseInfo", r::saveInpatientBaseInfo);
        // a patient's plans
        server.route("/api/flup/getInPatientFlupPlanList", r::inpatientPlans);
        server.route("/api/Flup/SavePatientsVisitFlupPlan", r::savePatientsPlan);
        server.route("/api/Flup/ImmediatelySendPatientFlupPlanDetail", r::sendNow);
        server.route("/api/Flup/CancelPatientFlupPlanDetail", req -> r.setDetailStatus(req, 3));
        server.route("/api/Flup/RecoverPatientFlupPlanDetail", req -> r.setDetailStatus(req, 0));
        server.route("/api/Flup/StopPatientFlupPlanExecute", r::stopPatientPlan);
        server.route("/api/Flup/InsertOrUpdatePatientFlupPlanDetail", r::savePatientPlanDetail);
        server.route("/api/Flup/GetResponseInfoByContentId", r::responseInfo);
        // plans
        server.route("/api/flup/GetVisitFlupPlansTree", r::plansTree);
        server.route("/api/flup/GetVisitFlupPlanDetailByPlanId", r::planDetails);
        server.route("/api/Flup/GetVisitFlupPlanBaseInfoByPlanId", r::planBaseInfo);
        server.route("/api/Flup/SaveVisitFlupPlanBaseInfo", r::savePlanBaseInfo);
        server.route("/api/Flup/InsertOrUpdateVisitFlupPlanDetail", r::savePlanDetail);
        server.route("/api/Flup/DeleteVisitFlupPlanDetail", r::deletePlanDetail);
        server.route("/api/Flup/DeleteVisitFlupPlanByPlanId", r::deletePlan);
        server.route("/api/Flup/GetCopiedNewPlanId", r::copyPlan);
        server.route("/api/Flup/GetVisitFlupPlanListByTitle", r::searchPlans);
        server.route("/api/flup/GetVisitFlupKbDeptList", r::kbDepts);
        server.route("/api/flup/GetKbVisitFlupListByDeptId", r::kbPlans);
        server.route("/api/Flup/GetCmsOrSubjectInfoUrlById", r::contentUrl);
        // education
        server.route("/api/Flup/GetCmsModuleCategoryTree", r::cmsModuleTree);
        server.route("/api/Flup/GetCmsCategoryTree", r::cmsCategoryTree);
        server.route("/api/Flup/GetCmsCategoryList", r::cmsCategoryList);
        server.route("/api/Flup/InsertOrUpdateCmsCategory", r::saveCmsCategory);
        server.route("/api/Flup/DeleteCmsCategory", r::deleteCmsCategory);
        server.route("/api/Flup/GetCmsListByCategoryId", r::cmsByCategory);
        server.route("/api/Flup/DeleteCmsContentInfo", r::deleteCms);
        server.route("/api/Flup/GetCopiedNewCmsId", r::copyCms);
        server.route("/api/Flup/GetCmsListByTitle", r::searchCms);
        server.route("/api/Flup/GetKbDeptList", r::kbDepts);
        server.route("/api/Flup/GetKbCmsListByDeptId", r::kbCms);
        server.route("/api/Flup/GetDeptCmsList", r::deptCms);
        server.route("/api/Flup/SendCmsContent", r::sendCms);
        server.route("/api/Flup/GetCmsEditHtmlUrl", req -> Reply.ok(server.baseUrl() + "/flup/cms/edit?t=" + req.token));
        server.routePrefix("/flup/cms/", r::cmsPage);
        server.route("/api/Flup/SaveCmsContent", r::saveCms);
        // questionnaires
        server.route("/api/Flup/GetSubjectModuleTree", r::subjectModuleTree);
        server.route("/api/Flup/GetSubjectCategoryTree", r::subjectCategoryTree);
        server.route("/api/Flup/SetSubjectUseStatus", r::setSubjectStatus);
        server.route("/api/Flup/GetCopiedNewSubjectId", r::copySubject);
        server.route("/api/Flup/GetSubjectListByTitle", r::searchSubjects);
        server.route("/api/Flup/GetSubjectKbDeptList", r::kbDepts);
        server.route("/api/Flup/GetSubjectListByDeptId", r::kbSubjects);
        server.route("/api/Flup/GetSubjectEditHtml", req -> Reply.ok(server.baseUrl() + "/flup/subject/edit?t=" + req.token));
        server.routePrefix("/flup/subject/", r::subjectPage);
        server.route("/api/Flup/SaveSubject", r::saveSubject);
    }

    // ---- helpers ---------------------------------------------------------------------------



    static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** yyyy-M-d or yyyy-MM-dd (the app sends both), or null. */
    static LocalDate date(String text) {
        String[] parts = text.trim().split("[-/ ]");
        if (parts.length < 3) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String daysAgo(JsonObject row, String field) {
        return LocalDate.now().minusDays(Store.integer(row, field)).toString();
    }

    private static String percent(int part, int whole) {
        return whole == 0 ? "0%" : Math.round(part * 100.0 / whole) + "%";
    }

    private static JsonObject body(Request req) {
        return JsonParser.parseString(req.body).getAsJsonObject();
    }

    /** A field of a JSON body, whatever case the app's model spelled it in. */
    private static JsonElement field(JsonObject o, String name) {
        for (String key : o.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return o.get(key);
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String name) {
        try {
            return Integer.parseInt(text(o, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The discharged patients of the doctor's department. */
    private List<JsonObject> deptInpatients(JsonObject doctor) {
        return store.where("flupInpatients", "DeptId", Store.integer(doctor, "DeptId"));
    }

    private JsonObject inpatientByMedId(int medId) {
        return store.find("flupInpatients", "MedId", medId);
    }

    private List<JsonObject> plansOf(int infoId) {
        return store.where("flupPatientPlans", "InfoId", infoId);
    }

    // ---- FlupActivity ----------------------------------------------------------------------

    /** Details due and not sent; questionnaires answered; answers marked unusual. */
    private Reply pendingTaskCount(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int pending = 0;
        int answered = 0;
        int unusual = 0;
        String today = LocalDate.now().toString();
        for (JsonObject plan : store.where("flupPatientPlans", "DoctId", Store.integer(doctor, "DoctId"))) {
            for (JsonElement d : plan.getAsJsonArray("Detail")) {
                JsonObject detail = d.getAsJsonObject();
                if (Store.integer(detail, "SendStatus") == 0 && Store.text(detail, "SendDate").compareTo(today) <= 0) {
                    pending++;
                }
                for (JsonElement c : detail.getAsJsonArray("Contents")) {
                    JsonObject content = c.getAsJsonObject();
                    if (content.has("ExistResResult") && content.get("ExistResResult").getAsBoolean()) {
                        answered++;
                    }
                    if (Store.integer(content, "IsUnusual") == 1) {
                        unusual++;
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("PendingFlupCount", pending);
        data.addProperty("FeedbackQuestCount", answered);
        data.addProperty("FeedbackAbnormalCount", unusual);
        return Reply.ok(data);
    }

    /** beginTime, endTime: the department's patients discharged then, and their follow-up. */
    private Reply statistics(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        LocalDate begin = date(req.param("beginTime"));
        LocalDate end = date(req.param("endTime"));
        int dept = 0;
        int charge = 0;
        int fluped = 0;
        int sent = 0;
        int answered = 0;
        for (JsonObject p : deptInpatients(doctor)) {
            LocalDate out = LocalDate.now().minusDays(Store.integer(p, "OutDaysAgo"));
            if ((begin != null && out.isBefore(begin)) || (end != null && out.isAfter(end))) {
                continue;
            }
            dept++;
            if (Store.integer(p, "DutyDoctId") == Store.integer(doctor, "DoctId")) {
                charge++;
            }
            if (Store.integer(p, "FlupState") > 0) {
                fluped++;
            }
            for (JsonObject plan : plansOf(Store.integer(p, "InfoId"))) {
                for (JsonElement d : plan.getAsJsonArray("Detail")) {
                    JsonObject detail = d.getAsJsonObject();
                    if (Store.integer(detail, "SendStatus") != 1 && Store.integer(detail, "SendStatus") != 4) {
                        continue;
                    }
                    for (JsonElement c : detail.getAsJsonArray("Contents")) {
                        JsonObject content = c.getAsJsonObject();
                        int type = Store.integer(content, "ContentType");
                        if (type == 5 || type == 6) {
                            sent++;
                            if (content.get("ExistResResult").getAsBoolean()) {
                                answered++;
                            }
                        }
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("DeptPatientsCount", dept);
        data.addProperty("ChargePatientsCount", charge);
        data.addProperty("FlupedPatientsCount", fluped);
        data.addProperty("FlupRate", percent(fluped, dept));
        data.addProperty("SendSubjectsCount", sent);
        data.addProperty("FeedbackSubjectsCount", answered);
        data.addProperty("ComplianceRate", percent(answered, sent));
        return Reply.ok(data);
    }

    private Reply visitItems(Request req) {
        return Reply.ok(store.table("flupVisitItems"));
    }

    // ---- OutHospitalPatientFragment --------------------------------------------------------

    /** A flupInpatients row as the app's flup Patient. */
    private JsonObject patient(JsonObject row) {
        JsonObject p = row.deepCopy();
        p.addProperty("OutDate", daysAgo(row, "OutDaysAgo"));
        p.addProperty("InDate", daysAgo(row, "InDaysAgo"));
        p.addProperty("HospitalDays", String.valueOf(Store.integer(row, "InDaysAgo") - Store.integer(row, "OutDaysAgo")));
        p.addProperty("MedId", Store.text(row, "MedId"));
        p.addProperty("IsBind", isBound(row));
        return p;
    }

    /** Whether the patient's account is in the doctor's links (added as a friend). */
    private boolean isBound(JsonObject row) {
        JsonObject member = store.find("patients", "MemberId", Store.integer(row, "MemId"));
        return member != null && Store.contains(member, "DoctIds", Store.integer(row, "DutyDoctId"));
    }

    /**
     * flupState ("" all, 0 none yet, 1 following, 2 done), itemId, isFilterWxAndApp (1: only
     * patients reachable by WeChat or the app), isDutyPriority (1: the doctor's own patients
     * first), keyword (name or inpatient number), beginTime..endTime (discharge date),
     * currentPageIndex from 0, pageSize.
     */
    private Reply leaveHospInpatients(Request req) {
        final JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String state = req.param("flupState").trim();
        String item = req.param("itemId").trim();
        boolean reachable = req.intParam("isFilterWxAndApp", 0) == 1;
        boolean dutyFirst = req.intParam("isDutyPriority", 0) == 1;
        String keyword = req.param("keyword").trim();
        LocalDate begin = date(req.param("beginTime"));
        LocalDate end = date(req.param("endTime"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : deptInpatients(doctor)) {
            LocalDate out = LocalDate.now().minusDays(Store.integer(row, "OutDaysAgo"));
            if ((begin != null && out.isBefore(begin)) || (end != null && out.isAfter(end))) {
                continue;
            }
            if (!state.isEmpty() && !state.equals(Store.text(row, "FlupState"))) {
                continue;
            }
            if (!item.isEmpty() && !item.equals(Store.text(row, "ItemId"))) {
                continue;
            }
            if (reachable && !row.get("IsHaveWeChat").getAsBoolean() && !row.get("IsHaveApp").getAsBoolean()) {
                continue;
            }
            if (!keyword.isEmpty() && !Store.text(row, "PatientName").contains(keyword)
                    && !Store.text(row, "InhCode").contains(keyword)) {
                continue;
            }
            found.add(row);
        }
        // newest discharge first; the doctor's own first when asked
        final int doctId = Store.integer(doctor, "DoctId");
        final boolean duty = dutyFirst;
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (duty) {
                    int da = Store.integer(a, "DutyDoctId") == doctId ? 0 : 1;
                    int db = Store.integer(b, "DutyDoctId") == doctId ? 0 : 1;
                    if (da != db) {
                        return da - db;
                    }
                }
                return Store.integer(a, "OutDaysAgo") - Store.integer(b, "OutDaysAgo");
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject row : StartRoutes.page(found, req.intParam("currentPageIndex", 0), req.intParam("pageSize", 20))) {
            result.add(patient(row));
        }
        return Reply.ok(result);
    }

    // ---- PatientInfoFragment, EditPatientBaseInfoActivity ---------------------------------

    /** FollowUpDetail of the patient's latest stay (medId). */
    private Reply patientBaseInfo(Request req) {
        JsonObject row = inpatientByMedId(req.intParam("medId", -1));
        if (row == null) {
            return Reply.fail("患者不存在");
        }
        return Reply.ok(baseInfo(row));
    }

    private JsonObject baseInfo(JsonObject row) {
        JsonObject info = new JsonObject();
        info.addProperty("InfoId", Store.integer(row, "InfoId"));
        info.addProperty("MedId", Store.integer(row, "MedId"));
        info.addProperty("MedName", Store.text(row, "PatientName"));
        // EditPatientBaseInfoActivity: "0" man, "1" woman
        info.addProperty("MedGender", "男".equals(Store.text(row, "Sex")) ? "0" : "1");
        info.addProperty("Age", Store.text(row, "Age"));
        info.addProperty("MedMobile", Store.text(row, "Mobile"));
        info.addProperty("MedBirthday", Store.text(row, "Birthday"));
        info.addProperty("MedCardId", Store.text(row, "CardNo"));
        info.addProperty("MedAddress", Store.text(row, "Address"));
        info.addProperty("AllergicHistory", Store.text(row, "AllergicHistory"));
        info.addProperty("FamilyHistory", Store.text(row, "FamilyHistory"));
        info.addProperty("MedIndate", row.has("InDate") ? Store.text(row, "InDate") : daysAgo(row, "InDaysAgo"));
        info.addProperty("MedOutdate", row.has("OutDate") ? Store.text(row, "OutDate") : daysAgo(row, "OutDaysAgo"));
        return info;
    }

    private Reply inpatientForEdit(Request req) {
        JsonObject row = store.find("flupInpatients", "InfoId", req.intParam("infoId", -1));
        if (row == null) {
            return Reply.fail("患者不存在");
        }
        return Reply.ok(baseInfo(row));
    }

    /** The FlupDetailInfo JSON, its texts URL-encoded; kept on the stay's row. */
    private Reply saveInpatientBaseInfo(Request req) {
        JsonObject info = body(req);
        JsonObject row = store.find("flupInpatients", "InfoId", integer(info, "InfoId"));
        if (row == null) {
            return Reply.fail("患者不存在");
        }
        String name = decode(text(info, "MedName")).trim();
        if (name.isEmpty()) {
            return Reply.fail("请输入患者姓名");
        }
        row.addProperty("PatientName", name);
        row.addProperty("Sex", "1".equals(decode(text(info, "MedGender"))) ? "女" : "男");
        row.addProperty("Age", decode(text(info, "Age")));
        row.addProperty("Mobile", decode(text(info, "MedMobile")));
        row.addProperty("Birthday", decode(text(info, "MedBirthday")));
        row.addProperty("CardNo", decode(text(info, "MedCardId")));
        row.addProperty("Address", decode(text(info, "MedAddress")));
        row.addProperty("AllergicHistory", decode(text(info, "AllergicHistory")));
        row.addProperty("FamilyHistory", decode(text(info, "FamilyHistory")));
        if (!decode(text(info, "MedIndate")).isEmpty()) {
            row.addProperty("InDate", decode(text(info, "MedIndate")));
        }
        if (!decode(text(info, "MedOutdate")).isEmpty()) {
            row.addProperty("OutDate", decode(text(info, "MedOutdate")));
        }
        return Reply.ok(true);
    }

    /** FollowUpRecord list: the patient's clinic and hospital visits, newest first. */
    private Reply medRecords(Request req) {
        List<JsonObject> found = new ArrayList<>(store.where("flupMedRecords", "MedId", req.intParam("medId", -1)));
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.text(b, "Date").compareTo(Store.text(a, "Date"));
            }
        });
        return Reply.ok(found);
    }

    // ---- a patient's plans -----------------------------------------------------------------

    /** FlupPlan list of the stay (infoId), with their details. */
    private Reply inpatientPlans(Request req) {
        return Reply.ok(plansOf(req.intParam("infoId", -1)));
    }

    private JsonObject patientPlanDetail(int pntPlanId) {
        for (JsonObject plan : store.table("flupPatientPlans")) {
            for (JsonElement d : plan.getAsJsonArray("Detail")) {
                if (Store.integer(d.getAsJsonObject(), "PntPlanId") == pntPlanId) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The next id of a patient plan's item (PntPlanId), over every patient's plans. */
    static int nextDetailId(Store store) {
        int max = 0;
        for (JsonObject plan : store.table("flupPatientPlans")) {
            for (JsonElement d : plan.getAsJsonArray("Detail")) {
                max = Math.max(max, Store.integer(d.getAsJsonObject(), "PntPlanId"));
            }
        }
        return max + 1;
    }

    /** The next id of an item's content (ContentId), over every patient's plans. */
    static int nextContentId(Store store) {
        int max = 0;
        for (JsonObject plan : store.table("flupPatientPlans")) {
            for (JsonElement d : plan.getAsJsonArray("Detail")) {
                for (JsonElement c : d.getAsJsonObject().getAsJsonArray("Contents")) {
                    max = Math.max(max, Store.integer(c.getAsJsonObject(), "ContentId"));
                }
            }
        }
        return max + 1;
    }

    /** When a plan item falls due: its wait (DetDayset days, or the fixed Y/M/W/D) after the start. */
    private static LocalDate dueDate(LocalDate start, JsonObject item) {
        if (integer(item, "DetMode") == 0) {
            try {
                JsonObject t = JsonParser.parseString(text(item, "DetSendTimeJson")).getAsJsonObject();
                return start.plusYears(integer(t, "Year")).plusMonths(integer(t, "Month"))
                        .plusWeeks(integer(t, "Week")).plusDays(integer(t, "Day"));
            } catch (RuntimeException e) {
                return start;
            }
        }
        return start.plusDays(integer(item, "DetDayset"));
    }

    /** A plan item's content (ContentItem) as a patient's content (ContentItemB). */
    private JsonObject patientContent(JsonObject c, int contentId) {
        JsonObject out = new JsonObject();
        out.addProperty("ContentId", contentId);
        out.addProperty("ArticleId", integer(c, "ArticleId"));
        out.addProperty("ArticleUrl", text(c, "contentUrl"));
        out.addProperty("ContentInfo", decode(text(c, "ContentInfo")));
        out.addProperty("ContentType", integer(c, "ContentType"));
        out.addProperty("IsUnusual", 0);
        out.addProperty("ResTime", "");
        out.addProperty("SendTelReturn", "");
        out.addProperty("SendWechatAppReturn", false);
        out.addProperty("ExistResResult", false);
        return out;
    }

    /**
     * PlanBody {type, ids (InfoIds), planId, details (FlupPlanItem, texts URL-encoded)}: the plan
     * as edited goes to each patient, its items dated from the discharge date; each patient is
     * then being followed (FlupState 1).
     */
    private Reply savePatientsPlan(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject body = body(req);
        JsonObject plan = store.find("flupPlans", "PlanId", integer(body, "planId"));
        if (plan == null) {
            return Reply.fail("随访计划不存在");
        }
        JsonArray items = field(body, "details").getAsJsonArray();
        if (items.size() == 0) {
            return Reply.fail("请添加随访内容");
        }
        JsonArray ids = field(body, "ids").getAsJsonArray();
        for (JsonElement id : ids) {
            if (store.find("flupInpatients", "InfoId", id.getAsInt()) == null) {
                return Reply.fail("患者不存在");
            }
        }
        for (JsonElement id : ids) {
            JsonObject stay = store.find("flupInpatients", "InfoId", id.getAsInt());
            LocalDate start = LocalDate.now().minusDays(Store.integer(stay, "OutDaysAgo"));
            JsonObject pp = new JsonObject();
            int pntPId = store.nextId("PntPId", "flupPatientPlans");
            pp.addProperty("PntPId", pntPId);
            pp.addProperty("InfoId", id.getAsInt());
            pp.addProperty("MedId", Store.integer(stay, "MedId"));
            pp.addProperty("DoctId", Store.integer(doctor, "DoctId"));
            pp.addProperty("PlanId", Store.integer(plan, "PlanId"));
            pp.addProperty("PlanName", Store.text(plan, "PlanName"));
            pp.addProperty("PlanType", 1);
            pp.addProperty("PlanStatus", 0);
            pp.add("Detail", new JsonArray());
            store.table("flupPatientPlans").add(pp);
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject detail = new JsonObject();
                detail.addProperty("PntPlanId", nextDetailId(store));
                detail.addProperty("PntPId", pntPId);
                detail.addProperty("PlanDetailId", integer(item, "PlanDetailId"));
                detail.addProperty("SendDate", dueDate(start, item).toString());
                detail.addProperty("SendStatus", 0);
                detail.addProperty("SendType", text(item, "SendType"));
                JsonArray contents = new JsonArray();
                detail.add("Contents", contents);
                pp.getAsJsonArray("Detail").add(detail);
                JsonElement cs = field(item, "Contents");
                if (cs != null && cs.isJsonArray()) {
                    for (JsonElement c : cs.getAsJsonArray()) {
                        contents.add(patientContent(c.getAsJsonObject(), nextContentId(store)));
                    }
                }
            }
            stay.addProperty("FlupState", 1);
        }
        return Reply.envelope(200, true, "已发送给" + ids.size() + "位患者", null);
    }

    /** medId, pntPlanId: the item goes out now. */
    private Reply sendNow(Request req) {
        JsonObject detail = patientPlanDetail(req.intParam("pntPlanId", -1));
        if (detail == null) {
            return Reply.fail("随访计划不存在");
        }
        detail.addProperty("SendStatus", 1);
        detail.addProperty("SendDate", LocalDate.now().toString());
        return Reply.ok(true);
    }

    /** pntPlanId: cancel (3) or back to waiting (0). */
    private Reply setDetailStatus(Request req, int status) {
        JsonObject detail = patientPlanDetail(req.intParam("pntPlanId", -1));
        if (detail == null) {
            return Reply.fail("随访计划不存在");
        }
        if (status == 3 && Store.integer(detail, "SendStatus") != 0) {
            return Reply.fail("只能取消待发送的随访");
        }
        detail.addProperty("SendStatus", status);
        return Reply.ok(true);
    }

    /** pntPId: the plan stops; what was still waiting is cancelled. */
    private Reply stopPatientPlan(Request req) {
        JsonObject plan = store.find("flupPatientPlans", "PntPId", req.intParam("pntPId", -1));
        if (plan == null) {
            return Reply.fail("随访计划不存在");
        }
        plan.addProperty("PlanStatus", 2);
        for (JsonElement d : plan.getAsJsonArray("Detail")) {
            if (Store.integer(d.getAsJsonObject(), "SendStatus") == 0) {
                d.getAsJsonObject().addProperty("SendStatus", 3);
            }
        }
        return Reply.ok(true);
    }

    /**
     * PostContentsB {PntPlanId (0: a new item), Info (FlupPlanDetail: PntPId, SendDate, SendType),
     * Contents (ContentItemB, texts URL-encoded)}: a patient plan item added or changed.
     */
    private Reply savePatientPlanDetail(Request req) {
        JsonObject body = body(req);
        JsonElement infoField = field(body, "Info");
        JsonObject info = infoField != null && infoField.isJsonObject() ? infoField.getAsJsonObject() : new JsonObject();
        int pntPlanId = integer(body, "PntPlanId");
        String sendDate = decode(text(info, "SendDate"));
        if (date(sendDate) == null) {
            return Reply.fail("请选择随访时间");
        }
        int nextId = nextContentId(store);
        JsonObject detail;
        if (pntPlanId > 0) {
            detail = patientPlanDetail(pntPlanId);
            if (detail == null) {
                return Reply.fail("随访计划不存在");
            }
        } else {
            JsonObject plan = store.find("flupPatientPlans", "PntPId", integer(info, "PntPId"));
            if (plan == null) {
                return Reply.fail("随访计划不存在");
            }
            detail = new JsonObject();
            detail.addProperty("PntPlanId", nextDetailId(store));
            detail.addProperty("PntPId", Store.integer(plan, "PntPId"));
            detail.addProperty("PlanDetailId", 0);
            detail.addProperty("SendStatus", 0);
            plan.getAsJsonArray("Detail").add(detail);
        }
        detail.addProperty("SendDate", date(sendDate).toString());
        detail.addProperty("SendType", decode(text(info, "SendType")));
        JsonArray contents = new JsonArray();
        JsonElement cs = field(body, "Contents");
        if (cs != null && cs.isJsonArray()) {
            for (JsonElement c : cs.getAsJsonArray()) {
                JsonObject given = c.getAsJsonObject();
                int id = integer(given, "ContentId");
                JsonObject content = patientContent(given, id > 0 ? id : nextId++);
                if (!text(given, "ArticleUrl").isEmpty()) {
                    content.addProperty("ArticleUrl", text(given, "ArticleUrl"));
                }
                contents.add(content);
            }
        }
        detail.add("Contents", contents);
        return Reply.ok(Store.integer(detail, "PntPlanId"));
    }

    /** contentId: what the patient returned for a content (FaqItem list). */
    private Reply responseInfo(Request req) {
        return Reply.ok(store.where("flupReturns", "ContentId", req.intParam("contentId", -1)));
    }

    // ---- plans -----------------------------------------------------------------------------

    /** A plan as a tree leaf (EducationItem2). */
    private static JsonObject leaf(JsonObject plan, boolean canEdit) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(plan, "PlanId"));
        o.addProperty("text", Store.text(plan, "PlanName"));
        o.addProperty("url", "");
        o.addProperty("canEdit", canEdit);
        return o;
    }

    private static JsonObject group(String id, String text, JsonArray children) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("text", text);
        g.addProperty("state", "open");
        g.add("children", children);
        return g;
    }

    /**
     * The plans the doctor may use, by group (PlanGroup): the doctor's own, those shared by the
     * department (PlanOpenType 1) and by the hospital (2). The system's plans are under "more".
     */
    private Reply plansTree(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int doctId = Store.integer(doctor, "DoctId");
        JsonArray own = new JsonArray();
        JsonArray dept = new JsonArray();
        JsonArray hosp = new JsonArray();
        for (JsonObject plan : store.table("flupPlans")) {
            if (!plan.has("CreateId")) {
                continue;
            }
            if (Store.integer(plan, "CreateId") == doctId) {
                own.add(leaf(plan, true));
                continue;
            }
            JsonObject owner = store.find("doctors", "DoctId", Store.integer(plan, "CreateId"));
            if (owner == null) {
                continue;
            }
            int open = Store.integer(plan, "PlanOpenType");
            if (open == 1 && Store.integer(owner, "DeptId") == Store.integer(doctor, "DeptId")) {
                dept.add(leaf(plan, false));
            } else if (open == 2 && Store.integer(owner, "HospId") == Store.integer(doctor, "HospId")) {
                hosp.add(leaf(plan, false));
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(group("1", "我的计划", own));
        groups.add(group("2", "科室共享", dept));
        groups.add(group("3", "全院共享", hosp));
        return Reply.ok(groups);
    }

    /** planId: its items (FlupPlanItem), in order. */
    private Reply planDetails(Request req) {
        JsonObject plan = store.find("flupPlans", "PlanId", req.intParam("planId", -1));
        if (plan == null) {
            return Reply.ok(new JsonArray());
        }
        return Reply.ok(plan.getAsJsonArray("Details"));
    }

    /** The plan of planId that the doctor owns, or null. */
    private JsonObject ownPlan(JsonObject doctor, int planId) {
        JsonObject plan = store.find("flupPlans", "PlanId", planId);
        return plan != null && Store.integer(plan, "CreateId") == Store.integer(doctor, "DoctId") ? plan : null;
    }

    /** FlupDetailItem of planId. */
    private Reply planBaseInfo(Request req) {
        JsonObject plan = store.find("flupPlans", "PlanId", req.intParam("planId", -1));
        if (plan == null) {
            return Reply.fail("随访计划不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("CreateId", Store.integer(plan, "CreateId"));
        info.addProperty("PlanName", Store.text(plan, "PlanName"));
        info.addProperty("Desciption", Store.text(plan, "PlanDesc"));
        info.addProperty("ItemId", Store.text(plan, "ItemId"));
        info.addProperty("OpenStartType", Store.integer(plan, "PlanStartType"));
        info.addProperty("PlanOpenType", Store.integer(plan, "PlanOpenType"));
        return Reply.ok(info);
    }

    /** SaveBody (PlanId 0: a new plan; name and description URL-encoded); data is the PlanId. */
    private Reply savePlanBaseInfo(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject body = body(req);
        String name = decode(text(body, "PlanName")).trim();
        if (name.isEmpty()) {
            return Reply.fail("请输入计划名称");
        }
        int planId = integer(body, "PlanId");
        JsonObject plan;
        if (planId > 0) {
            plan = ownPlan(doctor, planId);
            if (plan == null) {
                return Reply.fail("只能修改自己的随访计划");
            }
        } else {
            plan = new JsonObject();
            plan.addProperty("PlanId", store.nextId("PlanId", "flupPlans"));
            plan.addProperty("CreateId", Store.integer(doctor, "DoctId"));
            plan.add("Details", new JsonArray());
            store.table("flupPlans").add(plan);
        }
        plan.addProperty("PlanName", name);
        plan.addProperty("PlanDesc", decode(text(body, "PlanDesc")));
        plan.addProperty("ItemId", text(body, "ItemId"));
        plan.addProperty("PlanOpenType", integer(body, "PlanOpenType"));
        plan.addProperty("PlanStartType", integer(body, "PlanStartType"));
        return Reply.ok(Store.integer(plan, "PlanId"));
    }

    private int nextPlanDetailId() {
        int max = 0;
        for (JsonObject plan : store.table("flupPlans")) {
            for (JsonElement d : plan.getAsJsonArray("Details")) {
                max = Math.max(max, Store.integer(d.getAsJsonObject(), "PlanDetailId"));
            }
        }
        return max + 1;
    }

    /** [plan, item] of the plan item detailId, or null. */
    private JsonObject[] planItem(int detailId) {
        for (JsonObject plan : store.table("flupPlans")) {
            for (JsonElement d : plan.getAsJsonArray("Details")) {
                if (Store.integer(d.getAsJsonObject(), "PlanDetailId") == detailId) {
                    return new JsonObject[]{plan, d.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /**
     * PostContentsA {DetailId ("" for a new item), Info (FlupPlanItem with its PlanId), Contents
     * (texts URL-encoded)}: a plan item of the doctor's own plan added or changed.
     */
    private Reply savePlanDetail(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject body = body(req);
        JsonObject info = field(body, "Info").getAsJsonObject();
        JsonObject plan = ownPlan(doctor, integer(info, "PlanId"));
        if (plan == null) {
            return Reply.fail("只能修改自己的随访计划");
        }
        JsonArray contents = field(body, "Contents") != null && field(body, "Contents").isJsonArray()
                ? field(body, "Contents").getAsJsonArray() : new JsonArray();
        if (contents.size() == 0) {
            return Reply.fail("请添加随访内容");
        }
        int detailId = integer(body, "DetailId");
        JsonObject item = null;
        if (detailId > 0) {
            JsonObject[] found = planItem(detailId);
            if (found == null || found[0] != plan) {
                return Reply.fail("随访明细不存在");
            }
            item = found[1];
        } else {
            item = new JsonObject();
            detailId = nextPlanDetailId();
            item.addProperty("PlanDetailId", detailId);
            item.addProperty("PlanId", Store.integer(plan, "PlanId"));
            item.addProperty("sortNum", plan.getAsJsonArray("Details").size() + 1);
            plan.getAsJsonArray("Details").add(item);
        }
        for (String f : new String[]{"DetMode", "DetDayset", "DetRate", "DetRateunit", "DetSum"}) {
            item.addProperty(f, integer(info, f));
        }
        for (String f : new String[]{"SendType", "DetSendTimeJson", "PlanStartTypeName"}) {
            item.addProperty(f, decode(text(info, f)));
        }
        JsonArray saved = new JsonArray();
        int n = 1;
        for (JsonElement c : contents) {
            JsonObject given = c.getAsJsonObject();
            JsonObject content = new JsonObject();
            content.addProperty("ArticleId", integer(given, "ArticleId"));
            content.addProperty("ContentId", n++);
            content.addProperty("ContentInfo", decode(text(given, "ContentInfo")));
            content.addProperty("ContentType", integer(given, "ContentType"));
            content.addProperty("PlanDetailId", detailId);
            content.addProperty("contentUrl", text(given, "contentUrl"));
            saved.add(content);
        }
        item.add("Contents", saved);
        return Reply.ok(detailId);
    }

    /** Form DetailId: an item of the doctor's own plan removed. */
    private Reply deletePlanDetail(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject[] found = planItem(req.intParam("DetailId", -1));
        if (found == null || ownPlan(doctor, Store.integer(found[0], "PlanId")) == null) {
            return Reply.fail("随访明细不存在");
        }
        found[0].getAsJsonArray("Details").remove(found[1]);
        return Reply.ok(true);
    }

    /** Form PlanId: the doctor's own plan removed. */
    private Reply deletePlan(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject plan = ownPlan(doctor, req.intParam("PlanId", -1));
        if (plan == null) {
            return Reply.fail("只能删除自己的随访计划");
        }
        store.table("flupPlans").remove(plan);
        return Reply.ok(true);
    }

    /** planId: a copy of the plan (a shared or system one) becomes the doctor's own; data its PlanId. */
    private Reply copyPlan(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject plan = store.find("flupPlans", "PlanId", req.intParam("planId", -1));
        if (plan == null) {
            return Reply.fail("随访计划不存在");
        }
        JsonObject copy = plan.deepCopy();
        int planId = store.nextId("PlanId", "flupPlans");
        copy.remove("KbDeptId");
        copy.addProperty("PlanId", planId);
        copy.addProperty("CreateId", Store.integer(doctor, "DoctId"));
        copy.addProperty("PlanOpenType", 0);
        int detailId = nextPlanDetailId();
        for (JsonElement d : copy.getAsJsonArray("Details")) {
            JsonObject item = d.getAsJsonObject();
            item.addProperty("PlanId", planId);
            item.addProperty("PlanDetailId", detailId);
            for (JsonElement c : item.getAsJsonArray("Contents")) {
                c.getAsJsonObject().addProperty("PlanDetailId", detailId);
            }
            detailId++;
        }
        store.table("flupPlans").add(copy);
        return Reply.ok(planId);
    }

    /** keyword: the plans of the tree whose name holds it (EducationItem2). */
    private Reply searchPlans(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String keyword = req.param("keyword").trim();
        JsonArray found = new JsonArray();
        for (JsonElement g : ((JsonElement) dataOf(plansTree(req))).getAsJsonArray()) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("children")) {
                if (Store.text(c.getAsJsonObject(), "text").contains(keyword)) {
                    found.add(c);
                }
            }
        }
        return Reply.ok(found);
    }

    /** The data of a reply this class made. */
    private static JsonElement dataOf(Reply reply) {
        return JsonParser.parseString(new String(reply.body, java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().get("data");
    }

    /** The departments of the system's plan library (DepartmentGroup). */
    private Reply kbDepts(Request req) {
        return Reply.ok(store.table("flupKbDepts"));
    }

    /** deptId: the system's plans of that department (EducationItem2, not editable). */
    private Reply kbPlans(Request req) {
        JsonArray found = new JsonArray();
        for (JsonObject plan : store.where("flupPlans", "KbDeptId", req.intParam("deptId", -1))) {
            found.add(leaf(plan, false));
        }
        return Reply.ok(found);
    }

    // ---- content pages ---------------------------------------------------------------------

    private String cmsUrl(JsonObject cms) {
        return server.baseUrl() + "/flup/cms/" + Store.integer(cms, "CmsId");
    }

    private String subjectUrl(JsonObject subject) {
        return server.baseUrl() + "/flup/subject/" + Store.integer(subject, "Id");
    }

    /** articleId, type (4 an article, 5-7 a questionnaire): the address of its page. */
    private Reply contentUrl(Request req) {
        int id = req.intParam("articleId", -1);
        JsonObject found = req.intParam("type", 4) == 4 ? store.find("flupCmsContents", "CmsId", id) : store.find("flupSubjects", "Id", id);
        if (found == null) {
            return Reply.fail("内容不存在");
        }
        return Reply.ok(req.intParam("type", 4) == 4 ? cmsUrl(found) : subjectUrl(found));
    }

    /**
     * The editors' form goes to the server without leaving the page; on success the page tells
     * the app through its bridge (JsBridge "HYBPlugin".addCmdFinish, which ends the screen),
     * otherwise it shows the server's message.
     */
    private static final String SAVE_SCRIPT = "<script>function save(f){var x=new XMLHttpRequest();"
            + "x.open('POST',f.action);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.succeed){window.HYBPlugin.addCmdFinish();}else{alert(r.msg);}};"
            + "var p=[];for(var i=0;i<f.elements.length;i++){var e=f.elements[i];if(e.name){p.push(encodeURIComponent(e.name)+'='+encodeURIComponent(e.value));}}"
            + "x.send(p.join('&'));return false;}</script>";

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * /flup/cms/{CmsId}: the article; /flup/cms/edit?t=TOKEN[&id=CmsId]: the editor (a form
     * saved through SaveCmsContent, see SAVE_SCRIPT).
     */
    private Reply cmsPage(Request req) {
        String last = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (last.equals("edit")) {
            JsonObject cms = store.find("flupCmsContents", "CmsId", req.intParam("id", -1));
            StringBuilder options = new StringBuilder();
            JsonObject doctor = store.find("doctors", "SysUserId", store.tokens.getOrDefault(req.param("t"), -1));
            if (doctor != null) {
                for (JsonObject c : store.where("flupCmsCategories", "CreateId", Store.integer(doctor, "DoctId"))) {
                    options.append("<option value=\"").append(Store.integer(c, "CategoryId")).append('"')
                            .append(cms != null && Store.integer(cms, "CategoryId") == Store.integer(c, "CategoryId") ? " selected" : "")
                            .append('>').append(escape(Store.text(c, "CategoryName"))).append("</option>");
                }
            }
            return html("<form method=\"post\" action=\"/api/Flup/SaveCmsContent\" onsubmit=\"return save(this)\">" + SAVE_SCRIPT
                    + "<input type=\"hidden\" name=\"t\" value=\"" + escape(req.param("t")) + "\">"
                    + "<input type=\"hidden\" name=\"CmsId\" value=\"" + (cms == null ? 0 : Store.integer(cms, "CmsId")) + "\">"
                    + "<p>标题<input name=\"Title\" value=\"" + (cms == null ? "" : escape(Store.text(cms, "Title"))) + "\"></p>"
                    + "<p>分组<select name=\"CategoryId\">" + options + "</select></p>"
                    + "<p>摘要<input name=\"Description\" value=\"" + (cms == null ? "" : escape(Store.text(cms, "Description"))) + "\"></p>"
                    + "<p><textarea name=\"Content\">" + (cms == null ? "" : escape(Store.text(cms, "Content"))) + "</textarea></p>"
                    + "<button type=\"submit\">保存</button></form>");
        }
        JsonObject cms = store.find("flupCmsContents", "CmsId", last);
        if (cms == null) {
            return Reply.envelope(404, false, "文章不存在", null);
        }
        return html("<h3>" + escape(Store.text(cms, "Title")) + "</h3>" + Store.text(cms, "Content"));
    }

    /** The editor's form: t (the doctor's token), CmsId (0 new), Title, CategoryId, Description, Content. */
    private Reply saveCms(Request req) {
        JsonObject doctor = store.find("doctors", "SysUserId", store.tokens.getOrDefault(req.param("t"), -1));
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String title = req.param("Title").trim();
        if (title.isEmpty()) {
            return Reply.fail("请输入标题");
        }
        JsonObject category = store.find("flupCmsCategories", "CategoryId", req.intParam("CategoryId", -1));
        if (category == null || Store.integer(category, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("请选择分组");
        }
        JsonObject cms = store.find("flupCmsContents", "CmsId", req.intParam("CmsId", -1));
        if (cms == null) {
            cms = new JsonObject();
            cms.addProperty("CmsId", store.nextId("CmsId", "flupCmsContents"));
            cms.addProperty("CreateId", Store.integer(doctor, "DoctId"));
            cms.addProperty("CreateTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            store.table("flupCmsContents").add(cms);
        } else if (Store.integer(cms, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("只能修改自己的宣教");
        }
        cms.addProperty("Title", title);
        cms.addProperty("CategoryId", Store.integer(category, "CategoryId"));
        cms.addProperty("Description", req.param("Description"));
        cms.addProperty("Content", req.param("Content"));
        return Reply.ok(Store.integer(cms, "CmsId"));
    }

    // ---- education -------------------------------------------------------------------------

    /** An article as a tree leaf (EducationItem2). */
    private JsonObject cmsLeaf(JsonObject cms, boolean canEdit) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(cms, "CmsId"));
        o.addProperty("text", Store.text(cms, "Title"));
        o.addProperty("url", cmsUrl(cms));
        o.addProperty("canEdit", canEdit);
        return o;
    }

    /** An article as EducationItem. */
    private JsonObject cmsItem(JsonObject cms) {
        JsonObject o = new JsonObject();
        o.addProperty("CmsId", Store.integer(cms, "CmsId"));
        o.addProperty("Title", Store.text(cms, "Title"));
        o.addProperty("Description", Store.text(cms, "Description"));
        o.addProperty("CreateTime", Store.text(cms, "CreateTime"));
        JsonObject author = store.find("doctors", "DoctId", Store.integer(cms, "CreateId"));
        o.addProperty("CreateUserName", author == null ? "系统" : Store.text(author, "DoctName"));
        JsonObject category = store.find("flupCmsCategories", "CategoryId", Store.integer(cms, "CategoryId"));
        o.addProperty("CategoryName", category == null ? "宣教库" : Store.text(category, "CategoryName"));
        o.addProperty("HtmlUrl", cmsUrl(cms));
        return o;
    }

    /** The categories the doctor may read: own, and those shared in the department by others. */
    private List<JsonObject> categories(JsonObject doctor, boolean own) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.table("flupCmsCategories")) {
            JsonObject owner = store.find("doctors", "DoctId", Store.integer(c, "CreateId"));
            if (owner == null) {
                continue;
            }
            boolean mine = Store.integer(owner, "DoctId") == Store.integer(doctor, "DoctId");
            if (own ? mine : !mine && c.get("IsDeptShared").getAsBoolean()
                    && Store.integer(owner, "DeptId") == Store.integer(doctor, "DeptId")) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.integer(a, "OrderNo") - Store.integer(b, "OrderNo");
            }
        });
        return found;
    }

    private static JsonObject categoryLeaf(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(c, "CategoryId"));
        o.addProperty("text", Store.text(c, "CategoryName"));
        o.addProperty("url", "");
        o.addProperty("canEdit", true);
        return o;
    }

    /** MgmtEducationActivity: my groups, the department's shared groups, and the library (not loaded). */
    private Reply cmsModuleTree(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray mine = new JsonArray();
        for (JsonObject c : categories(doctor, true)) {
            mine.add(categoryLeaf(c));
        }
        JsonArray shared = new JsonArray();
        for (JsonObject c : categories(doctor, false)) {
            shared.add(categoryLeaf(c));
        }
        JsonArray groups = new JsonArray();
        groups.add(loadedGroup("1", "我的宣教", mine, true));
        groups.add(loadedGroup("2", "科室宣教", shared, true));
        groups.add(loadedGroup("3", "宣教库", new JsonArray(), false));
        return Reply.ok(groups);
    }

    private static JsonObject loadedGroup(String id, String text, JsonArray children, boolean loaded) {
        JsonObject g = group(id, text, children);
        g.addProperty("isloaded", loaded);
        return g;
    }

    /** The articles to send (PlanListFragment, PatientEducationActivity): by category, then the library. */
    private Reply cmsCategoryTree(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray groups = new JsonArray();
        List<JsonObject> all = categories(doctor, true);
        all.addAll(categories(doctor, false));
        for (JsonObject c : all) {
            JsonArray children = new JsonArray();
            for (JsonObject cms : store.where("flupCmsContents", "CategoryId", Store.integer(c, "CategoryId"))) {
                children.add(cmsLeaf(cms, Store.integer(cms, "CreateId") == Store.integer(doctor, "DoctId")));
            }
            groups.add(loadedGroup(Store.text(c, "CategoryId"), Store.text(c, "CategoryName"), children, true));
        }
        groups.add(loadedGroup("-1", "宣教库", new JsonArray(), false));
        return Reply.ok(groups);
    }

    /** The doctor's own groups (EducationCategory). */
    private Reply cmsCategoryList(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : categories(doctor, true)) {
            JsonObject o = new JsonObject();
            o.addProperty("CategoryId", Store.integer(c, "CategoryId"));
            o.addProperty("CategoryName", Store.text(c, "CategoryName"));
            o.addProperty("IsDeptShared", c.get("IsDeptShared").getAsBoolean());
            o.addProperty("OrderNo", Store.integer(c, "OrderNo"));
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** EducationCategory JSON (CategoryName URL-encoded; CategoryId 0: a new group). */
    private Reply saveCmsCategory(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject body = body(req);
        String name = decode(text(body, "CategoryName")).trim();
        if (name.isEmpty()) {
            return Reply.fail("请输入分组名称");
        }
        int doctId = Store.integer(doctor, "DoctId");
        int id = integer(body, "CategoryId");
        for (JsonObject c : store.where("flupCmsCategories", "CreateId", doctId)) {
            if (Store.text(c, "CategoryName").equals(name) && Store.integer(c, "CategoryId") != id) {
                return Reply.fail("分组名称已存在");
            }
        }
        JsonObject category;
        if (id > 0) {
            category = store.find("flupCmsCategories", "CategoryId", id);
            if (category == null || Store.integer(category, "CreateId") != doctId) {
                return Reply.fail("分组不存在");
            }
        } else {
            category = new JsonObject();
            category.addProperty("CategoryId", store.nextId("CategoryId", "flupCmsCategories"));
            category.addProperty("CreateId", doctId);
            category.addProperty("OrderNo", store.where("flupCmsCategories", "CreateId", doctId).size() + 1);
            store.table("flupCmsCategories").add(category);
        }
        category.addProperty("CategoryName", name);
        JsonElement shared = field(body, "IsDeptShared");
        category.addProperty("IsDeptShared", shared != null && !shared.isJsonNull() && shared.getAsBoolean());
        return Reply.ok(Store.integer(category, "CategoryId"));
    }

    /** categoryId: the doctor's group, when it holds no article. */
    private Reply deleteCmsCategory(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject category = store.find("flupCmsCategories", "CategoryId", req.intParam("categoryId", -1));
        if (category == null || Store.integer(category, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("分组不存在");
        }
        if (!store.where("flupCmsContents", "CategoryId", Store.integer(category, "CategoryId")).isEmpty()) {
            return Reply.fail("分组下还有宣教，不能删除");
        }
        store.table("flupCmsCategories").remove(category);
        return Reply.ok(true);
    }

    /** categoryId: its articles (EducationItem2). */
    private Reply cmsByCategory(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject cms : store.where("flupCmsContents", "CategoryId", req.intParam("categoryId", -1))) {
            list.add(cmsLeaf(cms, Store.integer(cms, "CreateId") == Store.integer(doctor, "DoctId")));
        }
        return Reply.ok(list);
    }

    /** cmsId: the doctor's own article removed. */
    private Reply deleteCms(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject cms = store.find("flupCmsContents", "CmsId", req.intParam("cmsId", -1));
        if (cms == null || Store.integer(cms, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("只能删除自己的宣教");
        }
        store.table("flupCmsContents").remove(cms);
        return Reply.ok(true);
    }

    /** cmsId, categoryId: a copy of the article in the doctor's group; data its CmsId. */
    private Reply copyCms(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject cms = store.find("flupCmsContents", "CmsId", req.intParam("cmsId", -1));
        JsonObject category = store.find("flupCmsCategories", "CategoryId", req.intParam("categoryId", -1));
        if (cms == null) {
            return Reply.fail("宣教不存在");
        }
        if (category == null || Store.integer(category, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("请选择分组");
        }
        JsonObject copy = cms.deepCopy();
        copy.remove("KbDeptId");
        copy.addProperty("CmsId", store.nextId("CmsId", "flupCmsContents"));
        copy.addProperty("CategoryId", Store.integer(category, "CategoryId"));
        copy.addProperty("CreateId", Store.integer(doctor, "DoctId"));
        copy.addProperty("CreateTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        store.table("flupCmsContents").add(copy);
        return Reply.ok(Store.integer(copy, "CmsId"));
    }

    /** keyword: the articles the doctor may read (own, shared, library) whose title holds it. */
    private Reply searchCms(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        List<Integer> readable = new ArrayList<>();
        for (JsonObject c : categories(doctor, true)) {
            readable.add(Store.integer(c, "CategoryId"));
        }
        for (JsonObject c : categories(doctor, false)) {
            readable.add(Store.integer(c, "CategoryId"));
        }
        String keyword = req.param("keyword").trim();
        JsonArray list = new JsonArray();
        for (JsonObject cms : store.table("flupCmsContents")) {
            if ((cms.has("KbDeptId") || readable.contains(Store.integer(cms, "CategoryId")))
                    && Store.text(cms, "Title").contains(keyword)) {
                list.add(cmsItem(cms));
            }
        }
        return Reply.ok(list);
    }

    /** deptId: the library's articles of that department (EducationItem). */
    private Reply kbCms(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject cms : store.where("flupCmsContents", "KbDeptId", req.intParam("deptId", -1))) {
            list.add(cmsItem(cms));
        }
        return Reply.ok(list);
    }

    /** The articles shared in the doctor's department (EducationItem). */
    private Reply deptCms(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : categories(doctor, false)) {
            for (JsonObject cms : store.where("flupCmsContents", "CategoryId", Store.integer(c, "CategoryId"))) {
                list.add(cmsItem(cms));
            }
        }
        return Reply.ok(list);
    }

    /** ArticleMedBody {ArticleId, MedIds}: the article sent to each patient, kept with their follow-up. */
    private Reply sendCms(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject body = body(req);
        JsonObject cms = store.find("flupCmsContents", "CmsId", integer(body, "ArticleId"));
        if (cms == null) {
            return Reply.fail("宣教不存在");
        }
        JsonArray medIds = field(body, "MedIds").getAsJsonArray();
        if (medIds.size() == 0) {
            return Reply.fail("请选择患者");
        }
        for (JsonElement medId : medIds) {
            JsonObject sent = new JsonObject();
            sent.addProperty("SendId", store.nextId("SendId", "flupCmsSends"));
            sent.addProperty("CmsId", Store.integer(cms, "CmsId"));
            sent.addProperty("MedId", medId.getAsInt());
            sent.addProperty("DoctId", Store.integer(doctor, "DoctId"));
            sent.addProperty("SendTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            store.table("flupCmsSends").add(sent);
        }
        return Reply.ok(true);
    }

    // ---- questionnaires --------------------------------------------------------------------

    /** A questionnaire row as the app's Questionnaire. */
    private JsonObject subject(JsonObject row, JsonObject doctor) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", Store.integer(row, "Id"));
        o.addProperty("Name", Store.text(row, "Name"));
        o.addProperty("Type", Store.text(row, "Type"));
        o.addProperty("IsEnable", row.get("IsEnable").getAsBoolean());
        o.addProperty("IsCanEdit", Store.integer(row, "CreateId") == Store.integer(doctor, "DoctId"));
        o.addProperty("IsLoaded", true);
        o.addProperty("HasChildren", false);
        o.addProperty("Status", row.get("IsEnable").getAsBoolean() ? 1 : 0);
        o.addProperty("Version", Store.integer(row, "Version"));
        o.addProperty("Url", subjectUrl(row));
        o.addProperty("UniqueCode", "S" + Store.integer(row, "Id"));
        o.addProperty("Tag", "");
        o.add("Children", new JsonArray());
        return o;
    }

    private static JsonObject subjectGroup(int id, String name, JsonArray children, boolean loaded) {
        JsonObject g = new JsonObject();
        g.addProperty("Id", id);
        g.addProperty("Name", name);
        g.addProperty("HasChildren", true);
        g.addProperty("IsLoaded", loaded);
        g.addProperty("IsEnable", true);
        g.addProperty("IsCanEdit", false);
        g.add("Children", children);
        return g;
    }

    /** MgmtQuestionnaireActivity: the doctor's questionnaires, and the library (not loaded). */
    private Reply subjectModuleTree(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray mine = new JsonArray();
        for (JsonObject row : store.where("flupSubjects", "CreateId", Store.integer(doctor, "DoctId"))) {
            mine.add(subject(row, doctor));
        }
        JsonArray groups = new JsonArray();
        groups.add(subjectGroup(1, "我的问卷", mine, true));
        groups.add(subjectGroup(2, "问卷库", new JsonArray(), false));
        return Reply.ok(groups);
    }

    /**
     * subjectType (1 scales, 2 questionnaires and appointments): the enabled ones the doctor may
     * send, own first, then the library's.
     */
    private Reply subjectCategoryTree(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        boolean scales = req.intParam("subjectType", 2) == 1;
        JsonArray mine = new JsonArray();
        JsonArray library = new JsonArray();
        for (JsonObject row : store.table("flupSubjects")) {
            if (!row.get("IsEnable").getAsBoolean() || (Store.integer(row, "Type") == 2) != scales) {
                continue;
            }
            if (Store.integer(row, "CreateId") == Store.integer(doctor, "DoctId")) {
                mine.add(subject(row, doctor));
            } else if (row.has("KbDeptId")) {
                library.add(subject(row, doctor));
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(subjectGroup(1, "我的问卷", mine, true));
        groups.add(subjectGroup(2, "问卷库", library, true));
        return Reply.ok(groups);
    }

    /** subId, isEnable: the doctor's questionnaire turned on or off. */
    private Reply setSubjectStatus(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject row = store.find("flupSubjects", "Id", req.intParam("subId", -1));
        if (row == null || Store.integer(row, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("只能设置自己的问卷");
        }
        row.addProperty("IsEnable", Boolean.parseBoolean(req.param("isEnable")));
        return Reply.ok(true);
    }

    /** subId: a copy becomes the doctor's own; data FlupStatus {Id, Type} of the copy. */
    private Reply copySubject(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject row = store.find("flupSubjects", "Id", req.intParam("subId", -1));
        if (row == null) {
            return Reply.fail("问卷不存在");
        }
        JsonObject copy = row.deepCopy();
        copy.remove("KbDeptId");
        copy.addProperty("Id", store.nextId("Id", "flupSubjects"));
        copy.addProperty("CreateId", Store.integer(doctor, "DoctId"));
        copy.addProperty("Version", 1);
        store.table("flupSubjects").add(copy);
        JsonObject status = new JsonObject();
        status.addProperty("Id", Store.integer(copy, "Id"));
        status.addProperty("Type", Store.integer(copy, "Type"));
        return Reply.ok(status);
    }

    /** keyword: the doctor's and the library's questionnaires whose name holds it. */
    private Reply searchSubjects(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String keyword = req.param("keyword").trim();
        JsonArray list = new JsonArray();
        for (JsonObject row : store.table("flupSubjects")) {
            boolean readable = row.has("KbDeptId") || Store.integer(row, "CreateId") == Store.integer(doctor, "DoctId");
            if (readable && Store.text(row, "Name").contains(keyword)) {
                list.add(subject(row, doctor));
            }
        }
        return Reply.ok(list);
    }

    /** deptId: the library's questionnaires of that department. */
    private Reply kbSubjects(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : store.where("flupSubjects", "KbDeptId", req.intParam("deptId", -1))) {
            list.add(subject(row, doctor));
        }
        return Reply.ok(list);
    }

    /**
     * /flup/subject/{Id}: the questionnaire; /flup/subject/edit?t=TOKEN[&id=Id][&type=N]: the
     * editor, a form posting to SaveSubject.
     */
    private Reply subjectPage(Request req) {
        String last = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (last.equals("edit")) {
            JsonObject row = store.find("flupSubjects", "Id", req.intParam("id", -1));
            return html("<form method=\"post\" action=\"/api/Flup/SaveSubject\" onsubmit=\"return save(this)\">" + SAVE_SCRIPT
                    + "<input type=\"hidden\" name=\"t\" value=\"" + escape(req.param("t")) + "\">"
                    + "<input type=\"hidden\" name=\"Id\" value=\"" + (row == null ? 0 : Store.integer(row, "Id")) + "\">"
                    + "<input type=\"hidden\" name=\"Type\" value=\"" + (row == null ? req.intParam("type", 0) : Store.integer(row, "Type")) + "\">"
                    + "<p>问卷名称<input name=\"Name\" value=\"" + (row == null ? "" : escape(Store.text(row, "Name"))) + "\"></p>"
                    + "<p>题目（每行一题）<textarea name=\"Questions\">" + (row == null ? "" : escape(String.join("\n", questions(row)))) + "</textarea></p>"
                    + "<button type=\"submit\">保存</button></form>");
        }
        JsonObject row = store.find("flupSubjects", "Id", last);
        if (row == null) {
            return Reply.envelope(404, false, "问卷不存在", null);
        }
        StringBuilder sb = new StringBuilder("<h3>" + escape(Store.text(row, "Name")) + "</h3><ol>");
        for (String q : questions(row)) {
            sb.append("<li>").append(escape(q)).append("</li>");
        }
        return html(sb.append("</ol>").toString());
    }

    private static List<String> questions(JsonObject row) {
        List<String> list = new ArrayList<>();
        if (row.has("Questions")) {
            for (JsonElement q : row.getAsJsonArray("Questions")) {
                list.add(q.getAsString());
            }
        }
        return list;
    }

    /** The editor's form: t, Id (0 new), Type, Name, Questions (one a line); data the Id. */
    private Reply saveSubject(Request req) {
        JsonObject doctor = store.find("doctors", "SysUserId", store.tokens.getOrDefault(req.param("t"), -1));
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String name = req.param("Name").trim();
        if (name.isEmpty()) {
            return Reply.fail("请输入问卷名称");
        }
        JsonObject row = store.find("flupSubjects", "Id", req.intParam("Id", -1));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("Id", store.nextId("Id", "flupSubjects"));
            row.addProperty("CreateId", Store.integer(doctor, "DoctId"));
            row.addProperty("Type", req.intParam("Type", 0));
            row.addProperty("IsEnable", true);
            row.addProperty("Version", 0);
            store.table("flupSubjects").add(row);
        } else if (Store.integer(row, "CreateId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("只能修改自己的问卷");
        }
        row.addProperty("Name", name);
        row.addProperty("Version", Store.integer(row, "Version") + 1);
        JsonArray qs = new JsonArray();
        for (String line : req.param("Questions").split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                qs.add(line.trim());
            }
        }
        row.add("Questions", qs);
        return Reply.ok(Store.integer(row, "Id"));
    }
}
