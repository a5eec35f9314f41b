/*
 * Displays GiftLog entries as rows with the amount, a masked remark and the log date, reusing row
 * views through an xUtils-injected ViewHolder kept in the view's tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.model.GiftLog;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GiftLogAdapter extends BaseListAdapter<GiftLog> {

    public GiftLogAdapter(Context context, List<GiftLog> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = adapterInflater.inflate(R.layout.listview_giftlog, null);
            viewHolder = new ViewHolder();

            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GiftLog log = adapterList.get(position);
        String remark = log.getRemark();
        String showRemark = remark;
        // A remark longer than one character keeps only its first character followed by three
        // asterisks, so "abcd" becomes "a***". A one-character or empty remark is shown unchanged.
        if(remark.length() > 1) {
            showRemark = remark.substring(0,1) + "***";
        }
        // The spinner view is hidden only on the last row and shown on all others. It must be set
        // both ways because a recycled view may come from either kind of row.
        if(position==adapterList.size()-1){
            viewHolder.spinner.setVisibility(View.GONE);
        }else{
            viewHolder.spinner.setVisibility(View.VISIBLE);
        }
        viewHolder.amount.setText(String.valueOf(log.getAmount()));
        viewHolder.title.setText(showRemark);
        // The log time is parsed with the year-month-day pattern and shown again through
        // DateTime.toDateString.
        DateTime dt = DateTime.parse(log.getLogTime(),"yyyy-MM-dd");
        viewHolder.logTime.setText(dt.toDateString());
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_amount)
        private TextView amount;

        @ViewInject(R.id.tv_title)
        private TextView title;

        @ViewInject(R.id.tv_time)
        private TextView logTime;

        @ViewInject(R.id.view_spiner)
        private View spinner;
    }
}
