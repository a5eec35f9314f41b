/*
 * Base class for list adapters that holds a context, its LayoutInflater and a backing list that
 * subclasses read directly. getView passes each call to the subclass's getConvertView. A null list
 * gives zero rows and a null item. Each item id is simply the row position.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public LayoutInflater adapterInflater;
    public Context adapterContext;
    /**
     * The adapter does not copy this list, so changes to it appear only after
     * notifyDataSetChanged.
     */
    public List<T> adapterList;

    public BaseListAdapter(Context context, List<T> adapterList) {
        adapterContext = context;
        this.adapterList = adapterList;
        adapterInflater = LayoutInflater.from(this.adapterContext);
    }

    /**
     * 此处用于覆盖使用，自定义列表视图对象
     */
    public abstract View getConvertView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return adapterList != null ? adapterList.size() : 0;
    }

    @Override
    public T getItem(int pos) {
        return adapterList != null ? adapterList.get(pos) : null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        return getConvertView(pos, convertView, parent);
    }

}
