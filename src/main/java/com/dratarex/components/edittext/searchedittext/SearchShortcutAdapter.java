/*
 * Adapter for the suggestion list that shows each item's getText() in one TextView row. It
 * recycles rows through a view holder. items and inflater are public fields that must be assigned
 * before the list queries the adapter, since getCount and getView dereference them.
 */
package com.dratarex.components.edittext.searchedittext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratarex.components.R;

import java.util.List;

/**
 * 搜索联想列表，适配器
 */
public class SearchShortcutAdapter<T extends SearchItem>
extends BaseAdapter {

    public List<T> items;
    public LayoutInflater inflater;

    // ---------成员方法---------
    public T getDataItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // The row count comes straight from items, so callers must call notifyDataSetChanged after
        // changing that list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;

        ShortcutViewHolder holder;
        // On a fresh row the view is inflated and its TextView looked up once, then stored in the
        // tag. Recycled rows reuse that lookup through getTag.
        if (convertView == null) {
            holder = new ShortcutViewHolder();
            newView = inflater.inflate(R.layout.cp_listview_searchedittext_shortcut,
                null);

            holder.wordView = (TextView) newView.findViewById(R.id.tv_words);

            newView.setTag(holder);
        }
        else {
            holder = (ShortcutViewHolder) convertView.getTag();
        }

        // 绑定数据
        holder.wordView.setText(items.get(position)
            .getText());

        return newView;
    }

    // ---------内部类---------
    class ShortcutViewHolder {
        TextView wordView;
    }
}
