/*
 * Shows lecture purchase records as rows with a masked buyer name, the purchase date and the
 * formatted cost, reusing rows through a view-tag holder.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.model.Purchase;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LectureBuyAdapter extends BaseListAdapter<Purchase>
{
    public LectureBuyAdapter(Context context, List<Purchase> list) {
        super(context, list);
    }

    //=====================================================================

    class LectureBuyViewHolder {
        @ViewInject(R.id.tv_name)
        TextView nameText;
        @ViewInject(R.id.tv_date)
        TextView dateText;
        @ViewInject(R.id.tv_cost)
        TextView costText;
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        LectureBuyViewHolder holder;
        View view = convertView;
        // A row is inflated and its holder injected only when no recycled view is given.
        if(view == null) {
            holder = new LectureBuyViewHolder();
            view = adapterInflater.inflate(R.layout.listview_lecture_buy, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (LectureBuyViewHolder) view.getTag();
        }
        Purchase bean = adapterList.get(position);
        // Keeps only the first character and masks the rest, for example "Alice" becomes "A***".
        // The user name must be non-empty, since substring(0, 1) throws on an empty string.
        String name = bean.getUserName().substring(0, 1) + "***";
        holder.nameText.setText(name);
        // The buy time is parsed with the date-only pattern before it is turned back into a date
        // string for display.
        DateTime dateTime = DateTime.parse(bean.getBuyTime(), "yyyy-MM-dd");
        holder.dateText.setText(dateTime.toDateString());
        // The cost goes through the shared number formatter, not straight to String.valueOf.
        holder.costText.setText(NumberFormatUtil.formatDouble(bean.getCost()));
        return view;
    }
}
