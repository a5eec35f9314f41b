/*
 * Lists consultation apply items by name for picking one. The row whose value equals that of the
 * item given to the constructor is drawn in blue with a check icon; every other row uses the
 * remark color and no icon. The selection is set only in the constructor here.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.ConsultApplyItem;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReferralDeptAdapter extends BaseListAdapter<ConsultApplyItem> {

    class ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.iv_done)
        private ImageView checkIcon;
    }
    /**
     * selectedDept may be null, which leaves every row unselected.
     */
    public ReferralDeptAdapter(Context context, List<ConsultApplyItem> list, ConsultApplyItem selectedDept) {
        super(context, list);
        this.selectedDept = selectedDept;
    }

    ConsultApplyItem selectedDept;


    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // New rows are inflated and injected once; recycled rows reuse the holder stored in the
        // tag.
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

        // Both branches set the text color and the icon, so a recycled row never keeps the
        // highlight of a row it showed before.
        if (selectedDept!=null&&selectedDept.getValue()==adapterList.get(position).getValue()){
            holder.nameView.setTextColor(adapterContext.getResources().getColor(R.color.blue));
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.nameView.setTextColor(adapterContext.getResources().getColor(R.color.remark));
            holder.checkIcon.setVisibility(View.GONE);
        }
        return v;
    }
}
