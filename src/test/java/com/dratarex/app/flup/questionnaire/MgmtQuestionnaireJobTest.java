/*
 * Drives the app's questionnaire screen against a stub server that is started before each test and
 * stopped after it. Helpers imported from PatientFlupJobTest open the screen, find its list,
 * locate rows by text and poll until a condition holds. Each test clicks as a user would. It then
 * checks the result in two places: the server's store, read while holding the server's monitor,
 * and the list's row texts once a child screen's result has been handed back by hand. The editor
 * is a web page, so the tests use http to load and post to the server directly in place of the web
 * view. They then call the page's bridge object, found through findWeb, to end the editor.
 */
package com.dratarex.app.flup.questionnaire;

import static com.dratarex.app.flup.PatientFlupJobTest.findList;
import static com.dratarex.app.flup.PatientFlupJobTest.mgmt;
import static com.dratarex.app.flup.PatientFlupJobTest.search;
import static com.dratarex.app.flup.PatientFlupJobTest.open;
import static com.dratarex.app.flup.PatientFlupJobTest.rowOf;
import static com.dratarex.app.flup.PatientFlupJobTest.rowTexts;
import static com.dratarex.app.flup.PatientFlupJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.browser.bridge.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Questionnaires: the list, turning one on, modifying one in the editor page the app opens. */
@RunWith(RobolectricTestRunner.class)
public class MgmtQuestionnaireJobTest {
    /**
     * Assigned in up and stopped in down, so each test gets its own running server and store to
     * query.
     */
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** What the app's web view would load or post (the page is the server's). */
    public static String http(String url, String form) throws Exception {
        // With form null this is a plain GET. With a form, setDoOutput makes HttpURLConnection
        // send a POST, and the form goes out as a UTF-8 url-encoded body before the response is
        // read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole body and decodes it as UTF-8. For an error status, getInputStream
        // throws, so a failed request fails the test instead of returning an error page.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The screen's web view. */
    public static android.webkit.WebView findWeb(View v) {
        // Depth-first search: it returns v if v is a WebView, else the first one found among its
        // children in child order. The loop condition rechecks instanceof, so a leaf view ends the
        // search with null.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = findWeb(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void listsEnablesAndModifiesAQuestionnaire() throws Exception {
        final Activity list = mgmt(R.id.flup_mgmt_questionnaire);
        // findList returns a ListView. The cast holds because this screen's list is expandable,
        // and rowOf positions are then used for clicks on it.
        final ExpandableListView tree = (ExpandableListView) findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("住院满意度调查")));

        // turn the disabled one on
        int row = rowOf(tree, "住院满意度调查");
        // Builds a fresh row view from the adapter at that position and clicks its status control,
        // which opens a confirmation dialog. button1 on the latest dialog confirms it.
        tree.getAdapter().getView(row, null, tree).findViewById(R.id.status).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1).performClick();
        // Polls until subject 8002 is stored as enabled. The read is made under the server's
        // monitor, like every store access in these tests.
        assertTrue(waitFor(() -> {
            synchronized (server) {
                return server.store().find("flupSubjects", "Id", 8002).get("IsEnable").getAsBoolean();
            }
        }));

        // open one: the editor page for it, whose form saves the change
        tree.performItemClick(null, rowOf(tree, "心血管病随访问卷"), 0);
        // follow returns the screen the list started. The editor is expected because the clicked
        // row is an existing questionnaire.
        final Activity modify = AppRunner.follow(list);
        assertEquals(MgmtModifyQuestionnaireActivity.class, modify.getClass());
        // Polled rather than read at once, so the assertions below only run after the editor's
        // intent carries the page address.
        assertTrue(waitFor(() -> modify.getIntent().getStringExtra("WEBVIEW_LOAD_URL") != null));
        String url = modify.getIntent().getStringExtra("WEBVIEW_LOAD_URL");
        // The URL is the failure message. The address must name type 0 and id 8001, the row that
        // was clicked.
        assertTrue(url, url.endsWith("&type=0&id=8001"));
        String page = http(url, null);
        assertTrue(page.contains("心血管病随访问卷"));
        // With the (?s) flag, .* spans line breaks, so the whole page collapses to the value of
        // the form field named t. That token is echoed back with the save, as the page's form
        // would do.
        String token = page.replaceAll("(?s).*name=\"t\" value=\"([^\"]*)\".*", "$1");
        // Posts what the page's form would: the new name, and the questions joined by a newline,
        // both URL-encoded.
        http(server.baseUrl() + "/api/Flup/SaveSubject", "t=" + token + "&Id=8001&Type=0&Name="
                + URLEncoder.encode("心血管病随访问卷（修订）", "UTF-8") + "&Questions=" + URLEncoder.encode("血压\n心率", "UTF-8"));

        // the page's bridge call ends the editor; back in the list with its result
        ((JsBridge) shadowOf(findWeb(modify.getWindow().getDecorView())).getJavascriptInterface(JsBridge.INTERFACE_NAME)).addCmdFinish();
        assertTrue(waitFor(modify::isFinishing));
        // The finished editor's result code and data are handed to the list by hand, with the
        // editor's intent. The list must then show the renamed questionnaire.
        shadowOf(list).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertTrue(waitFor(() -> rowTexts(tree).contains("心血管病随访问卷（修订）")));
    }

    @Test
    public void searchesQuestionnairesByName() throws Exception {
        final Activity screen = mgmt(R.id.flup_mgmt_questionnaire);
        final ListView tree = findList(screen.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 1));
        // search types the query into the screen and returns the list holding the matches. Both a
        // match and the absence of a non-match are checked.
        final ListView found = search(screen, tree, "量表");
        assertTrue(waitFor(() -> found.getAdapter() != null && rowTexts(found).contains("焦虑自评量表")));
        assertTrue(!rowTexts(found).contains("心血管病随访问卷"));
    }

    @Test
    public void copiesFromTheLibraryAndTheListShowsIt() throws Exception {
        final Activity list = mgmt(R.id.flup_mgmt_questionnaire);
        final ExpandableListView tree = (ExpandableListView) findList(list.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("问卷库")));
        // The library's questionnaire must be missing from the doctor's list first, so the last
        // assertion proves the copy added it.
        assertTrue(!rowTexts(tree).contains("焦虑自评量表"));
        tree.performItemClick(null, rowOf(tree, "问卷库"), 0);
        // The library screen is requested for a result. The test starts it from that intent, then
        // clears the queue so later polls on the list see only newer starts.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        final Activity more = AppRunner.start(MgmtMoreQuestionnaireActivity.class, started.intent);
        shadowOf(list).clearNextStartedActivities();
        final ListView kb = findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> kb.getAdapter() != null && rowTexts(kb).contains("焦虑自评量表")));

        // one opened: its page
        kb.performItemClick(null, rowOf(kb, "焦虑自评量表"), 0);
        // Opening a library row starts a page screen. Its address is fetched to prove the page
        // shows that questionnaire's content.
        Intent page = shadowOf(more).getNextStartedActivity();
        assertTrue(http(page.getStringExtra("WEBVIEW_LOAD_URL"), null).contains("我觉得比平常容易紧张和着急"));

        // copied: the editor opens on the copy; back in the list, it is the doctor's own
        kb.getAdapter().getView(rowOf(kb, "焦虑自评量表"), null, kb).findViewById(R.id.copy).performClick();
        // Polled because the copy goes through the server before the editor is started.
        assertTrue(waitFor(() -> shadowOf(more).peekNextStartedActivity() != null));
        Intent editor = shadowOf(more).getNextStartedActivity();
        assertEquals(MgmtModifyQuestionnaireActivity.class.getName(), editor.getComponent().getClassName());
        synchronized (server) {
            // The copy is looked up by the intent's QUESTIONNAIRE_ID, which defaults to 0 if
            // absent. Its creator must be 1, the logged-in doctor.
            assertEquals(1, server.store().find("flupSubjects", "Id", editor.getIntExtra("QUESTIONNAIRE_ID", 0)).get("CreateId").getAsInt());
        }
        ((com.dratarex.app.base.BaseActivity) more).back(null);
        shadowOf(list).receiveResult(started.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        assertTrue(waitFor(() -> rowTexts(tree).contains("焦虑自评量表")));
    }
}
