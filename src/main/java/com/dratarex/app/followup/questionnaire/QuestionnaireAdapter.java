/*
 * Binds questionnaire rows with name, version, status and type tag, colored black and remark when
 * the questionnaire is enabled and red when it is not. Copy and preview taps are forwarded with
 * the row position and item to an OnItemActionListener. The listener can be set at any time, since
 * each click checks it then. The preview button appears only for editable items, and the status
 * area is always hidden.
 */
package com.dratarex.app.followup.questionnaire;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QuestionnaireAdapter extends BaseListAdapter<Questionnaire> {
    public QuestionnaireAdapter(Context context, List<Questionnaire> list) {
        super(context, list);
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.listview_mgmt_questionnaire_search, null);
            x.view().inject(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // item is final so the click handlers below capture this row's questionnaire; they are set
        // again on every bind so recycled rows report their current item.
        final Questionnaire item = adapterList.get(position);

        holder.statusLayout.setVisibility(View.GONE);

        if (item.isCanEdit()) {
            holder.previewButton.setVisibility(View.VISIBLE);

        } else {
            holder.previewButton.setVisibility(View.GONE);

        }
        // Each branch sets the icon, the label and both text colors, so a recycled row never mixes
        // the enabled and disabled states.
        if (item.isEnable()) {
            holder.statusIcon.setBackgroundResource(R.mipmap.flup_ques_enable);

            holder.statusLabel.setText(adapterContext.getResources().getString(R.string.flup_mgmt_status_enable));
            holder.nameView.setTextColor(adapterContext.getResources().getColor(R.color.black));
            holder.versionView.setTextColor(adapterContext.getResources().getColor(R.color.remark));
        } else {

            holder.statusIcon.setBackgroundResource(R.mipmap.flup_ques_disable);
            holder.statusLabel.setText(adapterContext.getResources().getString(R.string.flup_mgmt_status_disable));
            holder.nameView.setTextColor(adapterContext.getResources().getColor(R.color.red));
            holder.versionView.setTextColor(adapterContext.getResources().getColor(R.color.red));
        }
        // The status text and the tag follow the same rule: remark color when enabled, red when
        // disabled.
        holder.statusTextView.setTextColor(adapterContext.getResources().getColor(item.isEnable() ? R.color.remark : R.color.red));
        holder.tagView.setTextColor(adapterContext.getResources().getColor(item.isEnable() ? R.color.remark : R.color.red));

        holder.nameView.setText(item.getName());
        // The version and status strings are format resources that take the version and the mapped
        // status text as arguments.
        holder.versionView.setText(adapterContext.getResources().getString(R.string.flup_ques_version, item.getVersion()));
        holder.statusTextView.setText(adapterContext.getResources().getString(R.string.flup_ques_status, getStatusText(item.getStatus())));

        // The type is parsed as an integer and used as an index into array_flup_quet_type, so it
        // must be a numeric string within the array's bounds or the bind throws.
        String[] typeArray = adapterContext.getResources().getStringArray(R.array.array_flup_quet_type);
        holder.tagView.setText(typeArray[Integer.valueOf(item.getType())]);
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopy(position, item);
                }
            }
        });
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreView(position, item);
                }
            }
        });

        return v;
    }

    /**
     * Maps status 0 to the save string and 1 to the release string; any other value gives an empty
     * string, which leaves the status format with an empty argument.
     */
    private String getStatusText(int status) {
        if (status == 0) {
            return adapterContext.getResources().getString(R.string.flup_ques_status_save);
        }
        if (status == 1) {
            return adapterContext.getResources().getString(R.string.flup_ques_status_release);
        }
        return "";
    }

    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the copy and preview buttons of a row.
     */
    public interface OnItemActionListener {
        void onCopy(int position, Questionnaire item);

        void onPreView(int position, Questionnaire item);
    }

    /**
     * Fields are filled by xUtils injection from the resource ids; the name view's id comes from
     * io.agora.R rather than the app's R.
     */
    private class ViewHolder {
        @ViewInject(R.id.iv_status)
        private ImageView statusIcon;
        @ViewInject(io.agora.R.id.text)
        private TextView nameView;
        @ViewInject(R.id.tv_status)
        private TextView statusLabel;
        @ViewInject(R.id.status)
        private LinearLayout statusLayout;
        @ViewInject(R.id.copy)
        private LinearLayout copyButton;
        @ViewInject(R.id.preview)
        private LinearLayout previewButton;
        @ViewInject(R.id.tv_status_text)
        private TextView statusTextView;
        @ViewInject(R.id.tv_version)
        private TextView versionView;
        @ViewInject(R.id.tv_tag)
        private TextView tagView;
    }
}
