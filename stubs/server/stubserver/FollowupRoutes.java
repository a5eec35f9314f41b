// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of the follow-up visits of modules/followup: the doctor's discharged patients
 * under follow-up (FollowupActivity, FollowupSearchActivity), the plans that suit a patient and
 * their items (FollowupPlanActivity, FollowupPlanDetailActivity), giving a patient a plan
 * (AddFollowupActivity), what was sent to a patient and sending it again
 * (FollowUpPlanDetailsResultActivity), and the form a patient returned (FollowupFormActivity).
 * <p>
 * They work on the same tables as FlupRoutes: flupInpatients (a stay; OutDaysAgo gives the
 * discharge date, FlupState 1 once a plan was given), flupPlans (ItemId: the visit item a plan
 * serves), flupPatientPlans (Detail: the items sent, SendStatus 0 waiting, 1 sent, 2 failed,
 * 3 cancelled) and flupReturns (the answers to a questionnaire content, by ContentId).
 */
final class FollowupRoutes {

    private static final String[] SEND_STATES = {"待发送", "已发送", "发送失败", "取消发送"};

    private final Store store;

    private FollowupRoutes(StubServer server) {
        this.store = server.store();
    }

    static void register(StubServer server) {
        FollowupRoutes r = new FollowupRoutes(server);
        server.route("/api/Flup/GetFollowupInpatients", r::inpatients);
        server.route("/api/Flup/GetFollowUpPlanByPatient", r::plansForPatient);
        server.route("/api/flup/GetFollowUpByVisitItemCode", r::plansForItem);
        server.route("/api/Flup/GetFollowUpPlanDetailByPlanId", r::planDetails);
        server.route("/api/Flup/SavePatientFollowupPlan", r::savePatientPlan);
        server.route("/api/Flup/GetPatientFollowupPlanDetails", r::sentItems);
        server.route("/api/Flup/SendMessage", r::sendAgain);
        server.route("/api/Flup/GetPatientSubmitFormByPntPId", r::submittedForm);
    }



    private static LocalDate discharged(JsonObject stay) {
        return LocalDate.now().minusDays(Store.integer(stay, "OutDaysAgo"));
    }

    /** InpatientRecord as the app reads it. */
    private JsonObject record(JsonObject stay, JsonObject doctor) {
        JsonObject o = new JsonObject();
        o.addProperty("InfoId", Store.integer(stay, "InfoId"));
        o.addProperty("MedId", Store.integer(stay, "MedId"));
        o.addProperty("MemId", Store.integer(stay, "MemId"));
        o.addProperty("UserId", Store.integer(stay, "UserId"));
        o.addProperty("UserName", Store.text(stay, "PatientName"));
        o.addProperty("MedName", Store.text(stay, "PatientName"));
        o.addProperty("CardNo", Store.text(stay, "CardNo"));
        o.addProperty("DeptId", Store.integer(stay, "DeptId"));
        o.addProperty("DeptName", Store.text(stay, "DeptName"));
        o.addProperty("InhCode", Store.text(stay, "InhCode"));
        o.addProperty("InhSeqCode", Store.text(stay, "InhSeqCode"));
        o.addProperty("MedDiagnose", Store.text(stay, "MainDiagnose"));
        o.addProperty("MedIcdName", Store.text(stay, "MainDiagnose"));
        o.addProperty("MedOutCheck", Store.text(stay, "OutCheck"));
        o.addProperty("MedOutdate", discharged(stay).toString());
        o.addProperty("MedTel", Store.text(stay, "Mobile"));
        o.addProperty("HasMedTel", Store.text(stay, "Mobile").isEmpty() ? "0" : "1");
        o.addProperty("HasMedPlan", Store.integer(stay, "FlupState") > 0 ? "1" : "0");
        o.addProperty("HeadUrl", Store.text(stay, "HeadUrl"));
        o.addProperty("WeChatSign", stay.has("IsHaveWeChat") && stay.get("IsHaveWeChat").getAsBoolean() ? "1" : "0");
        int stays = 0;
        for (JsonObject s : store.where("flupInpatients", "MedId", Store.integer(stay, "MedId"))) {
            if (Store.integer(s, "InDaysAgo") >= Store.integer(stay, "InDaysAgo")) {
                stays++;
            }
        }
        o.addProperty("InHospCount", String.valueOf(stays));
        boolean bound = false;
        for (JsonObject link : store.where("sysLinks", "UserId", Store.integer(doctor, "SysUserId"))) {
            bound |= Store.integer(link, "ToUserId") == Store.integer(stay, "UserId");
        }
        // a friend of the doctor's (InpatientRecord.IsBind)
        o.addProperty("IsBind", bound);
        return o;
    }

