// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The endpoints of the start jobs: server addresses (GuideActivity), login (WelcomeActivity,
 * LoginActivity), registering a doctor with image code, SMS code and photos (RegisterActivity,
 * RegisterUserInfoActivity and its hospital, department and rank dialogs), finding a password
 * (FindPasswordActivity), the first data of the home tab (MainIndexActivity) and the crash
 * report (CrashHandler). The patient and peer tabs read only the local store at first.
 */
final class StartRoutes {

    /** Fields of a doctor row that are the server's own and never sent as DoctorInfo. */
    private static final String[] PRIVATE_DOCTOR_FIELDS = {"Mobile", "Password", "PasswordHash", "State", "Submitted", "Photos", "Charm"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    private final Store store;

    private StartRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        StartRoutes r = new StartRoutes(server);
        r.hashSeedPasswords();
        server.route("/api/Base/GetUrls", r::getUrls);
        server.route("/api/Doct/Login", r::login);
        server.route("/api/Doct/GetDoctInfo", r::getDoctInfo);
        server.route("/api/Sms/GetValidateImage", r::getValidateImage);
        server.route("/api/User/IsMobileRegisted", r::isMobileRegisted);
        server.route("/api/Sms/RegValicode", req -> r.issueSmsCode(req, "reg"));
        server.route("/api/Sms/FindPwdValicode", req -> r.issueSmsCode(req, "pwd"));
        server.route("/api/Doct/Register", r::registerAccount);
        server.route("/api/Doct/RegisterDoct", r::registerDoctor);
        server.route("/api/hosp/GetNearHosps", r::getNearHosps);
        server.route("/api/Hosp/GetHospDepts", r::getHospDepts);
        server.route("/api/Base/GetDictItems", r::getDictItems);
        server.route("/api/Doct/FindPassword", r::findPassword);
        server.route("/api/Doct/GetHomeStatInfo", r::getHomeStatInfo);
        server.route("/api/Cms/GetArticles", r::getArticles);
        server.route("/api/Diagnose/GetMyCliRequestCount", r::getMyCliRequestCount);
        server.route("/api/Ask/GetAskCount", r::getAskCount);
        server.route("/api/Base/LogException", r::logException);
        server.routePrefix("/files/", r::getFile);
    }

    // ---- signatures, as the app makes them -------------------------------------------------

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AppContext.sign: the password as the app sends it at login and with a new password. */
    static String passwordHash(String plain) {
        return md5("SALT_PREFIX_PLACEHOLDER" + plain + "SALT_SUFFIX_PLACEHOLDER").toUpperCase();
    }

    /** HttpApi's request sign over "Mobile=..&Password=..&VCode=..". */
    static String requestSign(String mobile, String password, String vcode) {
        return md5("<SIGN_PREFIX>" + "Mobile=" + mobile + "&Password=" + password + "&VCode=" + vcode + "<SIGN_SUFFIX>");
    }

    /** The data file holds plain passwords; the server keeps only their hash. */
    private void hashSeedPasswords() {
        for (JsonObject d : store.table("doctors")) {
            if (d.has("Password")) {
                d.addProperty("PasswordHash", passwordHash(Store.text(d, "Password")));
                d.remove("Password");
            }
            if (!d.has("Submitted")) {
                d.addProperty("Submitted", true);
            }
        }
    }

    // ---- GuideActivity ---------------------------------------------------------------------

    /** ServerUrls: every address points at this server. */
    private Reply getUrls(Request req) {
        JsonObject urls = new JsonObject();
        urls.addProperty("Core", server.baseUrl());
        urls.addProperty("Shop", server.baseUrl());
        urls.addProperty("SignalR", server.baseUrl() + "/signalr");
        urls.addProperty("Web", server.baseUrl());
        urls.addProperty("WebSocket", server.wsUrl());
        return Reply.ok(urls);
    }

    // ---- login -----------------------------------------------------------------------------

