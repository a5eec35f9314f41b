/*
 * An ImageView that always measures as a square whose side is one third of the screen width less 4
 * dp, whatever size the parent offers.
 */
package com.dratarex.components.imageselelctor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dratarex.components.imageselelctor.cache.DiskCacheUtils;

/**
 * Description: 自定义正方形ImageVIew
 */

public class SquareImageView extends ImageView {

    private Context context;
    /**
     * Computed once at construction. For example, a 1080 pixel wide screen at density 3 gives 4 dp
     * = 12 pixels and a tile of (1080 - 12) / 3 = 356 pixels.
     */
    private int tileSize;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        int screenWidth = DiskCacheUtils.getScreenWidth(context);
        // Integer division drops any remainder, so three tiles plus the 4 dp may come up to a few
        // pixels less than the full screen width.
        tileSize = (screenWidth - DiskCacheUtils.dipToPx(context, 4.0F)) / 3;

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the tile is always tileSize by tileSize.
        setMeasuredDimension(tileSize,tileSize);
    }
}
