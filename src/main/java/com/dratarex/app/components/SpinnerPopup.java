/*
 * A drop-down list popup used like a spinner. The list comes from setItems or from a caller's
 * adapter, and showDropDown places it under an anchor at the anchor's width. A tap on a row closes
 * the popup and reports the row index to the registered listener. The ListView starts with no
 * adapter, so setItems or setAdapter should run before the popup is shown.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

public class SpinnerPopup extends PopupWindow implements
        android.widget.AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private OnSpinnerItemClickListener itemClickListener;

    public SpinnerPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_spiner_window, null);
        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent ColorDrawable gives the window a background without covering the inflated
        // layout.
        setBackgroundDrawable(new ColorDrawable(0));

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }

    public void showDropDown(View anchor) {
        // Width is read from the anchor on every show, replacing the WRAP_CONTENT set in initView,
        // so the list lines up with the anchor's current size.
        setWidth(anchor.getWidth());
        showAsDropDown(anchor);
    }

    public void setAdapter(BaseListAdapter baseAdapter) {
        listView.setAdapter(baseAdapter);
    }

    public void setItemClickListener(OnSpinnerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces any adapter set earlier with one that renders each string into a
     * listview_dialog_selecthospital row.
     */
    public void setItems(List<String> items) {
        SpinnerAdapter adapter = new SpinnerAdapter(context, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes first; when no listener is registered, the tap only dismisses it.
        dismiss();

        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public interface OnSpinnerItemClickListener {

        /**
         * 单击事件
         *
         * @param position
         */
        void onItemClick(int position);
    }

    private class SpinnerAdapter extends BaseListAdapter<String> {

        public SpinnerAdapter(Context context, List<String> t) {
            super(context, t);
        }

        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a new view gets a holder stored as its tag, and a reused
            // view hands that holder back, so findViewById runs once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(adapterList.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }
}
