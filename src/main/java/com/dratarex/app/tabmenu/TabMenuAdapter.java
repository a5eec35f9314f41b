/*
 * Shows a row of tab titles. The selected tab gets the selected background and blue text, and the
 * rest are transparent with gray text. A tap repaints the previous and the new tab views directly
 * instead of rebinding the list, then reports the item and position to the OnTabSelectedListener
 * given at construction.
 */
package com.dratarex.app.tabmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.MenuItem2;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TabMenuAdapter extends BaseListAdapter<MenuItem2> {

    class ViewHolder {
        @ViewInject(R.id.tv)
        TextView titleView;
    }

    public interface OnTabSelectedListener<T> {
        void onClick(T item, int position);
    }
    private OnTabSelectedListener listener;

    /**
     * The listener is invoked on every tap without a null check, so it must be non-null.
     */
    public TabMenuAdapter(Context context, List<MenuItem2> list, OnTabSelectedListener listener) {
        super(context, list);
        this.listener = listener;
    }

    private View selectedView;
    /**
     * lastSelectedView is the view last painted as selected, either during binding or by a tap; a
     * tap resets it before painting the new one.
     */
    private View lastSelectedView;
    /**
     * Defaults to 0, so the first tab is highlighted on first display. A tap on a tab updates
     * it.
     */
    private int selectedPosition;

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.horizontalmenu_menuitem, null);
            x.view().inject(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(adapterList.get(position).getName());

        // Binding the selected position also records its view, so a later tap can clear it; a
        // recycled view bound to another position is repainted as unselected.
        if (position == selectedPosition) {
            v.setBackgroundResource(R.mipmap.radiobutton_tab_selected);
            ((TextView) v.findViewById(R.id.tv)).setTextColor(adapterContext.getResources().getColor(R.color.blue));
            lastSelectedView = v;
        } else {
            v.setBackgroundResource(android.R.color.transparent);
            ((TextView) v.findViewById(R.id.tv)).setTextColor(adapterContext.getResources().getColor(R.color.gray));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap updates selectedPosition so later rebinds keep the new highlight, for
                // example after the tapped tab scrolls off and back.
                selectedView = v;
                selectedPosition = position;
                if (lastSelectedView != null) {
                    lastSelectedView.setBackgroundResource(android.R.color.transparent);
                    ((TextView) lastSelectedView.findViewById(R.id.tv)).setTextColor(adapterContext.getResources().getColor(R.color.gray));
                }
                selectedView.setBackgroundResource(R.mipmap.radiobutton_tab_selected);
                ((TextView) selectedView.findViewById(R.id.tv)).setTextColor(adapterContext.getResources().getColor(R.color.blue));
                lastSelectedView = selectedView;
                listener.onClick(adapterList.get(position),position);
            }
        });
        return v;
    }

}