    /**
     * hospId, doctCode, state (0 not followed yet, 1 followed, "" both), keyword (in the name or
     * stay number, "" any): the stays the doctor is on duty for, last discharged first.
     */
    private Reply inpatients(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String state = req.param("state");
        String keyword = req.param("keyword").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject stay : store.where("flupInpatients", "DutyDoctId", Store.integer(doctor, "DoctId"))) {
            boolean followed = Store.integer(stay, "FlupState") > 0;
            if (!state.isEmpty() && followed != state.equals("1")) {
                continue;
            }
            if (!keyword.isEmpty() && !Store.text(stay, "PatientName").contains(keyword) && !Store.text(stay, "InhCode").contains(keyword)) {
                continue;
            }
            rows.add(stay);
        }
        rows.sort((a, b) -> Store.integer(a, "OutDaysAgo") - Store.integer(b, "OutDaysAgo"));
        JsonArray out = new JsonArray();
        for (JsonObject stay : rows) {
            out.add(record(stay, doctor));
        }
        return Reply.ok(out);
    }

    private static JsonObject summary(JsonObject plan) {
        JsonObject o = new JsonObject();
        o.addProperty("PlanId", Store.integer(plan, "PlanId"));
        o.addProperty("PlanName", Store.text(plan, "PlanName"));
        o.addProperty("count", plan.has("Details") ? plan.getAsJsonArray("Details").size() : 0);
        return o;
    }

    private Reply plansOfItem(String itemId) {
        JsonArray out = new JsonArray();
        for (JsonObject plan : store.where("flupPlans", "ItemId", itemId)) {
            out.add(summary(plan));
        }
        return Reply.ok(out);
    }

    /** hospId, doctCode, patientId (InfoId), type: the plans of the visit item of that stay. */
    private Reply plansForPatient(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        JsonObject stay = store.find("flupInpatients", "InfoId", req.intParam("patientId", -1));
        return stay == null ? Reply.fail("患者不存在") : plansOfItem(Store.text(stay, "ItemId"));
    }

    /** hospId, doctCode, itemCode: the plans of that visit item. */
    private Reply plansForItem(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        return plansOfItem(req.param("itemCode"));
    }

    private static String contentText(JsonObject holder) {
        StringBuilder sb = new StringBuilder();
        if (holder.has("Contents")) {
            for (JsonElement c : holder.getAsJsonArray("Contents")) {
                if (sb.length() > 0) {
                    sb.append("；");
                }
                sb.append(Store.text(c.getAsJsonObject(), "ContentInfo"));
            }
        }
        return sb.toString();
    }

    /** hospId, planId: SendPlanDetail list. */
    private Reply planDetails(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        JsonObject plan = store.find("flupPlans", "PlanId", req.intParam("planId", -1));
        if (plan == null) {
            return Reply.fail("随访计划不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("Details")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("DetailId", Store.integer(d, "PlanDetailId"));
            o.addProperty("CategoryName", Store.text(d, "PlanStartTypeName"));
            o.addProperty("PlanContent", contentText(d));
            o.addProperty("SendFrequency", "共" + Math.max(1, Store.integer(d, "DetSum")) + "次");
            out.add(o);
        }
        return Reply.ok(out);
    }

    /**
     * MedPlanPatient JSON {PlanId, PlanName, MedId, PatientId (InfoId), HospId, DoctCode, ...}:
     * the plan's items go to the patient, each dated its days after discharge; the stay is then
     * followed (FlupState 1).
     */
    private Reply savePatientPlan(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
        JsonObject plan = store.find("flupPlans", "PlanId", Store.integer(body, "PlanId"));
        if (plan == null) {
            return Reply.fail("随访计划不存在");
        }
        JsonObject stay = store.find("flupInpatients", "InfoId", Store.integer(body, "PatientId"));
        if (stay == null) {
            return Reply.fail("患者不存在");
        }
        int pntPId = store.nextId("PntPId", "flupPatientPlans");
        JsonObject pp = new JsonObject();
        pp.addProperty("PntPId", pntPId);
        pp.addProperty("InfoId", Store.integer(stay, "InfoId"));
        pp.addProperty("MedId", Store.integer(stay, "MedId"));
        pp.addProperty("DoctId", Store.integer(doctor, "DoctId"));
        pp.addProperty("PlanId", Store.integer(plan, "PlanId"));
        pp.addProperty("PlanName", Store.text(plan, "PlanName"));
        pp.addProperty("PlanType", Store.integer(body, "PlanType"));
        pp.addProperty("PlanStatus", 0);
        JsonArray details = new JsonArray();
        pp.add("Detail", details);
        store.table("flupPatientPlans").add(pp);
        for (JsonElement e : plan.getAsJsonArray("Details")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject detail = new JsonObject();
            detail.addProperty("PntPlanId", FlupRoutes.nextDetailId(store));
            detail.addProperty("PntPId", pntPId);
            detail.addProperty("PlanDetailId", Store.integer(item, "PlanDetailId"));
            detail.addProperty("SendDate", discharged(stay).plusDays(Store.integer(item, "DetDayset")).toString());
            detail.addProperty("SendStatus", 0);
            detail.addProperty("SendType", Store.text(item, "SendType"));
            detail.addProperty("Category", Store.text(item, "PlanStartTypeName"));
            JsonArray contents = new JsonArray();
            detail.add("Contents", contents);
            details.add(detail);
            if (item.has("Contents")) {
                for (JsonElement c : item.getAsJsonArray("Contents")) {
                    JsonObject from = c.getAsJsonObject();
                    JsonObject content = new JsonObject();
                    content.addProperty("ContentId", FlupRoutes.nextContentId(store));
                    content.addProperty("ArticleId", Store.integer(from, "ArticleId"));
                    content.addProperty("ArticleUrl", Store.text(from, "contentUrl"));
                    content.addProperty("ContentInfo", Store.text(from, "ContentInfo"));
                    content.addProperty("ContentType", Store.integer(from, "ContentType"));
                    content.addProperty("IsUnusual", 0);
                    content.addProperty("ResTime", "");
                    content.addProperty("SendTelReturn", "");
                    content.addProperty("SendWechatAppReturn", false);
                    content.addProperty("ExistResResult", false);
                    contents.add(content);
                }
            }
        }
        stay.addProperty("FlupState", 1);
        return Reply.ok(pntPId);
    }

    /** The sent item (a Detail of flupPatientPlans) of that id, or null. */
    private JsonObject sentItem(int pntPlanId) {
        for (JsonObject plan : store.table("flupPatientPlans")) {
            for (JsonElement d : plan.getAsJsonArray("Detail")) {
                if (Store.integer(d.getAsJsonObject(), "PntPlanId") == pntPlanId) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * hospId, patientId (InfoId), type, smsSendState ("" any, "0".."3"), visitType: what the
     * patient's plans send, earliest first, as PatientSendMessage.
     */
    private Reply sentItems(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        String wanted = req.param("smsSendState");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject plan : store.where("flupPatientPlans", "InfoId", req.intParam("patientId", -1))) {
            for (JsonElement e : plan.getAsJsonArray("Detail")) {
                JsonObject d = e.getAsJsonObject();
                if (wanted.isEmpty() || wanted.equals(String.valueOf(Store.integer(d, "SendStatus")))) {
                    rows.add(d);
                }
            }
        }
        rows.sort((a, b) -> Store.text(a, "SendDate").compareTo(Store.text(b, "SendDate")));
        JsonArray out = new JsonArray();
        for (JsonObject d : rows) {
            boolean form = false;
            boolean submitted = false;
            for (JsonElement c : d.getAsJsonArray("Contents")) {
                JsonObject content = c.getAsJsonObject();
                if (Store.integer(content, "ContentType") == 6) {
                    form = true;
                    submitted |= content.has("ExistResResult") && content.get("ExistResResult").getAsBoolean();
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("PatientPDetailId", Store.integer(d, "PntPlanId"));
            o.addProperty("Category", d.has("Category") ? Store.text(d, "Category") : "随访计划");
            o.addProperty("SendContent", contentText(d));
            int status = Store.integer(d, "SendStatus");
            o.addProperty("SendStatus", status >= 0 && status < SEND_STATES.length ? SEND_STATES[status] : SEND_STATES[1]);
            o.addProperty("SendTime", Store.text(d, "SendDate"));
            o.addProperty("IsContainForm", form);
            o.addProperty("IsSubmitForm", submitted);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** hospId, pntPlanId: the item goes out (again) now. */
    private Reply sendAgain(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        JsonObject d = sentItem(req.intParam("pntPlanId", -1));
        if (d == null) {
            return Reply.fail("随访内容不存在");
        }
        d.addProperty("SendStatus", 1);
        d.addProperty("SendDate", LocalDate.now().toString());
        return Reply.envelope(200, true, "发送成功", true);
    }

    /** hospId, patientPlanDetailId: the questions and answers of the forms the patient returned. */
    private Reply submittedForm(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        JsonObject d = sentItem(req.intParam("patientPlanDetailId", -1));
        if (d == null) {
            return Reply.fail("随访内容不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement c : d.getAsJsonArray("Contents")) {
            JsonObject content = c.getAsJsonObject();
            if (Store.integer(content, "ContentType") != 6) {
                continue;
            }
            for (JsonObject answer : store.where("flupReturns", "ContentId", Store.integer(content, "ContentId"))) {
                JsonObject q = new JsonObject();
                q.addProperty("Question", Store.text(answer, "HeadTitle"));
                StringBuilder sb = new StringBuilder();
                if (answer.has("Items")) {
                    for (JsonElement i : answer.getAsJsonArray("Items")) {
                        if (sb.length() > 0) {
                            sb.append("；");
                        }
                        sb.append(i.getAsString());
                    }
                }
                q.addProperty("Answer", sb.toString());
                q.addProperty("Type", answer.has("IsUnusual") && answer.get("IsUnusual").getAsBoolean() ? 1 : 0);
                out.add(q);
            }
        }
        return Reply.ok(out);
    }
}
