/*
 * Gathers settings for a highlight guide through chained setters, storing them in package-visible
 * fields. createGuide passes this builder itself, not a copy, to a new GuideController. The
 * controller reads these fields whenever it shows, lays out, draws or handles touches. So changes
 * made to the builder after createGuide still reach an existing controller.
 */
package com.dratarex.components.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用引导的构建器：指定要高亮的目标View、遮罩透明度、高亮形状和说明图，createGuide()得到GuideController
 */
public class GuideBuilder {

    /** 高亮区域为圆角矩形 */
    public static final int STYLE_ROUND_RECT = 0;
    /** 高亮区域为圆形 */
    public static final int STYLE_CIRCLE = 1;

    public interface GuideBuilderListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    /**
     * The default is 150 out of 255. The overlay clamps any value outside 0 to 255.
     */
    int alpha = 150;
    int highlightStyle = STYLE_ROUND_RECT;
    /**
     * Corner, padding and margin all default to 0. That means sharp corners, a highlight exactly
     * the size of the target, and images touching the highlight edge.
     */
    int highlightCorner;
    int highlightPadding;
    int highlightMargin;
    /**
     * By default the mask covers the target, tapping outside the highlight closes the guide, and
     * tapping inside it does not.
     */
    boolean overlayTarget = true;
    boolean outsideTouchable = true;
    boolean dismissOnTouch;
    GuideBuilderListener listener;
    /**
     * addItem appends to this list in order, and duplicates are allowed. Images appear in the same
     * order as the items.
     */
    final List<GuideItem> items = new ArrayList<>();

    /** 要高亮的View */
    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** 遮罩的不透明度，0-255 */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** STYLE_ROUND_RECT或STYLE_CIRCLE */
    public GuideBuilder setHighlightStyle(int highlightStyle) {
        // Any value other than STYLE_CIRCLE is drawn as a rounded rectangle.
        this.highlightStyle = highlightStyle;
        return this;
    }

    /** 圆角矩形的圆角半径（像素） */
    public GuideBuilder setHighlightCorner(int highlightCorner) {
        this.highlightCorner = highlightCorner;
        return this;
    }

    /** 高亮区域比目标View四周多出的距离（像素） */
    public GuideBuilder setHighlightPadding(int highlightPadding) {
        this.highlightPadding = highlightPadding;
        return this;
    }

    /** 说明图与高亮区域之间的距离（像素） */
    public GuideBuilder setHighlightMargin(int highlightMargin) {
        this.highlightMargin = highlightMargin;
        return this;
    }

    /** true：遮罩也挡住目标；false：点在高亮区域内的操作交给目标View */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** true：点高亮区域外即关闭引导 */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /** true：点高亮区域即关闭引导 */
    public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(GuideBuilderListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addItem(GuideItem item) {
        items.add(item);
        return this;
    }

    public GuideController createGuide() {
        // Each call returns a new controller, and every such controller shares this one builder.
        return new GuideController(this);
    }
}
