/*
 * Lists TopicComment entries as rows showing a masked user name, the time added and the comment
 * text, with views injected once into a ViewHolder stored in the row's tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.model.TopicComment;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LectureCommentAdapter extends BaseListAdapter<TopicComment> {
    public LectureCommentAdapter(Context context, List<TopicComment> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_lecture_comments_item, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TopicComment comment = adapterList.get(position);
        String name = comment.getUserName();
        // Only the first character of the name is kept, followed by four asterisks whatever the
        // name's length, so "Lin" becomes "L****". The name must be non-null and at least one
        // character long for substring to succeed.
        String showName = name.substring(0,1)+"****";
        viewHolder.userName.setText(showName);
        viewHolder.date.setText(comment.getAddTime());
        viewHolder.comments.setText(comment.getContent());

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.user_name)
        TextView userName;
        @ViewInject(R.id.date)
        TextView date;
        @ViewInject(R.id.comments)
        TextView comments;
    }
}
