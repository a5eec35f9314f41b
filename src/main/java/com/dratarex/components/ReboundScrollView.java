/*
 * Watches touches at the dispatch level. On down it records whether the content is at its top or
 * bottom edge. On move past such an edge it shifts the content's layout by half the finger
 * distance. On up or cancel it puts the content back at originalRect and animates from the shifted
 * spot. Moving events are swallowed so the ScrollView itself does not scroll.
 */
package com.dratarex.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 有回弹效果的ScrollView：滚到顶部或底部后继续拖动，内容跟着手指移动（阻尼一半），松手后弹回原位
 */
public class ReboundScrollView extends ScrollView {

    /**
     * With this factor, dragging 80px past an edge moves the content 40px.
     */
    private static final float MOVE_FACTOR = 0.5f;
    /**
     * Duration of the spring-back animation, in milliseconds.
     */
    private static final int ANIM_TIME = 300;

    private View contentView;
    /**
     * The content's position from the last layout pass. Every shift is measured from it, and the
     * spring-back returns to it.
     */
    private final Rect originalRect = new Rect();
    private boolean canPullDown;
    private boolean canPullUp;
    private boolean isMoved;
    private float startY;

    public ReboundScrollView(Context context) {
        this(context, null);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the platform overscroll glow, so only this rebound shows at the edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Each added child becomes the content view that gets moved.
        contentView = child;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Edge state is decided when the finger goes down and kept for the rest of the
                // drag.
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    // 弹回原位
                    TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
                    anim.setDuration(ANIM_TIME);
                    contentView.startAnimation(anim);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    canPullDown = false;
                    canPullUp = false;
                    isMoved = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Until an edge is reached, startY keeps following the finger, so the pull
                // distance counts only from the point where the edge was hit.
                if (!canPullDown && !canPullUp) {
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                    break;
                }
                int deltaY = (int) (ev.getY() - startY);
                boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)
                        || (canPullUp && canPullDown);
                if (shouldMove) {
                    int offset = (int) (deltaY * MOVE_FACTOR);
                    contentView.layout(originalRect.left, originalRect.top + offset,
                            originalRect.right, originalRect.bottom + offset);
                    isMoved = true;
                    // Consuming the move keeps the ScrollView from also scrolling while the
                    // content is pulled.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isCanPullDown() {
        return getScrollY() == 0;
    }

    private boolean isCanPullUp() {
        // At the bottom when the viewport's lower edge (height plus scroll) reaches or passes the
        // content's height.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
