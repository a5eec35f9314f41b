/*
 * Strips over-scroll glow, scrollbars and dividers from list views, and also child dividers and
 * the group indicator from expandable lists; a null view is ignored.
 */
package com.dratarex.app.util;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

public class ListStyles {

    /**
     * Clearing the group indicator removes the default expand arrow, so groups show only their own
     * layout.
     */
    public static void styleExpandableListView(ExpandableListView lv) {
        if (lv == null)
            return;
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv.setVerticalScrollBarEnabled(false);
        lv.setHorizontalScrollBarEnabled(false);
        lv.setChildDivider(null);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setGroupIndicator(null);
    }

    /**
     * Same as the expandable version, minus the calls that exist only on ExpandableListView.
     */
    public static void styleListView(ListView lv) {
        if (lv == null)
            return;
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv.setVerticalScrollBarEnabled(false);
        lv.setHorizontalScrollBarEnabled(false);
        lv.setDivider(null);
        lv.setDividerHeight(0);
    }

}
