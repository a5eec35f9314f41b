package com.dratarex.app.modules.common.qrcode.view;

import com.a.b.o;
import com.a.b.p;

public final class ResultPointForwarder
        implements p {
    private final ViewfinderView view;

    public ResultPointForwarder(ViewfinderView paramViewfinderView) {
        this.view = paramViewfinderView;
    }

    /**
     * Each point passed to a() goes into the view's pending set.
     */
    @Override
    public void a(o paramResultPoint) {
        this.view.addPossibleResultPoint(paramResultPoint);
    }
}
