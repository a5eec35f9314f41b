/*
 * Shows a list of Area names, with one row marked as selected, and reports taps on rows. The
 * adapter keeps the list reference it is given rather than a copy of its contents. A caller that
 * clears and refills that list and then triggers a redraw therefore sees the new rows. Tapping a
 * row moves the selection, redraws every row, and only then passes the tapped area and its
 * position to the listener.
 */
package com.dratarex.components.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first row shows as selected until a position is set. A value of -1
	 * selects no row, because positions are never negative.
	 */
	private int selectedPosition;
	private List<Area> areas = new ArrayList<Area>();
	private Context context;
	private OnItemClickListener listener;

	public AddressAdapter(Context context, List<Area> areas,
			OnItemClickListener listener) {
		this.areas = areas;
		this.context = context;
		this.listener = listener;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (areas != null)
			return areas.size();
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		if (areas != null)
			return areas.get(pos);
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view is inflated only when there is none to recycle. Its child views are
		// looked up once, stored in a holder, and read back from the tag on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					com.dratarex.components.R.layout.cp_listview_address, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(com.dratarex.components.R.id.tv_address_name);
			holder.container = (LinearLayout) convertView.findViewById(com.dratarex.components.R.id.ll_addressview_tab_click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == selectedPosition) {
			holder.nameText.setSelected(true);
		} else {
			holder.nameText.setSelected(false);
		}
		holder.nameText.setText(areas.get(position).getAreaName());
		// The click listener is replaced on every bind because it captures this bind's position. A
		// recycled row would otherwise report the position of the row it showed before.
		holder.container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The selection is updated and redrawn before the listener runs, so the highlight
				// has already moved even if the callback changes the data.
				selectedPosition = position;
				notifyDataSetChanged();
				if (listener != null)
					listener.onItemClick(areas.get(position), position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		LinearLayout container;
	}

	public interface OnItemClickListener {
		public void onItemClick(Area area, int position);
	}
}
