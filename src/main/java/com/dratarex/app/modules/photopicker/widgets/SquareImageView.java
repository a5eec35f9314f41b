/*
 * Image view that always measures as a fixed square sized for a three-per-row grid, computing the
 * side once from the screen width when it is constructed.
 */
package com.dratarex.app.modules.photopicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dratarex.app.modules.photopicker.utils.DisplayUtils;

public class SquareImageView extends ImageView {

    private Context context;
    private int itemSize;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 一行三个，扣除间距后的边长
        itemSize = (DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dp2px(this.context, 4.0F)) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored. If the screen is 1080 px and 4 dp converts to 12 px,
        // each side is (1080 - 12) / 3 = 356 px.
        setMeasuredDimension(itemSize, itemSize);
    }
}
