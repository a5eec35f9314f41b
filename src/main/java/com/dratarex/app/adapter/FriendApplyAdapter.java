/*
 * Binds friend-request rows (sender avatar, name, request time, and either action buttons or a
 * status label) and forwards button, row and long-press actions to a FriendApplyListener with the
 * position and the FriendRequest. The avatar view's tag holds the sender it was last set for, so
 * recycled rows skip reloading and late photo responses are dropped. The apply code drives both
 * what is shown and whether a long press reports a delete.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FriendApplyAdapter extends BaseListAdapter<FriendRequest> {

    /**
     * May be null; each handler checks it before calling.
     */
    private FriendApplyListener <FriendRequest> listener;
    public FriendApplyAdapter(Context context, List<FriendRequest> models, FriendApplyListener <FriendRequest> listener) {
        super(context, models);
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {

        FriendApplyViewHolder holder;
        if (convertView == null) {
            holder = new FriendApplyViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_applyfriend, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendApplyViewHolder) convertView.getTag();
        }

        final RoundBorderImageView avatar = holder.avatarView;

        // Fixed 40x40 default size handed to the round image view on every bind.
        avatar.setDefaultWidth(40);
        avatar.setDefaultHeight(40);
        // The avatar is set only when this view's tag differs from the sender. Both branches below
        // mark it with the sender, so later binds for the same sender leave the image alone.
        final Object sender = adapterList.get(position).getSender();
        if (!sender.equals(avatar.getTag())) {
            // A sender of 0 gets the app launcher icon and no network request.
            if (adapterList.get(position).getSender() == 0) {
                avatar.setImageResource(R.mipmap.ic_launcher);
                avatar.setTag(sender);
            }else{
                // The string handed to the callback is bound as the avatar image. The tag is set
                // before the request, and a callback whose sender no longer matches it is ignored.
                avatar.setTag(sender);
                HttpApi.fetchUserPhoto(adapterList.get(position).getSender(), new HttpApi.FinishCallback() {
                    @Override
                    public void onFinish(String image) {
                        if (sender.equals(avatar.getTag())) {
                            x.image().bind(avatar, image, AppUtil.getNoUserImageOptions());
                        }
                    }
                });
            }
        }

        holder.nameView.setText(adapterList.get(position).getSenderName());
        holder.dateView.setText(TimeUtil.formatTime(String.valueOf(adapterList.get(position).getRequestTime())));
        // Apply code 0 shows the options layout and hides the label; 1 shows "已添加"; 2 shows "已拒绝".
        // The value is also captured for the long-press handler.
        final int apply = adapterList.get(position).getApply();
        if(apply == 0){
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.GONE);
        }

        if(apply == 1){
            holder.optionsLayout.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText("已添加");
        }

        if(apply == 2){
            holder.optionsLayout.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText("已拒绝");
        }

        // Each handler reads the list at click time through the captured position, so it reports
        // whatever item sits there when tapped.
        holder.rejectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onReject(position, adapterList.get(position));
                }
            }
        });

        holder.addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onApply(position, adapterList.get(position));
                }
            }
        });

        holder.requestViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onRequestView(position, adapterList.get(position));
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Rows with apply 0 never report a delete; returning false leaves the long press
                // unconsumed.
                if(apply != 0){
                    if (listener!=null) {
                        listener.onDelete(position, adapterList.get(position));
                    }
                }
                return false;
            }
        });


        return convertView;

    }


    /**
     * Callbacks for a row's actions; T is the row model, FriendRequest in this adapter.
     */
    public interface FriendApplyListener <T>{
        void onReject(int position, T data);
        void onApply(int position, T data);
        void onDelete(int position, T data);
        void onRequestView(int position, T data);
    }



    private class FriendApplyViewHolder{
        @ViewInject(R.id.iv_userimage)
        private RoundBorderImageView avatarView;

        @ViewInject(R.id.tv_name)
        private TextView nameView;

        @ViewInject(R.id.tv_date)
        private TextView dateView;

        @ViewInject(R.id.ll_opt)
        private LinearLayout optionsLayout;

        @ViewInject(R.id.tv_state)
        private TextView stateView;

        @ViewInject(R.id.btn_add)
        private Button addButton;

        @ViewInject(R.id.btn_jump)
        private Button rejectButton;

        @ViewInject(R.id.rl_request_view)
        private RelativeLayout requestViewLayout;
    }

}
