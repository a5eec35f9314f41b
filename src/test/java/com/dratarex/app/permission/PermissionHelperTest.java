/*
 * Checks how PermissionHelper reads the permission annotations of an activity class and its
 * superclass. The activities are made with new rather than through Robolectric.
 */
package com.dratarex.app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.util.permission.annotation.RequiresPermissionSet;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The permissions a page declares: both annotation forms, no repeats, the must-have set inherited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    /**
     * Must-have storage permission declared on the base class, which Page inherits.
     */
    @RequiresPermissionSet(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static class BasePage extends Activity {
    }

    /**
     * Camera is named both in value and in permissions, so a merge that kept repeats would yield
     * three items instead of two.
     */
    @PermissionRequest(value = Manifest.permission.CAMERA,
            permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public static class Page extends BasePage {
    }

    @Test
    public void pagePermissionsAreMergedOnce() {
        List<PermissionHelper> items = PermissionHelper.collectRequiredPermissions(new Page());
        assertEquals(2, items.size());
        assertEquals(Manifest.permission.CAMERA, items.get(0).getPermissionName());
        assertEquals(Manifest.permission.RECORD_AUDIO, items.get(1).getPermissionName());
        assertTrue(items.get(0).getDescription().startsWith("相机权限"));
        // The camera item's request code is not marked as a storage request.
        assertFalse(PermissionHelper.isStorageRequestCode(items.get(0).getRequestCode()));
    }

    @Test
    public void mustHavePermissionsComeFromTheBaseAndStorageIsMarked() {
        List<PermissionHelper> items = PermissionHelper.collectPermissionItems(new Page());
        // Only the inherited must-have set counts here; Page's own request annotation is left out.
        assertEquals(1, items.size());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, items.get(0).getPermissionName());
        assertTrue(PermissionHelper.isStorageRequestCode(items.get(0).getRequestCode()));
        // The base class has no request annotation, so its required list is empty.
        assertTrue(PermissionHelper.collectRequiredPermissions(new BasePage()).isEmpty());
    }
}