    /** Form Mobile, Password (AppContext.sign of it), DeviceId, AppType, AppVersion; data LoginUser. */
    private Reply login(Request req) {
        JsonObject doctor = store.find("doctors", "Mobile", req.param("Mobile"));
        // LoginActivity shows "登录失败" followed by msg
        if (req.param("Mobile").isEmpty() || doctor == null) {
            return Reply.fail("：该账号未注册");
        }
        if (!Store.text(doctor, "PasswordHash").equalsIgnoreCase(req.param("Password"))) {
            return Reply.fail("：密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, Store.integer(doctor, "SysUserId"));
        JsonObject user = new JsonObject();
        user.addProperty("id", Store.integer(doctor, "SysUserId"));
        user.addProperty("SysUserId", Store.integer(doctor, "SysUserId"));
        user.addProperty("UserId", Store.integer(doctor, "DoctId"));
        user.addProperty("UserName", Store.text(doctor, "Mobile"));
        user.addProperty("Token", token);
        user.addProperty("State", Store.integer(doctor, "State"));
        user.addProperty("SignalR", server.baseUrl() + "/signalr");
        user.addProperty("NeedCertified", false);
        return Reply.ok(user);
    }



    /** DoctorInfo of the logged-in doctor; none before the doctor's details are submitted. */
    private Reply getDoctInfo(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        if (!doctor.get("Submitted").getAsBoolean()) {
            return Reply.fail("请先完善资料");
        }
        return Reply.ok(doctorInfo(doctor));
    }

    private JsonObject doctorInfo(JsonObject doctor) {
        JsonObject info = doctor.deepCopy();
        for (String field : PRIVATE_DOCTOR_FIELDS) {
            info.remove(field);
        }
        info.addProperty("id", Store.integer(doctor, "DoctId"));
        info.addProperty("Account", Store.text(doctor, "Mobile"));
        info.addProperty("DoctTel", Store.text(doctor, doctor.has("DoctTel") ? "DoctTel" : "Mobile"));
        info.addProperty("DoctRank", rankName(Store.text(doctor, "DoctLevel")));
        JsonObject hosp = store.find("hospitals", "HospId", Store.integer(doctor, "HospId"));
        if (hosp != null) {
            info.addProperty("HospName", Store.text(hosp, "HospName"));
        }
        JsonObject dept = store.find("departments", "HoptDeptId", Store.integer(doctor, "DeptId"));
        if (dept != null) {
            info.addProperty("DeptName", Store.text(dept, "DeptName"));
            info.addProperty("DeptType", Store.integer(dept, "DeptType"));
        }
        String photo = Store.text(doctor, "DoctPhoto");
        if (photo.startsWith("/")) {
            info.addProperty("DoctPhoto", server.baseUrl() + photo);
        }
        return info;
    }

    /** The DOCT_LEVEL entry whose number is level, e.g. "1" -> "主任医师". */
    private String rankName(String level) {
        JsonObject ranks = store.dicts.has("DOCT_LEVEL") ? store.dicts.getAsJsonObject("DOCT_LEVEL") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : ranks.entrySet()) {
            if (e.getValue().getAsString().equals(level)) {
                return e.getKey();
            }
        }
        return "";
    }

    // ---- image code, SMS code --------------------------------------------------------------

    /** Bare ImageKey {"Image": base64 PNG, "Key": ...}; the digits are kept under the key. */
    private Reply getValidateImage(Request req) throws IOException {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        String key = UUID.randomUUID().toString();
        store.captchas.put(key, digits.toString());
        store.lastCaptchaText = digits.toString();
        JsonObject image = new JsonObject();
        image.addProperty("Image", Base64.getEncoder().encodeToString(captchaPng(digits.toString())));
        image.addProperty("Key", key);
        return Reply.json(200, image);
    }

    /** data true when the mobile belongs to a doctor (type 1: doctor app). */
    private Reply isMobileRegisted(Request req) {
        return Reply.ok(store.find("doctors", "Mobile", req.param("mobile")) != null);
    }

    /**
     * mobile, key, vcode: checks the image code, then issues an SMS code for the purpose
     * ("reg": a new mobile, "pwd": a registered one). data is the code, which the app compares
     * on its side before sending it back.
     */
    private Reply issueSmsCode(Request req, String purpose) {
        String mobile = req.param("mobile");
        String captcha = store.captchas.get(req.param("key"));
        if (captcha == null || !captcha.equalsIgnoreCase(req.param("vcode").trim())) {
            return Reply.fail("图片验证码错误");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("手机号码格式不正确");
        }
        boolean registered = store.find("doctors", "Mobile", mobile) != null;
        if (purpose.equals("reg") && registered) {
            return Reply.fail("该手机号已注册");
        }
        if (purpose.equals("pwd") && !registered) {
            return Reply.fail("该手机号未注册");
        }
        store.captchas.remove(req.param("key"));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.smsCodes.put(purpose + ":" + mobile, code);
        return Reply.ok(code);
    }

    // ---- registering -----------------------------------------------------------------------

    /** Form Mobile, Password (plain), VCode, Sign; creates the account; data is its SysUserId. */
    private Reply registerAccount(Request req) {
        String mobile = req.param("Mobile");
        String password = req.param("Password");
        String vcode = req.param("VCode");
        // RegisterActivity shows "注册失败" followed by msg
        if (!requestSign(mobile, password, vcode).equalsIgnoreCase(req.param("Sign"))) {
            return Reply.fail("：签名错误");
        }
        if (store.find("doctors", "Mobile", mobile) != null) {
            return Reply.fail("：该手机号已注册");
        }
        if (!vcode.equals(store.smsCodes.get("reg:" + mobile))) {
            return Reply.fail("：验证码错误");
        }
        if (password.isEmpty()) {
            return Reply.fail("：请输入密码");
        }
        store.smsCodes.remove("reg:" + mobile);
        JsonObject doctor = new JsonObject();
        int sysUserId = store.nextId("SysUserId", "doctors", "patients");
        doctor.addProperty("SysUserId", sysUserId);
        doctor.addProperty("DoctId", store.nextId("DoctId", "doctors"));
        doctor.addProperty("Mobile", mobile);
        doctor.addProperty("PasswordHash", passwordHash(password));
        doctor.addProperty("State", 0);
        doctor.addProperty("Submitted", false);
        store.table("doctors").add(doctor);
        return Reply.ok(sysUserId);
    }

    /**
     * Multipart DeptId, DoctCode, HospId, HospName, DoctName, DoctRank (a DOCT_LEVEL number),
     * UserId (the SysUserId from Register), DoctSex, and the photos file1..fileN. The doctor is
     * then under review (State 1), or at once approved (State 2) when the data file's setting
     * approveRegistrations is true. data is the DoctId.
     */
    private Reply registerDoctor(Request req) {
        JsonObject doctor = store.find("doctors", "SysUserId", req.intParam("UserId", -1));
        if (doctor == null) {
            return Reply.fail("用户不存在");
        }
        doctor.addProperty("DeptId", req.intParam("DeptId", 0));
        doctor.addProperty("HisCode", given(req.param("DoctCode")));
        doctor.addProperty("HospId", req.intParam("HospId", 0));
        // a hospital typed in by hand has no id, only its name
        doctor.addProperty("HospName", given(req.param("HospName")));
        doctor.addProperty("DoctName", given(req.param("DoctName")));
        doctor.addProperty("DoctLevel", String.valueOf(req.intParam("DoctRank", 0)));
        doctor.addProperty("DoctSex", req.intParam("DoctSex", 0));
        JsonArray photos = new JsonArray();
        for (Map.Entry<String, Request.Part> e : req.files.entrySet()) {
            String name = "doct" + Store.integer(doctor, "DoctId") + "-" + UUID.randomUUID().toString().substring(0, 8)
                    + "-" + e.getKey() + ".jpg";
            store.files.put(name, new Store.StoredFile(e.getValue().contentType, e.getValue().data));
            photos.add("/files/" + name);
        }
        doctor.add("Photos", photos);
        doctor.addProperty("Submitted", true);
        doctor.addProperty("State", store.setting("approveRegistrations") ? 2 : 1);
        return Reply.ok(Store.integer(doctor, "DoctId"));
    }

    /** HttpApi sends String.valueOf(null) as "null". */
    private static String given(String value) {
        return "null".equals(value) ? "" : value;
    }

    /** areaCode (prefix), keyword (in the name), netHosp ("1"/"true": net hospitals only), pageIndex from 0, pageSize. */
    private Reply getNearHosps(Request req) {
        String area = req.param("areaCode");
        String keyword = req.param("keyword").trim();
        String net = req.param("netHosp");
        boolean netOnly = net.equals("1") || net.equalsIgnoreCase("true");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : store.table("hospitals")) {
            if (!area.isEmpty() && !Store.text(h, "AreaCode").startsWith(area)) {
                continue;
            }
            if (!keyword.isEmpty() && !Store.text(h, "HospName").contains(keyword)) {
                continue;
            }
            if (netOnly && !h.get("NetHosp").getAsBoolean()) {
                continue;
            }
            found.add(h);
        }
        return Reply.ok(page(found, req.intParam("pageIndex", 0), req.intParam("pageSize", 20)));
    }

