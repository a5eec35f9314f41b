/*
 * Lists articles, using one layout for the first row and another for every later row. The top
 * layout shows an image and a title. The other layout also shows a summary. The view type decides
 * both which layout is inflated and whether the summary is bound. Declaring two view types lets
 * the list recycle each layout only into rows of the same type.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.model.Article2;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.x;

public class SubscribeAdapter extends BaseListAdapter<Article2> {

    public SubscribeAdapter(Context context, List<Article2> adapterList) {
        super(context, adapterList);
    }

    class SubscribeViewHolder {
        /**
         * Set only for the bottom layout, and read only when the type is 1.
         */
        private ImageView imageView;
        private TextView titleView;
        private TextView summaryView;
    }

    @Override
    public View getConvertView(int pos, View convertView, ViewGroup parent) {
        SubscribeViewHolder holder = null;
        int type = getItemViewType(pos);

        if (convertView == null) {
            holder = new SubscribeViewHolder();
            if (type == 0) {
                convertView = adapterInflater.inflate(R.layout.listview_hosp_dingyue_viewtop, null);
            } else {
                convertView = adapterInflater.inflate(R.layout.listview_hosp_dingyue_viewbottom, null);
                // Only the bottom layout has a description view.
                holder.summaryView = (TextView) convertView.findViewById(R.id.tv_discription);
            }
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        } else {
            holder = (SubscribeViewHolder) convertView.getTag();
        }
        Article2 article = adapterList.get(pos);
        ImageView imageView = holder.imageView;

        // The image is bound again on every call; there is no URL tag check here.
        x.image().bind(imageView, article.getImgUrl(), AppUtil.getAvatarImageOptions());
        holder.titleView.setText(article.getTitle());

        if (type == 1) {
            holder.summaryView.setText(article.getSummary());
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the top layout.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
