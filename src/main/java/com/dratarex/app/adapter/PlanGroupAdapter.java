/*
 * Feeds a two-level expandable list in which each PlanSummary is a group header and the matching
 * entry of childrenList holds its SendPlanDetail rows. The GroupedExpandableAdapter base supplies
 * context, layoutInflater, listGroup and getChild. Headers show the plan name, the item count and
 * an expand arrow, and their choice button reports the group to an OnChoiceListener. Child rows
 * show category, content and frequency. Both levels reuse views through xUtils-injected
 * ViewHolders stored in the view's tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.PlanSummary;
import com.dratarex.app.model.SendPlanDetail;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanGroupAdapter extends GroupedExpandableAdapter<PlanSummary,SendPlanDetail> {
    /**
     * May be null, in which case choice taps are ignored.
     */
    private OnChoiceListener<PlanSummary,SendPlanDetail> listener;
    public interface OnChoiceListener<T,T1> {
        public void onChoice(int position, T obj);
    }

    public PlanGroupAdapter(Context context,
                            List<PlanSummary> groupList,
                            List<List<SendPlanDetail>> childrenList,
                            OnChoiceListener<PlanSummary,SendPlanDetail> listener) {
        super(context, groupList, childrenList);
        this.listener = listener;
    }

    @Override
    public View getAbsChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ChildViewHolder();
            view = layoutInflater.inflate(R.layout.listview_followup_followupplanitem, null);
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) view.getTag();
        }

        // Each line joins a string resource label to the child's field with no separator, fetching
        // the child through getChild by group and child index.
        viewHolder.planName.setText(context.getResources().getString(R.string.tag_ssfl) + getChild(groupPosition, childPosition).getCategoryName());
        viewHolder.planContent.setText(context.getResources().getString(R.string.tag_jhnr) + getChild(groupPosition, childPosition).getPlanContent());
        viewHolder.frequency.setText(context.getResources().getString(R.string.tag_fspl) + getChild(groupPosition, childPosition).getSendFrequency());
        return view;
    }

    @Override
    public View getAbsGroupView(final int groupPosition, boolean isExpand, View view, ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new GroupViewHolder();
            view = layoutInflater.inflate(R.layout.layout_header_followupplan, null);
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) view.getTag();
        }

        // Both branches set the background, since a recycled header may still carry the icon for
        // the opposite state.
        if (isExpand) {
            viewHolder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
        } else {
            viewHolder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
        }

        viewHolder.groupName.setText(listGroup.get(groupPosition).getPlanName());
        // The count is converted to text and followed by a fixed suffix, so a count of 3 reads
        // "3项目".
        viewHolder.count.setText(String.valueOf(listGroup.get(groupPosition).getCount()) + "项目");
        // A new click listener is attached on every bind, so a reused header reports the group it
        // now displays, passing both its index and the PlanSummary at that index.
        viewHolder.choiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoice(groupPosition, listGroup.get(groupPosition));
                }
            }
        });

        return view;
    }

    private class GroupViewHolder{
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;
        @ViewInject(R.id.tv_groupname)
        private TextView groupName;
        @ViewInject(R.id.tv_count)
        private TextView count;
        @ViewInject(R.id.btn_choice)
        private LinearLayout choiceButton;
    }

    private class ChildViewHolder {
        @ViewInject(R.id.tv_planname)
        TextView planName;
        @ViewInject(R.id.tv_content)
        TextView planContent;
        @ViewInject(R.id.tv_frequency)
        TextView frequency;
    }
}
