/*
 * Describes one runtime permission as a value object and builds lists of them from annotations on
 * an activity class. The two collect methods read names from PermissionRequest or
 * RequiresPermissionSet and drop repeats through addNames. Each name then becomes an item via of,
 * which looks up a request code, a label, a purpose text and an icon in fixed switch tables. Names
 * outside those tables still get an item, built from a generic code, the last segment of the name,
 * a generic purpose and an info icon. The static helpers check a grant and build the denial
 * message from the same label and purpose tables.
 */
package com.dratarex.app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.util.permission.annotation.RequiresPermissionSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 一项运行时权限：权限名、申请码、说明和图标；静态方法从页面注解收集需要申请的权限。
 */
public class PermissionHelper {

    private final String permissionName;
    private final int requestCode;
    private final String description;
    private final int iconResId;

    public PermissionHelper(String permissionName, int requestCode, String description, int iconResId) {
        this.permissionName = permissionName;
        this.requestCode = requestCode;
        this.description = description;
        this.iconResId = iconResId;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    /** 页面@PermissionRequest声明的权限（value与permissions合并，重复的只取一次） */
    public static List<PermissionHelper> collectRequiredPermissions(Activity activity) {
        List<String> names = new ArrayList<>();
        // An activity class without the annotation yields an empty list.
        PermissionRequest request = activity.getClass().getAnnotation(PermissionRequest.class);
        if (request != null) {
            // Entries from value come first, then entries from permissions that are not yet
            // listed. For example, value {CAMERA} with permissions {CAMERA, RECORD_AUDIO} gives
            // CAMERA, then RECORD_AUDIO.
            addNames(names, request.value());
            addNames(names, request.permissions());
        }
        return toItems(names);
    }

    /** 应用必须具备的权限（@RequiresPermissionSet） */
    public static List<PermissionHelper> collectPermissionItems(Activity activity) {
        List<String> names = new ArrayList<>();
        RequiresPermissionSet set = activity.getClass().getAnnotation(RequiresPermissionSet.class);
        if (set != null) {
            // Repeated entries within value are dropped the same way.
            addNames(names, set.value());
        }
        return toItems(names);
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 存储权限的申请码：拒绝存储权限时应用无法工作 */
    public static boolean isStorageRequestCode(int requestCode) {
        // Matches the two codes that requestCodeOf gives the read and write storage permissions,
        // so a result for either one is recognised.
        return requestCode == CODE_READ_STORAGE || requestCode == CODE_WRITE_STORAGE;
    }

    /** 权限被拒绝时的提示文字 */
    public static String getPermissionMessage(String permission, Context context) {
        // Built from the same label and purpose tables as the item descriptions, so the two texts
        // always name the permission the same way.
        return "应用缺少" + getPermissionLabel(permission) + "权限，" + describe(permission) + "。";
    }

    /**
     * The description is the label, the word for permission and a full-width colon, followed by
     * the purpose text.
     */
    private static PermissionHelper of(String permission) {
        return new PermissionHelper(permission, requestCodeOf(permission),
                getPermissionLabel(permission) + "权限：" + describe(permission), iconOf(permission));
    }

    /**
     * Coarse and fine location share code 34, so a result for that code does not say which
     * location permission it was for; codes not in the table fall back to 199.
     */
    private static final int CODE_CAMERA = 101;
    private static final int CODE_RECORD_AUDIO = 102;
    private static final int CODE_READ_STORAGE = 103;
    private static final int CODE_WRITE_STORAGE = 104;
    private static final int CODE_CONTACTS = 18; // TongXunLuAddFriend.onPermissionResult
    private static final int CODE_LOCATION = 34; // RegisterUserInfoActivity.onPermissionResult
    private static final int CODE_CALL_PHONE = 107;
    private static final int CODE_INSTALL = 108;
    private static final int CODE_OTHER = 199;

    /**
     * Appends each value that is not already present, keeping the order in which names are first
     * seen.
     */
    private static void addNames(List<String> names, String[] values) {
        for (String value : values) {
            if (!names.contains(value)) {
                names.add(value);
            }
        }
    }

    /**
     * Builds one item per name, in list order.
     */
    private static List<PermissionHelper> toItems(List<String> names) {
        List<PermissionHelper> items = new ArrayList<>();
        for (String name : names) {
            items.add(of(name));
        }
        return items;
    }

    /**
     * Any permission not in the table gets CODE_OTHER, so several such permissions would all share
     * 199.
     */
    private static int requestCodeOf(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return CODE_CAMERA;
            case Manifest.permission.RECORD_AUDIO:
                return CODE_RECORD_AUDIO;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return CODE_READ_STORAGE;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return CODE_WRITE_STORAGE;
            case Manifest.permission.READ_CONTACTS:
                return CODE_CONTACTS;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return CODE_LOCATION;
            case Manifest.permission.CALL_PHONE:
                return CODE_CALL_PHONE;
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return CODE_INSTALL;
            default:
                return CODE_OTHER;
        }
    }

    /**
     * For a name outside the table, the label is the text after the last dot;
     * android.permission.READ_SMS gives READ_SMS, and a name with no dot is kept whole because
     * lastIndexOf returns -1.
     */
    private static String getPermissionLabel(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.RECORD_AUDIO:
                return "录音";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.READ_CONTACTS:
                return "通讯录";
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "定位";
            case Manifest.permission.CALL_PHONE:
                return "电话";
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return "安装应用";
            default:
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }

    /**
     * The two storage permissions share one label but have different purpose texts, reading versus
     * saving.
     */
    private static String describe(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "用于拍照和扫描二维码";
            case Manifest.permission.RECORD_AUDIO:
                return "用于发送语音和录制音频";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "用于选择图片和文件";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "用于保存图片、语音和文件";
            case Manifest.permission.READ_CONTACTS:
                return "用于从通讯录添加好友";
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "用于获取所在地区";
            case Manifest.permission.CALL_PHONE:
                return "用于拨打电话";
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return "用于安装新版本";
            default:
                return "用于应用的正常使用";
        }
    }

    /**
     * The contacts and install permissions have no icon of their own and get the generic info
     * icon, as unknown names do.
     */
    private static int iconOf(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return android.R.drawable.ic_menu_camera;
            case Manifest.permission.RECORD_AUDIO:
                return android.R.drawable.ic_btn_speak_now;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return android.R.drawable.ic_menu_save;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return android.R.drawable.ic_menu_mylocation;
            case Manifest.permission.CALL_PHONE:
                return android.R.drawable.ic_menu_call;
            default:
                return android.R.drawable.ic_dialog_info;
        }
    }
}
