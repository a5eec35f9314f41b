// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The referral platform (com.dratarex.referral): consultations ("platformConsults", sent by one doctor
 * to an expert: DesSpecId) and referrals ("platformReferrals", up or down to a hospital's department:
 * RefType 0 / 1), each applied with pictures ("platformAttaches", the bytes in the store's files);
 * the lists of those the doctor sent and received, their details, and the pickers of the apply
 * forms (dictionary items "consDictItems", departments, doctors).
 * Also the time slots of a time-slot registration schedule ("Slots" of a regSchedules row; the
 * schedule's PointId of one day is "PointId-yyyyMMdd", see ReferralRoutes.getSchedules).
 */
final class PlatformRoutes {

    private final Store store;

    private PlatformRoutes(StubServer server) {
        this.store = server.store();
    }

    static void register(StubServer server) {
        PlatformRoutes r = new PlatformRoutes(server);
        server.route("/api/cons/GetDictItems", r::getDictItems);
        server.route("/api/cons/GetDepts", r::getDepts);
        server.route("/api/cons/GetDoctors", r::getDoctors);
        server.route("/api/cons/SaveConsultApply", r::saveConsultApply);
        server.route("/api/cons/GetApplyConsults", req -> r.listConsults(req, true));
        server.route("/api/cons/GetJoinConsults", req -> r.listConsults(req, false));
        server.route("/api/cons/getConsult", r::getConsult);
        server.route("/api/cons/GetConsultAttaches", req -> r.getAttaches(req, "consult", "conId"));
        server.route("/api/cons/GetConsultAttache", r::getAttache);
        server.route("/api/cons/SaveReferralApply", r::saveReferralApply);
        server.route("/api/cons/GetApplyReferrals", req -> r.listReferrals(req, true));
        server.route("/api/cons/GetJoinReferrals", req -> r.listReferrals(req, false));
        server.route("/api/cons/GetReferral", r::getReferral);
        server.route("/api/cons/GetReferralAttaches", req -> r.getAttaches(req, "referral", "refId"));
        server.route("/api/cons/GetReferralAttache", r::getAttache);
        server.route("/api/cons/GetSchedulePoints", r::getSchedulePoints);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- the apply forms' pickers ----------------------------------------------------------------

    /** typeCode (CONSULT_TYPE, CONSULT_ILLSTATE): ConsultApplyItem {"Name", "Value"} rows. */
    private Reply getDictItems(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject d : store.where("consDictItems", "TypeCode", req.param("typeCode"))) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", Store.text(d, "Name"));
            o.addProperty("Value", Store.integer(d, "Value"));
            list.add(o);
        }
        return Reply.ok(list);
    }

    private String dictName(String typeCode, int value) {
        for (JsonObject d : store.where("consDictItems", "TypeCode", typeCode)) {
            if (Store.integer(d, "Value") == value) {
                return Store.text(d, "Name");
            }
        }
        return "";
    }

    /** hospId: the hospital's departments as ConsultItem {"Id", "Name"}. */
    private Reply getDepts(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject d : store.where("departments", "HospId", req.intParam("hospId", -1))) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", Store.integer(d, "HoptDeptId"));
            o.addProperty("Name", Store.text(d, "DeptName"));
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** hospId, deptId: the approved doctors there other than the caller, as DoctorItem. */
    private Reply getDoctors(Request req) {
        JsonObject me = store.doctor(req.token);
        JsonArray list = new JsonArray();
        for (JsonObject d : store.where("doctors", "HospId", req.intParam("hospId", -1))) {
            if (Store.integer(d, "DeptId") != req.intParam("deptId", -1) || Store.integer(d, "State") != 2
                    || (me != null && Store.integer(d, "DoctId") == Store.integer(me, "DoctId"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("DoctId", Store.integer(d, "DoctId"));
            o.addProperty("DoctName", Store.text(d, "DoctName"));
            o.addProperty("DoctRank", PeerRoutes.rankName(store, Store.text(d, "DoctLevel")));
            list.add(o);
        }
        return Reply.ok(list);
    }

    // ---- consultations ---------------------------------------------------------------------------

    /** Multipart request (DoctorUpload JSON), yyCode, ImgDesc0.. and file1..: a new consultation, waiting for review. */
    private Reply saveConsultApply(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject c = JsonParser.parseString(req.param("request")).getAsJsonObject();
        JsonObject expert = store.find("doctors", "DoctId", Store.integer(c, "DesSpecId"));
        if (expert == null || Store.integer(expert, "HospId") != Store.integer(c, "DesHospId")
                || Store.integer(expert, "DeptId") != Store.integer(c, "DesDeptId")) {
            return Reply.fail("会诊专家不存在");
        }
        if (Store.integer(expert, "DoctId") == Store.integer(doctor, "DoctId")) {
            return Reply.fail("不能向自己申请会诊");
        }
        if (req.files.isEmpty()) {
            return Reply.fail("请至少添加一张图片说明");
        }
        int id = store.nextId("RecordId", "platformConsults");
        c.addProperty("RecordId", id);
        applicant(c, doctor);
        store.table("platformConsults").add(c);
        saveAttaches(req, "consult", id);
        return Reply.ok(id);
    }

    private void applicant(JsonObject row, JsonObject doctor) {
        row.addProperty("ApplyUserId", Store.integer(doctor, "DoctId"));
        row.addProperty("ApplyUserName", Store.text(doctor, "DoctName"));
        row.addProperty("ApplyHospId", Store.integer(doctor, "HospId"));
        row.addProperty("ApplyDeptId", Store.integer(doctor, "DeptId"));
        row.addProperty("ApplyTime", now());
        row.addProperty("CheckStatus", 0);
    }

    /** file1, file2, ... with their descriptions ImgDesc0, ImgDesc1, ... */
    private void saveAttaches(Request req, String kind, int recordId) {
        for (Map.Entry<String, Request.Part> e : req.files.entrySet()) {
            int n = Integer.parseInt(e.getKey().replaceAll("\\D", "").isEmpty() ? "1" : e.getKey().replaceAll("\\D", ""));
            int attId = store.nextId("AttachId", "platformAttaches");
            String name = "platform-" + attId + ".jpg";
            store.files.put(name, new Store.StoredFile(e.getValue().contentType, e.getValue().data));
            JsonObject a = new JsonObject();
            a.addProperty("AttachId", attId);
            a.addProperty("Kind", kind);
            a.addProperty("RecordId", recordId);
            a.addProperty("AttachName", name);
            a.addProperty("Description", req.param("ImgDesc" + (n - 1)) == null ? "" : req.param("ImgDesc" + (n - 1)));
            a.addProperty("AttachTime", now());
            a.addProperty("Sort", n);
            store.table("platformAttaches").add(a);
        }
    }

    /** pageIndex from 0, pageSize; mine: those the doctor applied for, else those asking the doctor as expert. Newest first. */
    private Reply listConsults(Request req, boolean mine) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.table("platformConsults")) {
            if (Store.integer(c, mine ? "ApplyUserId" : "DesSpecId") == Store.integer(doctor, "DoctId")) {
                rows.add(0, consult(c));
            }
        }
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 0)));
    }

    /** A consultation as ConsultDetail reads it, with its names. */
    private JsonObject consult(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("ConsTypeName", dictName("CONSULT_TYPE", Store.integer(c, "ConsType")));
        o.addProperty("IllnessStateName", dictName("CONSULT_ILLSTATE", Store.integer(c, "IllnessState")));
        o.addProperty("DesHospName", hospName(Store.integer(c, "DesHospId")));
        o.addProperty("DesDeptName", deptName(Store.integer(c, "DesDeptId")));
        JsonObject expert = store.find("doctors", "DoctId", Store.integer(c, "DesSpecId"));
        o.addProperty("DesSpecName", expert == null ? "" : Store.text(expert, "DoctName"));
        o.addProperty("DesSpecLevel", expert == null ? "" : PeerRoutes.rankName(store, Store.text(expert, "DoctLevel")));
        patientTexts(o, c);
        return o;
    }

    /** The status, sex and age texts both kinds of record show. */
    private static void patientTexts(JsonObject o, JsonObject c) {
        int status = Store.integer(c, "CheckStatus");
        o.addProperty("CheckStat", status == 1 ? "已通过" : status == 2 ? "未通过" : "待审核");
        o.addProperty("Gender", Store.integer(c, "Sex") == 0 ? "男" : "女");
        String[] ymd = Store.text(c, "Birthday").split("\\D+");
        if (ymd.length >= 3) {
            LocalDate birth = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            o.addProperty("Old", java.time.Period.between(birth, LocalDate.now()).getYears() + "岁");
        }
    }

    private String hospName(int hospId) {
        JsonObject h = store.find("hospitals", "HospId", hospId);
        return h == null ? "" : Store.text(h, "HospName");
    }

    private String deptName(int deptId) {
        JsonObject d = store.find("departments", "HoptDeptId", deptId);
        return d == null ? "" : Store.text(d, "DeptName");
    }

    /** conId: the ConsultDetail, to its applicant and its expert. */
    private Reply getConsult(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject c = store.find("platformConsults", "RecordId", req.intParam("conId", -1));
        int me = Store.integer(doctor, "DoctId");
        if (c == null || (Store.integer(c, "ApplyUserId") != me && Store.integer(c, "DesSpecId") != me)) {
            return Reply.fail("会诊不存在");
        }
        return Reply.ok(consult(c));
    }

    /** conId / refId: the Attachment rows of the record, in their order. */
    private Reply getAttaches(Request req, String kind, String idParam) {
        JsonArray list = new JsonArray();
        for (JsonObject a : store.where("platformAttaches", "RecordId", req.intParam(idParam, -1))) {
            if (Store.text(a, "Kind").equals(kind)) {
                list.add(a);
            }
        }
        return Reply.ok(list);
    }

    /** attId: the picture's bytes. */
    private Reply getAttache(Request req) {
        JsonObject a = store.find("platformAttaches", "AttachId", req.intParam("attId", -1));
        Store.StoredFile file = a == null ? null : store.files.get(Store.text(a, "AttachName"));
        return file == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, file.contentType, file.data);
    }

    // ---- referrals -------------------------------------------------------------------------------

    /** Multipart request (DoctorProfileUpload JSON), yyCode, pictures: a referral of RefType (0 up, 1 down), waiting for review. */
    private Reply saveReferralApply(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject r = JsonParser.parseString(req.param("request")).getAsJsonObject();
        JsonObject dept = store.find("departments", "HoptDeptId", Store.integer(r, "DesDeptId"));
        if (dept == null || Store.integer(dept, "HospId") != Store.integer(r, "DesHospId")) {
            return Reply.fail("转入科室不存在");
        }
        if (req.files.isEmpty()) {
            return Reply.fail("请至少添加一张图片说明");
        }
        int id = store.nextId("RecordId", "platformReferrals");
        r.addProperty("RecordId", id);
        applicant(r, doctor);
        r.addProperty("SrcHospId", Store.integer(doctor, "HospId"));
        r.addProperty("SrcDeptId", Store.integer(doctor, "DeptId"));
        store.table("platformReferrals").add(r);
        saveAttaches(req, "referral", id);
        return Reply.ok(id);
    }

    /** mine: refType, pageIndex, pageSize: those the doctor sent that way; else those to the doctor's department. Newest first. */
    private Reply listReferrals(Request req, boolean mine) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : store.table("platformReferrals")) {
            boolean ok = mine
                    ? Store.integer(r, "ApplyUserId") == Store.integer(doctor, "DoctId") && Store.integer(r, "RefType") == req.intParam("refType", -1)
                    : Store.integer(r, "DesHospId") == Store.integer(doctor, "HospId") && Store.integer(r, "DesDeptId") == Store.integer(doctor, "DeptId");
            if (ok) {
                rows.add(0, referral(r));
            }
        }
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 0)));
    }

    /** A referral as ReferralRecord reads it, with its names. */
    private JsonObject referral(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.addProperty("SrcHospName", hospName(Store.integer(r, "SrcHospId")));
        o.addProperty("SrcDeptName", deptName(Store.integer(r, "SrcDeptId")));
        o.addProperty("DesHospName", hospName(Store.integer(r, "DesHospId")));
        o.addProperty("DesDeptName", deptName(Store.integer(r, "DesDeptId")));
        patientTexts(o, r);
        return o;
    }

    /** refId: the ReferralRecord, to its applicant and to the receiving department's doctors. */
    private Reply getReferral(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject r = store.find("platformReferrals", "RecordId", req.intParam("refId", -1));
        if (r == null || (Store.integer(r, "ApplyUserId") != Store.integer(doctor, "DoctId")
                && (Store.integer(r, "DesHospId") != Store.integer(doctor, "HospId") || Store.integer(r, "DesDeptId") != Store.integer(doctor, "DeptId")))) {
            return Reply.fail("转诊不存在");
        }
        return Reply.ok(referral(r));
    }

    // ---- time slots of a registration schedule ---------------------------------------------------

    /** hospId, pointId (the schedule's of one day): a bare array of TimeSlot with the numbers left. */
    private Reply getSchedulePoints(Request req) {
        String pointId = req.param("pointId");
        String[] parts = pointId.split("-");
        JsonObject schedule = store.find("regSchedules", "PointId", parts[0]);
        JsonArray list = new JsonArray();
        if (schedule == null || parts.length < 2 || Store.integer(schedule, "HospId") != req.intParam("hospId", -1)) {
            return Reply.json(200, list);
        }
        String day = parts[1].substring(0, 4) + "-" + parts[1].substring(4, 6) + "-" + parts[1].substring(6, 8);
        JsonArray slots = schedule.getAsJsonArray("Slots");
        for (int i = 0; slots != null && i < slots.size(); i++) {
            JsonObject s = slots.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            String id = pointId + "-" + (i + 1);
            o.addProperty("PointId", id);
            o.addProperty("BeginTime", day + " " + Store.text(s, "Begin") + ":00");
            o.addProperty("EndTime", day + " " + Store.text(s, "End") + ":00");
            o.addProperty("RmngNum", Store.integer(s, "Total") - store.where("regBookings", "Number", id).size());
            list.add(o);
        }
        return Reply.json(200, list);
    }

    /** The numbers left in a time slot (its id from getSchedulePoints); -1 for no such slot. */
    static int slotLeft(Store store, String slotId) {
        String[] parts = slotId.split("-");
        JsonObject schedule = parts.length < 3 ? null : store.find("regSchedules", "PointId", parts[0]);
        JsonArray slots = schedule == null ? null : schedule.getAsJsonArray("Slots");
        int index = parts.length < 3 ? 0 : Integer.parseInt(parts[2]);
        if (slots == null || index < 1 || index > slots.size()) {
            return -1;
        }
        JsonElement total = slots.get(index - 1).getAsJsonObject().get("Total");
        return total.getAsInt() - store.where("regBookings", "Number", slotId).size();
    }
}
