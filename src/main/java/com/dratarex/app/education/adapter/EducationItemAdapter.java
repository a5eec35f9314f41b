/*
 * Binds EducationItem2 rows into the listview_mgmt_edulist layout, showing each item's text with
 * copy and delete buttons whose clicks go to a single ItemActionListener. Rows are recycled
 * through an xUtils-injected view holder kept in the view's tag. The editable flag from the
 * constructor decides whether the delete button is shown. When the button is GONE its click
 * listener is still attached, but the button cannot be tapped.
 */
package com.dratarex.app.education.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EducationItemAdapter extends BaseListAdapter<EducationItem2> {
    private boolean editable;
    private ItemActionListener listener;

    public EducationItemAdapter(Context context, List<EducationItem2> list, boolean editable) {
        super(context, list);
        this.editable = editable;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        EducationItemViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new EducationItemViewHolder();
            view = adapterInflater.inflate(R.layout.listview_mgmt_edulist, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EducationItemViewHolder) view.getTag();
        }
        if (editable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.titleText.setText(adapterList.get(position).getText());
        // Both click listeners are replaced on each bind so that they capture the position this
        // recycled row shows now. The item is fetched from adapterList at click time, and nothing
        // is called while no listener has been set.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopy(position, adapterList.get(position));
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position, adapterList.get(position));
                }
            }
        });
        return view;
    }

    private class EducationItemViewHolder {
        @ViewInject(R.id.text)
        private TextView titleText;

        @ViewInject(R.id.copy)
        private LinearLayout copyButton;

        @ViewInject(R.id.delete)
        private LinearLayout deleteButton;
    }

    /**
     * Receives row actions with the adapter position and the item at that position at the moment
     * of the click.
     */
    public static interface ItemActionListener {
        void onCopy(int position, EducationItem2 itemData);
        void onDelete(int position, EducationItem2 itemData);
    }
}
