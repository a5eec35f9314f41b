/*
 * Drives an expandable list of outpatient prescription bills, each group header showing bill
 * number, patient, department, item count and total cost, with its recipe items as numbered
 * children with their costs. A select button on each header toggles that bill's selected flag on
 * the model and redraws the list, and getSelectedGroups later collects the flagged bills. The blue
 * footer band sits under the header when a group is collapsed and under its last child when
 * expanded, so it closes the visible block. Headers and children recycle views through holders in
 * the view tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.OutpatientConfirmBill;
import com.dratarex.app.model.RecipeItem;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 门诊处方确认器
 */
public class OutpatientReceiptAdapter extends GroupedExpandableAdapter<OutpatientConfirmBill, RecipeItem> {
    //当前被选择的组索引
    private int selectedGroup = -1;

    public OutpatientReceiptAdapter(Context context, List<OutpatientConfirmBill> listGroup, List<List<RecipeItem>> listChildItem) {
        super(context, listGroup, listChildItem);
    }

    /**
     * Filters the groups by each bill's selected flag, keeping list order; a new list is returned,
     * empty when nothing is selected.
     */
    public List<OutpatientConfirmBill> getSelectedGroups() {
        List<OutpatientConfirmBill> listSelect = new ArrayList<>();
        for (OutpatientConfirmBill group : this.listGroup) {
            if (group.isSelected()) {
                listSelect.add(group);
            }
        }
        return listSelect;
    }

    @Override
    public View getAbsChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = layoutInflater.inflate(R.layout.listview_outpatientconfirm, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // 设置最后一项底部分隔带背景
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.footer.setBackgroundResource(R.color.blue_press);
        } else {
            holder.footer.setBackgroundResource(R.color.transparent);
        }

        holder.totalCost.setText("￥" + NumberFormatUtil.formatDouble(getChild(groupPosition, childPosition).getTotCost()));
        // Numbering starts at 1, so child 0 with item name "X" shows "1、X".
        holder.itemName.setText(String.valueOf(childPosition + 1) + "、" + getChild(groupPosition, childPosition).getItemName());

        return convertView;
    }

    @Override
    public View getAbsGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = layoutInflater.inflate(R.layout.layout_header_outpatientconfirm, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        //组折叠和展开时设置
        if (isExpanded) {
            // selectedGroup is only updated here while drawing, so it holds the last group
            // position drawn expanded, or -1 until one is.
            selectedGroup = groupPosition;
            holder.footer.setBackgroundResource(R.color.transparent);
        } else {
            holder.footer.setBackgroundResource(R.color.blue_press);
        }

        holder.groupName.setText("处方号：" + listGroup.get(groupPosition).getBillNo());
        holder.patientName.setText(listGroup.get(groupPosition).getPatientName());
        holder.subDept.setText(listGroup.get(groupPosition).getSubDept());
        holder.count.setText(String.valueOf(listGroup.get(groupPosition).getCount()) + "项");
        holder.totalCost.setText("总费用：￥" + NumberFormatUtil.formatDouble(listGroup.get(groupPosition).getTotalCost()));

        //选择按钮恢复
        if (listGroup.get(groupPosition).isSelected()) {
            holder.checkIcon.setBackgroundResource(R.mipmap.icon_done1);
        } else {
            holder.checkIcon.setBackgroundResource(R.mipmap.icon_done_gray);
        }

        // The handler captures this groupPosition and is replaced on every bind;
        // notifyDataSetChanged redraws the headers so the icon follows the flag, and two taps
        // leave the bill as it was.
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listGroup.get(groupPosition).setSelected(!listGroup.get(groupPosition).isSelected());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class GroupHolder {
        @ViewInject(R.id.view_layout_footer)
        private View footer;
        @ViewInject(R.id.tv_groupname)
        private TextView groupName;
        @ViewInject(R.id.tv_count)
        private TextView count;
        @ViewInject(R.id.tv_patientname)
        private TextView patientName;
        @ViewInject(R.id.tv_subdept)
        private TextView subDept;
        @ViewInject(R.id.iv_choice_state)
        private ImageView checkIcon;
        @ViewInject(R.id.btn_choice)
        private LinearLayout selectButton;
        @ViewInject(R.id.tv_totalcost)
        private TextView totalCost;
    }

    private class ChildHolder {
        @ViewInject(R.id.view_child_layout_footer)
        private View footer;
        @ViewInject(R.id.tv_receipeitem)
        private TextView itemName;
        @ViewInject(R.id.tv_topcost)
        private TextView totalCost;
    }
}
