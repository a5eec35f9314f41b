/*
 * Binds a two-level expandable list of plan groups and their education items, inflating a header
 * or row view once and rebinding it on each call. The base adapter supplies the inflater and the
 * parallel lists listGroup and listChidren, where listChidren.get(g) holds the rows shown under
 * listGroup.get(g). Row buttons act on nothing themselves: each click is forwarded, with its
 * positions, group and item, to the one PlanActionListener given to setActionListener, and clicks
 * are dropped while no listener is set.
 */
package com.dratarex.app.followup.plan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

public class PlanExpandAdapter extends GroupedExpandableAdapter<PlanGroup, EducationItem2> {

    /**
     * Receives copy and delete clicks. It is null until setActionListener is called, and the click
     * handlers read it when clicked, so a listener set later also serves rows already on screen.
     */
    private PlanActionListener listener;

    public PlanExpandAdapter(Context context,List<PlanGroup> groups,List<List<EducationItem2>> items){
        super(context,groups,items);
    }

    public void setActionListener(PlanActionListener listener){
        this.listener = listener;
    }

    @Override
    public View getAbsChildView(int i, int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder childHolder = null;
        // A recycled row already carries its holder in its tag, so inflation and xUtils view
        // injection run only for new rows.
        if(view == null){
            childHolder = new ChildHolder();
            view = this.layoutInflater.inflate(R.layout.listview_mgmt_flup_plan,null);
            x.view().inject(childHolder, view);
            view.setTag(childHolder);
        }else{
            childHolder = (ChildHolder) view.getTag();
        }

        // 仅前两个分组显示删除按钮
        if(i == 0 || i == 1){
            // Both branches set the visibility because a row recycled from group 0 or 1 would
            // otherwise keep its delete button when shown in a later group.
            childHolder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            childHolder.deleteButton.setVisibility(View.GONE);
        }

        childHolder.title.setText(listChidren.get(i).get(i1).getText());
        // Copied into finals for the anonymous handlers, which are replaced on every bind so a
        // recycled row never reports the positions of its earlier use.
        final int groupPosition = i;
        final int childPosition = i1;

        // 复制
        childHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The group and item are looked up again at click time, so if the lists change
                    // between bind and click, the listener receives whatever now sits at these
                    // positions.
                    listener.onCopy(groupPosition,childPosition,listGroup.get(groupPosition),listChidren.get(groupPosition).get(childPosition));
                }
            }
        });

        // 删除
        childHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDelete(groupPosition,childPosition,listGroup.get(groupPosition),listChidren.get(groupPosition).get(childPosition));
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
            view = this.layoutInflater.inflate(R.layout.layout_header_sysgroup,null);
            x.view().inject(groupHolder, view);
            view.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) view.getTag();
        }
        // A group whose id is the string "-1" is drawn as a plain entry with only an arrow, and
        // any other id gets the expand icon and a count. The id must not be null, because equals
        // is called on it.
        String type = listGroup.get(i).getId();
        groupHolder.groupName.setText(listGroup.get(i).getText());

        if(!type.equals("-1")){
            groupHolder.expandIcon.setVisibility(View.VISIBLE);
            // isExpanded is the expanded state the list passes in. The icon is set on every bind because a
            // recycled header keeps its old image.
            if(isExpanded){
                groupHolder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
            }else{
                groupHolder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
            }
            groupHolder.groupCount.setVisibility(View.VISIBLE);
            // The count comes from the group's own getChildren() list, not from listChidren, so
            // the two can differ.
            groupHolder.groupCount.setText(String.valueOf(listGroup.get(i).getChildren().size()));
            groupHolder.arrowIcon.setVisibility(View.GONE);
        }else{
            groupHolder.expandIcon.setVisibility(View.GONE);
            groupHolder.groupCount.setVisibility(View.GONE);
            groupHolder.arrowIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Filled by xUtils injection from the R.id on each field and kept as the view tag so later
     * binds skip the view lookups.
     */
    private class ChildHolder {
        @ViewInject(R.id.text)
        private TextView title;
        @ViewInject(R.id.copy)
        private LinearLayout copyButton;
        @ViewInject(R.id.delete)
        private LinearLayout deleteButton;
    }

    private class GroupHolder {
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;
        @ViewInject(R.id.tv_groupname)
        private TextView groupName;
        @ViewInject(R.id.tv_groupcount)
        private TextView groupCount;
        @ViewInject(R.id.iv_arrow)
        private ImageView arrowIcon;
    }

    /**
     * Both callbacks receive the positions of the row plus the group and item found at those
     * positions at the moment of the click.
     */
    public interface PlanActionListener{
        public void onCopy(int groupPosition, int childPosition, PlanGroup group, EducationItem2 item);
        public void onDelete(int groupPosition,int childPosition, PlanGroup group, EducationItem2 item);
    }
}
