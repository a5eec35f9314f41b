/*
 * Drives an expandable list of PlanGroup headers with EducationItem2 children. A header's look
 * depends on whether its group is loaded: loaded groups show an expand icon that tracks the
 * expanded state and hide the arrow, while unloaded groups show only the arrow. Only group 0, when
 * loaded, shows the count text, and tapping it reports the group to the OnMgmtGroupListener given
 * to the constructor. Child rows show the item's text, and the children text view is kept hidden.
 */
package com.dratarex.app.education.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanExpandableAdapter
        extends GroupedExpandableAdapter<PlanGroup, EducationItem2> {
    /**
     * Given once in the constructor. It may be null, in which case count clicks do nothing.
     */
    private OnMgmtGroupListener listener;



    public PlanExpandableAdapter(Context context, List<PlanGroup> listGroup, List<List<EducationItem2>> listChildren, OnMgmtGroupListener listener) {
        super(context, listGroup, listChildren);
        this.listener = listener;
    }

    @Override
    public View getAbsChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PlanChildViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new PlanChildViewHolder();
            view = layoutInflater.inflate(R.layout.listview_plup_plan_item, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PlanChildViewHolder) view.getTag();
        }
        holder.titleText.setText(listChidren.get(groupPosition).get(childPosition).getText());
        // TextUtils.isEmpty treats null and "" alike, so either value takes the first branch. A
        // non-empty value is still written into the view, so a recycled row does not keep an older
        // child's text.
        String children = listChidren.get(groupPosition).get(childPosition).getChildren();
        // the children text stays hidden in both cases
        if(TextUtils.isEmpty(children)) {
            holder.childrenText.setVisibility(View.GONE);
        } else {
            holder.childrenText.setVisibility(View.GONE);
            holder.childrenText.setText(children);
        }
        return view;
    }

    @Override
    public View getAbsGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PlanGroupViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new PlanGroupViewHolder();
            view = layoutInflater.inflate(R.layout.layout_header_mgmtedu, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PlanGroupViewHolder)view.getTag();
        }
        holder.nameText.setText(listGroup.get(groupPosition).getText());
        // The group's isloaded() decides the whole header state. Example: an unloaded group 3
        // shows only the arrow, while a loaded, expanded group 0 shows the expand icon and the
        // count text, and no arrow.
        if(listGroup.get(groupPosition).isloaded()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            // The icon background is chosen on every bind, because the recycled header may last
            // have shown a group in the other expanded state.
            if(isExpanded)
                holder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
            else
                holder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
            if (groupPosition == 0) {
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.GONE);
            }
            // The listener is also set for groups other than 0, where the count text is GONE and
            // cannot receive the click.
            holder.countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onMgmtGroup(groupPosition, listGroup.get(groupPosition));
                    }
                }
            });
            holder.arrowIcon.setVisibility(View.GONE);
        } else {
            holder.expandIcon.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class PlanGroupViewHolder {
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;

        @ViewInject(R.id.tv_groupname)
        private TextView nameText;

        @ViewInject(R.id.tv_groupcount)
        private TextView countText;

        @ViewInject(R.id.iv_arrow)
        private ImageView arrowIcon;
    }

    private class PlanChildViewHolder {
        @ViewInject(R.id.text)
        private TextView titleText;

        @ViewInject(R.id.children)
        private TextView childrenText;
    }

    /**
     * Reports which group's count text was tapped, with that group's index and data.
     */
    public interface OnMgmtGroupListener {
        void onMgmtGroup(int index, PlanGroup groupData);
    }

}
