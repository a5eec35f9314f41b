/*
 * Shows consult items by name in the same row layout as ReferralDeptAdapter. The row whose id
 * equals that of the selected item passed in is highlighted in blue with a check icon. Rows are
 * recycled through a tagged ViewHolder whose fields xUtils injects from annotations.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.ConsultItem;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReferralItemAdapter extends BaseListAdapter<ConsultItem> {

    class ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.iv_done)
        private ImageView checkIcon;
    }
    /**
     * A null selection leaves all rows unhighlighted.
     */
    public ReferralItemAdapter(Context context, List<ConsultItem> list, ConsultItem selectedDept) {
        super(context, list);
        this.selectedDept = selectedDept;
    }

    ConsultItem selectedDept;


    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // Inflation and injection happen only for a new row.
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.listview_referral_hospdeptitem, null);
            x.view().inject(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkIcon.setVisibility(View.GONE);

        holder.nameView.setText(adapterList.get(position).getName());

        // Matching compares ids only. Each branch sets both the color and the icon, so a reused
        // row drops any old highlight.
        if (selectedDept!=null&&selectedDept.getId()==adapterList.get(position).getId()){
            holder.nameView.setTextColor(adapterContext.getResources().getColor(R.color.blue));
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.nameView.setTextColor(adapterContext.getResources().getColor(R.color.remark));
            holder.checkIcon.setVisibility(View.GONE);
        }
        return v;
    }
}
