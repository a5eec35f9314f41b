/*
 * Shows the items of an examination report, each row with item name, result value, reference range
 * and unit, and marks flagged results with an icon and a tinted row background. Views are looked
 * up with findViewById when a row is inflated, and the holder also keeps the row's initial
 * background so a recycled row can be restored.
 */
package com.dratarex.app.adapter.emr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.modules.patient.emr.SurveyReportItem;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

public class ExamResultAdapter extends BaseListAdapter<SurveyReportItem> {
    public ExamResultAdapter(Context context, List<SurveyReportItem> adapterList) {
        super(context, adapterList);
    }

    @Override
    public View getConvertView(int position, View rowView, ViewGroup parent) {
        ExamHolder holder = null;
        if (rowView == null) {
            holder = new ExamHolder();
            rowView = adapterInflater.inflate(R.layout.listview_jiancha_record_detail, null);
            holder.item = (TextView) rowView.findViewById(R.id.jiancha_item);
            holder.result = (TextView) rowView.findViewById(R.id.jiancha_result);
            holder.reference = (TextView) rowView.findViewById(R.id.jiancha_reference);
            holder.unit = (TextView) rowView.findViewById(R.id.jiancha_unit);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon_result);
            // Captured once at inflation, before any tint is applied, so a later unflagged item
            // can put the original background back on a row last used by a flagged one.
            holder.defaultBackground = rowView.getBackground();
            rowView.setTag(holder);
        } else {
            holder = (ExamHolder) rowView.getTag();
        }

        SurveyReportItem result = adapterList.get(position);
        holder.item.setText(result.getItemName());
        holder.result.setText(result.getVal());
        holder.reference.setText(result.getReferenceVal());
        holder.unit.setText(result.getUnit());
        // Flag 1 shows the up icon on a jiancha_up background. Flag 2 shows the down icon on
        // light_green. Any other value hides the icon and restores the row's original background.
        if (result.getResiltFlag() == 1) {
            // Visibility is set along with the image because a recycled row may have had its icon
            // hidden by an unflagged item.
            holder.icon.setBackgroundResource(R.mipmap.up);
            holder.icon.setVisibility(View.VISIBLE);
            rowView.setBackgroundResource(R.color.jiancha_up);
        } else if (result.getResiltFlag() == 2) {
            holder.icon.setBackgroundResource(R.mipmap.down);
            holder.icon.setVisibility(View.VISIBLE);
            rowView.setBackgroundResource(R.color.light_green);
        } else {
            holder.icon.setVisibility(View.GONE);
            rowView.setBackgroundDrawable(holder.defaultBackground);
        }

        return rowView;
    }

    class ExamHolder {
        TextView item;
        TextView result;   //指标结果
        TextView reference;  //指标参考
        TextView unit;   //指标单位
        ImageView icon;
        /**
         * The background the row was inflated with; it is not replaced after creation.
         */
        Drawable defaultBackground;
    }
}
