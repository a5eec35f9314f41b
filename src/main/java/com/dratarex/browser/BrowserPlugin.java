/*
 * Base hooks for browser plugins: a permission check plus empty result callbacks that subclasses
 * can override.
 */
package com.dratarex.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class BrowserPlugin {

    public boolean hasPermission(String permission, Activity activity) {
        // Below API 23 permissions are granted at install, so the check returns true; from 23 it
        // asks the Activity.
        return Build.VERSION.SDK_INT >= 23 ?
                activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
