// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The endpoints of the doctor's personal screens: PersonalActivity (recommend code), the profile
 * (ModifyPersonalInfoActivity, its avatar upload), password and mobile changes
 * (ModifyPasswordActivty, SettingActivity, ModifyMobileActivity, UpdatePhoneActivity), feedback,
 * service times, evaluations, gifts, the consult fee and the app update with its package.
 */
final class PersonalRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    private final Store store;

    private PersonalRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        PersonalRoutes r = new PersonalRoutes(server);
        r.storePackages();
        server.route("/api/Doct/GetRecommendCode", r::getRecommendCode);
        server.route("/api/Doct/ModifyDoctInfo", r::modifyDoctInfo);
        server.route("/api/Doct/UploadPhoto", r::uploadPhoto);
        server.route("/api/Doct/ModifyPassword", r::modifyPassword);
        server.route("/api/Doct/ValidatePassword", r::validatePassword);
        server.route("/api/Sms/ChangeMobileValicode", r::changeMobileValicode);
        server.route("/api/Doct/ModifyMobile", r::modifyMobile);
        server.route("/api/base/Feedback", r::feedback);
        server.route("/api/Doct/SetOnlineTimes", r::setOnlineTimes);
        server.route("/api/doct/GetEvaluates", r::getEvaluates);
        server.route("/api/Member/GetMyGifts", r::getMyGifts);
        server.route("/api/Member/GetGiftLogs", r::getGiftLogs);
        server.route("/api/Ask/GetGraphicCost", r::getGraphicCost);
        server.route("/api/Doct/ModifyService", r::modifyService);
        server.route("/api/Base/CheckUpdate", r::checkUpdate);
    }



    // ---- PersonalActivity ------------------------------------------------------------------

    /** data: the doctor's recommend code, issued on first asking and kept. */
    private Reply getRecommendCode(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        if (Store.text(doctor, "RecommendCode").isEmpty()) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(letters.charAt(RANDOM.nextInt(letters.length())));
            }
            doctor.addProperty("RecommendCode", code.toString());
        }
        return Reply.ok(Store.text(doctor, "RecommendCode"));
    }

    // ---- ModifyPersonalInfoActivity --------------------------------------------------------

    /**
     * Body: the DoctorInfo JSON. Keeps name, contact phone, hospital, department, rank
     * (DoctLevel), intro and good-at; GetDoctInfo then gives them back.
     */
    private Reply modifyDoctInfo(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject info = JsonParser.parseString(req.body).getAsJsonObject();
        String name = Store.text(info, "DoctName").trim();
        if (name.isEmpty()) {
            return Reply.fail("请输入姓名");
        }
        int hospId = Store.integer(info, "HospId");
        int deptId = Store.integer(info, "DeptId");
        JsonObject dept = store.find("departments", "HoptDeptId", deptId);
        if (deptId != 0 && (dept == null || Store.integer(dept, "HospId") != hospId)) {
            return Reply.fail("科室不属于所选医院");
        }
        doctor.addProperty("DoctName", name);
        doctor.addProperty("DoctTel", Store.text(info, "DoctTel"));
        doctor.addProperty("HospId", hospId);
        doctor.addProperty("HospName", Store.text(info, "HospName"));
        doctor.addProperty("DeptId", deptId);
        if (!Store.text(info, "DoctLevel").isEmpty()) {
            doctor.addProperty("DoctLevel", Store.text(info, "DoctLevel"));
        }
        doctor.addProperty("DoctIntro", Store.text(info, "DoctIntro"));
        doctor.addProperty("DoctGoodAt", Store.text(info, "DoctGoodAt"));
        return Reply.ok(true);
    }

    /** Multipart uploadFile: the clipped avatar; it becomes the doctor's DoctPhoto. */
    private Reply uploadPhoto(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        Request.Part part = req.files.get("uploadFile");
        if (part == null || part.data.length == 0) {
            return Reply.fail("文件不存在");
        }
        String name = "photo" + Store.integer(doctor, "DoctId") + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        store.files.put(name, new Store.StoredFile("image/jpeg", part.data));
        doctor.addProperty("DoctPhoto", "/files/" + name);
        return Reply.ok(server.fileUrl(name));
    }

    // ---- password and mobile ---------------------------------------------------------------

    /** oldPwd, newPwd: both AppContext.sign of the plain text; the old one must match. */
    private Reply modifyPassword(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        // ModifyPasswordActivty shows "修改密码失败" followed by msg
        if (!Store.text(doctor, "PasswordHash").equalsIgnoreCase(req.param("oldPwd"))) {
            return Reply.fail("：原密码错误");
        }
        if (req.param("newPwd").isEmpty()) {
            return Reply.fail("：请输入新密码");
        }
        doctor.addProperty("PasswordHash", req.param("newPwd").toUpperCase());
        return Reply.ok(true);
    }

    /** password: AppContext.sign of the plain text; data whether it is the doctor's. */
    private Reply validatePassword(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        boolean belongs = Store.text(doctor, "PasswordHash").equalsIgnoreCase(req.param("password"));
        return belongs ? Reply.ok(true) : Reply.envelope(200, false, "密码不正确", false);
    }

    /** mobile, key, vcode: checks the image code; the new mobile must be free. data is the SMS code. */
    private Reply changeMobileValicode(Request req) {
        String mobile = req.param("mobile");
        String captcha = store.captchas.get(req.param("key"));
        if (captcha == null || !captcha.equalsIgnoreCase(req.param("vcode").trim())) {
            return Reply.fail("图片验证码错误");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("手机号码格式不正确");
        }
        if (store.find("doctors", "Mobile", mobile) != null) {
            return Reply.fail("该手机号已注册");
        }
        store.captchas.remove(req.param("key"));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.smsCodes.put("mobile:" + mobile, code);
        return Reply.ok(code);
    }

    /** password (signed), mobile, code, sign: the doctor's account moves to the new mobile. */
    private Reply modifyMobile(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String password = req.param("password");
        String mobile = req.param("mobile");
        String code = req.param("code");
        if (!StartRoutes.requestSign(mobile, password, code).equalsIgnoreCase(req.param("sign"))) {
            return Reply.fail("签名错误");
        }
        if (!Store.text(doctor, "PasswordHash").equalsIgnoreCase(password)) {
            return Reply.fail("密码不正确");
        }
        if (!code.equals(store.smsCodes.get("mobile:" + mobile))) {
            return Reply.fail("验证码错误");
        }
        if (store.find("doctors", "Mobile", mobile) != null) {
            return Reply.fail("该手机号已注册");
        }
        store.smsCodes.remove("mobile:" + mobile);
        doctor.addProperty("Mobile", mobile);
        return Reply.ok(true);
    }

    // ---- FeedbackActivity, ServiceTimeActivity ---------------------------------------------

    /** Body AppMessage {AppType, Content}; kept in the table feedbacks. */
    private Reply feedback(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject message = JsonParser.parseString(req.body).getAsJsonObject();
        if (Store.text(message, "Content").trim().isEmpty()) {
            return Reply.fail("请输入反馈内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("FeedbackId", store.nextId("FeedbackId", "feedbacks"));
        row.addProperty("SysUserId", Store.integer(doctor, "SysUserId"));
        row.addProperty("AppType", Store.integer(message, "AppType"));
        row.addProperty("Content", Store.text(message, "Content"));
        store.table("feedbacks").add(row);
        return Reply.ok(true);
    }

    /** startTime, endTime as HH:mm; kept in the form GetDoctInfo gives them ("yyyy-MM-dd HH:mm:ss"). */
    private Reply setOnlineTimes(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String start = req.param("startTime");
        String end = req.param("endTime");
        if (!start.matches("\\d{2}:\\d{2}") || !end.matches("\\d{2}:\\d{2}")) {
            return Reply.fail("时间格式不正确");
        }
        if (start.compareTo(end) >= 0) {
            return Reply.fail("开始时间必须小于结束时间");
        }
        doctor.addProperty("OnlineStartTime", "2000-01-01 " + start + ":00");
        doctor.addProperty("OnlineEndTime", "2000-01-01 " + end + ":00");
        return Reply.ok(true);
    }

    // ---- EvaluateActivity ------------------------------------------------------------------

    /** busType ("" all), pageIndex from 0, pageSize: the doctor's evaluations as DoctorEvaluation, newest first. */
    private Reply getEvaluates(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        String busType = req.param("busType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : store.where("evaluations", "DoctId", Store.integer(doctor, "DoctId"))) {
            if (busType.isEmpty() || Store.text(e, "BusType").equals(busType)) {
                found.add(e);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.text(b, "AddTime").compareTo(Store.text(a, "AddTime"));
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject e : StartRoutes.page(found, req.intParam("pageIndex", 0), req.intParam("pageSize", 20))) {
            JsonObject item = new JsonObject();
            item.addProperty("EvalId", Store.integer(e, "EvaluateId"));
            item.addProperty("DoctId", Store.integer(e, "DoctId"));
            item.addProperty("BusType", Store.integer(e, "BusType"));
            item.addProperty("EvalStar", Store.integer(e, "Score"));
            item.addProperty("EvalContent", Store.text(e, "Content"));
            item.addProperty("EvalDate", Store.text(e, "AddTime"));
            JsonObject patient = store.find("patients", "MemberId", Store.integer(e, "MemberId"));
            item.addProperty("DiagnoseName", patient == null ? "" : Store.text(patient, "Name"));
            result.add(item);
        }
        return Reply.ok(result);
    }

    // ---- MyGiftActivity, GiftViewActivity --------------------------------------------------

    /** The gifts the doctor received (giftLogs), one GiftItem a kind with the amount summed. */
    private Reply getMyGifts(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        Map<Integer, JsonObject> byGift = new LinkedHashMap<>();
        for (JsonObject log : store.where("giftLogs", "ToDoctId", Store.integer(doctor, "DoctId"))) {
            int giftId = Store.integer(log, "GiftId");
            JsonObject item = byGift.get(giftId);
            if (item == null) {
                JsonObject gift = store.find("gifts", "GiftId", giftId);
                if (gift == null) {
                    continue;
                }
                item = gift.deepCopy();
                item.addProperty("Amount", 0);
                if (Store.text(gift, "Image1").startsWith("/")) {
                    item.addProperty("Image1", server.baseUrl() + Store.text(gift, "Image1"));
                }
                byGift.put(giftId, item);
            }
            item.addProperty("Amount", Store.integer(item, "Amount") + Store.integer(log, "Amount"));
        }
        return Reply.ok(new ArrayList<>(byGift.values()));
    }

    /** giftId, pageIndex from 0, pageSize: the doctor's received logs of that gift, newest first. */
    private Reply getGiftLogs(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject log : store.where("giftLogs", "ToDoctId", Store.integer(doctor, "DoctId"))) {
            if (Store.integer(log, "GiftId") == req.intParam("giftId", -1)) {
                found.add(log);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.text(b, "LogTime").compareTo(Store.text(a, "LogTime"));
            }
        });
        return Reply.ok(StartRoutes.page(found, req.intParam("pageIndex", 0), req.intParam("pageSize", 15)));
    }

    // ---- AskCostSettingActivity ------------------------------------------------------------

    /** doctId: data the graphic consult fee, -1 when the doctor does not offer it. */
    private Reply getGraphicCost(Request req) {
        JsonObject doctor = store.find("doctors", "DoctId", req.intParam("doctId", -1));
        if (doctor == null) {
            return Reply.fail("医生不存在");
        }
        boolean offered = doctor.has("Graphic") ? Store.integer(doctor, "Graphic") == 1 : Store.text(doctor, "IsAsk").equals("true");
        return Reply.ok(offered ? doctor.get("GraphicCost").getAsDouble() : -1);
    }

    /** Form Graphic (1 offered), GraphicCost, and the same for Telphone and Video (kept when given as numbers). */
    private Reply modifyService(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        for (String service : new String[]{"Graphic", "Telphone", "Video"}) {
            String cost = req.param(service + "Cost");
            if (cost.matches("\\d+(\\.\\d+)?")) {
                doctor.addProperty(service, req.intParam(service, 0));
                doctor.addProperty(service + "Cost", Double.parseDouble(cost));
            } else if (service.equals("Graphic") && req.intParam(service, -1) == 0) {
                doctor.addProperty(service, 0);
            }
        }
        return Reply.ok(true);
    }

    // ---- app update ------------------------------------------------------------------------

    /** Each appVersions row's package, made up here and served under /files/. */
    private void storePackages() {
        for (JsonObject v : store.table("appVersions")) {
            String name = "yunyidoctor-" + Store.text(v, "VersionNo") + ".apk";
            // The package is filler, not an installable APK: its length is FileSize taken as
            // megabytes (e.g. 2.5 gives 2.5 × 1024 × 1024 = 2621440 bytes, or 1 byte when FileSize
            // is empty), and the bytes are random, so only the download's size matches what the
            // row claims.
            byte[] data = new byte[(int) (Store.text(v, "FileSize").isEmpty() ? 1 : v.get("FileSize").getAsDouble() * 1024 * 1024)];
            RANDOM.nextBytes(data);
            store.files.put(name, new Store.StoredFile("application/vnd.android.package-archive", data));
            v.addProperty("File", name);
        }
    }

    /**
     * type (1 doctor app), version (the app's version code): the newest version of that type
     * above it, as AppVersion both in data and at the top (parseAppVersion reads the whole
     * reply); without a newer one the reply has no data.
     */
    private Reply checkUpdate(Request req) {
        JsonObject newest = null;
        for (JsonObject v : store.where("appVersions", "Type", req.intParam("type", 1))) {
            if (Store.integer(v, "VersionInc") > req.intParam("version", 0)
                    && (newest == null || Store.integer(v, "VersionInc") > Store.integer(newest, "VersionInc"))) {
                newest = v;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("succeed", true);
        reply.addProperty("msg", newest == null ? "已经是最新版本" : "");
        if (newest != null) {
            JsonObject version = newest.deepCopy();
            version.remove("File");
            version.addProperty("DownUrl", server.fileUrl(Store.text(newest, "File")));
            reply.add("data", version);
            for (Map.Entry<String, JsonElement> e : version.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        return Reply.json(200, reply);
    }
}
