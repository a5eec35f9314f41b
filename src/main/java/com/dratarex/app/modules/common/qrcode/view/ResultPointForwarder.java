/*
 * Relays each candidate point that the ZXing decoder reports to a ViewfinderView, which holds it
 * until its next draw marks it inside the scan frame.
 */
package com.dratarex.app.modules.common.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointForwarder
        implements ResultPointCallback {
    private final ViewfinderView view;

    public ResultPointForwarder(ViewfinderView paramViewfinderView) {
        this.view = paramViewfinderView;
    }

    /**
     * Each point passed to foundPossibleResultPoint() goes into the view's pending set.
     */
    @Override
    public void foundPossibleResultPoint(ResultPoint paramResultPoint) {
        this.view.addPossibleResultPoint(paramResultPoint);
    }
}
