// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the paid consults (modules/personal/ask): the doctor's asks by state
 * (AskRecordActivity), one ask with its messages, the asker and the reply over the socket
 * (AskInfoViewActivity, AskInfoUserActivity through ReferralRoutes' GetMemberInfo), finishing
 * or giving up an ask, the finished and refunded lists (FinishAndRefundActivity) and the
 * earnings figures, chart and records (AskActivity, EarningsChartActivity).
 * <p>
 * An ask row (table "asks"): AskId, DoctId, MemberId, AskType (0 text, 1 phone, 2 video),
 * State (0 new, 1 seen, 2 finished, 9 given up), Question, AddTime, and as they happen
 * FinishTime, RefundState (1 refunded), DoctOpen, AskFee (else the doctor's fee of the type).
 * Messages live in table "askMessages": MsgId, QuestionId, DoctUser (1 the asker, 0 the doctor),
 * MsgType, Content, MsgTime, MsgState (1 received).
 */
final class AskRoutes {

    /** How many replies a doctor may send in the asks of one member that are still open. */
    private static final int REPLY_LIMIT = 20;

    private final StubServer server;
    private final Store store;

    private AskRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        AskRoutes r = new AskRoutes(server);
        server.route("/api/Doct/GetDoctAsks", r::getDoctAsks);
        server.route("/api/Ask/GetNewQuestionMessagesEx", r::getNewQuestionMessages);
        server.route("/api/Ask/CheckAskIsFinished", r::checkAskIsFinished);
        server.route("/api/Ask/SolveQuestion", r::solveQuestion);
        server.route("/api/Ask/GetAskInfo", r::getAskInfo);
        server.route("/api/Ask/GetRemainCount", r::getRemainCount);
        server.route("/api/Ask/GetQuestionMessages", r::getQuestionMessages);
        server.route("/api/Ask/SetMessageReceived", r::setMessageReceived);
        server.route("/api/Ask/SetOpenState", r::setOpenState);
        server.route("/api/Ask/CanOperMessage", r::canOperMessage);
        server.route("/api/Ask/ModifyMessage", r::modifyMessage);
        server.route("/api/Ask/CancelMessage", r::cancelMessage);
        server.route("/api/Doct/GetDoctFinishAsks", req -> r.closedAsks(req, false));
        server.route("/api/Doct/GetDoctRefundAsks", req -> r.closedAsks(req, true));
        server.route("/api/Doct/GetEarnings", r::getEarnings);
        server.route("/api/Doct/GetEarningCharts", r::getEarningCharts);
        server.route("/api/Doct/GetEarningDetails", r::getEarningDetails);
        server.route("/cmsview/AskDoctNotice", req -> new Reply(200, "text/html; charset=utf-8",
                ("<html><body><h3>在线咨询须知</h3><p>患者付费提问后，请在服务时间内解答；完成咨询后获得咨询费用，"
                        + "放弃解答则费用退还患者。</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.socketRoute("AskSend", r::askSend);
    }

    // ---- helpers ---------------------------------------------------------------------------



    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean open(JsonObject ask) {
        int state = Store.integer(ask, "State");
        return state == 0 || state == 1;
    }

    /** The fee of the ask: its own, else the doctor's price of its type. */
    private double fee(JsonObject ask) {
        if (ask.has("AskFee")) {
            return ask.get("AskFee").getAsDouble();
        }
        JsonObject doctor = store.find("doctors", "DoctId", Store.integer(ask, "DoctId"));
        if (doctor == null) {
            return 0;
        }
        String field = new String[]{"GraphicCost", "TelphoneCost", "VideoCost"}[Math.max(0, Math.min(2, Store.integer(ask, "AskType")))];
        return doctor.has(field) ? doctor.get(field).getAsDouble() : 0;
    }

    /** The ask of the request's doctor, or null. */
    private JsonObject ownAsk(JsonObject doctor, int askId) {
        JsonObject ask = store.find("asks", "AskId", askId);
        return ask != null && Store.integer(ask, "DoctId") == Store.integer(doctor, "DoctId") ? ask : null;
    }

    private int unread(int askId) {
        int count = 0;
        for (JsonObject m : store.where("askMessages", "QuestionId", askId)) {
            if (Store.integer(m, "DoctUser") == 1 && Store.integer(m, "MsgState") == 0) {
                count++;
            }
        }
        return count;
    }

    /** QuestionDetail (and Question) as the app reads it. */
    private JsonObject detail(JsonObject ask) {
        JsonObject o = new JsonObject();
        int askId = Store.integer(ask, "AskId");
        int state = Store.integer(ask, "State");
        o.addProperty("QuestionId", askId);
        o.addProperty("DoctId", Store.integer(ask, "DoctId"));
        o.addProperty("MemId", Store.integer(ask, "MemberId"));
        o.addProperty("AskType", Store.integer(ask, "AskType"));
        // the app knows 1 (in progress), 2 (finished) and 9 (given up)
        o.addProperty("AskState", state == 0 ? 1 : state);
        o.addProperty("AskContent", Store.text(ask, "Question"));
        o.addProperty("AskTime", Store.text(ask, "AddTime"));
        o.addProperty("AskFee", fee(ask));
        o.addProperty("RefundState", Store.integer(ask, "RefundState"));
        o.addProperty("DoctOpen", !ask.has("DoctOpen") || ask.get("DoctOpen").getAsBoolean());
        o.addProperty("UserOpen", true);
        o.addProperty("askMsgCount", unread(askId));
        JsonObject member = store.find("patients", "MemberId", Store.integer(ask, "MemberId"));
        o.addProperty("MemberName", member == null ? "" : Store.text(member, "Name"));
        JsonObject doctor = store.find("doctors", "DoctId", Store.integer(ask, "DoctId"));
        if (doctor != null) {
            o.addProperty("DoctName", Store.text(doctor, "DoctName"));
            JsonObject hosp = store.find("hospitals", "HospId", Store.integer(doctor, "HospId"));
            o.addProperty("HospName", hosp == null ? "" : Store.text(hosp, "HospName"));
            JsonObject dept = store.find("departments", "HoptDeptId", Store.integer(doctor, "DeptId"));
            o.addProperty("DeptName", dept == null ? "" : Store.text(dept, "DeptName"));
        }
        o.add("Images", new JsonArray());
        return o;
    }

    /** The doctor's asks, newest first. */
    private List<JsonObject> asksOf(JsonObject doctor) {
        List<JsonObject> rows = new ArrayList<>(store.where("asks", "DoctId", Store.integer(doctor, "DoctId")));
        rows.sort((a, b) -> Store.text(b, "AddTime").compareTo(Store.text(a, "AddTime")));
        return rows;
    }

    private static JsonArray page(List<JsonObject> rows, Request req) {
        int pageIndex = Math.max(0, req.intParam("pageIndex", 0));
        int pageSize = req.intParam("pageSize", 20);
        JsonArray out = new JsonArray();
        for (int i = pageIndex * pageSize; i < rows.size() && i < (pageIndex + 1) * pageSize; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** askType 0 lists every type. */
    private static boolean ofType(JsonObject ask, int askType) {
        return askType == 0 || Store.integer(ask, "AskType") == askType;
    }

    // ---- AskRecordActivity -----------------------------------------------------------------

    /** doctId, askState (1 open, 2 closed), askType, pageIndex from 0, pageSize: QuestionDetail list. */
    private Reply getDoctAsks(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        boolean wantOpen = req.intParam("askState", 1) == 1;
        int askType = req.intParam("askType", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : asksOf(doctor)) {
            if (open(a) == wantOpen && ofType(a, askType)) {
                rows.add(detail(a));
            }
        }
        return Reply.ok(page(rows, req));
    }

    /** {"Progress": {askId: unread}, "Finished": {askId: unread}} over the doctor's asks with unread messages. */
    private Reply getNewQuestionMessages(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject progress = new JsonObject();
        JsonObject finished = new JsonObject();
        for (JsonObject a : asksOf(doctor)) {
            int count = unread(Store.integer(a, "AskId"));
            if (count > 0) {
                (open(a) ? progress : finished).addProperty(String.valueOf(Store.integer(a, "AskId")), count);
            }
        }
        JsonObject data = new JsonObject();
        data.add("Progress", progress);
        data.add("Finished", finished);
        return Reply.ok(data);
    }

    /** askId: true once the ask is closed; a new ask counts as seen from now on. */
    private Reply checkAskIsFinished(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject ask = ownAsk(doctor, req.intParam("askId", -1));
        if (ask == null) {
            return Reply.fail("咨询不存在");
        }
        if (Store.integer(ask, "State") == 0) {
            ask.addProperty("State", 1);
        }
        return Reply.ok(!open(ask));
    }

    /** questionId, success (1 finish, 0 give up and refund the asker): true. */
    private Reply solveQuestion(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject ask = ownAsk(doctor, req.intParam("questionId", -1));
        if (ask == null) {
            return Reply.fail("咨询不存在");
        }
        if (!open(ask)) {
            return Reply.fail("该咨询已结束");
        }
        if (req.intParam("success", 0) == 1) {
            ask.addProperty("State", 2);
        } else {
            ask.addProperty("State", 9);
            ask.addProperty("RefundState", 1);
        }
        ask.addProperty("FinishTime", now());
        return Reply.ok(true);
    }

    // ---- AskInfoViewActivity ---------------------------------------------------------------

    private Reply getAskInfo(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject ask = ownAsk(doctor, req.intParam("askId", -1));
        return ask == null ? Reply.fail("咨询不存在") : Reply.ok(detail(ask));
    }

    /** memId: the replies the doctor still has in that member's open asks. */
    private Reply getRemainCount(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int used = 0;
        for (JsonObject a : store.where("asks", "MemberId", req.intParam("memId", -1))) {
            if (open(a) && Store.integer(a, "DoctId") == Store.integer(doctor, "DoctId")) {
                for (JsonObject m : store.where("askMessages", "QuestionId", Store.integer(a, "AskId"))) {
                    if (Store.integer(m, "DoctUser") == 0) {
                        used++;
                    }
                }
            }
        }
        return Reply.ok(String.valueOf(Math.max(0, REPLY_LIMIT - used)));
    }

    /** questionId: its messages, oldest first; the asker's count as received by the doctor. */
    private Reply getQuestionMessages(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject ask = ownAsk(doctor, req.intParam("questionId", -1));
        if (ask == null) {
            return Reply.fail("咨询不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : store.where("askMessages", "QuestionId", Store.integer(ask, "AskId"))) {
            if (Store.integer(m, "DoctUser") == 1) {
                m.addProperty("MsgState", 1);
            }
            out.add(m.deepCopy());
        }
        return Reply.ok(out);
    }

    private Reply setMessageReceived(Request req) {
        JsonObject m = store.find("askMessages", "MsgId", req.intParam("msgId", -1));
        if (m == null) {
            return Reply.fail("消息不存在");
        }
        m.addProperty("MsgState", 1);
        return Reply.ok(true);
    }

    /** askId, isOpen: whether others may read the finished ask. */
    private Reply setOpenState(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject ask = ownAsk(doctor, req.intParam("askId", -1));
        if (ask == null) {
            return Reply.fail("咨询不存在");
        }
        ask.addProperty("DoctOpen", Boolean.parseBoolean(req.param("isOpen")));
        return Reply.ok(true);
    }

    /** The doctor's own message in an ask still open, or null. */
    private JsonObject ownMessage(Request req, int msgId) {
        JsonObject doctor = store.doctor(req.token);
        JsonObject m = store.find("askMessages", "MsgId", msgId);
        if (doctor == null || m == null || Store.integer(m, "DoctUser") != 0) {
            return null;
        }
        JsonObject ask = ownAsk(doctor, Store.integer(m, "QuestionId"));
        return ask != null && open(ask) ? m : null;
    }

    private Reply canOperMessage(Request req) {
        return ownMessage(req, req.intParam("messageId", -1)) == null
                ? Reply.envelope(200, true, "只能修改自己在进行中咨询里的消息", false) : Reply.ok(true);
    }

    /** MessageId, Content. */
    private Reply modifyMessage(Request req) {
        JsonObject m = ownMessage(req, req.intParam("MessageId", -1));
        if (m == null) {
            return Reply.envelope(200, false, "不能修改该消息", false);
        }
        m.addProperty("Content", req.param("Content"));
        return Reply.ok(true);
    }

    private Reply cancelMessage(Request req) {
        JsonObject m = ownMessage(req, req.intParam("messageId", -1));
        if (m == null) {
            return Reply.envelope(200, false, "不能撤回该消息", false);
        }
        store.table("askMessages").remove(m);
        return Reply.ok(true);
    }

    /**
     * AskSend [messageId, questionId, sender, receiver, msgType, msg] from the doctor: kept as the
     * doctor's message of the ask; the sender gets back "ok,NEWID" under the same operator.
     */
    private void askSend(int sysUserId, JsonArray args) {
        JsonObject doctor = store.find("doctors", "SysUserId", sysUserId);
        JsonObject ask = doctor == null ? null : ownAsk(doctor, args.get(1).getAsInt());
        if (ask == null || !open(ask)) {
            server.socket().push(sysUserId, "AskSend", "fail");
            return;
        }
        JsonObject m = new JsonObject();
        int msgId = store.nextId("MsgId", "askMessages");
        m.addProperty("MsgId", msgId);
        m.addProperty("QuestionId", Store.integer(ask, "AskId"));
        m.addProperty("DoctUser", 0);
        m.addProperty("MsgType", args.get(4).getAsInt());
        m.addProperty("Content", args.get(5).getAsString());
        m.addProperty("MsgTime", now());
        m.addProperty("MsgState", 0);
        store.table("askMessages").add(m);
        server.socket().push(sysUserId, "AskSend", "ok," + msgId);
    }

    // ---- FinishAndRefundActivity -----------------------------------------------------------

    /** doctId, askType, pageIndex, pageSize: finished asks, or the refunded ones. */
    private Reply closedAsks(Request req, boolean refunded) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int askType = req.intParam("askType", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : asksOf(doctor)) {
            boolean match = refunded ? Store.integer(a, "RefundState") != 0 : Store.integer(a, "State") == 2;
            if (match && ofType(a, askType)) {
                rows.add(detail(a));
            }
        }
        return Reply.ok(page(rows, req));
    }

    // ---- AskActivity, EarningsChartActivity ------------------------------------------------

    /** The finished, not refunded asks of the doctor: they earn their fee. */
    private List<JsonObject> earning(JsonObject doctor) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : asksOf(doctor)) {
            if (Store.integer(a, "State") == 2 && Store.integer(a, "RefundState") == 0) {
                rows.add(a);
            }
        }
        return rows;
    }

    /** "yyyy-MM" of the day an ask earned (finished, else asked). */
    private static String earnedMonth(JsonObject ask) {
        String t = ask.has("FinishTime") ? Store.text(ask, "FinishTime") : Store.text(ask, "AddTime");
        return t.length() >= 7 ? t.substring(0, 7) : t;
    }

    /** SettlementStatistics: Total, Count, CurrentMonth (earned this month), RefundCount, RefundRate (%). */
    private Reply getEarnings(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        double total = 0;
        double month = 0;
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
        List<JsonObject> earned = earning(doctor);
        for (JsonObject a : earned) {
            total += fee(a);
            if (earnedMonth(a).equals(thisMonth)) {
                month += fee(a);
            }
        }
        int closed = 0;
        int refunds = 0;
        for (JsonObject a : asksOf(doctor)) {
            if (!open(a)) {
                closed++;
            }
            if (Store.integer(a, "RefundState") != 0) {
                refunds++;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("Total", total);
        s.addProperty("Count", earned.size());
        s.addProperty("CurrentMonth", (int) Math.round(month));
        s.addProperty("RefundCount", refunds);
        s.addProperty("RefundRate", closed == 0 ? 0 : refunds * 100 / closed);
        return Reply.ok(s);
    }

    /** The 12 months ("yyyy-M") of window index (0 ends with this month, -1 the 12 before...), oldest first. */
    private static List<int[]> window(int index) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 12 * Math.min(0, index) - 11);
        List<int[]> months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            months.add(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1});
            c.add(Calendar.MONTH, 1);
        }
        return months;
    }

    private Map<String, List<JsonObject>> earnedByMonth(JsonObject doctor) {
        Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
        for (JsonObject a : earning(doctor)) {
            byMonth.computeIfAbsent(earnedMonth(a), k -> new ArrayList<>()).add(a);
        }
        return byMonth;
    }

    /** index: {"yyyy.M": earned that month} for the 12 months of the window. */
    private Reply getEarningCharts(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        Map<String, List<JsonObject>> byMonth = earnedByMonth(doctor);
        JsonObject data = new JsonObject();
        for (int[] ym : window(req.intParam("index", 0))) {
            double sum = 0;
            for (JsonObject a : byMonth.getOrDefault(String.format("%04d-%02d", ym[0], ym[1]), new ArrayList<>())) {
                sum += fee(a);
            }
            data.addProperty(ym[0] + "." + ym[1], sum);
        }
        return Reply.ok(data);
    }

    /** index: {"yyyy-M": [the asks earned that month]} for the months of the window that earned. */
    private Reply getEarningDetails(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        Map<String, List<JsonObject>> byMonth = earnedByMonth(doctor);
        JsonObject data = new JsonObject();
        for (int[] ym : window(req.intParam("index", 0))) {
            List<JsonObject> asks = byMonth.get(String.format("%04d-%02d", ym[0], ym[1]));
            if (asks != null) {
                JsonArray list = new JsonArray();
                for (JsonObject a : asks) {
                    list.add(detail(a));
                }
                data.add(ym[0] + "-" + ym[1], list);
            }
        }
        return Reply.ok(data);
    }
}
