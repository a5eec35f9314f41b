/*
 * Shows doctor schedule rows grouped under sticky date headers. Each row has an avatar, name,
 * level, date, clinic type, an optional special disease and a remaining count. buildGroups walks
 * the list once, gives each item a group id equal to its group's index in groups, and records each
 * group's name, start position and item count. getHeaderId and getGroupView read those ids, so
 * groups must be rebuilt whenever the list changes, which the notifyDataSetChanged override does.
 * Row clicks go to the stored OnItemClickListener, and the header provider is only stored and
 * returned.
 */
package com.dratarex.app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.grouplistview.GroupHeaderListener;
import com.dratarex.components.grouplistview.GroupHeaderProvider;
import com.dratarex.components.grouplistview.GroupInfo;
import com.dratarex.components.grouplistview.OnItemClickListener;
import com.dratarex.components.grouplistview.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScheduleDoctorAdapter extends BaseListAdapter<DoctorSchedule> implements StickyHeaderAdapter,GroupHeaderListener {

    class ViewHolder {
        @ViewInject(R.id.tv_name)
        TextView nameView;
        @ViewInject(R.id.tv_level)
        TextView levelView;
        @ViewInject(R.id.tv_date)
        TextView dateView;
        @ViewInject(R.id.tv_rmngnum)
        TextView remainingView;
        @ViewInject(R.id.tv_clitype)
        private TextView clinicTypeView;
        @ViewInject(R.id.tv_disname)
        private TextView specialView;
        @ViewInject(R.id.iv_image)
        private RoundBorderImageView avatarView;
    }

    public class GroupHeaderHolder {
        TextView dateView;
        TextView countView;
    }

    private GroupHeaderProvider headerProvider;

    private OnItemClickListener clickListener;

    List<GroupInfo> groups;
    private boolean showGroupHeaders;

    /**
     * Groups are built only for a non-empty list; otherwise groups stays null until
     * notifyDataSetChanged rebuilds them.
     */
    public ScheduleDoctorAdapter(Context context, List<DoctorSchedule> list, boolean showGroupHeaders) {
        super(context, list);
        this.showGroupHeaders = showGroupHeaders;
        if (this.adapterList != null && this.adapterList.size() > 0) {
            buildGroups();
        }
    }

    /**
     * Keeps the first 10 characters of the schedule date; a shorter string makes substring throw.
     */
    private String formatDate(String date) {
        return date.substring(0, 10);
    }


    /**
     * Items in the same run share a group id, so they share one sticky header.
     */
    @Override
    public long getHeaderId(int itemPosition) {
        return adapterList.get(itemPosition).getGroupId();
    }

    @SuppressLint("NewApi")
    @Override
    public View getGroupView(int itemPosition, View convertView, ViewGroup parent) {
        View v = null;
        GroupHeaderHolder holder = null;
        if (convertView == null) {
            holder = new GroupHeaderHolder();
            v = adapterInflater.inflate(R.layout.group_listview_header_hosp_paiban, parent, false);

            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.countView = (TextView) v.findViewById(R.id.tv_count);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (GroupHeaderHolder) convertView.getTag();
        }
        // The group id indexes groups directly, which holds because buildGroups assigns ids as
        // list indexes.
        int gId = adapterList.get(itemPosition).getGroupId();
        GroupInfo group = groups.get(gId);
        holder.dateView.setText(group.getName());
        // The header shows the group's item count followed by the t_per string resource.
        holder.countView.setText(group.getCount() + adapterContext.getResources().getString(R.string.t_per));
        return v;
    }

    @Override
    public GroupHeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void setHeaderProvider(GroupHeaderProvider provider) {
        headerProvider = provider;
    }

    /**
     * When true, rows show only whether any slots remain instead of the number.
     */
    private boolean showRemaining;

    public void setShowRemaining(boolean showRemaining) {
        this.showRemaining = showRemaining;
    }

    // Groups consecutive items with the same group name and records each group's item count
    public void buildGroups() {
        // Only adjacent items with equal names merge, so names A, A, B, A give three groups with
        // counts 2, 1, 1 and item ids 0, 0, 1, 2. Names go through String.valueOf, so a null name
        // forms a group named "null".
        groups = new ArrayList<GroupInfo>();
        String curGroup = "", lastGroup = "";
        int count = 0;
        for (int i = 0; i < adapterList.size(); i++) {
            curGroup = String.valueOf(adapterList.get(i).getGroupName());
            if (i == 0 || !curGroup.equals(lastGroup)) {
                // A group's count is written when the next group starts; the last group's count is
                // written at the last index in either branch.
                if (groups.size() > 0) {
                    groups.get(groups.size() - 1).setCount(count);
                }
                adapterList.get(i).setGroupId(groups.size());
                GroupInfo group = new GroupInfo();
                group.setName(curGroup);
                group.setStartPosition(i);
                group.setShowHeader(showGroupHeaders);
                groups.add(group);
                // A new group that starts on the last item holds a single item, so its count is
                // set to 1 here.
                if (i == adapterList.size() - 1) {
                    groups.get(groups.size() - 1).setCount(1);
                }
                lastGroup = curGroup;
                count = 1;
            } else {
                count++;
                adapterList.get(i).setGroupId(groups.size() - 1);
                if (i == adapterList.size() - 1) {
                    groups.get(groups.size() - 1).setCount(count);
                }
            }
        }
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.listview_hosp_paiban, null);
            x.view().inject(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        RoundBorderImageView imageView = holder.avatarView;
        String url = adapterList.get(position).getDoctPhoto();
        x.image().bind(imageView,url,AppUtil.getNoUserImageOptions());

        holder.nameView.setText(adapterList.get(position).getDoctName());
        holder.levelView.setText(adapterList.get(position).getRegLevelName());
        holder.dateView.setText(formatDate(adapterList.get(position).getDate()));
        holder.clinicTypeView.setText(adapterList.get(position).getDoctClinicTypeName());
        String disName = adapterList.get(position).getSpecialDiseasesName();
        // The special disease view is hidden for an empty or null name and shown again otherwise,
        // since the row may be recycled.
        if (TextUtils.isEmpty(disName)){
            holder.specialView.setVisibility(View.GONE);
        }else{
            holder.specialView.setVisibility(View.VISIBLE);
            holder.specialView.setText(disName);
        }
        String remainingText;
        if (showRemaining){
            // In showRemaining mode a count above 0 shows "有" and any other count shows "无"; for
            // example, 3 shows "有" and 0 shows "无".
            remainingText = (adapterList.get(position).getRmngNum()>0?"有":"无");
        }else{
            remainingText = String.valueOf(adapterList.get(position).getRmngNum());
        }

        holder.remainingView.setText(remainingText);

        // A new listener is set on every bind so a recycled row reports its current position; it
        // checks clickListener at click time.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener!=null){
                    clickListener.onItemClick(view,position);
                }
            }
        });
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        buildGroups();
        super.notifyDataSetChanged();
    }
}
