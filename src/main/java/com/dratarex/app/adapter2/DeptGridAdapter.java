/*
 * Shows one department per grid cell, reusing cell views through a holder stored in each view's
 * tag. Rows are grouped by the first letter of getDeptPyNo. A row gets a letter header when its
 * letter differs from the previous row's; otherwise it shows a divider. An empty address is
 * replaced by a string resource.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.Department;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

/**
 * @注释 选择科室gridview控件adapter
 */
public class DeptGridAdapter extends BaseListAdapter<Department> {

    public DeptGridAdapter(Context context, List<Department> mList) {
        super(context, mList);
    }

    @Override
    public View getConvertView(int position, View contentView, ViewGroup parent) {
        DeptGridHolder holder;
        // Only a fresh view needs inflating and its children looking up; a recycled view already
        // carries its holder in the tag.
        if (contentView == null) {
            holder = new DeptGridHolder();
            contentView = adapterInflater.inflate(R.layout.gridview_hosp_selectdept, null);
            holder.areaLayout = (LinearLayout) contentView.findViewById(R.id.ll_area);
            holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
            holder.addressView = (TextView) contentView.findViewById(R.id.tv_address);
            holder.catalogView = (TextView) contentView.findViewById(R.id.item_catalog);
            holder.dividerView = contentView.findViewById(R.id.divider);
            contentView.setTag(holder);
        } else {
            holder = (DeptGridHolder) contentView.getTag();
        }

        // Requires a non-empty getDeptPyNo, since substring(0, 1) throws on an empty string.
        String catalog = adapterList.get(position).getDeptPyNo().substring(0, 1);
        // Position 0 short-circuits, so index -1 is never read. The case-insensitive compare keeps
        // "n" and "N" in one group: "NK" after "ER" starts a new "N" header, and "nw" after "NK"
        // gets a divider instead.
        if (position == 0 || !catalog.equalsIgnoreCase(adapterList.get(position - 1).getDeptPyNo().substring(0, 1))) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(catalog);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.catalogView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(adapterList.get(position).getDeptName());

        String address = adapterList.get(position).getDeptAddress();
        // A null or empty address shows t_location_nosource, so the cell never keeps text from the
        // row it was recycled from.
        address = TextUtils.isEmpty(address) ? adapterContext.getResources().getString(R.string.t_location_nosource) : address;
        holder.addressView.setText(address);

        return contentView;
    }

    class DeptGridHolder {
        LinearLayout areaLayout;
        TextView nameView;
        TextView addressView;
        TextView catalogView;
        View dividerView;
    }
}
