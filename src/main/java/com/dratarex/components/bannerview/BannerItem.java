/*
 * Each banner entry supplies only its caption text.
 */
package com.dratarex.components.bannerview;

/**
 * 轮播图中的一项：当前页下方显示它的标题
 */
public interface BannerItem {
    String getCaption();
}
