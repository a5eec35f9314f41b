// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the peer jobs that no other group answers: the doctors the caller may know
 * (PeerAddFriend) and the phone contacts on the platform (TongXunLuAddFriend). The peer groups,
 * IsMyLink (PatientRoutes) and a hospital's doctors, a doctor's detail (ReferralRoutes) serve the
 * peer screens as they are.
 */
final class PeerRoutes {

    private final StubServer server;
    private final Store store;

    private PeerRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        PeerRoutes r = new PeerRoutes(server);
        server.route("/api/Doct/GetBeKnowedDocts", r::getBeKnowedDocts);
        server.route("/api/Sys/GetSystemUserListByPhoneNo", r::getSystemUsersByPhone);
    }


    /** The caller's link to the user, or null. */
    private JsonObject linkTo(int owner, int toUserId) {
        for (JsonObject link : store.where("sysLinks", "UserId", owner)) {
            if (Store.integer(link, "ToUserId") == toUserId) {
                return link;
            }
        }
        return null;
    }

    /** A doctor row as the app's Doctor reads it. */
    static JsonObject doctor(StubServer server, JsonObject d) {
        Store store = server.store();
        JsonObject o = new JsonObject();
        for (String f : new String[]{"DoctId", "SysUserId", "DoctName", "DoctSex", "HospId", "DeptId", "DoctIntro", "DoctGoodAt", "HisCode", "DoctPhoto"}) {
            if (d.has(f)) {
                o.add(f, d.get(f));
            }
        }
        JsonObject hosp = store.find("hospitals", "HospId", Store.integer(d, "HospId"));
        o.addProperty("HospName", hosp == null ? Store.text(d, "HospName") : Store.text(hosp, "HospName"));
        JsonObject dept = store.find("departments", "HoptDeptId", Store.integer(d, "DeptId"));
        o.addProperty("DeptName", dept == null ? "" : Store.text(dept, "DeptName"));
        o.addProperty("DoctRank", rankName(store, Store.text(d, "DoctLevel")));
        String photo = Store.text(d, "DoctPhoto");
        o.addProperty("DoctPhoto", photo.startsWith("/") ? server.baseUrl() + photo : photo);
        return o;
    }

    /** The DOCT_LEVEL entry whose number is level, e.g. "1" -> "主任医师". */
    static String rankName(Store store, String level) {
        JsonObject ranks = store.dicts.has("DOCT_LEVEL") ? store.dicts.getAsJsonObject("DOCT_LEVEL") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : ranks.entrySet()) {
            if (e.getValue().getAsString().equals(level)) {
                return e.getKey();
            }
        }
        return "";
    }

    /**
     * pageIndex from 0, pageSize: approved doctors other than the caller who are not yet among
     * the caller's contacts, those of the caller's hospital first.
     */
    private Reply getBeKnowedDocts(Request req) {
        JsonObject me = store.doctor(req.token);
        if (me == null) {
            return Reply.envelope(401, false, "请先登录", null);
        }
        int mySysUserId = Store.integer(me, "SysUserId");
        List<JsonObject> sameHospital = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject d : store.table("doctors")) {
            int sysUserId = Store.integer(d, "SysUserId");
            if (sysUserId == mySysUserId || Store.integer(d, "State") != 2 || linkTo(mySysUserId, sysUserId) != null) {
                continue;
            }
            (Store.integer(d, "HospId") == Store.integer(me, "HospId") ? sameHospital : others).add(doctor(server, d));
        }
        sameHospital.addAll(others);
        return Reply.ok(StartRoutes.page(sameHospital, req.intParam("pageIndex", 0), req.intParam("pageSize", 20)));
    }

    /**
     * Body Contact {UserType (1 doctors), PhoneNoList}: a bare array of PhoneContact, one for
     * each number that belongs to a user of that type other than the caller; IsBind tells whether
     * the caller already has them as a contact.
     */
    private Reply getSystemUsersByPhone(Request req) {
        JsonObject me = store.doctor(req.token);
        if (me == null) {
            return Reply.envelope(401, false, "请先登录", null);
        }
        int mySysUserId = Store.integer(me, "SysUserId");
        JsonObject contact = JsonParser.parseString(req.body).getAsJsonObject();
        boolean doctors = Store.integer(contact, "UserType") == 1;
        JsonArray result = new JsonArray();
        List<String> seen = new ArrayList<>();
        JsonArray numbers = contact.has("PhoneNoList") && contact.get("PhoneNoList").isJsonArray()
                ? contact.getAsJsonArray("PhoneNoList") : new JsonArray();
        for (JsonElement n : numbers) {
            String number = n.getAsString().trim();
            if (seen.contains(number)) {
                continue;
            }
            seen.add(number);
            JsonObject user = store.find(doctors ? "doctors" : "patients", "Mobile", number);
            if (user == null || Store.integer(user, "SysUserId") == mySysUserId) {
                continue;
            }
            JsonObject link = linkTo(mySysUserId, Store.integer(user, "SysUserId"));
            JsonObject group = link == null ? null : store.find("sysLinkGroups", "GroupId", Store.integer(link, "GroupId"));
            JsonObject p = new JsonObject();
            p.addProperty("UserId", String.valueOf(Store.integer(user, "SysUserId")));
            p.addProperty("UserDoctId", String.valueOf(Store.integer(user, "DoctId")));
            p.addProperty("UserName", doctors ? Store.text(user, "DoctName") : Store.text(user, "Name"));
            p.addProperty("UserTel", number);
            p.addProperty("UserType", String.valueOf(Store.integer(contact, "UserType")));
            p.addProperty("HeadUrl", doctors ? Store.text(doctor(server, user), "DoctPhoto") : "");
            p.addProperty("UserRemark", doctors ? doctor(server, user).get("HospName").getAsString() : "");
            p.addProperty("GroupNmae", group == null ? "" : Store.text(group, "GroupName"));
            p.addProperty("IsBind", link != null);
            result.add(p);
        }
        return Reply.json(200, result);
    }
}
