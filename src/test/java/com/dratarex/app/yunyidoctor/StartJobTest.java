/*
 * Drives the app's start path under Robolectric against a stub server. It covers the guide on a
 * first start and the addresses it fetches, the welcome screen's automatic login and countdown,
 * and the login fallback. It also covers the main screen's tabs and ask badge and the home
 * shortcuts. Each test starts its own server and clears both sessions, then sets up state before
 * opening a screen: clearing the settings table, storing an account through a login, or adding
 * rows to the server's store. Screens are followed through AppRunner, and delayed work is pushed
 * along by advancing the main looper inside waitFor polls. Static helpers at the end read texts
 * from views and pick rows in dialogs' lists.
 */
package com.dratarex.app.yunyidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.model.SysConfig;
import com.dratarex.app.util.ChatDao;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.x;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The start jobs from the launcher: guide and addresses, welcome and automatic login, the main tabs, the crash report. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * Replaced before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
        Thread.sleep(400); // xUtils drops a click within 300 ms of an earlier test's last click
        // a fresh app process: no sessions left from an earlier test's doctor
        com.dratarex.app.model.AppContext.setUserSession(null);
        com.dratarex.app.model.AppContext.setDoctorSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartTakesTheAddressesAndShowsTheGuideWhoseButtonLeadsOn() throws Exception {
        // Deleting every SysConfig row in yunyidoctor.db makes the guide behave as on a first
        // start; the last assertion checks that the guide then records it as seen.
        x.getDb(new DbManager.DaoConfig().setDbName("yunyidoctor.db").setDbVersion(1)).delete(SysConfig.class);
        // Emptying the address first means the later equality can only pass if the guide set it
        // from the stub.
        ApiUrls.setWsAddress("");
        GuideActivity guide = AppRunner.start(GuideActivity.class, null);
        final ViewPager pager = guide.findViewById(R.id.vp);
        // The adapter shows up only after asynchronous work, so the address and page checks wait
        // for it.
        assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null, 20000));
        assertEquals(server.wsUrl(), ApiUrls.wsAddress);
        assertEquals(3, pager.getAdapter().getCount());
        // The enter button stays hidden until the last of the three pages, index 2, is current.
        assertEquals(View.GONE, guide.findViewById(R.id.into).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.into).getVisibility());
        guide.findViewById(R.id.into).performClick();
        Activity next = AppRunner.follow(guide);
        assertTrue(next instanceof WelcomeActivity);
        // "0" marks the guide as seen; the next test writes the same value by hand to skip the
        // guide.
        assertEquals("0", ChatDao.getInstance().findSetting().getIsFirst());
    }

    @Test
    public void welcomeLogsInWithTheStoredAccountCountsDownAndOpensTheMainScreen() throws Exception {
        // Logging in and closing the main screen leaves the account stored for the welcome
        // screen's automatic login.
        AppRunner.login("13800000002", "abc888").finish(); // stores the account
        SysConfig seen = new SysConfig();
        seen.setIsFirst("0"); // the guide was seen before
        ChatDao.getInstance().replaceSetting(seen);
        final GuideActivity guide = AppRunner.start(GuideActivity.class, null);
        // With the guide already seen, the guide finishes by itself and hands over to the welcome
        // screen.
        assertTrue(AppRunner.waitFor(() -> guide.isFinishing(), 20000));
        final Activity welcome = AppRunner.follow(guide);
        assertTrue(welcome instanceof WelcomeActivity);
        final TextView skip = welcome.findViewById(R.id.btn_skip);
        // Each poll advances the clock 500 ms so the countdown's delayed posts run; the skip
        // button must be visible and carry its countdown label.
        assertTrue(AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return skip.getVisibility() == View.VISIBLE && skip.getText().toString().startsWith("跳过(");
        }, 20000));
        // Keeps advancing the clock until the countdown ends and the welcome screen closes itself.
        assertTrue(AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return welcome.isFinishing();
        }, 20000));
        assertTrue(AppRunner.follow(welcome) instanceof YunYiDoctorActivity);
    }

    @Test
    public void backOnWelcomeDuringTheCountdownOpensNoMainScreen() throws Exception {
        AppRunner.login("13800000002", "abc888").finish(); // stores the account
        // Built through an ActivityController so the test itself can drive pause, stop and destroy
        // after back.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        final WelcomeActivity welcome = controller.get();
        final TextView skip = welcome.findViewById(R.id.btn_skip);
        assertTrue(AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return skip.getVisibility() == View.VISIBLE;
        }, 20000));
        // back leaves the screen, which the system then destroys
        welcome.onBackPressed();
        controller.pause().stop().destroy();
        // Five seconds of clock lets any countdown callback still pending fire before the started
        // activities are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Drains every activity started by the welcome screen; none may be the main screen.
        for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            assertNotEquals(YunYiDoctorActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void welcomeWithoutAStoredAccountOpensLogin() throws Exception {
        // With no stored user, the welcome screen must open login rather than log in.
        ChatDao.getInstance().deleteUserInfo();
        final WelcomeActivity welcome = AppRunner.start(WelcomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(AppRunner.waitFor(() -> welcome.isFinishing(), 20000));
        assertEquals("com.dratarex.app.modules.login.LoginActivity",
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheHomeTabFromTheServerAndSwitchesTabs() throws Exception {
        final Activity main = AppRunner.login("13800000001", "123456");
        final TextView askCount = main.findViewById(R.id.tv_tab_askcount);
        // The home tab is ready once a news title from the server shows and the ask badge reads 1,
        // the one seeded waiting ask.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(main).contains("冬季心血管病预防要点")
                && "1".equals(askCount.getText().toString()), 20000));
        List<String> home = AppRunner.texts(main);
        assertTrue(home.contains("张明"));
        // 3 patients and 36 points come from the stub's seeded data for this doctor.
        assertEquals("3", ((TextView) main.findViewById(R.id.patient_total)).getText().toString());
        assertEquals("36", ((TextView) main.findViewById(R.id.meili_total)).getText().toString());
        main.findViewById(R.id.tab_main_patient).performClick();
        // Idling runs the tab switch's posted work before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRunner.texts(main).contains("患者"));
        main.findViewById(R.id.tab_main_peer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRunner.texts(main).contains("圈子"));
        main.findViewById(R.id.tab_main_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRunner.texts(main).contains("张明"));
        // The stub lists each request it could not answer; loading the home screen and switching
        // tabs must leave that list empty, and the list is printed on failure.
        assertTrue(server.unhandled().toString(), server.unhandled().isEmpty());
    }

    @Test
    public void moreThan99WaitingAsksStillCountInTheHomeTabBadge() throws Exception {
        // 99 more waiting asks beside the seeded one: 100 in all
        JsonObject seeded = server.store().find("asks", "AskId", 7001);
        for (int i = 1; i <= 99; i++) {
            JsonObject ask = seeded.deepCopy();
            ask.addProperty("AskId", 8000 + i);
            server.store().table("asks").add(ask);
        }
        final YunYiDoctorActivity main = (YunYiDoctorActivity) AppRunner.login("13800000001", "123456");
        final TextView askCount = main.findViewById(R.id.tv_tab_askcount);
        final TextView badge = main.messageTab.findViewById(R.id.tv_tabtext);
        // 100 has three digits, so both the home count and the message tab's badge show "99+"
        // instead.
        assertTrue(AppRunner.waitFor(() -> "99+".equals(askCount.getText().toString()), 20000));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        assertTrue(AppRunner.waitFor(() -> com.dratarex.app.model.AppContext.getDoctorSession() != null, 20000));
        // The scan shortcut needs the camera; granting it in the shadow application lets its
        // screen start.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Each row pairs a shortcut's view id with the tail of the class it must start; either
        // com.dratarex.app. or com.dratarex. before the tail passes.
        Object[][] shortcuts = {
                {R.id.ll_tab_myask, "modules.personal.ask.AskActivity"},
                {R.id.ll_tab_diesasemanager, "yunyidoctor.DiseaseManagerActivity"},
                {R.id.ll_tab_meili, "modules.personal.MyGiftActivity"},
                {R.id.ll_tab_lecture, "modules.personal.Lecture.LectureActivity"},
                {R.id.ll_zx, "modules.personal.ask.AskRecordActivity"},
                {R.id.ll_tab_evaluation, "modules.personal.EvaluateActivity"},
                {R.id.ll_tab_patient, "modules.common.GroupLinkListActivity"},
                {R.id.ll_more, "modules.home.HospDingyueActivity"},
                {R.id.ll_saoyisao, "modules.common.qrcode.QrCodeActivity"},
                {R.id.ll_zdqr, "modules.common.qrcode.QrCodeTerminalAcknowledgeActivity"},
                {R.id.ll_usersinfo, "modules.personal.PersonalActivity"}};
        for (Object[] s : shortcuts) {
            final View shortcut = main.findViewById((Integer) s[0]);
            // A one-element array lets the lambda hand the started intent out to the loop.
            final android.content.Intent[] next = new android.content.Intent[1];
            // a person taps again when the first tap comes before the tab has bound its clicks
            assertTrue(String.valueOf(s[1]), AppRunner.waitFor(() -> AppRunner.click(shortcut)
                    && (next[0] = shadowOf(main).getNextStartedActivity()) != null, 20000));
            String name = next[0].getComponent().getClassName();
            // The class name is passed as the message so a mismatch shows which screen opened.
            assertTrue(name, name.endsWith("app." + s[1]) || name.endsWith("dratarex." + s[1]));
        }
    }

    // ---- helpers for the start jobs' tests --------------------------------------------------

    /** Whether a shown dialog holds the text. */
    public static boolean dialogShows(String text) {
        // The isShowing check skips dialogs that were shown earlier and have since been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    /** Waits for a list in a shown dialog to hold a row with the text and clicks that row. */
    public static void pickInDialog(final String text) throws Exception {
        // Holds the list, the row view and its position, since the lambda cannot assign to locals.
        final Object[] found = new Object[3];
        assertTrue("no row " + text, AppRunner.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                for (ListView lv : lists(d.getWindow().getDecorView(), new ArrayList<ListView>())) {
                    ListAdapter a = lv.getAdapter();
                    for (int i = 0; a != null && i < a.getCount(); i++) {
                        // Rows are built fresh from the adapter with no view to reuse, so rows
                        // scrolled out of view are searched too.
                        View row = a.getView(i, null, lv);
                        if (row != null && texts(row).contains(text)) {
                            found[0] = lv; found[1] = row; found[2] = i;
                            return true;
                        }
                    }
                }
            }
            return false;
        }, 20000));
        ListView lv = (ListView) found[0];
        int i = (Integer) found[2];
        // Clicks the row through the list with the adapter's item id, as a tap does, and idling
        // then runs whatever that click posts.
        lv.performItemClick((View) found[1], i, lv.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that appends every ListView under v, nested ones included, to out and
     * returns that same list.
     */
    private static List<ListView> lists(View v, List<ListView> out) {
        if (v instanceof ListView) out.add((ListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Texts of every TextView under v in depth-first order; buttons and edit fields count, as they
     * are TextViews.
     */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
