/*
 * Two static conversions: dp to pixels using the application's display metrics from xUtils, and a
 * Base64 string to a Bitmap.
 */
package com.dratarex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;

import org.xutils.x;

public class UiUtils {

    public static int dpToPx(int dp) {
        // The cast truncates, e.g. 3 dp at density 1.5 is 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, x.app().getResources().getDisplayMetrics());
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Returns null both when decoding throws and when BitmapFactory cannot decode the bytes.
        try {
            byte[] decode = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
