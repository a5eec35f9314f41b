/*
 * Lists EducationCategory groups for editing, with a single-selection state that decides which row
 * shows its delete button. Tapping a row's checkbox image selects that row, or clears the
 * selection if the row was already selected. Every change goes through setSelectedPosition, which
 * redraws the whole list. Tapping the name clears the selection and asks the GroupActionListener
 * to rename, and tapping the visible delete button asks it to delete.
 */
package com.dratarex.app.education.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupEditAdapter extends BaseListAdapter<EducationCategory> {
    /**
     * Index of the selected row, or -1 when no row is selected, so at most one row is selected at
     * a time.
     */
    private int selectedPosition = -1;

    public interface GroupActionListener<T> {
        void onDelete(int index, T item);
        void onRename(int index, T item);
    }

    private GroupActionListener<EducationCategory> listener;

    /**
     * notifyDataSetChanged makes every visible row rebind, which is how the previously selected
     * row hides its delete button again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    public GroupEditAdapter(Context context, List<EducationCategory> list, GroupActionListener<EducationCategory> listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        GroupEditViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new GroupEditViewHolder();
            view = adapterInflater.inflate(R.layout.listview_mgmt_edugroup, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupEditViewHolder) view.getTag();
        }
        // toggles the selection; only the selected row shows its delete button
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 selected, tapping row 2 sets -1 and hides its button.
                // Tapping row 4 instead moves the selection, so only row 4 shows delete.
                if (selectedPosition == position) {
                    setSelectedPosition(-1);
                } else {
                    setSelectedPosition(position);
                }
            }
        });
        if (position == selectedPosition) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position, adapterList.get(position));
                }
            }
        });

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared before the rename callback, so no delete button is left
                // showing.
                setSelectedPosition(-1);;
                if (listener != null) {
                    listener.onRename(position, adapterList.get(position));
                }
            }
        });
        holder.nameText.setText(adapterList.get(position).getCategoryName());
        // The category's order number is passed as a format argument to the
        // flup_edu_mgmt_group_orderno string resource.
        holder.orderText.setText(adapterContext.getResources().getString(R.string.flup_edu_mgmt_group_orderno, adapterList.get(position).getOrderNo()));
        return view;
    }

    private class GroupEditViewHolder {

        @ViewInject(R.id.chk_checkbox)
        private ImageView checkBox;

        @ViewInject(R.id.btn_delete)
        private Button deleteButton;

        @ViewInject(R.id.tv_groupname)
        private TextView nameText;

        @ViewInject(R.id.tv_order)
        private TextView orderText;
    }
}
