/*
 * Robolectric tests that drive the education-management screens against a stub server, which is
 * started before each test and stopped after it. Each test opens the screen through mgmt and waits
 * on a condition by asserting the result of waitFor on it. It finds rows by their text with rowOf
 * and reaches row buttons through the adapter's getView. Activities that a click starts are taken
 * up with AppRunner.follow or AppRunner.start. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so the click that raises a dialog must come just before that
 * lookup. Changes are checked in the lists and, where needed, in the server's store; the submit
 * helper posts the editor's web form straight to the stub server.
 */
package com.dratarex.app.flup.education;

import static com.dratarex.app.flup.PatientFlupJobTest.click;
import static com.dratarex.app.flup.PatientFlupJobTest.findList;
import static com.dratarex.app.flup.PatientFlupJobTest.mgmt;
import static com.dratarex.app.flup.PatientFlupJobTest.search;
import static com.dratarex.app.flup.PatientFlupJobTest.open;
import static com.dratarex.app.flup.PatientFlupJobTest.rowOf;
import static com.dratarex.app.flup.PatientFlupJobTest.rowTexts;
import static com.dratarex.app.flup.PatientFlupJobTest.texts;
import static com.dratarex.app.flup.PatientFlupJobTest.waitFor;
import static com.dratarex.app.flup.questionnaire.MgmtQuestionnaireJobTest.findWeb;
import static com.dratarex.app.flup.questionnaire.MgmtQuestionnaireJobTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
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

import java.net.URLEncoder;

import stubserver.StubServer;

/** Education articles: groups and their articles, managing the groups. */
@RunWith(RobolectricTestRunner.class)
public class MgmtEducationJobTest {
    /**
     * The stub server for the current test; each test gets its own instance from up, and down
     * stops it.
     */
    private StubServer server;

    @Before
    public void up() throws Exception {
        // Runs before every test, so each test starts with the server's seeded data and no changes
        // left over from an earlier test.
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    @Test
    public void listsArticlesByGroupAndAddsAGroup() throws Exception {
        // The test opens the education screen and waits until its tree shows a known group, so the
        // rows that rowOf looks up below exist.
        final Activity edu = mgmt(R.id.flup_mgmt_education);
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压宣教")));

        // a group's articles
        tree.performItemClick(null, rowOf(tree, "高血压宣教"), 0);
        // The group click starts an activity, and follow takes that activity up so its list can be
        // searched.
        final Activity articles = AppRunner.follow(edu);
        final ListView list = findList(articles.getWindow().getDecorView());
        assertTrue(waitFor(() -> list.getAdapter() != null && rowTexts(list).contains("如何正确测量血压")));

        // managing groups: the first group's count opens them; add one
        tree.getAdapter().getView(tree.getHeaderViewsCount(), null, tree).findViewById(R.id.tv_groupcount).performClick();
        final Activity groups = AppRunner.follow(edu);
        assertEquals(MgmtEduGroupActivity.class, groups.getClass());
        final ListView groupList = findList(groups.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(groupList).contains("冠心病宣教")));
        click(groups.findViewById(R.id.itl_add));
        // The add button's prompt is the latest dialog; its message field takes the new name, and
        // button1 confirms it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(com.dratarex.components.R.id.et_message)).setText("心衰宣教");
        prompt.findViewById(com.dratarex.components.R.id.button1).performClick();
        assertTrue(waitFor(() -> rowTexts(groupList).contains("心衰宣教")));
        // The store is read while holding the server's monitor, as every store read in these tests
        // does. A non-null find shows that the group was saved on the server and not only added to
        // the list.
        synchronized (server) {
            assertNotNull(server.store().find("flupCmsCategories", "CategoryName", "心衰宣教"));
        }
    }

