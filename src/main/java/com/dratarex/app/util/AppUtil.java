/*
 * Static helpers shared across the app: resource strings with a fallback, the local database
 * configuration, opening the system settings page for an app, and image-loading options that send
 * the session token. It also provides version info for a fixed package name and absolute cache
 * paths built with xUtils FileUtil. Nothing here keeps state; each call recomputes its result.
 */
package com.dratarex.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dratarex.app.base.YunYiDoctorApplication;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 应用工具类
 */
public class AppUtil {

    public static String getStringOrDefault(int stringId, String defaultValue) {
        // Any exception from the lookup, for example an id with no string resource, falls back to
        // defaultValue.
        try {
            return x.app().getResources().getString(stringId);
        } catch (Exception ignored) {}
        return defaultValue;
    }

    public static String getQrCodeFilePath(String qrcode, int subtype) {
        // For qrcode "abc" and subtype 2 this gives <qrcode dir>/abc_2.png; the same pair always
        // maps to the same file.
        return getQrCodeDir()  + File.separator + qrcode + "_" + String.valueOf(subtype) + ".png";
    }

    /**
     * 获得数据库配置对象
     */
    public static DbManager.DaoConfig createDaoConfig() {
        // Raising setDbVersion calls the empty upgrade listener, which migrates nothing, so schema
        // changes need code there.
        return new DbManager.DaoConfig()
                .setDbName("yunyidoctor.db")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
    }

    /**
     * 打开应用设置
     * <ul>
     *     <li>Android 2.3(Android 9)以上使用ACTION_APPLICATION_DETAILS_SETTINGS完成：
     *     {@linkplain Settings#ACTION_APPLICATION_DETAILS_SETTINGS}</li>
     *     <li>Android 2.2(Android 8)使用InstalledAppDetails完成</li>
     * </ul>
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and up open the app details screen with a package: URI. Older levels target the
        // InstalledAppDetails activity directly, passing the package name under "pkg" on API 8 and
        // under the longer key below that.
        if (apiLevel >= 9) {
            //android 2.3(9)以上
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            //android 2.2(8)
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context is expected to be an Activity.
        context.startActivity(intent);
    }

    public static ImageOptions getAvatarImageOptions() {
        return new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.icon_image_stub)
                .setFailureDrawableId(R.mipmap.icon_image_error)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams request, ImageOptions options) {
                        // The header is built for each image request, so a token change applies to
                        // later loads; with no session the value is the scheme alone with no
                        // token.
                        request.addHeader("Authorization", "Bearer " + (AppContext.getUserSession() == null ? "" : AppContext.getUserSession().getToken()));
                        return request;
                    }
                })
                .build();
    }

    public static ImageOptions getGiftImageOptions() {
        // Same token header as the avatar options; only the loading and failure images differ.
        return new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.icon_mygift)
                .setFailureDrawableId(R.mipmap.icon_mygift)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams request, ImageOptions options) {
                        request.addHeader("Authorization", "Bearer " + (AppContext.getUserSession() == null ? "" : AppContext.getUserSession().getToken()));
                        return request;
                    }
                })
                .build();
    }

    public static ImageOptions getNoUserImageOptions() {
        // Identical to the gift options apart from the drawable used.
        return new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.image_nouser)
                .setFailureDrawableId(R.mipmap.image_nouser)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams request, ImageOptions options) {
                        request.addHeader("Authorization", "Bearer " + (AppContext.getUserSession() == null ? "" : AppContext.getUserSession().getToken()));
                        return request;
                    }
                })
                .build();
    }

    public static boolean isBelowMarshmallow() {
        // True below API 23, where permissions are granted at install time and no runtime request
        // applies.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static int getAppVersionCode() {
        try {
            // Looks up the hard-coded package name; if nothing is installed under that name, the
            // exception message is logged and -1 is returned.
            PackageInfo info = YunYiDoctorApplication.instance.getPackageManager().getPackageInfo("com.dratarex.app.yunyidoctor", 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return -1;
    }

    public static String getAppVersionName() {
        try {
            // Same lookup as getAppVersionCode, falling back to an empty string.
            PackageInfo info = YunYiDoctorApplication.instance.getPackageManager().getPackageInfo("com.dratarex.app.yunyidoctor", 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return "";
    }

    public static String getThumbnailCacheDir() {
        // Each directory getter passes a relative path with a trailing separator to
        // FileUtil.getCacheDir and returns its absolute path. Most nest under hysoft/yunyidoctor,
        // while the image caches sit directly under the cache root.
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "thumbnail" + File.separator).getAbsolutePath();
    }

    public static String getCacheDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "cache" + File.separator).getAbsolutePath();
    }

    public static String getCameraDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "camera" + File.separator).getAbsolutePath();
    }

    public static String getApkDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "apk" + File.separator).getAbsolutePath();
    }

    public static String getLectureFileDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "lecturefile" + File.separator).getAbsolutePath();
    }

    public static String getImageCacheDir() {
        // Not under the hysoft/yunyidoctor tree, unlike the app's own folders.
        return FileUtil.getCacheDir("x_img" + File.separator).getAbsolutePath();
    }

    public static String getImageThumbCacheDir() {
        return FileUtil.getCacheDir("x_img_thumb" + File.separator).getAbsolutePath();
    }

    public static String getImagesDir() {
        return FileUtil.getCacheDir("images" + File.separator).getAbsolutePath();
    }

    public static String getLogDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "log" + File.separator).getAbsolutePath();
    }

    public static String getVoiceDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "voice" + File.separator).getAbsolutePath();
    }

    public static String getAudioDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "audio" + File.separator).getAbsolutePath();
    }

    public static String getVideoDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "video" + File.separator).getAbsolutePath();
    }

    public static String getQrCodeDir() {
        // getQrCodeFilePath builds its file names inside this directory.
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "qrcode" + File.separator).getAbsolutePath();
    }

    public static String getTempDir() {
        return FileUtil.getCacheDir("hysoft" + File.separator + "yunyidoctor" + File.separator + "temp" + File.separator).getAbsolutePath();
    }
}
