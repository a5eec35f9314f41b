/*
 * On process start, stores the application in a static field, runs two AppInitializer startup
 * tasks (one given a key), initializes xUtils and installs a crash handler.
 */
package com.dratarex.app.base;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.dratarex.app.crash.CloseAppCallback;
import com.dratarex.app.crash.CrashHandler;
import com.dratarex.app.api.HttpApi;

import org.xutils.x;

public class YunYiDoctorApplication extends MultiDexApplication {
    private final String appKey = "YOUR_APP_KEY";
    public static YunYiDoctorApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialization so code run during startup can already reach the
        // instance.
        instance = this;

        new AppInitializer.StartupTask(getApplicationContext()).start();
        new AppInitializer.StartupTask(getApplicationContext()).start("YOUR_APP_KEY");

        // xUtils must be initialized before its view injection or other xUtils services run, such
        // as the x.view().inject calls in the list adapters.
        x.Ext.init(this);
        initErrorHandler();

    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this toast does not
        // appear on real devices.
        Toast.makeText(this,"云医医生程序结束",Toast.LENGTH_SHORT).show();
        super.onTerminate();
    }

    /**
     * The crash handler is set up with the application context, which lives for the whole process,
     * rather than with an activity.
     */
    private void initErrorHandler() {
        // On a crash, the callback shows a toast, then posts the crash text through
        // HttpApi.logException.
        CrashHandler.getInstance().init(getApplicationContext(), new CloseAppCallback() {
            @Override
            public void closeApp(Context context,String crashInfo) {
                Toast.makeText(context, "很抱歉，应用程序错误，我们会尽快处理！", Toast.LENGTH_SHORT).show();
                HttpApi.logException(crashInfo,null);
            }
        });
    }
}
