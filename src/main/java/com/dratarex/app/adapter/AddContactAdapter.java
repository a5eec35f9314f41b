/*
 * Renders phone contacts that can be added as friends. Rows are grouped under a one-letter
 * heading, and each row shows either an add button or an "added" label. Each row reuses a holder
 * that xUtils injects and that is kept in the view's tag. A heading shows only when a row's first
 * pinyin letter differs from the previous row's, so the list must be sorted by that value for each
 * letter to head one block. Taps on the add area of contacts that are not yet bound go to the
 * listener set through setAddListener, together with the row position.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.PhoneContact;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加好友数据适配器
 */
public class AddContactAdapter extends BaseListAdapter<PhoneContact> {
    /**
     * Receives add taps; it may stay null, and then taps do nothing.
     */
    private OnContactAddListener<PhoneContact> addListener;

    public AddContactAdapter(Context context, List<PhoneContact> adapterList) {
        super(context, adapterList);
    }

    public void setAddListener(OnContactAddListener<PhoneContact> addListener) {
        this.addListener = addListener;
    }

    /**
     * xUtils fills these fields by view id from the row layout. The holder lives in the row's tag,
     * so a recycled row skips both inflation and view lookup.
     */
    class ContactViewHolder {
        @ViewInject(R.id.item_catalog)
        private TextView catalogView;
        @ViewInject(R.id.iv_image)
        private RoundBorderImageView avatarView;
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.tv_remark)
        private TextView remarkView;
        @ViewInject(R.id.add_mark)
        private TextView addMarkView;
        @ViewInject(R.id.image_mark)
        private ImageView imageMarkView;
        @ViewInject(R.id.ll_add)
        private LinearLayout addLayout;
    }

    public interface OnContactAddListener<T> {
        public void onAdd(T t, int pos);
    }

    @Override
    public View getConvertView(final int pos, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;

        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_add_contact_friend_item, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final RoundBorderImageView avatarView = holder.avatarView;
        final PhoneContact contact = adapterList.get(pos);

        // 设置ABC目录
        String first = contact.getPyFirst().substring(0, 1);
        // The first row always shows its heading. Later rows compare letters without regard to
        // case: "Li" after "liu" gives "L" against "l", so the heading is hidden.
        if (pos == 0) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(first);
        } else {
            String preFirst = adapterList.get(pos - 1).getPyFirst().substring(0, 1);
            if (first.equalsIgnoreCase(preFirst)) {
                holder.catalogView.setVisibility(View.GONE);
            } else {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(first);
            }
        }

        String path = contact.getHeadUrl();
        // The avatar tag holds the URL last bound to this view. A recycled row reloads only when
        // the URL changes, and a fresh row with no tag always loads.
        if (avatarView.getTag() == null || !avatarView.getTag().toString().equals(path)) {
            avatarView.setDefaultHeight(60);
            avatarView.setDefaultWidth(60);
            x.image().bind(avatarView, path, AppUtil.getNoUserImageOptions());
            avatarView.setTag(path);
        }

        holder.nameView.setText(contact.getUserName());
        holder.remarkView.setText(contact.getUserRemark());

        // Both branches set the click state of the add area. A recycled row therefore never keeps
        // the previous contact's handler or styling.
        if (contact.getIsBind() == false) {
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        // Reports the position captured when the row was bound, not the position
                        // at tap time.
                        addListener.onAdd(contact, pos);
                    }
                }
            });
            holder.imageMarkView.setVisibility(View.VISIBLE);
            holder.addMarkView.setText("添加");
            holder.addMarkView.setTextColor(adapterContext.getResources().getColor(R.color.shallow_blue));
        } else {
            // Bound contacts lose their handler and become non-clickable, so the add area ignores
            // taps.
            holder.addLayout.setOnClickListener(null);
            holder.addLayout.setClickable(false);
            holder.imageMarkView.setVisibility(View.GONE);
            holder.addMarkView.setText("已添加");
            holder.addMarkView.setTextColor(adapterContext.getResources().getColor(R.color.remark));
        }

        return convertView;
    }

}
