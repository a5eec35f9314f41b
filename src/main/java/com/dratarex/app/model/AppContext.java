/*
 * Holds the signed-in user and doctor in process-wide static fields, builds salted signatures for
 * strings, and nests the login form. getUserSession fills its field from ChatDao on first read.
 * The doctor field has no such loading and stays null until setDoctorSession is called.
 */
package com.dratarex.app.model;

import com.crypto.util.CipherUtil;
import com.dratarex.app.util.ChatDao;

public class AppContext {
    /**
     * Shared by every caller in the process; stays null until it is set or loaded.
     */
    private static LoginUser userSession;
    private static DoctorInfo doctorSession;

    public static DoctorInfo getDoctorSession() {
        return doctorSession;
    }

    // Salted digest of the given string, upper-cased
    public static String sign(String str) {
        // Both salt parts are constants, so the same input always gives the same signature.
        return CipherUtil.md5("SALT_PREFIX_PLACEHOLDER" + str + "SALT_SUFFIX_PLACEHOLDER").toUpperCase();
    }

    public static void setUserSession(LoginUser paramLoginUser) {
        userSession = paramLoginUser;
    }

    public static void setDoctorSession(DoctorInfo paramDoctorInfo) {
        doctorSession = paramDoctorInfo;
    }

    // Loads the stored user on first access
    public static LoginUser getUserSession() {
        // Passing null to setUserSession makes the next call reload from ChatDao. If findUserInfo
        // returns null, the field stays null and the lookup is repeated on every call.
        if (userSession == null)
            userSession = ChatDao.getInstance().findUserInfo();
        return userSession;
    }

    public static class LoginRequest {
        private String deviceId;
        private String mobile;
        private String password;

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getMobile() {
            return this.mobile;
        }

        public String getPassword() {
            return this.password;
        }

        public void setDeviceId(String deviceid) {
            this.deviceId = deviceid;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
