/*
 * Holds the tap callback interface used by PhotoView; the private constructor prevents instances.
 */
package com.dratarex.components.photoview;

import android.view.View;

/**
 * PhotoView的监听
 */
public final class PhotoViewListeners {

    private PhotoViewListeners() {
    }

    /**
     * 单击图片：x、y是点击处在图片上的相对位置（0到1，从左上角算起）
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
