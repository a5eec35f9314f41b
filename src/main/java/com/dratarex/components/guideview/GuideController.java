/*
 * Shows a full-window overlay on top of the activity's decor view, cuts a hole around the
 * builder's target view, and places one image per GuideItem next to it. show adds the overlay only
 * when no overlay is attached and a target exists. By default the target must also have a non-zero
 * size. dismiss removes the overlay, and both show and dismiss notify the builder's listener. The
 * overlay works out the highlight from the target's window position on every layout and every
 * draw, so the hole follows the target if it moves. Touch and back-key handling decide whether
 * input goes through to the target, closes the guide, or is swallowed.
 */
package com.dratarex.components.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 显示在页面最上层的引导遮罩：半透明黑色盖住页面，目标View处挖出高亮区域，旁边放说明图。
 */
public class GuideController {

    private final GuideBuilder builder;
    private boolean shouldCheckLocation = true;
    private boolean cancelable = true;
    private GuideOverlay overlay;

    GuideController(GuideBuilder builder) {
        this.builder = builder;
    }

    /** true时目标View还没布局（大小为0）就不显示 */
    public void setShouldCheckLocation(boolean shouldCheckLocation) {
        this.shouldCheckLocation = shouldCheckLocation;
    }

    /** 返回键能否关闭引导 */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isShowing() {
        // The guide counts as showing only while an overlay exists and is still attached; dismiss
        // sets it back to null.
        return overlay != null && overlay.getParent() != null;
    }

    public void show(Activity activity) {
        if (isShowing() || builder.targetView == null) {
            return;
        }
        // If the target has not been laid out yet, show returns without doing anything, and the
        // caller has to call show again later.
        if (shouldCheckLocation && (builder.targetView.getWidth() == 0 || builder.targetView.getHeight() == 0)) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new GuideOverlay(activity);
        // Added as the last child of the decor view, so it is drawn above the page content.
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay needs focus to receive the back key in onKeyUp.
        overlay.requestFocus();
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        // Cleared so that isShowing becomes false and the next show builds a fresh overlay.
        overlay = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    /** 遮罩层 */
    private class GuideOverlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF highlight = new RectF();
        private final ImageView[] itemViews;

        GuideOverlay(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this enables drawing the mask.
            setWillNotDraw(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // The alpha is clamped before use; for example, 300 becomes 255 and -5 becomes 0. The
            // mask colour is black.
            paint.setColor(Color.argb(Math.max(0, Math.min(255, builder.alpha)), 0, 0, 0));
            // Each image uses the same index as its item in builder.items, and onLayout relies on
            // that match.
            itemViews = new ImageView[builder.items.size()];
            for (int i = 0; i < itemViews.length; i++) {
                final GuideItem item = builder.items.get(i);
                ImageView view = new ImageView(context);
                view.setImageResource(item.getImageResId());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getClickListener() != null) {
                            item.getClickListener().onViewClick();
                        }
                    }
                });
                itemViews[i] = view;
                addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /** 目标View在本层坐标中的位置，加上padding */
        private void computeHighlight() {
            int[] target = new int[2];
            int[] self = new int[2];
            builder.targetView.getLocationInWindow(target);
            getLocationInWindow(self);
            // Subtracting the overlay's window position from the target's gives the target's
            // position in overlay coordinates, and the padding grows it on every side. Example:
            // target at (100,300) sized 200 by 80, overlay at (0,50), padding 10 gives a highlight
            // from (90,240) to (310,340).
            float left = target[0] - self[0] - builder.highlightPadding;
            float top = target[1] - self[1] - builder.highlightPadding;
            highlight.set(left, top,
                    left + builder.targetView.getWidth() + 2 * builder.highlightPadding,
                    top + builder.targetView.getHeight() + 2 * builder.highlightPadding);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The highlight is recomputed here because the overlay's own window position is only
            // known once it is attached and laid out. This method replaces FrameLayout's own child
            // placement.
            computeHighlight();
            for (int i = 0; i < itemViews.length; i++) {
                GuideItem item = builder.items.get(i);
                ImageView view = itemViews[i];
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                // The image is centred on the highlight and then shifted by xOffset. For example,
                // centre 200, width 100 and xOffset 20 give left 170.
                int left = (int) (highlight.centerX() - w / 2f) + item.getXOffset();
                int top;
                if (item.getAnchor() == GuideItem.ANCHOR_TOP) {
                    // ANCHOR_TOP puts the image's bottom edge highlightMargin above the highlight.
                    // Any other anchor value puts the image below it.
                    top = (int) highlight.top - builder.highlightMargin - h + item.getYOffset();
                } else {
                    top = (int) highlight.bottom + builder.highlightMargin + item.getYOffset();
                }
                // Only the horizontal position is clamped into the overlay. For example, a left of
                // -30 becomes 0, and an image wider than the overlay also starts at 0. The
                // vertical position is not clamped.
                left = Math.max(0, Math.min(left, (r - l) - w));
                view.layout(left, top, left + w, top + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            computeHighlight();
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (builder.highlightStyle == GuideBuilder.STYLE_CIRCLE) {
                // The radius is half of the larger side; for example, a 220 by 100 highlight gives
                // a radius of 110.
                float radius = Math.max(highlight.width(), highlight.height()) / 2f;
                path.addCircle(highlight.centerX(), highlight.centerY(), radius, Path.Direction.CW);
            } else {
                path.addRoundRect(highlight, builder.highlightCorner, builder.highlightCorner, Path.Direction.CW);
            }
            // EVEN_ODD filling leaves the highlight area unfilled.
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // This uses the highlight from the most recent layout or draw.
            boolean inHighlight = highlight.contains(event.getX(), event.getY());
            // Returning false lets the touch reach the views underneath, but only when the mask
            // does not cover the target and tapping the highlight does not close the guide.
            if (inHighlight && !builder.overlayTarget && !builder.dismissOnTouch) {
                // 交给下面的目标View
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The guide closes when the finger lifts, either inside the highlight with
                // dismissOnTouch set or outside it with outsideTouchable set. In any other case
                // the touch is swallowed and nothing happens.
                if ((inHighlight && builder.dismissOnTouch) || (!inHighlight && builder.outsideTouchable)) {
                    dismiss();
                }
            }
            // Every other touch is swallowed, so the page underneath does not receive it.
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key is always swallowed. It only closes the guide when cancelable is
                // true, so with cancelable set to false, back does nothing while the guide is up.
                if (cancelable) {
                    dismiss();
                }
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key's down event is swallowed too, matching how onKeyUp handles it.
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        }
    }
}
