package com.dratarex.app.flup.education;

import static com.dratarex.app.flup.PatientFlupJobTest.click;
import static com.dratarex.app.flup.PatientFlupJobTest.findList;
import static com.dratarex.app.flup.PatientFlupJobTest.open;
import static com.dratarex.app.flup.PatientFlupJobTest.rowOf;
import static com.dratarex.app.flup.PatientFlupJobTest.rowTexts;
import static com.dratarex.app.flup.PatientFlupJobTest.waitFor;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Education articles: groups and their articles, managing the groups. */
@RunWith(RobolectricTestRunner.class)
public class MgmtEducationJobTest {
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    @Test
    public void listsArticlesByGroupAndAddsAGroup() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        Activity flup = open(main, main.findViewById(R.id.ll_tab_flup));
        final Activity edu = open(flup, flup.findViewById(R.id.flup_mgmt_education));
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("高血压宣教")));

        // a group's articles
        tree.performItemClick(null, rowOf(tree, "高血压宣教"), 0);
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
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(com.dratarex.components.R.id.et_message)).setText("心衰宣教");
        prompt.findViewById(com.dratarex.components.R.id.button1).performClick();
        assertTrue(waitFor(() -> rowTexts(groupList).contains("心衰宣教")));
        synchronized (server) {
            assertNotNull(server.store().find("flupCmsCategories", "CategoryName", "心衰宣教"));
        }
    }

    @Test
    public void copiesALibraryArticleIntoOwnGroup() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        Activity flup = open(main, main.findViewById(R.id.ll_tab_flup));
        final Activity edu = open(flup, flup.findViewById(R.id.flup_mgmt_education));
        final ExpandableListView tree = (ExpandableListView) findList(edu.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && rowTexts(tree).contains("宣教库")));
        tree.performItemClick(null, rowOf(tree, "宣教库"), 0);
        final Activity more = AppRunner.follow(edu);
        assertEquals(MgmtMoreEducationActivity.class, more.getClass());
        final ListView library = findList(more.getWindow().getDecorView());
        assertTrue(waitFor(() -> library.getAdapter() != null && rowTexts(library).contains("心衰患者居家护理")));

        library.getAdapter().getView(rowOf(library, "心衰患者居家护理"), null, library).findViewById(R.id.copy).performClick();
        final Dialog groups = ShadowDialog.getLatestDialog();
        final ListView choices = (ListView) groups.findViewById(R.id.listview_group);
        assertTrue(waitFor(() -> rowTexts(choices).contains("高血压宣教")));
        choices.getAdapter().getView(rowOf(choices, "高血压宣教"), null, choices).findViewById(R.id.ll_select).performClick();
        assertTrue(waitFor(() -> shadowOf(more).peekNextStartedActivity() != null));
        assertEquals(MgmtModifyEducationActivity.class.getName(), shadowOf(more).peekNextStartedActivity().getComponent().getClassName());
        synchronized (server) {
            boolean copied = false;
            for (com.google.gson.JsonObject c : server.store().where("flupCmsContents", "CategoryId", 1)) {
                copied |= c.get("Title").getAsString().equals("心衰患者居家护理");
            }
            assertTrue(copied);
        }
    }

    @Test
    public void searchesArticlesByTitle() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        Activity flup = open(main, main.findViewById(R.id.ll_tab_flup));
        final Activity screen = open(flup, flup.findViewById(R.id.flup_mgmt_education));
        final ListView tree = findList(screen.getWindow().getDecorView());
        assertTrue(waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 1));
        tree.getAdapter().getView(0, null, tree).performClick();
        final Activity search = AppRunner.follow(screen);
        ((android.widget.EditText) search.findViewById(R.id.tv_search)).setText("血压");
        com.dratarex.app.flup.PatientFlupJobTest.click(search.findViewById(R.id.btn_search));
        final ListView found = (ListView) search.findViewById(R.id.listview_search_result);
        assertTrue(waitFor(() -> found.getAdapter() != null && rowTexts(found).contains("如何正确测量血压")));
        assertTrue(!rowTexts(found).contains("冠心病患者运动指导"));
    }
}
