/*
 * Plays the user's new-message alert: a notification sound and a short vibration, each turned on
 * only when its value in the stored UserSettings is 1.
 */
package com.dratarex.app.messaging;

import android.app.Service;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.dratarex.app.R;
import com.dratarex.app.model.UserSettings;
import com.dratarex.app.util.ChatDao;

public class AlertHelper {
    public static void playAlert(Context context) {
        UserSettings settings = ChatDao.getInstance().findUserSettings();
        // The whole sound path sits in one try, so a failed lookup or a failed play is printed and
        // skipped, and the vibration check below still runs.
        if (settings.getOpenSound() == 1) {
            try {
                Uri notification = null;
                try {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }catch (Exception e) {
                    // 取默认铃声失败时使用应用内置的提示音；解析失败则交给外层处理，不再播放
                    notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fido);
                }
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.getOpenVibration() == 1) {
            vibrate(context, 200);
        }
    }
    /**
     * 震动
     * @param context
     * @param vibratorTime
     */
    public static void vibrate(Context context, long vibratorTime) {
        // Vibrates once for vibratorTime milliseconds; playAlert passes 200.
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(vibratorTime);
    }
}
