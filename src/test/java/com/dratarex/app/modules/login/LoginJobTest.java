package com.dratarex.app.modules.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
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
    public void doctorLogsInAndSeesTheMainScreen() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        assertTrue(main instanceof YunYiDoctorActivity);
    }
}
