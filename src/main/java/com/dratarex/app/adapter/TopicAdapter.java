/*
 * Shows Article entries as topic rows with an avatar thumbnail, a main image, title, content,
 * source name and time, loading both images through xUtils image binding. Rows are reused through
 * an injected ViewHolder stored in the row view's tag, while each ImageView's own tag records the
 * address last bound to it.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.model.Article;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TopicAdapter extends BaseListAdapter<Article> {
    public TopicAdapter(Context context, List<Article> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView==null){
            convertView = adapterInflater.inflate(R.layout.listview_huati_item, null);
            viewHolder = new ViewHolder();

            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Article topic = adapterList.get(position);

        // The tag holds the address last bound to this ImageView. While it matches the current
        // article's address, bind is not called again for this view instance.
        if (!String.valueOf(topic.getUserPhoto()).equals(viewHolder.thumbnail.getTag())) {
            x.image().bind(viewHolder.thumbnail, topic.getUserPhoto(), AppUtil.getAvatarImageOptions());
            viewHolder.thumbnail.setTag(String.valueOf(topic.getUserPhoto()));
        }

        // Same check for the main image. String.valueOf turns a null address into "null", so the
        // string comparison still works and a reused view whose last address was also null skips
        // the bind. Both images use the avatar image options.
        if (!String.valueOf(topic.getMainImage()).equals(viewHolder.image.getTag())) {
            x.image().bind(viewHolder.image, topic.getMainImage(), AppUtil.getAvatarImageOptions());
            viewHolder.image.setTag(String.valueOf(topic.getMainImage()));
        }

        viewHolder.title.setText(topic.getTitle());
        viewHolder.content.setText(topic.getContent());
        // The source line is a fixed prefix followed by the author's user name.
        viewHolder.source.setText("来源: "+topic.getUserName());
        viewHolder.date.setText(topic.getSponsorTime());

        return convertView;
    }

    class ViewHolder{
        @ViewInject(R.id.title)
        TextView title;

        @ViewInject(R.id.content)
        TextView content;

        @ViewInject(R.id.source)
        TextView source;

        @ViewInject(R.id.date)
        TextView date;

        @ViewInject(R.id.iv_thumbnail)
        ImageView thumbnail;
        @ViewInject(R.id.image)
        ImageView image;
    }
}
