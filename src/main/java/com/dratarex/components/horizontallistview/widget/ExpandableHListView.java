/*
 * Adapts an ExpandableListAdapter to the horizontal list by flattening the groups, and the
 * children of expanded groups, into a single sequence stored in FlatAdapter.positions. Each
 * expand, collapse, adapter change or data change rebuilds that sequence and notifies the list. An
 * item click decodes the tapped position, and only group entries toggle expansion; tapping a child
 * does nothing here. Expanded state is a set of group indices, which setAdapter clears.
 */
package com.dratarex.components.horizontallistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可展开的横向列表：每组一项，展开的组后面接着排它的子项；点组项展开或收起该组。
 */
public class ExpandableHListView extends HorizontalListView {

    private ExpandableListAdapter expandableAdapter;
    /**
     * Holds group indices. Because it is a set, expanding a group that is already expanded adds
     * nothing.
     */
    private final Set<Integer> expandedGroups = new HashSet<>();
    private final FlatAdapter flatAdapter = new FlatAdapter();

    public ExpandableHListView(Context context) {
        this(context, null);
    }

    public ExpandableHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Installs the expand/collapse toggle as the item click listener; a later call to
        // setOnItemClickListener replaces it.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Example: with positions [-1, 0, 1, -2], tapping index 3 reads -2, which decodes
                // to group 1.
                long packed = flatAdapter.positions.get(position);
                if (packed < 0) {
                    int group = (int) (-packed - 1);
                    if (isGroupExpanded(group)) {
                        collapseGroup(group);
                    } else {
                        expandGroup(group);
                    }
                }
            }
        });
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        // The old adapter is unregistered so that its changes no longer rebuild this list.
        if (expandableAdapter != null) {
            expandableAdapter.unregisterDataSetObserver(flatAdapter.observer);
        }
        expandableAdapter = adapter;
        expandedGroups.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(flatAdapter.observer);
        }
        // The flat list is rebuilt before being set, so its first count matches the new adapter.
        // With a null adapter it stays empty.
        flatAdapter.rebuild();
        super.setAdapter(flatAdapter);
    }

    public ExpandableListAdapter getExpandableListAdapter() {
        return expandableAdapter;
    }

    public boolean expandGroup(int group) {
        // Set.add returns false when the group is already expanded, so no rebuild happens in that
        // case.
        boolean added = expandedGroups.add(group);
        if (added) {
            flatAdapter.rebuild();
        }
        return added;
    }

    public boolean collapseGroup(int group) {
        boolean removed = expandedGroups.remove(group);
        if (removed) {
            flatAdapter.rebuild();
        }
        return removed;
    }

    public boolean isGroupExpanded(int group) {
        return expandedGroups.contains(group);
    }

    /**
     * 组与子项摊平成一行：positions里组记为 -(组号+1)，子项记为 组号*2^32+子项号
     */
    private class FlatAdapter extends BaseAdapter {
        /**
         * Groups are stored as negative values and children as non-negative ones, so the sign
         * alone tells them apart. Example: group 3 is stored as -4, and child 5 of group 2 as
         * (2<<32)|5, which is 8589934597.
         */
        final List<Long> positions = new ArrayList<>();
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Any data change reported by the expandable adapter rebuilds the flat list, and
                // the rebuild then notifies the list view.
                rebuild();
            }
        };

        void rebuild() {
            positions.clear();
            if (expandableAdapter != null) {
                // Groups keep their order, and each expanded group's children follow it directly.
                // Example: two groups, with group 0 expanded and holding 2 children, give [-1, 0,
                // 1, -2].
                for (int g = 0; g < expandableAdapter.getGroupCount(); g++) {
                    positions.add((long) -(g + 1));
                    if (expandedGroups.contains(g)) {
                        for (int c = 0; c < expandableAdapter.getChildrenCount(g); c++) {
                            // g is cast to long before shifting so the shift does not overflow an
                            // int. The OR is correct because c is never negative.
                            positions.add(((long) g << 32) | c);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            long p = positions.get(position);
            if (p < 0) {
                return expandableAdapter.getGroup((int) (-p - 1));
            }
            // p>>32 recovers the group index, and casting p to int keeps the low 32 bits, which
            // are the child index.
            return expandableAdapter.getChild((int) (p >> 32), (int) p);
        }

        @Override
        public long getItemId(int position) {
            long p = positions.get(position);
            if (p < 0) {
                return expandableAdapter.getGroupId((int) (-p - 1));
            }
            return expandableAdapter.getChildId((int) (p >> 32), (int) p);
        }

        @Override
        public int getViewTypeCount() {
            // Groups use view type 0 and children use type 1, so each kind is recycled only with
            // views of its own kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return positions.get(position) < 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long p = positions.get(position);
            if (p < 0) {
                int group = (int) (-p - 1);
                return expandableAdapter.getGroupView(group, expandedGroups.contains(group), convertView, parent);
            }
            int group = (int) (p >> 32);
            int child = (int) p;
            // isLastChild is true only for the final child of its group.
            boolean last = child == expandableAdapter.getChildrenCount(group) - 1;
            return expandableAdapter.getChildView(group, child, last, convertView, parent);
        }
    }
}
