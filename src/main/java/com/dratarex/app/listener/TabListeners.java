/*
 * Uninstantiable holder for tab callbacks; its one interface reports a tab tap with index and
 * caption, and a swipe with the new position.
 */
package com.dratarex.app.listener;

/**
 * 标签页的监听接口。
 */
public final class TabListeners {

    private TabListeners() {
    }

    /** MajorTabViewPager的页切换 */
    public interface OnTabPageChangedListener {
        /** 点击标签切换到index页，caption为标签文字 */
        void onChaged(int index, String caption);

        /** 滑动切换到position页 */
        void onIndexChanged(int position);
    }
}
