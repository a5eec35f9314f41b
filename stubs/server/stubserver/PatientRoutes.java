// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The endpoints of the patient jobs: the doctor's patients in their groups (MainPatientActivity's
 * "all patients", GroupLinkListActivity, SysGroupDialog), a patient's detail, friendship, remark
 * (PatientDetail2Activity), and the medical records: visits (PatientEmrRecordActivity), clinic and
 * inpatient detail, prescriptions, lab and imaging reports, photos, course records, long and
 * temporary orders (PatientEmrClincDetailActivity, PatientEmrInhDetailActivity and its tabs,
 * DrugPrescriptionActivity, PatientYizhuActivity).
 * <p>
 * Tables: sysLinkGroups (a user's contact groups, GroupType 1 peers, 2 patients), sysLinks (a
 * user's contacts: UserId the owner, ToUserId the contact's SysUserId, MemId, GroupId, Type),
 * healthDocs (per MemId: what ReferralRoutes' GetMemberInfo adds for PatientHealthDocActivity and
 * PatientEmrUserActivity), caseSeeRecords (visits: SeeType 1 clinic, 0 inpatient), presDetails,
 * lisReports, pacsReports, caseSeePhotos, caseSeeCourses, inpatientOrders.
 */
final class PatientRoutes {

    private final Store store;

    private PatientRoutes(StubServer server) {
        this.store = server.store();
    }

    static void register(StubServer server) {
        PatientRoutes r = new PatientRoutes(server);
        server.route("/api/Sys/GetSysLinkGorupByUserId", r::getGroups);
        server.route("/api/Sys/AddSysLinkGorup", r::addGroup);
        server.route("/api/Sys/GetToUserInfo", r::getToUserInfo);
        server.route("/api/Sys/IsMyLink", r::isMyLink);
        server.route("/api/Sys/AddSysLink", r::addLink);
        server.route("/api/Sys/ModifyRemark", r::modifyRemark);
        server.route("/api/User/GetUserCaseSeeRecord", r::getCaseSeeRecord);
        server.route("/api/User/GetPresDetailsByReg", r::getPresDetails);
        server.route("/api/Hosp/QueryLis", req -> r.queryReports(req, "lisReports"));
        server.route("/api/Hosp/QueryPacs", req -> r.queryReports(req, "pacsReports"));
        server.route("/api/User/GetUserCaseSeePhotos", r::getCaseSeePhotos);
        server.route("/api/User/GetUserCaseSeeCourses", r::getCaseSeeCourses);
        server.route("/api/Hosp/QueryInpatientOrder", r::queryInpatientOrders);
    }

    /** The SysUserId of the request's Bearer token, or null. */
    private Integer currentUser(Request req) {
        return store.tokens.get(req.token);
    }


    // ---- groups and links ------------------------------------------------------------------

    /** The name and head of a user: a patient's Name or a doctor's DoctName. */
    private JsonObject person(int sysUserId) {
        JsonObject p = store.find("patients", "SysUserId", sysUserId);
        return p != null ? p : store.find("doctors", "SysUserId", sysUserId);
    }

    private static String nameOf(JsonObject person) {
        if (person == null) {
            return "";
        }
        return person.has("Name") ? Store.text(person, "Name") : Store.text(person, "DoctName");
    }

    private JsonObject imAccount(JsonObject link, JsonObject group) {
        JsonObject person = person(Store.integer(link, "ToUserId"));
        JsonObject a = new JsonObject();
        a.addProperty("UserId", Store.integer(link, "ToUserId"));
        a.addProperty("MemId", Store.integer(link, "MemId"));
        a.addProperty("LinkId", Store.integer(link, "LinkId"));
        a.addProperty("Type", Store.integer(link, "Type"));
        a.addProperty("UserName", nameOf(person));
        a.addProperty("UserRemark", Store.text(link, "UserRemark"));
        a.addProperty("HeadUrl", person == null ? "" : Store.text(person, "HeadUrl"));
        a.addProperty("UserDoctId", person == null ? 0 : Store.integer(person, "DoctId"));
        a.addProperty("GroupIdEx", Store.integer(group, "GroupId"));
        a.addProperty("GroupNameEx", Store.text(group, "GroupName"));
        return a;
    }

