/*
 * Holds a fixed image resource and click listener, plus an anchor and pixel offsets that can be
 * changed and that the guide overlay reads when positioning the image. The anchor defaults to
 * ANCHOR_BOTTOM, and both offsets default to 0.
 */
package com.dratarex.components.guideview;

/**
 * 引导层上的一张说明图：放在高亮区域的下方（ANCHOR_BOTTOM，默认）或上方（ANCHOR_TOP），
 * 水平与高亮区域居中，再按xOffset、yOffset（像素）偏移；点它回调GuideItemClickListener
 */
public class GuideItem {

    /**
     * The overlay only checks for ANCHOR_TOP. Every other value, including ANCHOR_BOTTOM, places
     * the image below the highlight.
     */
    public static final int ANCHOR_BOTTOM = 1;
    public static final int ANCHOR_TOP = 2;

    public interface GuideItemClickListener {
        void onViewClick();
    }

    private final int imageResId;
    /**
     * May be null; the overlay checks for null before calling it.
     */
    private final GuideItemClickListener clickListener;
    private int anchor = ANCHOR_BOTTOM;
    private int xOffset;
    private int yOffset;

    public GuideItem(int imageResId, GuideItemClickListener clickListener) {
        this.imageResId = imageResId;
        this.clickListener = clickListener;
    }

    public int getImageResId() {
        return imageResId;
    }

    public GuideItemClickListener getClickListener() {
        return clickListener;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }
}
