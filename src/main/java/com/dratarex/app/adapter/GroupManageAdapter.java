/*
 * Lists message groups by name and member count, with at most one row expanded to reveal its
 * delete button. expandedPosition is the only shared state: tapping a row's check icon toggles it,
 * and each change calls notifyDataSetChanged so all rows rebind. Delete and rename taps go to a
 * GroupManageListener with the position and group.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupManageAdapter extends BaseListAdapter<GroupSendMessage> {

    private GroupManageListener<GroupSendMessage> listener;

    public GroupManageAdapter(Context context, List<GroupSendMessage> models, GroupManageListener<GroupSendMessage> listener) {
        super(context, models);
        this.listener = listener;
    }

    /**
     * -1 means no row is expanded.
     */
    private int expandedPosition = -1;

    /**
     * Rebinding all rows is what hides the delete button on the previously expanded row.
     */
    public void setExpandedPosition(int position){
        expandedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {

        GroupManageViewHolder holder;
        if (convertView == null) {
            holder = new GroupManageViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_sysgroumanage, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupManageViewHolder) convertView.getTag();
        }

        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the expanded row's icon collapses it; tapping another row moves the
                // expansion there, e.g. expanded 2, tap 5, now 5.
                if(expandedPosition == position){
                    setExpandedPosition(-1);
                }else{
                    setExpandedPosition(position);
                }
            }
        });

        if(position == expandedPosition){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            holder.deleteButton.setVisibility(View.GONE);
        }

        holder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDelete(position, adapterList.get(position));
                }
            }
        });

        holder.nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses any expanded row before the rename is reported.
                setExpandedPosition(-1);
                if(listener != null){
                    listener.onRename(position, adapterList.get(position));
                }

            }
        });


        holder.nameView.setText(adapterList.get(position).getGroupName());
        // Member count followed by the t_person string resource.
        holder.countView.setText(String.valueOf(adapterList.get(position).getCount())
                + adapterContext.getResources().getString(R.string.t_person));

        return convertView;
    }

    public interface GroupManageListener<T>{
        void onDelete(int position, T data);
        void onRename(int position, T data);
    }

    private class GroupManageViewHolder {

        @ViewInject(R.id.tv_groupname)
        private TextView nameView;

        @ViewInject(R.id.tv_groupcount)
        private TextView countView;

        @ViewInject(R.id.btn_delete)
        private Button deleteButton;

        @ViewInject(R.id.chk_checkbox)
        private ImageView checkBox;

    }

}
