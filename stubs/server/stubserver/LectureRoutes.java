// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the lecture jobs (modules/personal/Lecture, personal/file, personal/video):
 * the doctor's lecture (GetMyLectures, RequestLecture, ModifyLecture, GetLectureAuditReason,
 * GetAllLectureClasses), its topics by state (GetDoctLectureTopics, SaveLectureTopic,
 * SetLectureTopicState, DeleteLectureTopic, GetTopicAuditReason), the chunked upload of a
 * topic's audio, video or file (UploadTopicFile, FileUploader's format) and a topic's
 * comments and purchases (GetLectureDiscusses, GetLectureSales).
 * <p>
 * Lecture states: 0 under review, 1 open, -1 rejected. Topic states: 0 draft, 2 submitted
 * (under review), 1 online, -1 rejected. Topic types: 0 audio, 1 video, 2 file.
 */
final class LectureRoutes {

    private final StubServer server;
    private final Store store;
    /** FileName header of an upload in progress -> the bytes received so far */
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();

    private LectureRoutes(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StubServer server) {
        LectureRoutes r = new LectureRoutes(server);
        server.route("/api/Cms/GetMyLectures", r::getMyLectures);
        server.route("/api/Cms/GetAllLectureClasses", r::getAllLectureClasses);
        server.route("/api/Cms/RequestLecture", req -> r.saveLecture(req, false));
        server.route("/api/Cms/ModifyLecture", req -> r.saveLecture(req, true));
        server.route("/api/Cms/GetLectureAuditReason", req -> r.auditReason(req, "lecture", req.intParam("lectureId", 0)));
        server.route("/api/Cms/GetTopicAuditReason", req -> r.auditReason(req, "topic", req.intParam("topicId", 0)));
        server.route("/api/Cms/GetDoctLectureTopics", r::getDoctLectureTopics);
        server.route("/api/Cms/SaveLectureTopic", r::saveLectureTopic);
        server.route("/api/Cms/SetLectureTopicState", r::setLectureTopicState);
        server.route("/api/Cms/DeleteLectureTopic", r::deleteLectureTopic);
        server.route("/api/Cms/UploadTopicFile", r::uploadTopicFile);
        server.route("/api/Cms/GetLectureDiscusses", r::getLectureDiscusses);
        server.route("/api/Cms/GetLectureSales", r::getLectureSales);
    }



    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Keeps an uploaded image part under /files/ and returns its address, or null without one. */
    private String keepImage(Request req, String field) {
        Request.Part part = req.files.get(field);
        if (part == null || part.data.length == 0) {
            return null;
        }
        String name = field + "-" + System.nanoTime() + ".jpg";
        store.files.put(name, new Store.StoredFile(part.contentType, part.data));
        return server.fileUrl(name);
    }

    // ---- the lecture ------------------------------------------------------------------------

    /** data: the doctor's lectures (a doctor has at most one), Lecture's fields. */
    private Reply getMyLectures(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        return Reply.ok(store.where("lectures", "DoctId", Store.integer(doctor, "DoctId")));
    }

    /** data: LectureMenuItem list, in OrderNumber order. */
    private Reply getAllLectureClasses(Request req) {
        List<JsonObject> rows = new ArrayList<>(store.table("lectureClasses"));
        rows.sort((a, b) -> Integer.compare(Store.integer(a, "OrderNumber"), Store.integer(b, "OrderNumber")));
        return Reply.ok(rows);
    }

