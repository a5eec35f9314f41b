/*
 * Lists lab reports by item name and date, recycling rows through a holder kept in the view tag.
 */
package com.dratarex.app.adapter.emr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LabResultAdapter extends BaseListAdapter<SurveyReport> {
    public LabResultAdapter(Context context, List<SurveyReport> adapterList) {
        super(context, adapterList);
    }

    @Override
    public View getConvertView(int position, View rowView, ViewGroup parent) {
        LabHolder holder = null;
        // A holder is injected only when a new row is inflated; recycled rows reuse the one stored
        // in the tag.
        if (rowView == null) {
            holder = new LabHolder();
            rowView = adapterInflater.inflate(R.layout.listview_emr_jianyan_jiancha_item, null);
            x.view().inject(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (LabHolder) rowView.getTag();
        }

        SurveyReport labResults = adapterList.get(position);
        holder.itemName.setText(labResults.getItemName());
        // A null date clears the text explicitly, since a recycled row would otherwise keep the
        // previous report's date; a present date is parsed with the day pattern and shown as a
        // date string.
        if (labResults.getDate() != null) {
            holder.date.setText(DateTime.parse(labResults.getDate(), "yyyy-MM-dd").toDateString());
        } else {
            holder.date.setText("");
        }

        return rowView;
    }

    class LabHolder {

        @ViewInject(R.id.item_name)
        TextView itemName;

        @ViewInject(R.id.date)
        TextView date;
    }
}
