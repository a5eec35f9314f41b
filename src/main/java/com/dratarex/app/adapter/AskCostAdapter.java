/*
 * Renders a single-choice list of consultation prices, each row a price string with a check icon,
 * and reports taps to an AskCostListener. Until the first tap, the row matching the constructor's
 * price is pre-checked, and a negative price matches the "不提供" row. selectedPosition, selectedView
 * and clickedView are shared by all row bindings, so the icon last shown is the one hidden on the
 * next tap.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AskCostAdapter extends BaseListAdapter<String> {

    private ImageView selectedView;
    private ImageView clickedView;
    /**
     * -1 means no row has been tapped yet; while it stays negative, rows are pre-checked from
     * price instead.
     */
    private int selectedPosition = -1;

    private double price;
    private AskCostListener listener;

    public AskCostAdapter(Context context, double price, List<String> models) {
        super(context, models);
        this.price = price;
    }

    public void setListener(AskCostListener listener){
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        AskCostViewHolder holder;
        if (convertView == null) {
            holder = new AskCostViewHolder();
            convertView = adapterInflater.inflate(R.layout.list_askcost_item, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (AskCostViewHolder) convertView.getTag();
        }

        final ImageView icon =  holder.selectIcon;
        icon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        if (position == selectedPosition) {
            selectedView = icon;
        }

        if(adapterList.get(position).equals("不提供")){
            holder.costView.setText(adapterList.get(position));

            // Pre-checking applies only before the first tap; after that, selectedPosition alone
            // decides which icon shows.
            if(selectedPosition < 0 && price < 0) {
                selectedView = icon;
                selectedView.setVisibility(View.VISIBLE);
                clickedView = selectedView;
            }

        }else{
            // Any item other than "不提供" must parse as a number for the comparison below; e.g.
            // price 50.0 and item "50" show "50元/次" with its icon visible.
            holder.costView.setText(adapterList.get(position) + "元/次");

            if(selectedPosition < 0 && price == Double.valueOf(adapterList.get(position))){
                selectedView = icon;
                selectedView.setVisibility(View.VISIBLE);
                clickedView = selectedView;
            }
        }

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first, then the icon recorded in selectedView is hidden
                // before the tapped row's icon is shown, so one check stays visible.
                listener.onClick(position);
                selectedPosition = position;
                clickedView = icon;
                if(selectedView != null){
                    selectedView.setVisibility(View.GONE);
                }
                clickedView.setVisibility(View.VISIBLE);
                selectedView = clickedView;
            }
        });


        return convertView;
    }


    class AskCostViewHolder {

        @ViewInject(R.id.cost)
        private TextView costView;

        @ViewInject(R.id.iv_select)
        private ImageView selectIcon;
    }

    public interface AskCostListener{
        void onClick(int position);
    }

}