    /**
     * Multipart LectureName, Desc, Intro, ClassId, image part "lecture"; ModifyLecture adds
     * LectureId. A new or changed lecture waits for review (state 0).
     */
    private Reply saveLecture(Request req, boolean modify) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        int doctId = Store.integer(doctor, "DoctId");
        JsonObject cls = store.find("lectureClasses", "ClassId", req.intParam("ClassId", 0));
        if (req.param("LectureName").isEmpty() || cls == null) {
            return Reply.fail("请填写讲堂主题并选择类型");
        }
        JsonObject lecture;
        if (modify) {
            lecture = store.find("lectures", "LectureId", req.intParam("LectureId", 0));
            if (lecture == null || Store.integer(lecture, "DoctId") != doctId) {
                return Reply.fail("讲堂不存在");
            }
        } else {
            if (!store.where("lectures", "DoctId", doctId).isEmpty()) {
                return Reply.fail("已申请过讲堂");
            }
            lecture = new JsonObject();
            lecture.addProperty("LectureId", store.nextId("LectureId", "lectures"));
            lecture.addProperty("DoctId", doctId);
            lecture.addProperty("HospId", Store.integer(doctor, "HospId"));
            lecture.addProperty("Rank", 0);
            lecture.addProperty("LogoImage", "");
            store.table("lectures").add(lecture);
        }
        lecture.addProperty("LectureName", req.param("LectureName"));
        lecture.addProperty("Desc", req.param("Desc"));
        lecture.addProperty("Intro", req.param("Intro"));
        lecture.addProperty("ClassId", Store.integer(cls, "ClassId"));
        lecture.addProperty("ClassName", Store.text(cls, "ClassName"));
        String logo = keepImage(req, "lecture");
        if (logo != null) {
            lecture.addProperty("LogoImage", logo);
        }
        lecture.addProperty("State", 0);
        return Reply.ok(Store.integer(lecture, "LectureId"));
    }

    /** data: AuditRecord of the latest review of the lecture or topic, or null. */
    private Reply auditReason(Request req, String kind, int infoId) {
        JsonObject found = null;
        for (JsonObject a : store.table("lectureAudits")) {
            if (kind.equals(Store.text(a, "Kind")) && Store.integer(a, "InfoId") == infoId) {
                found = a;
            }
        }
        return Reply.ok(found);
    }

    // ---- topics -----------------------------------------------------------------------------

    /** lectureId, state, pageIndex (from 0), pageSize; data: LectureProject list, newest first. */
    private Reply getDoctLectureTopics(Request req) {
        int lectureId = req.intParam("lectureId", 0);
        int state = req.intParam("state", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : store.where("lectureTopics", "LectureId", lectureId)) {
            if (Store.integer(t, "State") == state) {
                rows.add(t);
            }
        }
        rows.sort((a, b) -> Store.text(b, "AddTime").compareTo(Store.text(a, "AddTime")));
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 10)));
    }

    /**
     * Multipart TopicId (0: a new topic), LectureId, Title, Url, Intro, Type, Gold, Timers,
     * State, TrylookTime, image part "project" (the cover).
     */
    private Reply saveLectureTopic(Request req) {
        JsonObject doctor = store.doctor(req.token);
        if (doctor == null) {
            return Reply.notLoggedIn();
        }
        JsonObject lecture = store.find("lectures", "LectureId", req.intParam("LectureId", 0));
        if (lecture == null || Store.integer(lecture, "DoctId") != Store.integer(doctor, "DoctId")) {
            return Reply.fail("讲堂不存在");
        }
        if (req.param("Title").isEmpty() || req.param("Url").isEmpty()) {
            return Reply.fail("请填写标题并上传文件");
        }
        JsonObject topic;
        int topicId = req.intParam("TopicId", 0);
        if (topicId > 0) {
            topic = store.find("lectureTopics", "TopicId", topicId);
            if (topic == null || Store.integer(topic, "LectureId") != Store.integer(lecture, "LectureId")) {
                return Reply.fail("专题不存在");
            }
        } else {
            topic = new JsonObject();
            topic.addProperty("TopicId", store.nextId("TopicId", "lectureTopics"));
            topic.addProperty("LectureId", Store.integer(lecture, "LectureId"));
            topic.addProperty("LectureName", Store.text(lecture, "LectureName"));
            topic.addProperty("DoctId", Store.integer(doctor, "DoctId"));
            topic.addProperty("DoctName", Store.text(doctor, "DoctName"));
            topic.addProperty("HospId", Store.integer(doctor, "HospId"));
            topic.addProperty("ClassId", Store.integer(lecture, "ClassId"));
            topic.addProperty("ClassName", Store.text(lecture, "ClassName"));
            topic.addProperty("Logo", "");
            topic.addProperty("LookTime", 0);
            topic.addProperty("AddTime", now());
            store.table("lectureTopics").add(topic);
        }
        topic.addProperty("Title", req.param("Title"));
        topic.addProperty("Url", req.param("Url"));
        topic.addProperty("Intro", req.param("Intro"));
        topic.addProperty("Type", req.intParam("Type", 0));
        topic.addProperty("Gold", req.intParam("Gold", 0));
        topic.addProperty("Timers", req.intParam("Timers", 0));
        topic.addProperty("State", req.intParam("State", 0));
        topic.addProperty("TrylookTime", req.intParam("TrylookTime", 0));
        String logo = keepImage(req, "project");
        if (logo != null) {
            topic.addProperty("Logo", logo);
            topic.addProperty("LogoImage", logo);
        }
        return Reply.ok(Store.integer(topic, "TopicId"));
    }

    /** The doctor's own topic of the request's topicId, or null. */
    private JsonObject ownTopic(Request req) {
        JsonObject doctor = store.doctor(req.token);
        JsonObject topic = store.find("lectureTopics", "TopicId", req.intParam("topicId", 0));
        if (doctor == null || topic == null || Store.integer(topic, "DoctId") != Store.integer(doctor, "DoctId")) {
            return null;
        }
        return topic;
    }

    /** topicId, state: withdraw or take down (0) or submit for review (2). */
    private Reply setLectureTopicState(Request req) {
        JsonObject topic = ownTopic(req);
        if (topic == null) {
            return Reply.fail("专题不存在");
        }
        int state = req.intParam("state", 0);
        if (state != 0 && state != 2) {
            return Reply.fail("状态不正确");
        }
        topic.addProperty("State", state);
        return Reply.ok(null);
    }

    private Reply deleteLectureTopic(Request req) {
        JsonObject topic = ownTopic(req);
        if (topic == null) {
            return Reply.fail("专题不存在");
        }
        store.table("lectureTopics").remove(topic);
        return Reply.ok(null);
    }

    /**
     * One chunk of FileUploader: the raw bytes, headers FileName (one name for all chunks of a
     * file), SourceFileName, Offset, Chunk (from 0), Chunks. The last chunk's reply carries
     * the file's address in data.
     */
    private Reply uploadTopicFile(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        String fileName = header(req, "FileName");
        String source = header(req, "SourceFileName");
        int chunk = Integer.parseInt(header(req, "Chunk"));
        int chunks = Integer.parseInt(header(req, "Chunks"));
        long offset = Long.parseLong(header(req, "Offset"));
        if (fileName.isEmpty() || chunk < 0 || chunk >= chunks) {
            return Reply.envelope(400, false, "分片信息不正确", null);
        }
        ByteArrayOutputStream data = uploads.get(fileName);
        if (chunk == 0) {
            data = new ByteArrayOutputStream();
            uploads.put(fileName, data);
        }
        if (data == null || data.size() != offset) {
            return Reply.envelope(400, false, "分片顺序不正确", null);
        }
        data.write(req.raw, 0, req.raw.length);
        if (chunk < chunks - 1) {
            return Reply.ok(null);
        }
        uploads.remove(fileName);
        int dot = source.lastIndexOf('.');
        String name = fileName + (dot >= 0 ? source.substring(dot) : "");
        store.files.put(name, new Store.StoredFile(contentType(name), data.toByteArray()));
        return Reply.ok(server.fileUrl(name));
    }

    private static String header(Request req, String name) {
        String v = req.headers.getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        return "application/octet-stream";
    }

    // ---- comments and purchases -------------------------------------------------------------

    /** topicId, pageIndex, pageSize; data: TopicComment list, newest first. */
    private Reply getLectureDiscusses(Request req) {
        List<JsonObject> rows = new ArrayList<>(store.where("lectureDiscusses", "TopicId", req.intParam("topicId", 0)));
        rows.sort((a, b) -> Store.text(b, "AddTime").compareTo(Store.text(a, "AddTime")));
        return Reply.ok(StartRoutes.page(rows, req.intParam("pageIndex", 0), req.intParam("pageSize", 10)));
    }

    /** topicId, pageIndex, pageSize; data: Purchase list, newest first, each with the topic's Total. */
    private Reply getLectureSales(Request req) {
        List<JsonObject> sales = new ArrayList<>(store.where("lectureSales", "TopicId", req.intParam("topicId", 0)));
        sales.sort((a, b) -> Store.text(b, "BuyTime").compareTo(Store.text(a, "BuyTime")));
        double total = 0;
        for (JsonObject s : sales) {
            total += s.get("Cost").getAsDouble();
        }
        JsonArray out = new JsonArray();
        for (JsonObject s : StartRoutes.page(sales, req.intParam("pageIndex", 0), req.intParam("pageSize", 10))) {
            JsonObject row = s.deepCopy();
            row.addProperty("Total", total);
            out.add(row);
        }
        return Reply.ok(out);
    }
}
