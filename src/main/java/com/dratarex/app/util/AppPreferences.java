/*
 * Stores and reads small app settings through Android SharedPreferences, opening each preference
 * file by name in MODE_PRIVATE from the Context given to the constructor. Setters write one key
 * and call commit(), which writes synchronously; getters return a fixed default (0, empty string
 * or false) when the key was never written. The three guide flags share one preference file, and
 * every other setting has a file of its own.
 */
package com.dratarex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Used on every read and write; no SharedPreferences object is kept, so each call looks up its
     * file again, and a null Context makes every method throw.
     */
    private Context context;


    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * commit() blocks until the value is written and returns a success flag, which is ignored
     * here.
     */
    public void setSysUserId(int usrId) {
        String filePath = "SharedPreference_YunYiDoctor_Key_SysUserId";
        SharedPreferences shared = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("Key_SysUserId", usrId);
        editor.commit();
    }
    /**
     * Stored in its own file under its own key; this class has no getter for it.
     */
    public void setSignalAConnected(boolean isConnected) {
        String filePath = "SharedPreference_YunYiDoctor_Key_IsSignalA_Connected";
        SharedPreferences shared = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("Key_IsSignalA_Connected", isConnected);
        editor.commit();
    }
    /**
     * Returns 0 when no id was ever stored, so a stored 0 and "never set" cannot be told apart.
     */
    public int getSysUserId() {
        String filePath = "SharedPreference_YunYiDoctor_Key_SysUserId";
        SharedPreferences shared = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        return shared.getInt("Key_SysUserId", 0);
    }

    /**
     * Passing null makes putString remove the key, so a later getTakeCameraSharePath returns the
     * empty string.
     */
    public void setTakeCameraSharePath(String path) {
        String filePath = "SharedPreference_YunYiDoctor_Key_TakeCameraSharePath";
        SharedPreferences shared = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("Key_TakeCameraSharePath", path);
        editor.commit();
    }

    /**
     * Defaults to the empty string, never null, when the key is missing.
     */
    public String getTakeCameraSharePath() {
        String filePath = "SharedPreference_YunYiDoctor_Key_TakeCameraSharePath";
        SharedPreferences shared = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        return shared.getString("Key_TakeCameraSharePath", "");
    }
    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException instead
     * of storing anything.
     */
    public void setGuidAsk(Boolean bool) {
        String filePath = "SharedPreference_YunYiDoctor_Guid";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("Guid_Ask",bool);
        editor.commit();
    }

    /**
     * The same null rule applies as for setGuidAsk; the value lives in a separate file from the
     * guide flags.
     */
    public void setScanIdcard(Boolean bool) {
        String filePath = "SharedPreference_YunYiDoctor_ScanIdcard";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("Scan_Idcard",bool);
        editor.commit();
    }
    /**
     * Returns false until setGuidAsk has stored a value.
     */
    public Boolean getGuidAsk() {
        String filePath = "SharedPreference_YunYiDoctor_Guid";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        return shared.getBoolean("Guid_Ask", false);
    }

    /**
     * Uses the same "Guid" file as the ask flag but a different key, so the two flags are
     * independent.
     */
    public void setGuidLecture(Boolean bool) {
        String filePath = "SharedPreference_YunYiDoctor_Guid";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("Guid_lecture",bool);
        editor.commit();
    }

    /**
     * Returns false until setScanIdcard has stored a value.
     */
    public Boolean getScanIdcard() {
        String filePath = "SharedPreference_YunYiDoctor_ScanIdcard";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        return shared.getBoolean("Scan_Idcard", false);
    }

    /**
     * Uses a third key in the shared "Guid" file, next to Guid_Ask and Guid_lecture.
     */
    public void setGuidLectureAudio(Boolean bool) {
        String filePath = "SharedPreference_YunYiDoctor_Guid";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("Guid_lecture_audio",bool);
        editor.commit();
    }

    /**
     * Reads the key written by setGuidLecture and returns false if it is absent.
     */
    public Boolean getGuidLecture() {
        String filePath = "SharedPreference_YunYiDoctor_Guid";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        return shared.getBoolean("Guid_lecture", false);
    }
    /**
     * Reads the key written by setGuidLectureAudio and returns false if it is absent.
     */
    public Boolean getGuidLectureAudio() {
        String filePath = "SharedPreference_YunYiDoctor_Guid";
        SharedPreferences shared = context.getSharedPreferences(filePath,Context.MODE_PRIVATE);
        return shared.getBoolean("Guid_lecture_audio", false);
    }
}
