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
            for (int n = 1; screen != null && n <= 6; n++) {
                final Activity shown = screen;
                AppRunner.waitFor(() -> { // the phone's clock runs too (the welcome screen counts down)
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                    return shown.isFinishing();
                }, 20000);
                if (!shown.isFinishing()) act(shown);
                System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
                for (String t : AppRunner.texts(screen)) System.out.println("   " + t);
                System.out.println("   -> " + AppRunner.screenshot(screen, n + "-" + screen.getClass().getSimpleName()));
                screen = AppRunner.follow(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** What a person does where the app waits: pages to the guide's end and enters; logs in as a seeded doctor. */
    private static void act(Activity screen) throws Exception {
        if (screen instanceof GuideActivity) {
            android.support.v4.view.ViewPager pager = screen.findViewById(R.id.vp);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            AppRunner.click(screen.findViewById(R.id.into));
        } else if (screen instanceof com.dratarex.app.modules.login.LoginActivity) {
            ((android.widget.EditText) screen.findViewById(R.id.et_username)).setText("13800000001");
            ((android.widget.EditText) screen.findViewById(R.id.et_password)).setText("123456");
            AppRunner.click(screen.findViewById(R.id.btn_login_loginer));
            AppRunner.waitFor(screen::isFinishing, 20000);
        }
    }
}
