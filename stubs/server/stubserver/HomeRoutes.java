// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The endpoints of the home tab's screens: the hospital's news categories (HospDingyueActivity)
 * and the article pages that WebViewActivity opens (ApiUrls.CmsUrls.getCmsDetailUrl), whose
 * buttons call the app through its JS bridge (window.HYBPlugin), and the disease-management
 * pages that DiseaseManagerActivity opens (index.html#/slowIllnessManagement?doctId=..: the
 * doctor's patients, each opening index.html#/bloodPressure?MemId=..; the bridge is window.test),
 * and the terminal acknowledgement (HospTerminalAcknowledgeActivity): a card's outpatient bills
 * not yet confirmed, confirmed by the scanning doctor; and the reading of an ID card's picture
 * (QrCodeIdCardActivity).
 */
final class HomeRoutes {

    private final Store store;

    private HomeRoutes(StubServer server) {
        this.store = server.store();
    }

    static void register(StubServer server) {
        HomeRoutes r = new HomeRoutes(server);
        server.route("/api/Cms/GetCategories", r::getCategories);
        server.routePrefix("/cmsview/newsdetailnew/", r::newsDetail);
        server.route("/index.html", r::h5Page);
        server.route("/api/H5/ChronicPatients", r::chronicPatients);
        server.route("/api/Hosp/GetOutpatientConfirmList", r::outpatientConfirmList);
        server.route("/api/Hosp/OutpatientConfirm", r::outpatientConfirm);
        server.route("/api/base/ResolveIDCard", r::resolveIdCard);
    }

    /** hospId ("" for none); data: [{CategoryId, Name}] of that hospital (MenuItem2). */
    private Reply getCategories(Request req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.where("cmsCategories", "HospId", req.param("hospId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("CategoryId", Store.integer(c, "CategoryId"));
            item.addProperty("Name", Store.text(c, "Name"));
            found.add(item);
        }
        return Reply.ok(found);
    }

    /** The article page: its title and content, with the page's feedback and phone buttons. */
    private Reply newsDetail(Request req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        JsonObject article = store.find("articles", "ArticleId", id);
        if (article == null) {
            return new Reply(404, "text/html; charset=utf-8",
                    "<html><body>文章不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + Store.text(article, "Title") + "</title></head><body>"
                + "<h3>" + Store.text(article, "Title") + "</h3><p>" + Store.text(article, "AddTime") + "</p>"
                + Store.text(article, "Content")
                + "<button onclick=\"window.HYBPlugin.feedback()\">意见反馈</button>"
                + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The disease-management web app: one page that reads its route from the hash, lists the
     * doctor's patients (from /api/H5/ChronicPatients) or shows one patient, and goes back to
     * the app through window.test.BackFormChronicDisease.
     */
    private Reply h5Page(Request req) {
        String html = "<html><head><meta charset=\"utf-8\"><title>疾病管理中心</title></head><body>"
                + "<div id=\"app\"></div><button onclick=\"window.test.BackFormChronicDisease('')\">返回</button>"
                + "<script>"
                + "var h=location.hash,q=h.indexOf('?')<0?'':h.substring(h.indexOf('?')+1),app=document.getElementById('app');"
                + "function p(n){var m=new RegExp('(^|&)'+n+'=([^&]*)').exec(q);return m?m[2]:'';}"
                + "if(h.indexOf('#/slowIllnessManagement')==0){"
                + "fetch('/api/H5/ChronicPatients?doctId='+p('doctId')).then(function(r){return r.json();}).then(function(j){"
                + "app.innerHTML='<h3>慢病患者</h3>'+j.data.map(function(x){return '<p><a href=\"/index.html#/bloodPressure?MemId='+x.MemberId+'\">'+x.Name+' '+x.Age+'岁</a></p>';}).join('');});"
                + "}else{app.innerHTML='<h3>血压记录</h3><p>患者 '+p('MemId')+'</p>';}"
                + "</script></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** doctId; data: [{MemberId, Name, Sex, Age}] of the doctor's patients. */
    private Reply chronicPatients(Request req) {
        int doctId = req.intParam("doctId", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.table("patients")) {
            if (Store.contains(p, "DoctIds", doctId)) {
                JsonObject item = new JsonObject();
                for (String f : new String[]{"MemberId", "Name", "Sex", "Age"}) {
                    item.add(f, p.get(f));
                }
                found.add(item);
            }
        }
        return Reply.ok(found);
    }

    /** The bills of a card at a hospital that no terminal has confirmed yet. */
    private List<JsonObject> openBills(int hospId, String cardNo) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject bill : store.where("outpatientBills", "CardNo", cardNo)) {
            if (Store.integer(bill, "HospId") == hospId && Store.text(bill, "ConfirmDoct").isEmpty()) {
                found.add(bill);
            }
        }
        return found;
    }

    /** hospId, doctCode, cardNo; a bare object {BillNo: [RecipeItem]} (ResponseParser.parseOutpatientConfirmGroups). */
    private Reply outpatientConfirmList(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        JsonObject bills = new JsonObject();
        for (JsonObject bill : openBills(req.intParam("hospId", 0), req.param("cardNo"))) {
            bills.add(Store.text(bill, "BillNo"), bill.get("Items"));
        }
        return Reply.json(200, bills);
    }

    /** hospId, doctCode, cardNo, recioeNo (bill numbers joined by commas); the text OK once all are confirmed. */
    private Reply outpatientConfirm(Request req) {
        if (store.doctor(req.token) == null) {
            return Reply.notLoggedIn();
        }
        List<JsonObject> open = openBills(req.intParam("hospId", 0), req.param("cardNo"));
        List<JsonObject> chosen = new ArrayList<>();
        for (String billNo : req.param("recioeNo").split(",")) {
            JsonObject bill = null;
            for (JsonObject b : open) {
                if (Store.text(b, "BillNo").equals(billNo)) {
                    bill = b;
                }
            }
            if (bill == null) {
                return new Reply(200, "text/plain; charset=utf-8", ("处方" + billNo + "不存在或已确认").getBytes(StandardCharsets.UTF_8));
            }
            chosen.add(bill);
        }
        for (JsonObject bill : chosen) {
            bill.addProperty("ConfirmDoct", req.param("doctCode"));
        }
        return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The body: a JPEG of the card (Base64 with line breaks); data: {Name, Sex, Birthday, IdCard,
     * Nation} (IdCardInfo). The real server reads the card's printed text; this stand-in reads the
     * card's number from a QR code on the picture and takes the person from the idCards table.
     */
    private Reply resolveIdCard(Request req) {
        String number;
        try {
            byte[] jpeg = Base64.getMimeDecoder().decode(new String(req.raw, StandardCharsets.UTF_8));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
            int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), argb)));
            number = new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return Reply.fail("未能识别身份证");
        }
        JsonObject card = store.find("idCards", "IdCard", number);
        if (card == null) {
            return Reply.fail("未能识别身份证");
        }
        return Reply.ok(card);
    }
}
