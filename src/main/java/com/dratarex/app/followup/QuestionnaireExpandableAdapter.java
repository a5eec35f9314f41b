/*
 * Shows department groups whose education items are loaded on demand. Child rows display each
 * item's title and description. Each group header is an EducationHeader: a click asks the listener
 * to fetch data when the group has no children yet, and otherwise reports a plain header click.
 * Group 0 also requests its data on its first bind with empty children, guarded by
 * firstGroupSyncRequested so the request is not repeated on every redraw. That automatic request
 * is only sent once a listener is set.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类别：健康宣教界面的那个显示出更多宣教的组列表适配器
 */

public class QuestionnaireExpandableAdapter extends GroupedExpandableAdapter<DepartmentGroup, EducationItem> {
    public QuestionnaireExpandableAdapter(Context context, List<DepartmentGroup> listGroup, List<List<EducationItem>> listChidren) {
        super(context, listGroup, listChidren);
    }

    public interface QuestionnaireListener{
        void onSyncData(EducationHeader header, int groupPosition, DepartmentGroup group);
        void onGroupHeaderClick(int groupPosition);
    }

    public void setListener(QuestionnaireListener listener){
        this.listener=listener;
    }

    private QuestionnaireListener listener;

    /**
     * Set only once a request has actually been sent to a listener, so a bind without a listener
     * leaves it false and the request is tried again on a later bind.
     */
    private boolean firstGroupSyncRequested = false;

    @Override
    public View getAbsChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        QuestionnaireChildViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new QuestionnaireChildViewHolder();
            convertView=layoutInflater.inflate(R.layout.listview_flup_questionaire,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(QuestionnaireChildViewHolder)convertView.getTag();
        }
        String title=listChidren.get(groupPosition).get(childPosition).getTitle();
        String description=listChidren.get(groupPosition).get(childPosition).getDescription();
        viewHolder.titleView.setText(title);
        viewHolder.descriptionView.setText(description);
        return convertView;
    }

    @Override
    public View getAbsGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        QuestionnaireGroupViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new QuestionnaireGroupViewHolder();
            convertView=layoutInflater.inflate(R.layout.layout_header_flup_moreeducation,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(QuestionnaireGroupViewHolder)convertView.getTag();
        }

        // The expanded state and name are pushed into the header on every bind because the header
        // view may be recycled from another group.
        viewHolder.headerView.setExpanded(isExpanded);
        viewHolder.headerView.setHeaderName(listGroup.get(groupPosition).getDeptName());
        // A new click handler is attached on each bind so that it captures this groupPosition.
        viewHolder.headerView.setOnHeaderClickListener(new EducationHeader.OnHeaderClickListener() {
            @Override
            public void onClick(EducationHeader header) {
                // An empty child list marks the group as not loaded. The click then puts the
                // header into its syncing state and requests data; once children exist, it is
                // passed on as a header click.
                if (listChidren.get(groupPosition).size() <= 0) {
                    header.setSyncing(true);
                    if(listener!=null){
                        listener.onSyncData(header, groupPosition, listGroup.get(groupPosition));
                    }
                } else {
                    if(listener!=null){
                        listener.onGroupHeaderClick(groupPosition);
                    }
                }

            }
        });

        // 如果是第一组，且尚未初始化过数据，则令其显示正在初始化数据，并且异步的获取数据
        if (groupPosition == 0 && !firstGroupSyncRequested) {
            // This runs on the first bind of group 0 while its children are still empty, so
            // onSyncData is requested once, not again on each redraw.
            if (listChidren.get(groupPosition).size() <= 0) {
                // The header is shown as syncing even when no listener is set.
                viewHolder.headerView.setSyncing(true);
                if(listener!=null){
                    firstGroupSyncRequested = true;
                    // The listener receives the same header that was just put into its syncing
                    // state.
                    listener.onSyncData(viewHolder.headerView, groupPosition, listGroup.get(groupPosition));
                }
            }
        }
        return convertView;
    }

    private class QuestionnaireChildViewHolder{
        @ViewInject(io.agora.R.id.text)
        private TextView titleView;
        @ViewInject(R.id.version)
        private TextView descriptionView;
    }

    private class QuestionnaireGroupViewHolder{
        @ViewInject(R.id.group_header)
        private EducationHeader headerView;
    }
}
