/*
 * Records every uncaught exception in the process by first appending it to a timestamped log file
 * and then handing a JSON crash report to a CloseAppCallback on a new looper thread. init must run
 * first, because it stores the Context and callback that the crash path reads. After a
 * three-second sleep, the crash goes on to the handler that was the default before init replaced
 * it.
 */
package com.dratarex.app.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.common.util.NetworkUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.xutils.common.util.FileUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Gives month-day and time down to milliseconds; writeLog is its only user and is
     * synchronized, so formatting calls never overlap.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Read when the class is initialized, which comes before init can register this instance, so
     * it keeps the earlier default handler.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private static CrashHandler instance;
    /**
     * Set by init and read later on the callback thread; stays null until init runs.
     */
    private Context context;
    private CloseAppCallback closeListener;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Returns a File for fileName inside a log folder below the directory FileUtil.getCacheDir
     * gives; writeLog calls mkdirs on its parent before writing.
     */
    protected static final File getLogFile(String fileName) {
        File logDir = FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "log" + File.separator);
        return new File(logDir.getAbsolutePath(), fileName);
    }

    /**
     * Closing the PrintWriter flushes it, so the StringWriter holds the whole trace, causes
     * included.
     */
    private static String stackTraceToString(Throwable ex) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        printWriter.close();

        return result.toString();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Appends a header line of time, level E, tag and message, then the stack trace. For example,
     * tag CrashHandler and message boom give "<time> E/CrashHandler boom"; a null message is
     * written as the text null.
     */
    private static synchronized void writeLog(File file, String tag, String message, Throwable throwable) {
        File parentDir = file.getParentFile();
        parentDir.mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String timeMillis = dateFormat.format(Calendar.getInstance().getTime());

        synchronized (file) {
            FileWriter fileWriter = null;
            BufferedWriter writer = null;
            PrintWriter printWriter = null;
            try {
                fileWriter = new FileWriter(file, true);
                writer = new BufferedWriter(fileWriter);

                String level = "E";

                writer.append(timeMillis).append(" ").append(level).append('/').append(tag).append(" ").append(message)
                        .append('\n');
                // The header has to reach the FileWriter before the PrintWriter writes the trace
                // to that same FileWriter, or the trace could land first.
                writer.flush();

                printWriter = new PrintWriter(fileWriter);
                throwable.printStackTrace(printWriter);
                printWriter.flush();

                fileWriter.flush();
            } catch (IOException e) {
                // writing failed; the writers are closed below either way
            } finally {
                closeQuietly(fileWriter);
                closeQuietly(writer);
                closeQuietly(printWriter);
            }
        }
    }

    /**
     * Fills a CrashInfo and serializes it with Gson, which leaves out null fields. The version
     * fields drop out when the package lookup fails, and Exception drops out when the throwable
     * has no message.
     */
    private static String buildCrashReport(Context mContext, String thread, Throwable ex) {
        CrashInfo info = new CrashInfo();

        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi;
        ApplicationInfo ai = mContext.getApplicationInfo();
        info.setApplication(pm.getApplicationLabel(ai).toString());
        try {
            pi = pm.getPackageInfo(ai.packageName, 0);
            info.setVersionCode(String.valueOf(pi.versionCode));
            info.setVersionName(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.setPackgeName(mContext.getPackageName());
        // 网络类型
        info.setNetworkType(NetworkUtils.getNetworkTypeName(mContext));

        // android 系统信息
        info.setBoard(Build.BOARD);
        info.setBootLoader(Build.BOOTLOADER);
        info.setBrand(Build.BRAND);
        info.setCpuABI(Build.CPU_ABI);
        info.setCpuABI2(Build.CPU_ABI2);
        info.setDevice(Build.DEVICE);
        info.setDisplay(Build.DISPLAY);
        info.setFingerPrint(Build.FINGERPRINT);
        info.setHardware(Build.HARDWARE);
        info.setHost(Build.HOST);
        info.setId(Build.ID);
        info.setManufacturer(Build.MANUFACTURER);
        info.setProduct(Build.PRODUCT);
        info.setTags(Build.TAGS);
        info.setType(Build.TYPE);
        info.setUser(Build.USER);

        // 异常信息详情
        info.setThreadName(thread);
        info.setException(ex.getMessage());
        info.setExceptionDetails(stackTraceToString(ex));

        Gson parser = new Gson();
        return parser.toJson(info);
    }

    /**
     * Stores the Context and callback, then makes this object the default handler for every
     * thread.
     */
    public void init(Context ctx, CloseAppCallback closeListener) {
        this.context = ctx;
        this.closeListener = closeListener;

        Thread.setDefaultUncaughtExceptionHandler(this);
        Log.d("AndroidCrash", "init success: " + String.valueOf(Thread.getDefaultUncaughtExceptionHandler().getClass()));
    }

    //	 未捕获异常
    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // Runs on the crashing thread before anything else, and its failures are swallowed. For
        // example, a clock of 12345 ms names the file 12345_AppCrash.log.
        try {
            writeLog(getLogFile(String.valueOf(System.currentTimeMillis()) + "_AppCrash.log"), "CrashHandler", ex.getMessage(), ex);
        } catch (Exception ignored) {
        }

        // Looper.prepare lets the callback create looper-bound objects such as a toast on this
        // thread, and Looper.loop keeps dispatching their messages. The report is built here, so
        // building it uses up part of the three-second wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    closeListener.closeApp(context, buildCrashReport(context, thread.getName(), ex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();

        // The default handler ends the process, so the callback thread first gets time to show its
        // toast and send the report.
        SystemClock.sleep(3000);
        // 交给系统默认的异常处理器处理
        defaultHandler.uncaughtException(thread, ex);
    }
}
