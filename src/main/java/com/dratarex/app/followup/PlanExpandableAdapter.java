/*
 * Renders a two-level list of plan groups and their education items. Child rows show each item's
 * text. Group headers show the group name, an expand or collapse icon and the child count. In
 * viewMode 0 every header is drawn that way; in any other mode, a group whose isloaded() is false
 * shows only its name and an arrow. Both view getters reuse holders stored in the view tag and
 * read from the inherited listGroup and listChidren.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：出院计划列表的Adapter
 */

public class PlanExpandableAdapter extends GroupedExpandableAdapter<PlanGroup,EducationItem2> {
    public PlanExpandableAdapter(Context context, List<PlanGroup> listGroup, List<List<EducationItem2>> listChidren,int viewMode) {
        super(context, listGroup, listChidren);
        // Instance field initializers run before the constructor body, so the viewMode=0 default
        // on the field below is set first and then overwritten here with the value passed in.
        this.viewMode=viewMode;
    }

    private int viewMode=0;

    @Override
    public View getAbsChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PlanChildViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new PlanChildViewHolder();
            convertView=layoutInflater.inflate(R.layout.listview_plup_plan_item,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(PlanChildViewHolder)convertView.getTag();
        }
        // Children are looked up by group index and then child index, so listChidren must hold one
        // inner list per group, in the same order as listGroup.
        String title=listChidren.get(groupPosition).get(childPosition).getText();
        viewHolder.titleView.setText(title);
        String children=listChidren.get(groupPosition).get(childPosition).getChildren();
        // The sub-item text is still written when present, but the view is hidden in both
        // branches, so only the else branch's visibility needs changing to show it.
        if(TextUtils.isEmpty(children)){
            viewHolder.childrenView.setVisibility(View.GONE);
        }else{
            viewHolder.childrenView.setVisibility(View.GONE);  //目前默认不显示子节点
            viewHolder.childrenView.setText(children);
        }
        return convertView;
    }

    @Override
    public View getAbsGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PlanGroupViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new PlanGroupViewHolder();
            convertView=layoutInflater.inflate(R.layout.layout_header_sysgroup,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(PlanGroupViewHolder)convertView.getTag();
        }

        // Example: viewMode 1 with an unloaded group hides the icon and count, shows the arrow and
        // returns at once; the same group, once loaded, falls through and shows the icon and count
        // as in mode 0.
        if(viewMode==0){
            viewHolder.expandIcon.setVisibility(View.VISIBLE);
            if(isExpanded){
                viewHolder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
            }else{
                viewHolder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
            }
            viewHolder.groupNameView.setText(listGroup.get(groupPosition).getText());
        }else {
            viewHolder.groupNameView.setText(listGroup.get(groupPosition).getText());
            if(!listGroup.get(groupPosition).isloaded()){
                viewHolder.expandIcon.setVisibility(View.GONE);
                viewHolder.groupCountView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                // Returning early skips the count and arrow updates below, so this branch must set
                // all three visibilities itself.
                return convertView;
            }else{
                viewHolder.expandIcon.setVisibility(View.VISIBLE);
                if(isExpanded){
                    viewHolder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
                }else{
                    viewHolder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
                }
            }
        }

        viewHolder.groupCountView.setVisibility(View.VISIBLE);
        // The count comes from the group's own getChildren list, not from listChidren, so the two
        // must be kept in step for the count to match the rows shown.
        viewHolder.groupCountView.setText(String.valueOf(listGroup.get(groupPosition).getChildren().size()));
        viewHolder.arrowView.setVisibility(View.GONE);
        return convertView;
    }

    private class PlanChildViewHolder{
        @ViewInject(io.agora.R.id.text)private TextView titleView;
        @ViewInject(R.id.children)private TextView childrenView;
    }

    private class PlanGroupViewHolder{
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;
        @ViewInject(R.id.tv_groupname)
        private TextView groupNameView;
        @ViewInject(R.id.tv_groupcount)
        private TextView groupCountView;
        @ViewInject(R.id.iv_arrow)
        private ImageView arrowView;
    }
}
