/*
 * Lists doctors that can be added as friends, showing avatar, name and rank. An add area forwards
 * taps to an optional listener together with the doctor and the row position. Rows reuse a holder
 * that xUtils injects and keeps in the view tag. An avatar reloads only when the URL bound to that
 * image view changes.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.Doctor;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加好友数据适配器
 */
public class DoctorAddAdapter extends BaseListAdapter<Doctor> {
    /**
     * It may stay null, and then taps on the add area do nothing.
     */
    private OnDoctorAddListener<Doctor> addListener;

    public DoctorAddAdapter(Context context, List<Doctor> adapterList) {
        super(context, adapterList);
    }

    public void setAddListener(OnDoctorAddListener<Doctor> addListener) {
        this.addListener = addListener;
    }

    /**
     * Stored in the row's tag so a recycled row reuses the views it has already looked up.
     */
    class DoctorViewHolder {
        @ViewInject(R.id.iv_image)
        private RoundBorderImageView avatarView;
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        /**
         * The layout's remark slot shows the doctor's rank.
         */
        @ViewInject(R.id.tv_remark)
        private TextView rankView;
        @ViewInject(R.id.ll_add)
        private LinearLayout addLayout;
    }

    public interface OnDoctorAddListener<T> {
        public void onAdd(T t, int pos);
    }

    @Override
    public View getConvertView(final int pos, View convertView, ViewGroup parent) {
        final DoctorViewHolder holder;

        if (convertView == null) {
            holder = new DoctorViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_add_friend_item, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DoctorViewHolder) convertView.getTag();
        }

        final RoundBorderImageView avatarView = holder.avatarView;
        final Doctor doctor = adapterList.get(pos);

        String path = doctor.getDoctPhoto();
        // The image tag remembers the last URL loaded. A null tag marks a fresh view, and a
        // different URL marks a recycled row that now holds another doctor.
        if (avatarView.getTag() == null || !avatarView.getTag().toString().equals(path)) {
            avatarView.setDefaultHeight(60);
            avatarView.setDefaultWidth(60);
            x.image().bind(avatarView, path, AppUtil.getNoUserImageOptions());
            avatarView.setTag(path);
        }

        holder.nameView.setText(doctor.getDoctName());
        holder.rankView.setText(doctor.getDoctorRank());

        // A new handler is attached on every bind, so the tap always reports this row's doctor and
        // position. Unlike the contact list, every row here stays clickable.
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onAdd(doctor, pos);
                }
            }
        });

        return convertView;
    }

}
