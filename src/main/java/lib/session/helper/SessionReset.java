/*
 * Keeps the Context it was built with and has no other behaviour.
 */
package lib.session.helper;

import android.content.Context;

/**
 * 页面（BaseFragment）的会话帮助对象，建在页面所在的 Activity 上；首页把它交给 QrCodeHandler
 */
public class SessionReset {
    private final Context context;

    public SessionReset(Context context) {
        this.context = context;
    }
}
