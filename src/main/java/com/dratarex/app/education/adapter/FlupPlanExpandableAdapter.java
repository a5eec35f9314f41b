/*
 * Drives an expandable list of department groups with EducationItem children, where a group's
 * children are loaded on demand. Group headers are EducationHeader views: clicking one with no
 * children marks it as syncing and asks the FlupExpandListener for data, while clicking one that
 * has children reports a plain header click. Group 0 also requests its data on its own the first
 * time it is drawn empty, and a flag keeps that request from repeating. Child rows show the item's
 * title and a copy button whose clicks report the group index, the child index and the item.
 */
package com.dratarex.app.education.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FlupPlanExpandableAdapter
        extends GroupedExpandableAdapter<DepartmentGroup, EducationItem> {

    /**
     * onSyncData receives the header that was just put into the syncing state, along with the
     * group's index and data.
     */
    public interface FlupExpandListener {
        void onGroupHeaderClick(int index);
        void onSyncData(EducationHeader header, int index, DepartmentGroup menuGroup);
        void onCopy(int groupIndex, int childIndex, EducationItem educationItem);
    }

    private FlupExpandListener listener;

    /**
     * Becomes true only when the automatic load of group 0 has been handed to a listener. If no
     * listener was set at that draw, the flag stays false and the next draw of group 0 tries
     * again.
     */
    private boolean firstGroupSyncRequested = false;

    public FlupPlanExpandableAdapter(Context context, List<DepartmentGroup> listGroup, List<List<EducationItem>> listChildren) {
        super(context, listGroup, listChildren);
    }

    public void setListener(FlupExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public View getAbsChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FlupPlanChildViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new FlupPlanChildViewHolder();
            view = layoutInflater.inflate(R.layout.listview_mgmt_flup_plan, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FlupPlanChildViewHolder) view.getTag();
        }
        // Child rows here never show the delete button, whatever state the recycled view had.
        holder.deleteButton.setVisibility(View.GONE);
        holder.titleText.setText(listChidren.get(groupPosition).get(childPosition).getTitle());
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopy(groupPosition, childPosition, listChidren.get(groupPosition).get(childPosition));
                }
            }
        });
        return view;
    }

    @Override
    public View getAbsGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FlupGroupViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new FlupGroupViewHolder();
            view = layoutInflater.inflate(R.layout.layout_header_flup_moreeducation, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FlupGroupViewHolder) view.getTag();
        }
        holder.headerView.setExpanded(isExpanded);
        holder.headerView.setHeaderName(listGroup.get(groupPosition).getDeptName());

        // an empty group requests its data on click instead of expanding
        holder.headerView.setOnHeaderClickListener(new EducationHeader.OnHeaderClickListener() {
            @Override
            public void onClick(EducationHeader view) {
                // Emptiness is checked at click time. Once this group's child list has been
                // filled, a later click is reported as a header click rather than another sync.
                if(listChidren.get(groupPosition).size() <= 0) {
                    view.setSyncing(true);
                    if (listener != null) {
                        listener.onSyncData(view, groupPosition, listGroup.get(groupPosition));
                    }
                } else {
                    if (listener != null) {
                        listener.onGroupHeaderClick(groupPosition);
                    }
                }
            }
        });
        // the first group loads its data once, as soon as it is first shown
        if(groupPosition == 0 && !firstGroupSyncRequested) {
            // If group 0 already has children, nothing is requested and the flag stays false. If
            // that list were empty at a later draw, it would still be loaded then.
            if(listChidren.get(groupPosition).size() <= 0) {
                holder.headerView.setSyncing(true);
                if (listener != null) {
                    firstGroupSyncRequested = true;
                    listener.onSyncData(holder.headerView, groupPosition, listGroup.get(groupPosition));
                }
            }
        }
        return view;
    }

    private class FlupGroupViewHolder {
        @ViewInject(R.id.group_header)
        private EducationHeader headerView;
    }

    private class FlupPlanChildViewHolder {

        @ViewInject(R.id.text)
        private TextView titleText;

        @ViewInject(R.id.copy)
        private LinearLayout copyButton;

        @ViewInject(R.id.delete)
        private LinearLayout deleteButton;
    }
}
