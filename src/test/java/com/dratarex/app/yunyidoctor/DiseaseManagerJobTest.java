/*
 * Drives the chronic disease centre end to end under Robolectric against a stub server. Each test
 * gets a fresh server and cleared sessions, logs a seeded doctor in, and opens the centre from its
 * home shortcut. It then checks the URL the centre's WebView is told to load, and fetches that
 * page and the patient list it refers to over plain HTTP from the same stub. Taps on links and the
 * page's back call are simulated through the WebView shadow's client and its "test" JavaScript
 * interface.
 */
package com.dratarex.app.yunyidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dratarex.app.model.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiseaseManagerJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, stopped in stopServer, so no server or its data outlives the test
        // that started it.
        server = AppRunner.startServer();
        Thread.sleep(400); // xUtils drops a click within 300 ms of an earlier test's last click
        // Sessions are set through AppContext and last across tests in the same process, so
        // clearing them keeps an earlier test's login from leaking in.
        AppContext.setUserSession(null);
        AppContext.setDoctorSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when the read
        // throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void centreListsTheDoctorsPatientsAndOpensOne() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        // Waits up to 20 seconds for the login to set the doctor session before the shortcut is
        // tapped.
        assertTrue(AppRunner.waitFor(() -> AppContext.getDoctorSession() != null, 20000));
        Thread.sleep(400); // xUtils drops a click within 300 ms of the last
        main.findViewById(R.id.ll_tab_diesasemanager).performClick();
        final Activity centre = AppRunner.follow(main);
        assertTrue(centre instanceof DiseaseManagerActivity);
        WebView web = centre.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The centre's address is the stub's index page, with a hash route to the chronic-illness
        // view and the doctor's id as a query value.
        assertEquals(server.baseUrl() + "/index.html#/slowIllnessManagement?doctId=1", page);
        assertTrue(get(page).contains("/api/H5/ChronicPatients?doctId="));
        String list = get(server.baseUrl() + "/api/H5/ChronicPatients?doctId=1");
        // Doctor 1's list must hold three seeded patients and leave out a fourth; the body is
        // passed as the message so a failure prints it.
        assertTrue(list, list.contains("赵强") && list.contains("钱丽") && list.contains("孙伟") && !list.contains("周敏"));

        // a tap on 赵强's row follows its link inside the page
        String item = server.baseUrl() + "/index.html#/bloodPressure?MemId=501";
        // Calling the client's shouldOverrideUrlLoading directly stands in for the page's link;
        // the next assertion shows the same WebView then loaded it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, item);
        assertEquals(item, shadowOf(web).getLastLoadedUrl());
        // the page's back button: window.test.BackFormChronicDisease('')
        ((DiseaseManagerActivity.JsBridge) shadowOf(web).getJavascriptInterface("test")).BackFormChronicDisease("");
        // isFinishing shows that the bridge's back call closed the centre.
        assertTrue(centre.isFinishing());
    }
}