    /** hospId, type (DeptType: 0 outpatient, 1 inpatient), keyword (in the name). */
    private Reply getHospDepts(Request req) {
        int type = req.intParam("type", -1);
        String keyword = req.param("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : store.where("departments", "HospId", req.intParam("hospId", 0))) {
            if (type >= 0 && Store.integer(d, "DeptType") != type) {
                continue;
            }
            if (!keyword.isEmpty() && !Store.text(d, "DeptName").contains(keyword)) {
                continue;
            }
            found.add(d);
        }
        return Reply.ok(found);
    }

    /** key: a dictionary of the data file, as an object of name -> number. */
    private Reply getDictItems(Request req) {
        JsonElement dict = store.dicts.get(req.param("key"));
        return Reply.ok(dict == null ? new JsonObject() : dict);
    }

    // ---- FindPasswordActivity --------------------------------------------------------------

    /** mobile, newPwd (AppContext.sign of it), code (the SMS code issued), sign. */
    private Reply findPassword(Request req) {
        String mobile = req.param("mobile");
        String newPwd = req.param("newPwd");
        String code = req.param("code");
        JsonObject doctor = store.find("doctors", "Mobile", mobile);
        if (doctor == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!requestSign(mobile, newPwd, code).equalsIgnoreCase(req.param("sign"))) {
            return Reply.fail("签名错误");
        }
        if (!code.equals(store.smsCodes.get("pwd:" + mobile))) {
            return Reply.fail("验证码错误");
        }
        if (newPwd.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        store.smsCodes.remove("pwd:" + mobile);
        doctor.addProperty("PasswordHash", newPwd.toUpperCase());
        return Reply.ok(true);
    }

    // ---- MainIndexActivity -----------------------------------------------------------------

    /** Counts for the home tab, from the state. */
    private Reply getHomeStatInfo(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int doctId = Store.integer(doctor, "DoctId");
        int patients = 0;
        int followers = 0;
        for (JsonObject p : store.table("patients")) {
            if (Store.contains(p, "DoctIds", doctId)) {
                patients++;
            }
            if (Store.contains(p, "FollowDoctIds", doctId)) {
                followers++;
            }
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("UserCount", patients);
        stat.addProperty("RegCount", store.where("regOrders", "DoctId", doctId).size());
        stat.addProperty("AskCount", store.where("asks", "DoctId", doctId).size());
        stat.addProperty("FollowCount", followers);
        stat.addProperty("Charm", Store.integer(doctor, "Charm"));
        stat.addProperty("EvaluateCount", store.where("evaluations", "DoctId", doctId).size());
        return Reply.ok(stat);
    }

    /** hospId, categoryId ("" for all), pageIndex from 0, pageCount; newest first. */
    private Reply getArticles(Request req) {
        String category = req.param("categoryId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : store.where("articles", "HospId", req.intParam("hospId", 0))) {
            if (category.isEmpty() || Store.text(a, "CategoryId").equals(category)) {
                found.add(a);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.text(b, "AddTime").compareTo(Store.text(a, "AddTime"));
            }
        });
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject a : page(found, req.intParam("pageIndex", 0), req.intParam("pageCount", 10))) {
            JsonObject copy = a.deepCopy();
            if (Store.text(a, "ImgUrl").startsWith("/")) {
                copy.addProperty("ImgUrl", server.baseUrl() + Store.text(a, "ImgUrl"));
            }
            result.add(copy);
        }
        return Reply.ok(result);
    }

