/*
 * Binds a list of EducationItem rows into the listview_mgmt_edulist layout, showing each item's
 * title with a copy button and a delete button. Row views are recycled through a view holder that
 * xUtils fills by injection and that is stored as the view's tag. A copy click is forwarded to the
 * CourseCopyListener with the row's position and item. The delete button's visibility follows the
 * editable flag given to the constructor.
 */
package com.dratarex.app.education.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EducationCourseAdapter extends BaseListAdapter<EducationItem> {
    /**
     * Set only in the constructor here, so the delete button's visibility is the same for every
     * row of this adapter.
     */
    private boolean editable = false;
    private CourseCopyListener listener;

    public EducationCourseAdapter(Context context, List<EducationItem> list, boolean editable) {
        super(context, list);
        this.editable = editable;
    }

    public void setListener(CourseCopyListener listener) {
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        EducationCourseViewHolder holder = null;
        View view = null;
        // A null convertView means a fresh row: it is inflated, its holder is injected and
        // attached as the tag, so later recycled rows reuse the holder instead of looking the
        // views up again.
        if (convertView == null) {
            holder = new EducationCourseViewHolder();
            view = adapterInflater.inflate(R.layout.listview_mgmt_edulist, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EducationCourseViewHolder) view.getTag();
        }
        if (editable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.titleText.setText(adapterList.get(position).getTitle());
        // A new listener is set on every bind because a recycled row may now show a different
        // position. The listener field is read at click time, so calling setListener after the
        // list is shown still takes effect.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopy(position, adapterList.get(position));
                }
            }
        });
        return view;
    }

    private class EducationCourseViewHolder {
        @ViewInject(R.id.text)
        private TextView titleText;

        @ViewInject(R.id.copy)
        private LinearLayout copyButton;

        @ViewInject(R.id.delete)
        private LinearLayout deleteButton;
    }

    public static interface CourseCopyListener {
        void onCopy(int position, EducationItem itemData);
    }
}
