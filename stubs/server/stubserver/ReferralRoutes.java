// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The endpoints of referral (zhuanzhen, ReqType 0) and consultation (huizhen, ReqType 1) from the
 * personal area (personal.zhuanzhen_huizhen): the lists of requests the doctor sent (GetMyCliRequest)
 * and received (GetCliRequest) by state (0 open, 1 done), applying (ApplyCliRequest) and accepting
 * (AgreeCliRequest), with the patient, the other doctor, the patient's hospital stays and the ICD
 * diagnoses that the forms pick from. Requests live in the table "cliRequests".
 * Also the signed patients (subscription): a patient's chronic-disease record ("healthMems"),
 * signing a patient by QR code and the doctor's signed patients ("signs").
 * And the referral platform (com.dratarex.referral): its directions, and booking a registration
 * for a patient: hospitals, outpatient departments, the days and the doctors' schedules
 * ("regSchedules", each on the weekdays it lists, with Total numbers a day), a record number
 * ("medNos") and the booking ("regBookings").
 */
final class ReferralRoutes {

    private final StubServer server;
    private final Store store;

    private ReferralRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        ReferralRoutes r = new ReferralRoutes(server);
        server.route("/api/Diagnose/GetMyCliRequest", req -> r.listRequests(req, true));
        server.route("/api/Diagnose/GetCliRequest", req -> r.listRequests(req, false));
        server.route("/api/Diagnose/ApplyCliRequest", r::applyCliRequest);
        server.route("/api/Diagnose/AgreeCliRequest", r::agreeCliRequest);
        server.route("/api/User/GetMemberInfo", r::getMemberInfo);
        server.route("/api/Hosp/GetDoctInfo", r::getHospDoctInfo);
        server.route("/api/Hosp/GetHospDoctsExcludeMe", r::getHospDoctsExcludeMe);
        server.route("/api/hosp/GetInPatientList", r::getInPatientList);
        server.route("/api/Base/GetIcds", r::getIcds);
        server.route("/api/Health/GetHealthMem", r::getHealthMem);
        server.route("/api/Health/Sign", r::sign);
        server.route("/api/Health/GetDoctSigneds", r::getDoctSigneds);
        server.route("/api/cons/GetDirection", r::getDirection);
        server.route("/api/cons/GetHosps", r::getConsHosps);
        server.route("/api/cons/GetScheduleDepts", r::getScheduleDepts);
        server.route("/api/Hosp/GetWeekendSchedule", r::getScheduleStart);
        server.route("/api/cons/GetScheduleDays", r::getScheduleDays);
        server.route("/api/cons/GetSchedules", r::getSchedules);
        server.route("/api/cons/ApplyMedNo", r::applyMedNo);
        server.route("/api/Cons/SaveReg", r::saveReg);
    }



    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- requests --------------------------------------------------------------------------

    /**
     * type (0 referral, 1 consultation), state (0 open, 1 done), pageIndex from 0, pageSize;
     * mine: the requests the doctor sent, else those sent to the doctor. Newest first.
     */
    private Reply listRequests(Request req, boolean mine) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int doctId = Store.integer(doctor, "DoctId");
        int type = req.intParam("type", 0);
        int state = req.intParam("state", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.table("cliRequests")) {
            int owner = Store.integer(c, mine ? "ReqDoctId" : "ResDoctId");
            if (owner == doctId && Store.integer(c, "ReqType") == type && Store.integer(c, "State") == state) {
                rows.add(0, referral(c));
            }
        }
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 0)));
    }

    /** A request row as the app's Referral reads it, with the names of hospitals, departments, doctors and patient. */
    private JsonObject referral(JsonObject c) {
        JsonObject r = c.deepCopy();
        for (String side : new String[]{"Req", "Res"}) {
            JsonObject hosp = store.find("hospitals", "HospId", Store.integer(c, side + "HospId"));
            r.addProperty(side + "HospName", hosp == null ? "" : Store.text(hosp, "HospName"));
            JsonObject dept = store.find("departments", "HoptDeptId", Store.integer(c, side + "DeptId"));
            r.addProperty(side + "DeptName", dept == null ? "" : Store.text(dept, "DeptName"));
            JsonObject doct = store.find("doctors", "DoctId", Store.integer(c, side + "DoctId"));
            r.addProperty(side + "DoctName", doct == null ? "" : Store.text(doct, "DoctName"));
        }
        JsonObject patient = store.find("patients", "MemberId", Store.integer(c, "MedId"));
        r.addProperty("MedName", patient == null ? "" : Store.text(patient, "Name"));
        return r;
    }

    /**
     * Form MedId, ReqType, Req/Res HospId, DeptId, DoctId, ReqAuthorize, ReqContent, InpatientNo,
     * IcdName, InDate (the app's text "null" for a field not set). The request is open (State 0)
     * until the receiving doctor agrees; data is its ReqId.
     */
    private Reply applyCliRequest(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int type = req.intParam("ReqType", -1);
        if (type != 0 && type != 1) {
            return Reply.fail("申请类型错误");
        }
        if (store.find("patients", "MemberId", req.intParam("MedId", 0)) == null) {
            return Reply.fail("患者不存在");
        }
        JsonObject target = store.find("doctors", "DoctId", req.intParam("ResDoctId", 0));
        if (target == null) {
            return Reply.fail("接收医生不存在");
        }
        if (Store.integer(target, "DoctId") == Store.integer(doctor, "DoctId")) {
            return Reply.fail("不能向自己申请");
        }
        JsonObject c = new JsonObject();
        int reqId = store.nextId("ReqId", "cliRequests");
        c.addProperty("ReqId", reqId);
        c.addProperty("ReqType", type);
        c.addProperty("MedId", req.intParam("MedId", 0));
        c.addProperty("ReqHospId", Store.integer(doctor, "HospId"));
        c.addProperty("ReqDeptId", Store.integer(doctor, "DeptId"));
        c.addProperty("ReqDoctId", Store.integer(doctor, "DoctId"));
        c.addProperty("ResHospId", req.intParam("ResHospId", 0));
        c.addProperty("ResDeptId", req.intParam("ResDeptId", 0));
        c.addProperty("ResDoctId", req.intParam("ResDoctId", 0));
        c.addProperty("ReqAuthorize", req.intParam("ReqAuthorize", 0));
        c.addProperty("ReqContent", given(req.param("ReqContent")));
        c.addProperty("InpatientNo", given(req.param("InpatientNo")));
        c.addProperty("IcdName", given(req.param("IcdName")));
        c.addProperty("InDate", given(req.param("InDate")));
        c.addProperty("ResDate", now("yyyy-MM-dd HH:mm:ss"));
        c.addProperty("State", 0);
        c.addProperty("ProcessState", 0);
        store.table("cliRequests").add(c);
        return Reply.ok(reqId);
    }

    /** reqId: the receiving doctor accepts an open request; it is then done (State 1, ProcessState 1). */
    private Reply agreeCliRequest(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject c = store.find("cliRequests", "ReqId", req.intParam("reqId", -1));
        if (c == null) {
            return Reply.fail("申请不存在");
        }
        if (Store.integer(c, "ResDoctId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("该申请不是发给您的");
        }
        if (Store.integer(c, "State") != 0) {
            return Reply.fail("该申请已处理");
        }
        c.addProperty("State", 1);
        c.addProperty("ProcessState", 1);
        c.addProperty("ResDate", now("yyyy-MM-dd HH:mm:ss"));
        return Reply.ok(true);
    }

    /** HttpApi sends String.valueOf(null) as "null". */
    private static String given(String value) {
        return "null".equals(value) ? "" : value;
    }

    // ---- patient, doctors, hospital stays, diagnoses ---------------------------------------

    /** memberId (type 1: a patient's MemberId; type 0: their SysUserId, from a friend request): FamilyMember of the patient. */
    private Reply getMemberInfo(Request req) {
        JsonObject p = store.find("patients", req.intParam("type", 1) == 0 ? "SysUserId" : "MemberId", req.intParam("memberId", -1));
        if (p == null) {
            return Reply.fail("患者不存在");
        }
        return Reply.ok(familyMember(p));
    }

    JsonObject familyMember(JsonObject p) {
        JsonObject m = new JsonObject();
        m.addProperty("MemId", Store.integer(p, "MemberId"));
        m.addProperty("UserId", Store.integer(p, "SysUserId"));
        m.addProperty("MemName", Store.text(p, "Name"));
        m.addProperty("MemSex", Store.integer(p, "Sex"));
        m.addProperty("MemTel", Store.text(p, "Mobile"));
        m.addProperty("MemCard", Store.text(p, "IdCard"));
        m.addProperty("Birthday", Store.text(p, "Birthday"));
        // the patient's health document (table healthDocs, PatientRoutes) fills what the row lacks
        JsonObject doc = store.find("healthDocs", "MemId", Store.integer(p, "MemberId"));
        if (doc != null) {
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : doc.entrySet()) {
                if (Store.text(m, e.getKey()).isEmpty()) {
                    m.add(e.getKey(), e.getValue());
                }
            }
        }
        return m;
    }

    /** doctId: the Doctor as other doctors see it (with SysUserId and photo). */
    private Reply getHospDoctInfo(Request req) {
        JsonObject d = store.find("doctors", "DoctId", req.intParam("doctId", -1));
        if (d == null) {
            return Reply.fail("医生不存在");
        }
        return Reply.ok(PeerRoutes.doctor(server, d));
    }

    /** hospId, deptId (0: any), keyword (in the name), pageIndex from 0, pageSize: approved doctors other than the caller. */
    private Reply getHospDoctsExcludeMe(Request req) {
        JsonObject me = store.doctor(req.token);
        int hospId = req.intParam("hospId", 0);
        int deptId = req.intParam("deptId", 0);
        String keyword = given(req.param("keyword")).trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : store.table("doctors")) {
            if (me != null && Store.integer(d, "DoctId") == Store.integer(me, "DoctId")) {
                continue;
            }
            if (Store.integer(d, "State") != 2 || Store.integer(d, "HospId") != hospId
                    || (deptId > 0 && Store.integer(d, "DeptId") != deptId)
                    || !Store.text(d, "DoctName").contains(keyword)) {
                continue;
            }
            rows.add(PeerRoutes.doctor(server, d));
        }
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 0)));
    }

    /** hospId, memberId: the patient's stays in that hospital (InpatientRecord2), latest first. */
    private Reply getInPatientList(Request req) {
        int hospId = req.intParam("hospId", 0);
        JsonObject patient = store.find("patients", "MemberId", req.intParam("memberId", -1));
        JsonArray result = new JsonArray();
        for (JsonObject stay : store.where("inpatients", "MemberId", req.intParam("memberId", -1))) {
            if (Store.integer(stay, "HospId") != hospId) {
                continue;
            }
            JsonObject r = stay.deepCopy();
            if (patient != null) {
                r.addProperty("Name", Store.text(patient, "Name"));
                r.addProperty("Sex", Store.integer(patient, "Sex"));
            }
            result.add(r);
        }
        return Reply.ok(result);
    }

    /** keyword (in the name, code or first letters), pageIndex from 0, pageSize: Diagnosis rows. */
    private Reply getIcds(Request req) {
        String keyword = given(req.param("keyword")).trim().toUpperCase();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject icd : store.table("icds")) {
            if (Store.text(icd, "IcdName").contains(keyword) || Store.text(icd, "IcdCode").toUpperCase().contains(keyword)
                    || Store.text(icd, "IcdFirstspell").toUpperCase().contains(keyword)) {
                rows.add(icd);
            }
        }
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 0)));
    }

    // ---- signed patients -------------------------------------------------------------------

    /** memId: ObjectResponse {"succeed", "data": DiagnosisInfo} of the patient's chronic disease, read whole. */
    private Reply getHealthMem(Request req) {
        JsonObject p = store.find("patients", "MemberId", req.intParam("memId", -1));
        JsonObject o = new JsonObject();
        if (p == null) {
            o.addProperty("succeed", false);
            o.addProperty("msg", "患者不存在");
            o.add("data", null);
            return Reply.json(200, o);
        }
        JsonObject health = store.find("healthMems", "MemberId", Store.integer(p, "MemberId"));
        JsonObject info = new JsonObject();
        info.addProperty("MemId", Store.integer(p, "MemberId"));
        info.addProperty("MemName", Store.text(p, "Name"));
        info.addProperty("ConfirmDate", health == null ? "" : Store.text(health, "ConfirmDate"));
        info.addProperty("DiseaseName", health == null ? "" : Store.text(health, "DiseaseName"));
        info.addProperty("Medicine", health == null ? "" : Store.text(health, "Medicine"));
        info.addProperty("Desc", health == null ? "" : Store.text(health, "Desc"));
        o.addProperty("succeed", true);
        o.addProperty("msg", "");
        o.add("data", info);
        return Reply.json(200, o);
    }

    /** doctId, memberId: signs the patient to the doctor; read whole as ToggleState: enabled is true for a new signing, false when already signed. */
    private Reply sign(Request req) {
        int doctId = req.intParam("doctId", -1);
        int memberId = req.intParam("memberId", -1);
        if (store.find("doctors", "DoctId", doctId) == null || store.find("patients", "MemberId", memberId) == null) {
            return Reply.fail("医生或患者不存在");
        }
        boolean isNew = true;
        for (JsonObject s : store.where("signs", "DoctId", doctId)) {
            if (Store.integer(s, "MemberId") == memberId) {
                isNew = false;
            }
        }
        if (isNew) {
            JsonObject s = new JsonObject();
            s.addProperty("SignId", store.nextId("SignId", "signs"));
            s.addProperty("DoctId", doctId);
            s.addProperty("MemberId", memberId);
            s.addProperty("SignTime", now("yyyy-MM-dd HH:mm:ss"));
            store.table("signs").add(s);
        }
        JsonObject o = new JsonObject();
        o.addProperty("succeed", true);
        o.addProperty("msg", isNew ? "签约成功" : "该患者已签约");
        o.addProperty("enabled", isNew);
        o.add("data", null);
        return Reply.json(200, o);
    }

    /** doctId: ListResponse {"succeed", "data": [the signed patients with their disease and sign time]}. */
    private Reply getDoctSigneds(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject s : store.where("signs", "DoctId", req.intParam("doctId", -1))) {
            JsonObject p = store.find("patients", "MemberId", Store.integer(s, "MemberId"));
            if (p == null) {
                continue;
            }
            JsonObject row = familyMember(p);
            JsonObject health = store.find("healthMems", "MemberId", Store.integer(p, "MemberId"));
            row.addProperty("DiseaseName", health == null ? "" : Store.text(health, "DiseaseName"));
            row.addProperty("SignTime", Store.text(s, "SignTime"));
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("succeed", true);
        o.addProperty("msg", "");
        o.add("data", list);
        return Reply.json(200, o);
    }

    // ---- referral platform: directions, registration -----------------------------------------

    /** Hospital levels, from HospType: 三级 above 二级 above 一级. */
    private static int level(JsonObject hosp) {
        String type = Store.text(hosp, "HospType");
        return type.startsWith("三级") ? 3 : type.startsWith("二级") ? 2 : 1;
    }

    /** ConsultInfo {"Up", "Down"}: whether hospitals above (上转) or below (下转) the doctor's own exist. */
    private Reply getDirection(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject own = store.find("hospitals", "HospId", Store.integer(doctor, "HospId"));
        int mine = own == null ? 1 : level(own);
        boolean up = false;
        boolean down = false;
        for (JsonObject h : store.table("hospitals")) {
            up |= level(h) > mine;
            down |= level(h) < mine;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Up", up);
        o.addProperty("Down", down);
        return Reply.ok(o);
    }

    /** refType: ConsultItem {"Id", "Name"} of the hospitals that take bookings (those with departments). */
    private Reply getConsHosps(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject h : store.table("hospitals")) {
            if (h.has("HasDepts") && h.get("HasDepts").getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", Store.integer(h, "HospId"));
                o.addProperty("Name", Store.text(h, "HospName"));
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    /** hospId: the hospital's outpatient departments (DeptType 0) as Department rows. */
    private Reply getScheduleDepts(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject d : store.where("departments", "HospId", req.intParam("hospId", -1))) {
            if (Store.integer(d, "DeptType") == 0) {
                list.add(d);
            }
        }
        return Reply.ok(list);
    }

    /** Bare text: the first bookable day, tomorrow, as "yyyy-MM-dd 00:00:00". */
    private Reply getScheduleStart(Request req) {
        return text(java.time.LocalDate.now().plusDays(1) + " 00:00:00");
    }

    /** Bare number: how many days ahead can be booked. */
    private Reply getScheduleDays(Request req) {
        return text("7");
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=utf-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** hospId, deptCode, date (yyyy-MM-dd): a bare array of DoctorSchedule on that day, with the numbers left. */
    private Reply getSchedules(Request req) {
        java.time.LocalDate day = java.time.LocalDate.parse(req.param("date").trim());
        int weekday = day.getDayOfWeek().getValue();
        JsonArray list = new JsonArray();
        for (JsonObject s : store.where("regSchedules", "HospId", req.intParam("hospId", -1))) {
            if (!Store.text(s, "DeptCode").equals(req.param("deptCode")) || !Store.contains(s, "Weekdays", weekday)) {
                continue;
            }
            JsonObject o = s.deepCopy();
            o.remove("Weekdays");
            o.remove("Total");
            o.addProperty("Date", day + " 00:00:00");
            if (Store.integer(s, "ScheduleType") != 0) {
                // a time-slot schedule of one day: its slots (PlatformRoutes.getSchedulePoints) are that day's
                o.addProperty("PointId", Store.text(s, "PointId") + "-" + day.toString().replace("-", ""));
            }
            o.addProperty("RmngNum", Store.integer(s, "Total") - booked(Store.text(s, "PointId"), day.toString()));
            list.add(o);
        }
        return Reply.json(200, list);
    }

    private int booked(String pointId, String date) {
        int n = 0;
        for (JsonObject b : store.where("regBookings", "SchemaCode", pointId)) {
            if (Store.text(b, "BookDate").equals(date)) {
                n++;
            }
        }
        return n;
    }

    /** name, idCard, sex, tel, birthday, hospId: the patient's record number at the hospital (a bare JSON string), issued once per ID card. */
    private Reply applyMedNo(Request req) {
        String idCard = req.param("idCard").trim();
        int hospId = req.intParam("hospId", 0);
        if (idCard.isEmpty()) {
            return Reply.fail("请输入身份证号");
        }
        for (JsonObject m : store.where("medNos", "IdCard", idCard)) {
            if (Store.integer(m, "HospId") == hospId) {
                return Reply.json(200, m.get("MedNo"));
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("HospId", hospId);
        m.addProperty("IdCard", idCard);
        m.addProperty("Name", req.param("name"));
        m.addProperty("MedNo", String.format("MZ%02d%06d", hospId, store.table("medNos").size() + 1));
        store.table("medNos").add(m);
        return Reply.json(200, m.get("MedNo"));
    }

    /** Multipart record (RecordBody JSON) and yyCode (the booking doctor): books one number of the schedule on BookDate. */
    private Reply saveReg(Request req) {
        JsonObject record = com.google.gson.JsonParser.parseString(req.param("record")).getAsJsonObject();
        JsonObject doctor = store.find("doctors", "YYCode", req.param("yyCode"));
        if (doctor == null) {
            return Reply.fail("医生不存在");
        }
        JsonObject schedule = store.find("regSchedules", "PointId", Store.text(record, "SchemaCode").split("-")[0]);
        if (schedule == null) {
            return Reply.fail("排班不存在");
        }
        String date = Store.text(record, "BookDate");
        if (booked(Store.text(schedule, "PointId"), date) >= Store.integer(schedule, "Total")) {
            return Reply.fail("该排班已约满");
        }
        if (!Store.text(record, "Number").isEmpty() && PlatformRoutes.slotLeft(store, Store.text(record, "Number")) <= 0) {
            return Reply.fail("该时段已约满");
        }
        for (JsonObject b : store.where("regBookings", "IdCard", Store.text(record, "IdCard"))) {
            if (Store.text(b, "SchemaCode").equals(Store.text(schedule, "PointId")) && Store.text(b, "BookDate").equals(date)) {
                return Reply.fail("该患者已预约此号源");
            }
        }
        JsonObject b = record.deepCopy();
        b.addProperty("RegId", store.nextId("RegId", "regBookings"));
        b.addProperty("SchemaCode", Store.text(schedule, "PointId"));
        b.addProperty("DoctId", Store.integer(doctor, "DoctId"));
        b.addProperty("AddTime", now("yyyy-MM-dd HH:mm:ss"));
        store.table("regBookings").add(b);
        return Reply.ok(Store.integer(b, "RegId"));
    }
}
