/*
 * Renders a patient's medication orders as rows grouped under date headers, with a bottom divider
 * on every row but the last. Each row also shows department and time, a bracketed order class
 * before the item name, a status badge coloured by keywords in the status text, and spec, usage
 * and dosage lines. Recycled rows are rebound through holders in the view tag, so visibility and
 * backgrounds are set on every call.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.MedicationOrder;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 病人订单容器适配器
 */
public class OrderAdapter extends BaseListAdapter<MedicationOrder> {
    public OrderAdapter(Context context, List<MedicationOrder> adapterList) {
        super(context, adapterList);
    }

    @Override
    public View getConvertView(int position, View rowView, ViewGroup parent) {
        OrderHolder holder = null;
        if (rowView == null) {
            rowView = adapterInflater.inflate(R.layout.listview_patient_order, null);

            holder = new OrderHolder();
            x.view().inject(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (OrderHolder) rowView.getTag();
        }

        // 控制分隔线是否显示
        holder.divider.setVisibility(View.VISIBLE);
        // The divider is first reset to visible because a recycled row may have been the last one;
        // only the final item hides it.
        if (position == adapterList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }

        holder.dateLayout.setVisibility(View.GONE);
        // The same begin-date string is parsed twice: with the date pattern for the header text
        // and with the full date-time pattern for the time shown beside the department.
        String dateStr = DateTime.parse(adapterList.get(position).getBegDate(), "yyyy-MM-dd").toDateString();
        String timeStr = DateTime.parse(adapterList.get(position).getBegDate(), "yyyy-MM-dd HH:mm:ss").timeString();
        holder.deptTime.setText(adapterList.get(position).getExeDeptName() + "  " + timeStr);
        holder.date.setText(dateStr);
        // A header shows at position 0 or when the date differs from the previous item's. Example:
        // three orders, the first two on one day and the third on the next; the first and third
        // show headers, the second hides it.
        if (position == 0) {
            holder.dateLayout.setVisibility(View.VISIBLE);
        } else {
            String dateNextStr = DateTime.parse(adapterList.get(position - 1).getBegDate(), "yyyy-MM-dd").toDateString();
            if (!dateStr.equals(dateNextStr)) {
                holder.dateLayout.setVisibility(View.VISIBLE);
            } else {
                holder.dateLayout.setVisibility(View.GONE);
            }
        }

        String orderClass = adapterList.get(position).getOrderClass();
        String sFormat = "";
        // An empty or null order class adds no prefix; otherwise class "A" and item "B" give
        // "[A]B".
        if (!TextUtils.isEmpty(orderClass)) {
            sFormat = "[" + orderClass + "]";
        }
        holder.content.setText(sFormat + adapterList.get(position).getItemName());

        String stat = adapterList.get(position).getStat();
        holder.state.setText(stat);
        // 执行 is checked first, so status text containing both 执行 and 审核 gets the green badge; text
        // with neither gets orange.
        if (stat.contains("执行")) {
            holder.state.setBackgroundResource(R.drawable.drawable_state_green);
        } else if (stat.contains("审核")) {
            holder.state.setBackgroundResource(R.drawable.drawable_state_blue);
        } else {
            holder.state.setBackgroundResource(R.drawable.drawable_state_orange);
        }

        holder.spec.setText("规格：" + adapterList.get(position).getSpecs());
        holder.usage.setText("用法：" + adapterList.get(position).getUseName());
        // Dose 2, unit "mg" and frequency "F" give "用量：2 mg/F".
        holder.dosage.setText("用量：" + adapterList.get(position).getDoseOnce() + " " + adapterList.get(position).getDoseUnit() + "/" + adapterList.get(position).getFrequency());

        return rowView;
    }

    private class OrderHolder {
        @ViewInject(R.id.ll_item_date)
        LinearLayout dateLayout;
        @ViewInject(R.id.tv_item_depttime)
        TextView deptTime;
        @ViewInject(R.id.tv_item_date)
        TextView date;
        @ViewInject(R.id.tv_item_content)
        TextView content;
        @ViewInject(R.id.tv_item_state)
        TextView state;
        @ViewInject(R.id.tv_item_guige)
        TextView spec;
        @ViewInject(R.id.tv_item_yongfa)
        TextView usage;
        @ViewInject(R.id.tv_item_yongliang)
        TextView dosage;

        @ViewInject(R.id.view_spiner)
        View divider;
    }
}
