package com.dratarex.app.yunyidoctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * README's start command (not a test: surefire leaves it out unless asked for by name).
 * Starts the stub server, points the app at it, starts the manifest's launcher with Robolectric
 * as the phone, and follows the screens that the app opens, printing each screen's texts and
 * saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppRunner.startServer();
        try {
            Activity screen = AppRunner.start(GuideActivity.class, null);
            for (int n = 1; screen != null && n <= 5; n++) {
                final Activity shown = screen;
                AppRunner.waitFor(() -> shown.isFinishing(), 20000);
                System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
                for (String t : AppRunner.texts(screen)) System.out.println("   " + t);
                System.out.println("   -> " + AppRunner.screenshot(screen, n + "-" + screen.getClass().getSimpleName()));
                screen = AppRunner.follow(screen);
            }
        } finally {
            server.stop();
        }
    }
}
