/*
 * Lists groups as single-choice rows, marking the chosen row with a check image and prefixing the
 * count of the current group's row with a flag text. Both marks come from positions set together
 * through setSelected, which rebinds every row.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MoveGroupAdapter extends BaseListAdapter<GroupSendMessage> {

    /**
     * -1 means nothing chosen; getSelectedPosition returns it as is.
     */
    private int selectedPosition = -1;
    /**
     * A list position, compared with each row's position.
     */
    private int currentGroup;

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void setSelected(int position, int currentGroup){
        this.selectedPosition = position;
        this.currentGroup = currentGroup;
        notifyDataSetChanged();
    }

    public MoveGroupAdapter(Context context, List<GroupSendMessage> models) {
        super(context, models);
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {

        MoveGroupViewHolder holder;
        if (convertView == null) {
            holder = new MoveGroupViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_movegroup, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MoveGroupViewHolder) convertView.getTag();
        }

        if(position == selectedPosition){
            holder.checkBox.setBackgroundResource(R.mipmap.icon_done1);
        }else{
            // Clears the background so a recycled row loses the check.
            holder.checkBox.setBackgroundDrawable(null);
        }
        String currentGroupFlag = "";
        if(position == currentGroup){
            currentGroupFlag = adapterContext.getResources().getString(R.string.t_group_current);
        }
        holder.nameView.setText(adapterList.get(position).getGroupName());
        // E.g. the current group's row with 3 members reads the t_group_current text, two spaces,
        // "3", then t_person; other rows begin with the two spaces.
        holder.countView.setText(currentGroupFlag
                + "  "
                + String.valueOf(adapterList.get(position).getCount())
                + adapterContext.getResources().getString(R.string.t_person));


        return convertView;
    }

    private class MoveGroupViewHolder {

        @ViewInject(R.id.tv_groupname)
        private TextView nameView;

        @ViewInject(R.id.tv_groupcount)
        private TextView countView;

        @ViewInject(R.id.chk_checkbox)
        private ImageView checkBox;

    }

}
