/*
 * Shows earning records in a list with sticky group headers. Each run of consecutive records that
 * share a group name forms one group, and its header shows the year, the month and the group
 * total. buildGroups gives each record a group id equal to its group's index and records each
 * group's start position and row count. getView and getGroupView both read the groups list, so
 * groups must be built before either runs. notifyDataSetChanged does this by rebuilding groups
 * before it refreshes. Tapping a row sends its record to OnEarningViewListener.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.model.EarningStatistics;
import com.dratarex.app.model.QuestionDetail;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.grouplistview.GroupHeaderListener;
import com.dratarex.components.grouplistview.GroupHeaderProvider;
import com.dratarex.components.grouplistview.GroupInfo;
import com.dratarex.components.grouplistview.OnItemClickListener;
import com.dratarex.components.grouplistview.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收益详情-适配器
 */
public class EarningDetailAdapter extends BaseListAdapter<EarningStatistics> implements
        StickyHeaderAdapter, GroupHeaderListener {

    /**
     * Indexed by group id. It is null until buildGroups runs.
     */
    private List<GroupInfo> groups;

    private GroupHeaderProvider headerDecorator;
    private OnItemClickListener headerListener;
    private OnEarningViewListener viewListener;
    /**
     * Copied into every GroupInfo, and it is true here.
     */
    private boolean showGroupDivider = true;

    class EarningItemHolder {
        View spinnerView;
        TextView askContentView;
        TextView feeView;
        private LinearLayout itemLayout;
    }

    public EarningDetailAdapter(Context context, List<EarningStatistics> adapterList, OnEarningViewListener viewListener) {
        super(context, adapterList);

        this.viewListener = viewListener;
    }

    public class EarningHeaderHolder {
        @ViewInject(R.id.tv_ed_header_date)
        TextView dateView;
        @ViewInject(R.id.tv_ed_header_cost)
        TextView costView;
    }

    /**
     * Returns the total amount of the first record in the group, not a sum, so every record is
     * expected to carry its group's total. It returns 0 when no record has this id.
     */
    private double getGroupTotal(int groupId) {
        double total = 0;
        for (EarningStatistics es : adapterList) {
            if (es.getGroupId() == groupId) {
                total = es.getTotalAmount();
                break;
            }
        }
        return total;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows in the same group share an id, so they share one sticky header.
        return adapterList.get(position).getGroupId();
    }

    @Override
    public View getGroupView(int position, View convertView, ViewGroup parent) {
        EarningHeaderHolder holder = null;
        View view = null;

        if (convertView == null) {
            holder = new EarningHeaderHolder();
            view = adapterInflater.inflate(R.layout.layout_header_earningdetail, parent, false);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (EarningHeaderHolder) convertView.getTag();
            view = convertView;
        }

        int groupId = adapterList.get(position).getGroupId();
        // A group id is also the index of its GroupInfo, as buildGroups assigns them.
        GroupInfo info = groups.get(groupId);

        // 先插入年，后插入月
        String year = info.getName().split("-")[0];
        String month = info.getName().split("-")[1];
        holder.dateView.setText(year + "年" + month + "月");
        // The total appears only when it is positive; for 0 the cost view is hidden.
        if (getGroupTotal(groupId) > 0) {
            holder.costView.setVisibility(View.VISIBLE);
            holder.costView.setText("￥" + NumberFormatUtil.formatDouble(getGroupTotal(groupId)));
        } else {
            holder.costView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public GroupHeaderProvider getHeaderProvider() {
        return headerDecorator;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemListener) {
        this.headerListener = onItemListener;
    }

    @Override
    public void setHeaderProvider(GroupHeaderProvider headerDecorator) {
        this.headerDecorator = headerDecorator;
    }

    /**
     * 按时间建立数据组
     */
    public void buildGroups() {

        groups = new ArrayList<GroupInfo>();
        // Any non-empty first name differs from this start value, so the first record opens group
        // 0.
        String previousName = "";
        int count = 0;

        for (int i = 0; i < adapterList.size(); i++) {

            String name = adapterList.get(i).getGroupName();

            // Only adjacent equal names merge. Names A, A, B give group 0 (start 0, count 2) and
            // group 1 (start 2, count 1). Names A, B, A give three groups.
            if (!name.equals(previousName)) {
                if (groups.size() > 0) {
                    // Closes the previous group by writing its final count before a new group is
                    // added.
                    groups.get(groups.size() - 1).setCount(count);
                }
                int sort = groups.size();
                adapterList.get(i).setGroupId(sort);

                GroupInfo info = new GroupInfo();
                info.setName(name);
                info.setStartPosition(i);
                info.setShowDivider(showGroupDivider);

                groups.add(info);
                count = 1;
                // A group's count is otherwise written only when the next group starts, so the
                // last record must also close its own group.
                if (i == adapterList.size() - 1) {
                    groups.get(groups.size() - 1).setCount(count);
                }
                previousName = name;
            } else {
                adapterList.get(i).setGroupId(groups.size() - 1);
                count++;
                if (i == adapterList.size() - 1) {
                    groups.get(groups.size() - 1).setCount(count);
                }
            }
        }
    }

    @Override
    public View getConvertView(int pos, View convertView, ViewGroup parent) {
        // Unused, because getView is overridden and never calls it.
        return null;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        EarningItemHolder holder = null;

        if (convertView == null) {
            holder = new EarningItemHolder();
            convertView = adapterInflater.inflate(R.layout.listview_earningdetail, null);
            holder.spinnerView = convertView.findViewById(R.id.view_ed_spiner);
            holder.askContentView = (TextView) convertView.findViewById(R.id.tv_ed_username);
            holder.feeView = (TextView) convertView.findViewById(R.id.tv_ed_usercost);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_view);
            convertView.setTag(holder);
        } else {
            holder = (EarningItemHolder) convertView.getTag();
        }

        // 组内第一项不显示分隔线
        int groupId = adapterList.get(pos).getGroupId();
        // The first row of each group hides its divider; every later row shows one.
        if (pos == groups.get(groupId).getStartPosition()) {
            holder.spinnerView.setVisibility(View.GONE);
        } else {
            holder.spinnerView.setVisibility(View.VISIBLE);
        }

        EarningStatistics stat = adapterList.get(pos);
        holder.askContentView.setText(stat.getAskContent());
        holder.feeView.setText("￥" + NumberFormatUtil.formatDouble(stat.getAskFee()));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    // A record is passed as a QuestionDetail, which EarningStatistics extends.
                    QuestionDetail detail = adapterList.get(pos);
                    viewListener.onView(detail);
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding groups here keeps group ids, start positions and counts in step with the
        // current list.
        buildGroups();
        super.notifyDataSetChanged();
    }

    public interface OnEarningViewListener {
        public void onView(QuestionDetail detail);
    }

}
