/*
 * Renders SendPlanDetail entries as rows with the detail id, category, plan content and send
 * frequency. The four TextViews are looked up once per new row and cached in a ViewHolder in the
 * view's tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.model.SendPlanDetail;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

public class PlanDetailAdapter extends BaseListAdapter<SendPlanDetail> {

    public PlanDetailAdapter(Context context, List<SendPlanDetail> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = adapterInflater.inflate(R.layout.listview_followup_planitemdetail, null);
            viewHolder = new ViewHolder();

            viewHolder.planId = (TextView) convertView.findViewById(R.id.tv_planid);
            viewHolder.planName = (TextView) convertView.findViewById(R.id.tv_planname);
            viewHolder.planContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.frequency = (TextView) convertView.findViewById(R.id.tv_frequency);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each labelled line is a string resource prefix joined directly to the field value, with
        // no separator added between them.
        viewHolder.planName.setText(adapterContext.getResources().getString(R.string.tag_ssfl) + adapterList.get(position).getCategoryName());
        // The id is turned into a String first; a numeric value passed to TextView.setText as an
        // int would be treated as a resource id rather than as text.
        viewHolder.planId.setText(String.valueOf(adapterList.get(position).getDetailId()));
        viewHolder.planContent.setText(adapterContext.getResources().getString(R.string.tag_jhnr) + adapterList.get(position).getPlanContent());
        viewHolder.frequency.setText(adapterContext.getResources().getString(R.string.tag_fspl) + adapterList.get(position).getSendFrequency());

        return convertView;
    }


    class ViewHolder {
        TextView planName;
        TextView planContent;
        TextView planId;
        TextView frequency;
    }
}
