/*
 * Routes activity results to the plugin that started the activity. startPluginActivity records the
 * plugin and launches through the Activity, then the host passes results to handleActivityResult,
 * which forwards them to that plugin.
 */
package com.dratarex.browser;

import android.app.Activity;
import android.content.Intent;

public class PluginActivityHelper {

    private Activity activity;

    private String tag = "ActivityState";

    protected BrowserPlugin plugin;


    public PluginActivityHelper(Activity activity) {
        if (null == activity) {
            throw new IllegalArgumentException("activity client can not been null");
        }
        this.activity = activity;
    }

    public void setPlugin(BrowserPlugin plugin) {
        this.plugin = plugin;
    }

    public void startPluginActivity(BrowserPlugin plugin, Intent intent, int requestCode) {
        // Recorded before launching so the result has a receiver; if the launch throws, the plugin
        // is cleared and the exception is rethrown.
        setPlugin(plugin);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            this.plugin = null;
            throw e;
        }
    }


    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {

        // The plugin stays registered after delivery, so later results also reach it until
        // setPlugin replaces it.
        if (plugin != null) {
            // With BrowserLog's default level 6, this debug line and the warning below are not
            // written.
            BrowserLog.debug(tag, "Sending activity result to plugin");

            plugin.onActivityResult(requestCode, resultCode, intent);

            return true;
        } else {
            BrowserLog.warn(tag,
                    "Got an activity result, but no plugin（activityResultCallback） was registered to receive it"
                            + ((plugin == null) ? " yet!" : "."));
        }

        return false;
    }


}
