/*
 * Binds an expandable list of department groups whose education items are loaded on demand, each
 * row offering a copy button. Headers are EducationHeader views: clicking a group whose child list
 * is empty puts the header into syncing state and asks the PlanGroupListener for data, and
 * otherwise the click is reported as a plain header click. Group 0 also asks for its data whenever
 * it is bound while empty. This adapter never fills the child lists or clears the syncing state
 * itself; the header is handed to the listener with each load request.
 */
package com.dratarex.app.followup.plan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

public class PlanGroupAdapter extends GroupedExpandableAdapter<DepartmentGroup, EducationItem2> {

    /**
     * The single receiver for header clicks, copy clicks and load requests. Handlers read it when
     * clicked, so a later setGroupListener call reaches rows already on screen.
     */
    private PlanGroupListener listener;

    public PlanGroupAdapter(Context context,List<DepartmentGroup> groups,List<List<EducationItem2>> items){
        super(context,groups,items);
    }

    public void setGroupListener(PlanGroupListener listener){
        this.listener  = listener;
    }

    @Override
    public View getAbsChildView(int i, int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder childHolder = null;
        // New rows are inflated and injected once; recycled rows reuse the holder stored in their
        // tag.
        if(view == null){
            childHolder = new ChildHolder();
            view = this.layoutInflater.inflate(R.layout.listview_mgmt_more_flup_plan,null);
            x.view().inject(childHolder, view);
            view.setTag(childHolder);
        }else{
            childHolder = (ChildHolder) view.getTag();
        }

        childHolder.title.setText(listChidren.get(i).get(i1).getText());
        // Finals for the copy handler, which is attached again on every bind so a recycled row
        // reports its current positions.
        final int groupPosition = i;
        final int childPosition = i1;
        // 复制
        childHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCopy(groupPosition,childPosition,listGroup.get(groupPosition),listChidren.get(groupPosition).get(childPosition));
                }
            }
        });
        return view;
    }

    @Override
    public View getAbsGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder = null;
        if(view == null){
            groupHolder = new GroupHolder();
            view = this.layoutInflater.inflate(R.layout.layout_header_flup_moreeducation,null);
            x.view().inject(groupHolder, view);
            view.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) view.getTag();
        }
        // Expanded state and name are set on every bind because a recycled header keeps the state
        // of the last group it showed.
        groupHolder.groupHeader.setExpanded(isExpanded);
        groupHolder.groupHeader.setHeaderName(listGroup.get(i).getDeptName());
        final int groupPosition = i;
        groupHolder.groupHeader.setOnHeaderClickListener(new EducationHeader.OnHeaderClickListener() {
            @Override
            public void onClick(EducationHeader header) {
                // An empty child list is taken to mean the group has not been loaded, so the click
                // becomes a load request. A group that is still empty after loading asks again on
                // every click.
                if(listChidren.get(groupPosition).size() <= 0){
                    // 更新数据
                    header.setSyncing(true);
                    if(listener != null){
                        listener.onSyncData(header,groupPosition,listGroup.get(groupPosition));
                    }
                }else{
                    if(listener != null){
                        listener.onGroupHeaderClick(groupPosition);
                    }
                }
            }
        });

        // 默认加载第一个科室数据
        if(i == 0 && listChidren.get(i).size() <= 0){
            // This runs each time group 0 is bound while its list is still empty, so the listener
            // can get several requests before the data arrives. With no listener set, the header
            // still enters syncing state.
            groupHolder.groupHeader.setSyncing(true);
            if(listener != null){
                listener.onSyncData(groupHolder.groupHeader,i,listGroup.get(i));
            }
        }
        return view;
    }



    private class ChildHolder {
        @ViewInject(R.id.text)
        private TextView title;
        @ViewInject(R.id.copy)
        private LinearLayout copyButton;
    }

    private class GroupHolder{
        @ViewInject(R.id.group_header)
        private EducationHeader groupHeader;
    }

    /**
     * onSyncData receives the same header that was just put into syncing state, together with the
     * group to load.
     */
    public interface PlanGroupListener{
        public void onGroupHeaderClick(int groupPosition);
        public void onCopy(int groupPosition, int childPosition, DepartmentGroup group, EducationItem2 item);
        public void onSyncData(EducationHeader header, int groupPosition, DepartmentGroup group);
    }
}
