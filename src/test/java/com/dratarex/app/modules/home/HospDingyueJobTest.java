/*
 * Follows the home tab's news shortcut from login to an article page and its JavaScript bridge,
 * against a stub server, with both sessions cleared before the test. The news screen's category
 * tabs change which articles the list shows. Tapping an article starts the app's WebView screen;
 * its loaded URL is checked and also fetched over HTTP to read the page. The bridge object
 * registered on the WebView is then called the way the page script would call it, and the screen
 * it starts is caught with AppRunner.follow.
 */
package com.dratarex.app.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratarex.app.model.AppContext;
import com.dratarex.app.modules.personal.FeedbackActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.browser.bridge.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Home tab "更多": the hospital's news by category, an article opened as a web page whose bridge reaches the app. */
@RunWith(RobolectricTestRunner.class)
public class HospDingyueJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
        Thread.sleep(400); // xUtils drops a click within 300 ms of an earlier test's last click
        // Clears user and doctor sessions that an earlier test may have left in the static
        // AppContext, so the doctor-session wait below passes only once this login has set one.
        AppContext.setUserSession(null);
        AppContext.setDoctorSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void hospitalNewsByCategoryOpenAsWebPagesWhoseBridgeReachesTheApp() throws Exception {
        final Activity main = AppRunner.login("13800000001", "123456");
        // The doctor session is set some time after login; the news shortcut is tapped only once
        // it exists.
        assertTrue(AppRunner.waitFor(() -> AppContext.getDoctorSession() != null, 20000));
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        main.findViewById(R.id.ll_more).performClick();
        final Activity news = AppRunner.follow(main);
        assertTrue(news instanceof HospDingyueActivity);
        // The first category shows by default: its article and the category label are present, and
        // an article of the second category is absent.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(news).contains("冬季心血管病预防要点"), 20000));
        assertTrue(AppRunner.texts(news).contains("医院动态"));
        assertTrue(!AppRunner.texts(news).contains("医院门诊时间调整通知"));

        AdapterView<?> tabs = news.findViewById(R.id.menu_items);
        // The second tab is clicked through a view built from the adapter at position 1.
        tabs.getAdapter().getView(1, null, tabs).performClick(); // 医院公告
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(news).contains("医院门诊时间调整通知"), 20000));
        assertTrue(!AppRunner.texts(news).contains("冬季心血管病预防要点"));

        ListView list = ((com.dratarex.components.refreshview.RefreshListView) news.findViewById(R.id.refreshview_listview)).getRefreshableView();
        // A null view with position 0 taps the first article row of the list inside the refresh
        // view.
        list.performItemClick(null, 0, 0);
        Activity page = AppRunner.follow(news);
        assertTrue(page instanceof WebViewActivity);
        WebView web = find(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/cmsview/newsdetailnew/303", url);
        // The URL must be the stub server's article path with id 303. Reading it over HTTP checks
        // that the page holds the article text and the button that calls the bridge.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("元旦期间门诊照常开放") && html.contains("HYBPlugin.feedback()"));
        }
        // the page's button: window.HYBPlugin.feedback()
        ((JsBridge) shadowOf(web).getJavascriptInterface(JsBridge.INTERFACE_NAME)).feedback();
        // Runs what the bridge call left queued on the main looper, so the feedback screen has
        // been started before follow looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRunner.follow(page) instanceof FeedbackActivity);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null if the
     * tree has none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
