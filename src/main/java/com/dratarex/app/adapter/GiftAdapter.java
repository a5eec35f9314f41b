/*
 * Shows a list of gifts, each row with an image loaded by the xUtils image loader, a name and an
 * amount, and reports a tap on a row to an optional OnGiftClickListener set through setListener.
 * Rows are recycled through a holder kept in the view tag, so every per-row property, including
 * the top divider and the click handler, is set again on each bind.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.GiftItem;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Gift容器适配器
 */
public class GiftAdapter extends BaseListAdapter<GiftItem> {
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private OnGiftClickListener listener;

    public GiftAdapter(Context context, List<GiftItem> adapterList) {
        super(context, adapterList);
    }

    public void setListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getConvertView(int position, View rowView, ViewGroup parent) {
        GiftHolder holder = null;
        if (rowView == null) {
            holder = new GiftHolder();
            rowView = adapterInflater.inflate(R.layout.listview_mygift, null);
            x.view().inject(holder, rowView);

            rowView.setTag(holder);
        } else {
            holder = (GiftHolder) rowView.getTag();
        }

        // 控制第一行上分隔线是否显示
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        final GiftItem gift = adapterList.get(position);

        x.image().bind(holder.icon, gift.getImage1(), AppUtil.getGiftImageOptions());
        holder.name.setText(gift.getGiftName());
        holder.count.setText(String.valueOf(gift.getAmount()));
        // A new handler is attached on every bind so it captures the gift now at this position
        // rather than the one the recycled row showed before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onView(gift);
                }
            }
        });

        return rowView;
    }

    private class GiftHolder {
        @ViewInject(R.id.ll_viewgift)
        private LinearLayout layout;
        @ViewInject(R.id.iv_gf_icon)
        private ImageView icon;
        @ViewInject(R.id.tv_gt_name)
        private TextView name;
        @ViewInject(R.id.tv_gt_count)
        private TextView count;

        @ViewInject(R.id.view_spiner)
        private View divider;
    }

    public interface OnGiftClickListener {
        public void onView(GiftItem gift);
    }
}
