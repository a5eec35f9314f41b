/*
 * Drives a two-level expandable list where each header is a message group and each child an IM
 * account with avatar, name and remark. Taps on a child's chat area or on the child row go to a
 * GroupUserListener as onChat and onShowChild. A long press opens a popup menu whose delete,
 * move-group and modify-remark buttons dismiss the popup and report the matching callback. Every
 * callback receives both positions, the group model and the child model, and the popup is kept in
 * a field so dismissPopup can close it from outside.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.ImAccount;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupUserAdapter extends GroupedExpandableAdapter<GroupSendMessage, ImAccount> {

    private GroupUserListener<GroupSendMessage, ImAccount> listener;
    /**
     * Replaced on each long press; dismissPopup closes only the latest one.
     */
    private PopupWindow popupWindow;

    public GroupUserAdapter(Context context,
                            List<GroupSendMessage> groupModels,
                            List<List<ImAccount>> listL2,
                            GroupUserListener<GroupSendMessage, ImAccount> listener) {

        super(context, groupModels, listL2);
        this.listener = listener;
    }

    /**
     * Builds a fresh popup each time; its buttons capture the positions of the long-pressed row
     * and look up the models only when tapped.
     */
    private void showPopupMenu(View parent, final int groupPosition, final int childPosition){
        View view = layoutInflater.inflate(R.layout.popupwindow_sysgroup, null);
        // The fourth argument makes the popup focusable.
        popupWindow = new PopupWindow(view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);


        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 以长按的条目为中心显示
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the content's natural size before layout, which the
        // offset below needs.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Centers the popup horizontally over the row and vertically on the row's top edge; e.g. a
        // row at x 0 and 720 wide with a 300-wide popup gives x 210, and a row top at 400 with a
        // 100-high popup gives y 350.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                (location[0] + parent.getWidth() / 2) - width / 2,
                location[1] - height / 2);
        popupWindow.update();
        // Listeners are attached after showing; they only need to be in place before the user
        // taps.
        view.findViewById(R.id.btn_pop_delte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onDeleteChild(groupPosition, childPosition, listGroup.get(groupPosition), getChild(groupPosition, childPosition));
                }
            }
        });

        view.findViewById(R.id.btn_pop_movegroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onMoveGroup(groupPosition, childPosition, listGroup.get(groupPosition), getChild(groupPosition, childPosition));
                }
            }
        });

        view.findViewById(R.id.btn_pop_modifyremark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onModifyRemark(groupPosition, childPosition, listGroup.get(groupPosition), getChild(groupPosition, childPosition));
                }
            }
        });
    }

    /**
     * Does nothing before any long press or once the popup is already closed.
     */
    public void dismissPopup(){
        if(popupWindow != null  && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public View getAbsChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroupUserViewHolder holder;
        if (convertView == null) {
            holder = new GroupUserViewHolder();
            convertView = layoutInflater.inflate(R.layout.listview_sysgroupuser, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupUserViewHolder) convertView.getTag();
        }

        final RoundBorderImageView avatar = holder.avatarView;

        avatar.setDefaultWidth(40);
        avatar.setDefaultHeight(40);

        String headUrl = getChild(groupPosition, childPosition).getHeadUrl();
        // Bound on every call with the no-user image options.
        x.image().bind(avatar, headUrl, AppUtil.getNoUserImageOptions());
        holder.nameView.setText(getChild(groupPosition, childPosition).getUserName());
        String remark  = getChild(groupPosition, childPosition).getUserRemark();
        // A null or empty remark shows the "暂无备注" placeholder.
        if(remark != null && !TextUtils.isEmpty(remark)){
            holder.remarkView.setText(remark);
        }else{
            holder.remarkView.setText("暂无备注");
        }


        holder.chatLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    Log.d("SysGroup", "sysGroupUserItem");
                    listener.onChat(groupPosition, childPosition, listGroup.get(groupPosition), getChild(groupPosition, childPosition));
                }
            }
        });

        // Returning true consumes the long press, so the row's click handler does not also fire.
        convertView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(v, groupPosition, childPosition);
                return true;
            }
        });

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SysGroup", "convertView");
                if(listener != null){
                    listener.onShowChild(groupPosition, childPosition, listGroup.get(groupPosition), getChild(groupPosition, childPosition));
                }
            }
        });

        return convertView;
    }

    @Override
    public View getAbsGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeaderViewHolder holder;
        if (convertView == null) {
            holder = new GroupHeaderViewHolder();
            convertView = layoutInflater.inflate(R.layout.layout_header_sysgroup, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHeaderViewHolder) convertView.getTag();
        }

        // The expand icon is set as the view background, chosen from isExpanded.
        if(isExpanded){
            holder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
        }else{
            holder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
        }
        holder.nameView.setText(listGroup.get(groupPosition).getGroupName());
        holder.countView.setText(String.valueOf(listGroup.get(groupPosition).getCount()));

        return convertView;
    }


    private class GroupHeaderViewHolder {
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;

        @ViewInject(R.id.tv_groupname)
        private TextView nameView;

        @ViewInject(R.id.tv_groupcount)
        private TextView countView;
    }

    private class GroupUserViewHolder{
        @ViewInject(R.id.iv_image)
        private RoundBorderImageView avatarView;

        @ViewInject(R.id.tv_name)
        private TextView nameView;

        @ViewInject(R.id.tv_remark)
        private TextView remarkView;

        @ViewInject(R.id.ll_chat)
        private LinearLayout chatLayout;
    }



    /**
     * T is the group model and T1 the child model, GroupSendMessage and ImAccount in this adapter.
     */
    public interface GroupUserListener<T, T1>{
        void onModifyRemark(int groupPosition, int ChildPosition, T tData, T1 t1Data);
        void onDeleteChild(int groupPosition, int ChildPosition, T tData, T1 t1Data);
        void onMoveGroup(int groupPosition, int ChildPosition, T tData, T1 t1Data);
        void onChat(int groupPosition, int ChildPosition, T tData, T1 t1Data);
        void onShowChild(int groupPosition, int ChildPosition, T tData, T1 t1Data);
    }


}