    @Test
    public void deletingAGroupsOnlyArticleEmptiesItsList() throws Exception {
        final Activity edu = mgmt(R.id.flup_mgmt_education);
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("冠心病宣教")));
        tree.performItemClick(null, rowOf(tree, "冠心病宣教"), 0);
        final Activity articles = AppRunner.follow(edu);
        final ListView list = findList(articles.getWindow().getDecorView());
        assertTrue(waitFor(() -> list.getAdapter() != null && rowTexts(list).contains("冠心病患者运动指导")));

        // The article's row view is built with getView at that article's adapter position, so its
        // delete button is the one for this article.
        list.getAdapter().getView(rowOf(list, "冠心病患者运动指导"), null, list).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1).performClick();
        assertTrue(waitFor(() -> !rowTexts(list).contains("冠心病患者运动指导")));
    }

    @Test
    public void copiesALibraryArticleIntoOwnGroup() throws Exception {
        final Activity edu = mgmt(R.id.flup_mgmt_education);
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        // 宣教库 is a row of the tree whose click opens MgmtMoreEducationActivity rather than a
        // group's article list.
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("宣教库")));
        tree.performItemClick(null, rowOf(tree, "宣教库"), 0);
        final Activity more = AppRunner.follow(edu);
        assertEquals(MgmtMoreEducationActivity.class, more.getClass());
        final ListView library = findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> library.getAdapter() != null && rowTexts(library).contains("心衰患者居家护理")));

        // The copy button on the library article's row opens a dialog listing the doctor's own
        // groups.
        library.getAdapter().getView(rowOf(library, "心衰患者居家护理"), null, library).findViewById(R.id.copy).performClick();
        final Dialog groups = ShadowDialog.getLatestDialog();
        // The choices list lives in the dialog, so it is found on the dialog and not on the
        // activity.
        final ListView choices = (ListView) groups.findViewById(R.id.listview_group);
        assertTrue(waitFor(() -> rowTexts(choices).contains("高血压宣教")));
        choices.getAdapter().getView(rowOf(choices, "高血压宣教"), null, choices).findViewById(R.id.ll_select).performClick();
        // Choosing a group is expected to start the editor. peekNextStartedActivity leaves that
        // intent in place, so the next line can read its component.
        assertTrue(waitFor(() -> shadowOf(more).peekNextStartedActivity() != null));
        assertEquals(MgmtModifyEducationActivity.class.getName(), shadowOf(more).peekNextStartedActivity().getComponent().getClassName());
        synchronized (server) {
            boolean copied = false;
            // CategoryId 1 is the id this test takes for 高血压宣教. The loop ORs a match over every
            // content in that category, so one copy with the library title is enough.
            for (com.google.gson.JsonObject c : server.store().where("flupCmsContents", "CategoryId", 1)) {
                copied |= c.get("Title").getAsString().equals("心衰患者居家护理");
            }
            assertTrue(copied);
        }
    }

    @Test
    public void searchesArticlesByTitle() throws Exception {
        final Activity screen = mgmt(R.id.flup_mgmt_education);
        final ListView tree = findList(screen.getWindow().getDecorView());
        // A count above 1 only shows that the tree has loaded more than a single row before the
        // search runs.
        assertTrue(waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 1));
        // search returns the list that shows the results, which may differ from the tree; the
        // assertions check that list.
        final ListView found = search(screen, tree, "血压");
        assertTrue(waitFor(() -> found.getAdapter() != null && rowTexts(found).contains("如何正确测量血压")));
        assertTrue(!rowTexts(found).contains("冠心病患者运动指导"));
    }

    /** The editor's page as the web view shows it: its form filled and posted, then the page's bridge call. */
    private String submit(Activity editor, String fields) throws Exception {
        // The editor shows the article in a web view; the loaded URL is fetched over HTTP to get
        // the page's form.
        final android.webkit.WebView web = findWeb(editor.getWindow().getDecorView());
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = http(shadowOf(web).getLastLoadedUrl(), null);
        // The two hidden fields are cut out of the page. (?s) lets the dot span newlines, and $1
        // keeps only the value; for example, a page holding name="t" value="abc" gives t=abc.
        String hidden = "t=" + page.replaceAll("(?s).*name=\"t\" value=\"([^\"]*)\".*", "$1")
                + "&CmsId=" + page.replaceAll("(?s).*name=\"CmsId\" value=\"([^\"]*)\".*", "$1");
        // The hidden fields come first, followed by the caller's own fields, in the body sent to
        // SaveCmsContent. This stands in for the page's own submit.
        http(server.baseUrl() + "/api/Flup/SaveCmsContent", hidden + "&" + fields);
        ((JsBridge) shadowOf(web).getJavascriptInterface(JsBridge.INTERFACE_NAME)).addCmdFinish();
        // After the bridge call the editor is expected to finish; its result code and intent are
        // read only after this.
        assertTrue(waitFor(editor::isFinishing));
        // The fetched page is returned so callers can check which values the editor filled in, as
        // the modify test does.
        return page;
    }

    @Test
    public void addsAnArticleInTheEditorAndModifiesIt() throws Exception {
        final Activity edu = mgmt(R.id.flup_mgmt_education);
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压宣教")));
        // bt_exbutton1 starts the editor for a result. The intent is taken from the shadow and
        // started by hand, so the result can be passed back with receiveResult.
        click(edu.findViewById(R.id.bt_exbutton1));
        ShadowActivity.IntentForResult started = shadowOf(edu).getNextStartedActivityForResult();
        Activity add = AppRunner.start(MgmtModifyEducationActivity.class, started.intent);
        // The title is URL-encoded because it is sent in a form body; Description and Content are
        // sent empty.
        submit(add, "CategoryId=1&Title=" + URLEncoder.encode("高血压患者运动建议", "UTF-8") + "&Description=&Content=");
        // The editor's result is handed back to the education screen. This works only because
        // submit waited for the editor to finish.
        shadowOf(edu).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // the group's articles
        assertTrue(waitFor(() -> rowTexts(tree).contains("高血压宣教")));
        tree.performItemClick(null, rowOf(tree, "高血压宣教"), 0);
        final Activity articles = AppRunner.follow(edu);
        final ListView list = findList(articles.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(list).contains("高血压患者运动建议")));

        // opened again from the list: the editor shows it; its new title shows after a pull-down
        list.performItemClick(null, rowOf(list, "高血压患者运动建议"), 0);
        // The editor opened from the list is submitted under a new title. The page it loaded still
        // holds the old title, which the next assertion checks.
        String page = submit(AppRunner.follow(articles), "CategoryId=1&Title=" + URLEncoder.encode("高血压患者运动与作息", "UTF-8") + "&Description=&Content=");
        assertTrue(page.contains("value=\"高血压患者运动建议\""));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(articles.findViewById(R.id.listview_education), "startRefreshing"); // a pull-down released
        assertTrue(waitFor(() -> rowTexts(list).contains("高血压患者运动与作息") && !rowTexts(list).contains("高血压患者运动建议")));
    }

    @Test
    public void renamesAGroupAndDeletesAnEmptyOne() throws Exception {
        final Activity edu = mgmt(R.id.flup_mgmt_education);
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("脑卒中宣教")));
        // The tree's first group row is used here too, so the group manager is started for a
        // result.
        tree.getAdapter().getView(tree.getHeaderViewsCount(), null, tree).findViewById(R.id.tv_groupcount).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edu).getNextStartedActivityForResult();
        final Activity groups = AppRunner.start(MgmtEduGroupActivity.class, started.intent);
        final ListView list = findList(groups.getWindow().getDecorView());
        assertTrue(waitFor(() -> rowTexts(list).contains("脑卒中宣教")));

        // the name tapped: renamed, and the rows reloaded after the server's reply
        final Object before = list.getAdapter().getItem(rowOf(list, "冠心病宣教"));
        list.getAdapter().getView(rowOf(list, "冠心病宣教"), null, list).findViewById(R.id.tv_groupname).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(com.dratarex.components.R.id.et_message)).setText("冠心病康复宣教");
        prompt.findViewById(com.dratarex.components.R.id.button1).performClick();
        // A different item object at the renamed row shows that the rows were rebuilt from the
        // server's reply, not just relabelled.
        assertTrue(waitFor(() -> rowTexts(list).contains("冠心病康复宣教") && list.getAdapter().getItem(rowOf(list, "冠心病康复宣教")) != before));

        // a group holding articles stays, with the server's message; the empty one goes
        deleteGroup(list, "冠心病康复宣教");
        // All shown dialogs are searched, not only the latest, since the server's message can
        // appear in a dialog other than the confirmation.
        assertTrue(waitFor(() -> shows(ShadowDialog.getShownDialogs(), "分组下还有宣教，不能删除")));
        deleteGroup(list, "脑卒中宣教");
        assertTrue(waitFor(() -> rowTexts(list).contains("冠心病康复宣教") && !rowTexts(list).contains("脑卒中宣教")));

        // back: the tree reloads with the change
        ((com.dratarex.app.base.BaseActivity) groups).back(null);
        shadowOf(edu).receiveResult(started.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertTrue(waitFor(() -> rowTexts(tree).contains("冠心病康复宣教") && !rowTexts(tree).contains("脑卒中宣教")));
    }

    /** A group's row selected, its delete button, the confirmation. */
    private static void deleteGroup(ListView list, String name) {
        // Each step builds the row view afresh at the group's position: first its checkbox to
        // select it, then its delete button.
        list.getAdapter().getView(rowOf(list, name), null, list).findViewById(R.id.chk_checkbox).performClick();
        list.getAdapter().getView(rowOf(list, name), null, list).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1).performClick();
    }

    /**
     * Returns true as soon as one dialog's view texts contain the text; an empty list gives false.
     */
    private static boolean shows(java.util.List<Dialog> dialogs, String text) {
        for (Dialog d : dialogs) {
            if (texts(d.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void moreEducationOpensAnotherDepartmentsArticle() throws Exception {
        final Activity edu = mgmt(R.id.flup_mgmt_education);
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("宣教库")));
        tree.performItemClick(null, rowOf(tree, "宣教库"), 0);
        final Activity more = AppRunner.follow(edu);
        final ListView library = findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> library.getAdapter() != null && rowTexts(library).contains("心衰患者居家护理")));

        // the other department's header: its articles, the first department's folded
        library.getAdapter().getView(rowOf(library, "内分泌科"), null, library).findViewById(R.id.group_header).performClick();
        // Both conditions are checked so the assertion also proves the first department folded
        // when the second one opened.
        assertTrue(waitFor(() -> rowTexts(library).contains("糖尿病患者足部护理") && !rowTexts(library).contains("心衰患者居家护理")));
        library.performItemClick(null, rowOf(library, "糖尿病患者足部护理"), 0);
        Activity article = AppRunner.follow(more);
        assertEquals(MgmtModifyEducationActivity.class, article.getClass());
        final android.webkit.WebView web = findWeb(article.getWindow().getDecorView());
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The opened article's page is fetched, and its form is expected to carry the other
        // department's title as a value.
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("value=\"糖尿病患者足部护理\""));
    }
}