    /** The open referral (ReqType 0) and consultation (ReqType 1) requests sent to the doctor, as [referrals, consultations]. */
    private Reply getMyCliRequestCount(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int[] counts = new int[2];
        for (JsonObject c : store.where("cliRequests", "ResDoctId", Store.integer(doctor, "DoctId"))) {
            int type = Store.integer(c, "ReqType");
            if (Store.integer(c, "State") == 0 && (type == 0 || type == 1)) {
                counts[type]++;
            }
        }
        return Reply.ok(counts);
    }

    /** askType; {"Count": the doctor's asks of that type still waiting (State 0)}. */
    private Reply getAskCount(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int count = 0;
        int askType = req.intParam("askType", 1);
        for (JsonObject a : store.where("asks", "DoctId", Store.integer(doctor, "DoctId"))) {
            if (Store.integer(a, "State") == 0 && Store.integer(a, "AskType") == askType) {
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("Count", count);
        return Reply.ok(data);
    }

    // ---- CrashHandler ----------------------------------------------------------------------

    /** The body is the CrashInfo JSON, sent as a JSON string (Gson.toJson of the text) or as is. */
    private Reply logException(Request req) {
        String report = req.body.trim();
        if (report.startsWith("\"")) {
            try {
                report = JsonParser.parseString(report).getAsString();
            } catch (RuntimeException e) {
                // keep it as sent
            }
        }
        if (report.isEmpty()) {
            // sent as a form field instead
            report = req.params.size() == 1 ? req.params.values().iterator().next() : req.params.toString();
        }
        store.crashReports.add(report);
        return Reply.ok(true);
    }

    // ---- files -----------------------------------------------------------------------------

    private Reply getFile(Request req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        Store.StoredFile file = store.files.get(name);
        if (file == null) {
            return Reply.envelope(404, false, "文件不存在", null);
        }
        return new Reply(200, file.contentType, file.data);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Page pageIndex (from 0) of pageSize rows. */
    static List<JsonObject> page(List<JsonObject> rows, int pageIndex, int pageSize) {
        if (pageSize <= 0) {
            return rows;
        }
        int from = Math.max(0, pageIndex) * pageSize;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    /** A PNG of the digits, drawn with a 5x7 dot font (no system fonts needed). */
    private static byte[] captchaPng(String digits) throws IOException {
        final String[] font = {
                "01110100011001110101110011000101110", // 0
                "00100011000010000100001000010001110", // 1
                "01110100010000100010001000100011111", // 2
                "11111000100010000010000011000101110", // 3
                "00010001100101010010111110001000010", // 4
                "11111100001111000001000011000101110", // 5
                "00110010001000011110100011000101110", // 6
                "11111000010001000100010000100001000", // 7
                "01110100011000101110100011000101110", // 8
                "01110100011000101111000010001001100"  // 9
        };
        int scale = 4;
        int width = 20 + digits.length() * 6 * scale;
        int height = 7 * scale + 12;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xF2F2F2);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = font[digits.charAt(i) - '0'];
            int left = 10 + i * 6 * scale;
            int top = 6 + RANDOM.nextInt(3) - 1;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph.charAt(row * 5 + col) == '1') {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                image.setRGB(left + col * scale + dx, top + row * scale + dy, 0x1F4E99);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
