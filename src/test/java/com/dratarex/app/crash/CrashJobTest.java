/*
 * Starts a stub server, logs in, and then lets a named thread die of an uncaught exception. It
 * then waits up to 20000 for the server to hold a crash report, and checks that the first report
 * contains both the exception message and the thread name.
 */
package com.dratarex.app.crash;

import static org.junit.Assert.assertTrue;

import com.dratarex.app.yunyidoctor.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** In a class of its own: the crash handler ends the app, so no other test may follow it in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCrashIsReportedToTheServer() throws Exception {
        // The crash happens while a user is logged in.
        AppRunner.login("13800000001", "123456");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        }, "crash-test");
        crashing.start();
        // join makes sure the thread has died before the wait for a report begins.
        crashing.join();
        // The report reaches the server separately from the crashing thread, so the check is
        // repeated until it holds or the 20000 limit passes.
        assertTrue(AppRunner.waitFor(() -> !server.crashReports().isEmpty(), 20000));
        String report = server.crashReports().get(0);
        // The report is passed as the assertion message, so a failure shows what was actually
        // sent.
        assertTrue(report, report.contains("测试崩溃") && report.contains("crash-test"));
    }
}