    /** groupType, haveToUserList (1: with each group's contacts): the doctor's groups, in their order. */
    private Reply getGroups(Request req) {
        Integer user = currentUser(req);
        if (user == null) {
            return Reply.notLoggedIn();
        }
        int groupType = req.intParam("groupType", 0);
        boolean withUsers = req.intParam("haveToUserList", 0) == 1;
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject g : store.where("sysLinkGroups", "UserId", user)) {
            if (Store.integer(g, "GroupType") == groupType) {
                groups.add(g);
            }
        }
        groups.sort(Comparator.comparingInt(g -> Store.integer(g, "GroupOrder")));
        JsonArray out = new JsonArray();
        for (JsonObject g : groups) {
            JsonObject item = g.deepCopy();
            JsonArray users = new JsonArray();
            for (JsonObject link : store.where("sysLinks", "GroupId", Store.integer(g, "GroupId"))) {
                users.add(imAccount(link, g));
            }
            item.addProperty("Count", users.size());
            item.add("ToUserList", withUsers ? users : new JsonArray());
            out.add(item);
        }
        return Reply.ok(out);
    }

    /** groupName, groupType: a new group of the doctor's at the end; data its GroupId. */
    private Reply addGroup(Request req) {
        Integer user = currentUser(req);
        if (user == null) {
            return Reply.notLoggedIn();
        }
        String name = req.param("groupName").trim();
        int type = req.intParam("groupType", 0);
        if (name.isEmpty()) {
            return Reply.fail("请输入分组名称");
        }
        int order = 0;
        for (JsonObject g : store.where("sysLinkGroups", "UserId", user)) {
            if (Store.integer(g, "GroupType") == type) {
                if (Store.text(g, "GroupName").equals(name)) {
                    return Reply.fail("分组已存在");
                }
                order = Math.max(order, Store.integer(g, "GroupOrder") + 1);
            }
        }
        JsonObject g = new JsonObject();
        int id = store.nextId("GroupId", "sysLinkGroups");
        g.addProperty("GroupId", id);
        g.addProperty("UserId", user);
        g.addProperty("GroupType", type);
        g.addProperty("GroupName", name);
        g.addProperty("GroupOrder", order);
        g.addProperty("IsPublic", 0);
        store.table("sysLinkGroups").add(g);
        return Reply.ok(id);
    }

    /** The doctor's link to the user, or null. */
    private JsonObject linkTo(int owner, int toUserId) {
        for (JsonObject link : store.where("sysLinks", "UserId", owner)) {
            if (Store.integer(link, "ToUserId") == toUserId) {
                return link;
            }
        }
        return null;
    }

    /** userToId: GroupMember, the user with the doctor's link to them (LinkId 0 without one). */
    private Reply getToUserInfo(Request req) {
        Integer user = currentUser(req);
        if (user == null) {
            return Reply.notLoggedIn();
        }
        int toUserId = req.intParam("userToId", 0);
        JsonObject person = person(toUserId);
        if (person == null) {
            return Reply.fail("用户不存在");
        }
        boolean isPatient = person.has("MemberId");
        JsonObject link = linkTo(user, toUserId);
        JsonObject m = new JsonObject();
        m.addProperty("UserId", toUserId);
        m.addProperty("MemId", isPatient ? Store.integer(person, "MemberId") : 0);
        m.addProperty("UserName", nameOf(person));
        m.addProperty("UserTel", Store.text(person, "Mobile"));
        m.addProperty("HeadUrl", Store.text(person, "HeadUrl"));
        m.addProperty("UserType", isPatient ? 2 : 1);
        m.addProperty("UserDoctId", isPatient ? 0 : Store.integer(person, "DoctId"));
        m.addProperty("LinkId", link == null ? 0 : Store.integer(link, "LinkId"));
        m.addProperty("UserRemark", link == null ? "" : Store.text(link, "UserRemark"));
        if (link != null) {
            JsonObject group = store.find("sysLinkGroups", "GroupId", Store.integer(link, "GroupId"));
            m.addProperty("GroupId", Store.integer(link, "GroupId"));
            m.addProperty("GroupName", group == null ? "" : Store.text(group, "GroupName"));
            m.addProperty("GroupOrder", group == null ? 0 : Store.integer(group, "GroupOrder"));
        }
        return Reply.ok(m);
    }

    /** userToId, type, memberId: data true when the user is among the doctor's contacts of that type. */
    private Reply isMyLink(Request req) {
        Integer user = currentUser(req);
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JsonObject link = linkTo(user, req.intParam("userToId", 0));
        return Reply.ok(link != null && Store.integer(link, "Type") == req.intParam("type", 0));
    }

    /** userToId, groupId (one of the doctor's groups), memberId: adds the user to the group; data the LinkId. */
    private Reply addLink(Request req) {
        Integer user = currentUser(req);
        if (user == null) {
            return Reply.notLoggedIn();
        }
        int toUserId = req.intParam("userToId", 0);
        JsonObject person = person(toUserId);
        if (person == null) {
            return Reply.fail("用户不存在");
        }
        JsonObject group = store.find("sysLinkGroups", "GroupId", req.intParam("groupId", 0));
        if (group == null || Store.integer(group, "UserId") != user) {
            return Reply.fail("分组不存在");
        }
        if (linkTo(user, toUserId) != null) {
            return Reply.fail("已经是好友");
        }
        JsonObject link = new JsonObject();
        int id = store.nextId("LinkId", "sysLinks");
        link.addProperty("LinkId", id);
        link.addProperty("UserId", user);
        link.addProperty("ToUserId", toUserId);
        int memId = req.intParam("memberId", 0);
        link.addProperty("MemId", memId > 0 ? memId : Store.integer(person, "MemberId"));
        link.addProperty("GroupId", Store.integer(group, "GroupId"));
        link.addProperty("Type", Store.integer(group, "GroupType"));
        link.addProperty("UserRemark", "");
        store.table("sysLinks").add(link);
        return Reply.ok(id);
    }

    /** linkId (the doctor's), remark: data true when the remark was kept. */
    private Reply modifyRemark(Request req) {
        Integer user = currentUser(req);
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JsonObject link = store.find("sysLinks", "LinkId", req.intParam("linkId", 0));
        if (link == null || Store.integer(link, "UserId") != user) {
            return Reply.ok(false);
        }
        link.addProperty("UserRemark", req.param("remark"));
        return Reply.ok(true);
    }

    // ---- medical records -------------------------------------------------------------------

    /** A visit with the patient's name and sex. */
    private JsonObject caseSeeRecord(JsonObject row) {
        JsonObject r = row.deepCopy();
        JsonObject patient = store.find("patients", "MemberId", Store.integer(row, "MemId"));
        if (patient != null) {
            r.addProperty("MemName", Store.text(patient, "Name"));
            r.addProperty("MemSex", Store.integer(patient, "Sex"));
        }
        JsonObject hosp = store.find("hospitals", "HospId", Store.integer(row, "HospId"));
        if (hosp != null) {
            r.addProperty("HospName", Store.text(hosp, "HospName"));
        }
        return r;
    }

    /**
     * seeId: one visit (CaseSeeRecord); or memberId, pageIndex from 0, pageCount: a page of the
     * member's visits, the latest first.
     */
    private Reply getCaseSeeRecord(Request req) {
        if (!req.param("seeId").isEmpty()) {
            JsonObject row = store.find("caseSeeRecords", "SeeId", req.intParam("seeId", 0));
            return row == null ? Reply.fail("没有找到电子病历") : Reply.ok(caseSeeRecord(row));
        }
        List<JsonObject> rows = new ArrayList<>(store.where("caseSeeRecords", "MemId", req.intParam("memberId", 0)));
        rows.sort((a, b) -> Store.text(b, "SeeDate").compareTo(Store.text(a, "SeeDate")));
        JsonArray out = new JsonArray();
        for (JsonObject row : page(rows, req.intParam("pageIndex", 0), req.intParam("pageCount", 20))) {
            out.add(caseSeeRecord(row));
        }
        return Reply.ok(out);
    }

    private static List<JsonObject> page(List<JsonObject> rows, int index, int size) {
        int from = Math.max(0, index) * Math.max(1, size);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return rows.subList(from, Math.min(rows.size(), from + Math.max(1, size)));
    }

    /** regId (the visit's SquenceNo), hospId, pageIndex from 0, pageSize: the visit's prescribed drugs. */
    private Reply getPresDetails(Request req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.where("presDetails", "SquenceNo", req.param("regId"))) {
            if (Store.integer(row, "HospId") == req.intParam("hospId", 0)) {
                rows.add(row);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject row : page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 10))) {
            out.add(row);
        }
        return Reply.ok(out);
    }

    /**
     * hospId, cardNo (the patient number), startDate, endDate (yyyy-MM-dd, both included), clinicNo
     * (the visit's SquenceNo; empty: any), patType (ignored): a bare array of SurveyReport, as
     * ResponseParser.parseSurveyReports reads it.
     */
    private Reply queryReports(Request req, String table) {
        String start = req.param("startDate");
        String end = req.param("endDate");
        String clinicNo = req.param("clinicNo");
        JsonArray out = new JsonArray();
        for (JsonObject row : store.where(table, "CardNo", req.param("cardNo"))) {
            String day = Store.text(row, "Date");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (Store.integer(row, "HospId") != req.intParam("hospId", 0)
                    || (!clinicNo.isEmpty() && !clinicNo.equals(Store.text(row, "ClinicNo")))
                    || (!start.isEmpty() && day.compareTo(start) < 0)
                    || (!end.isEmpty() && day.compareTo(end) > 0)) {
                continue;
            }
            out.add(row);
        }
        return Reply.json(200, out);
    }

    /** seeId: the visit's photos (MedicalRecordImage; PhotoType 0 checks, 1 prescriptions). */
    private Reply getCaseSeePhotos(Request req) {
        return Reply.ok(list(store.where("caseSeePhotos", "SeeId", req.intParam("seeId", 0))));
    }

    /** seeId: the stay's course records (CourseRecord), oldest first. */
    private Reply getCaseSeeCourses(Request req) {
        List<JsonObject> rows = new ArrayList<>(store.where("caseSeeCourses", "SeeId", req.intParam("seeId", 0)));
        rows.sort(Comparator.comparing(r -> Store.text(r, "AddTime")));
        return Reply.ok(list(rows));
    }

    /** type ("0" long-term, "1" temporary), hospId, patientNo (the stay's SquenceNo): MedicationOrder list. */
    private Reply queryInpatientOrders(Request req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.where("inpatientOrders", "PatientNo", req.param("patientNo"))) {
            if (Store.integer(row, "HospId") == req.intParam("hospId", 0)
                    && Store.text(row, "Type").equals(req.param("type"))) {
                rows.add(row);
            }
        }
        return Reply.ok(list(rows));
    }

    private static JsonArray list(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            out.add(row);
        }
        return out;
    }
}
