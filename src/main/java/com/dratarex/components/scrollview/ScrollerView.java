/*
 * ScrollView that reports each scroll offset change to a single optional listener, passing itself
 * and the new and old offsets.
 */
package com.dratarex.components.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class ScrollerView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollerView who, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener scrollerViewListener;

    public ScrollerView(Context context) {
        this(context, null);
    }

    public ScrollerView(Context context, AttributeSet attrs) {
        // Passes the platform scrollViewStyle so default styling matches a normal ScrollView.
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public ScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollerViewListener(OnScrollChangedListener listener) {
        this.scrollerViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The platform update runs first, so the listener sees the view already at the new offset.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollerViewListener != null) {
            scrollerViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
