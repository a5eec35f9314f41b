/*
 * Renders a doctor's list of consultation records as list rows, and sends button and detail clicks
 * to an OnAskActionListener. Before every refresh, notifyDataSetChanged copies per-question
 * message counts from two externally supplied AskStack lists onto the records: the done list for
 * state 2 and the ongoing list for state 1. It then sorts the backing list by those counts,
 * highest first, so rows with the most messages come first. getConvertView reuses rows through a
 * view-tag holder and rebuilds each row's refund label, action buttons, count badge and texts from
 * the record at that position.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.model.AskStack;
import com.dratarex.app.model.QuestionDetail;
import com.dratarex.app.modules.common.sort.ObjectSorter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AskRecordAdapter extends BaseListAdapter<QuestionDetail> {
    /**
     * Row click handlers call these callbacks, each passing the record read from the list when the
     * click happens.
     */
    public static interface OnAskActionListener<T> {
        void onGiveup(T askRecord); //放弃解答
        void onCompleted(T askRecord); //完成咨询
        void onShowDetail(T askRecord); //显示详情
        void onChart(T askRecord);
    }
    private OnAskActionListener<QuestionDetail> askListener; //问题的观察者
    /**
     * Read only inside updateAskMsgCounts, so a new list set here takes effect at the next
     * notifyDataSetChanged.
     */
    private List<AskStack> doneCounts;  //完成的数量
    private List<AskStack> ongoingCounts; //正在进行的消息数量

    /**
     * For each record, finds the AskStack entry with the same question id in the list that matches
     * its state and copies that entry's count onto the record. It stops at the first match, so any
     * duplicate ids later in a list are ignored. It does nothing for a null or empty adapter list,
     * and a null count list leaves matching records at 0.
     */
    private void updateAskMsgCounts() {
        if (adapterList != null && adapterList.size() > 0) {
            for (QuestionDetail record : adapterList) {
                int count = 0;
                // Only states 2 and 1 look up a count, in doneCounts and ongoingCounts
                // respectively; records in any other state get 0.
                if (record.getAskState() == 2) {
                    if (doneCounts != null) {
                        for (AskStack item : doneCounts) {
                            if (record.getQuestionId() == item.getQuestionId()) {
                                count = item.getCount();
                                break;
                            }
                        }
                    }
                } else if (record.getAskState() == 1) {
                    if (ongoingCounts != null) {
                        for (AskStack item : ongoingCounts) {
                            if (record.getQuestionId() == item.getQuestionId()) {
                                count = item.getCount();
                                break;
                            }
                        }
                    }
                }
                // Written even when no entry matched, so a count left over from an earlier refresh
                // is cleared back to 0.
                record.setAskMsgCount(count);
            }
            // Sorts the backing list in place by the getAskMsgCount getter, named as a string, in
            // descending order, so positions change and each row's position refers to the sorted
            // order.
            ObjectSorter<QuestionDetail> sorter = new ObjectSorter<>();
            sorter.sort(adapterList, "getAskMsgCount", "desc", true);
        }
    }

    /**
     * Only stores the list; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setDoneCounts(List<AskStack> items) {
        doneCounts = items;
    }

    public void setOngoingCounts(List<AskStack> items) {
        ongoingCounts = items;
    }

    public AskRecordAdapter(Context context, List<QuestionDetail> list, OnAskActionListener<QuestionDetail> l) {
        super(context, list);
        this.askListener = l;
    }

    //=================================================================================

    class AskRecordViewHolder {
        /**
         * xUtils fills these fields from the inflated row layout by resource id; one holder per
         * inflated row is kept as the view's tag.
         */
        @ViewInject(R.id.tv_tab_askcount)
        private TextView askCountText;
        @ViewInject(R.id.tv_giveup)
        private TextView giveupText;
        @ViewInject(R.id.tv_patientname)
        TextView patientName;
        @ViewInject(R.id.tv_content)
        TextView contentText;
        @ViewInject(R.id.tv_date)
        TextView dateText;
        @ViewInject(R.id.tv_asktype)
        TextView askTypeText;

        @ViewInject(R.id.btn_action1)
        TextView action1Button;
        @ViewInject(R.id.btn_action2)
        TextView action2Button;

        @ViewInject(R.id.ll_show_details)
        private LinearLayout detailsLayout;
        @ViewInject(R.id.tv_refund)
        private TextView refundText;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        AskRecordViewHolder holder;
        View view = convertView;
        // A new row is inflated and injected only when there is no recycled view; otherwise the
        // holder saved in the tag is reused.
        if(view == null) {
            holder = new AskRecordViewHolder();
            view = adapterInflater.inflate(R.layout.listview_askrecord, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (AskRecordViewHolder) view.getTag();
        }
        // Recycled rows keep the visibility from their last binding, so the optional widgets are
        // hidden first and switched on again only when this record needs them.
        holder.askCountText.setVisibility(View.GONE);
        holder.action1Button.setVisibility(View.GONE);
        holder.action2Button.setVisibility(View.GONE);
        holder.giveupText.setVisibility(View.GONE);
        holder.refundText.setVisibility(View.GONE);
        int refundState = adapterList.get(position).getRefundState();
        // Refund state 1 shows a green label, while states 2 and 3 both show the same red label;
        // any other state leaves the label hidden.
        if(refundState == 1 || refundState == 2 || refundState == 3) {
            holder.refundText.setVisibility(View.VISIBLE);
            holder.refundText.setTextColor(refundState == 1 ? adapterContext.getResources().getColor(R.color.green) : adapterContext.getResources().getColor(R.color.red));
            holder.refundText.setText(refundState == 1 ? "已退费" : "退费中" );
        }
        if(adapterList.get(position).getAskState() == 1) {
            holder.action1Button.setText("放弃解答");
            holder.action2Button.setText("完成咨询");
            holder.action1Button.setVisibility(View.VISIBLE);
            holder.action2Button.setVisibility(View.VISIBLE);
            holder.action1Button.setTextColor(adapterContext.getResources().getColor(R.color.orange));
            holder.action2Button.setTextColor(adapterContext.getResources().getColor(R.color.chat_right_bg));
            int count = adapterList.get(position).getAskMsgCount();
            // Counts above 99 are capped in the badge, for example 150 shows "99+", and a count of
            // 0 hides the badge.
            String strCount = count > 99 ? "99+" : String.valueOf(count);
            if(count > 0)
                holder.askCountText.setText(strCount);
            holder.askCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else if(adapterList.get(position).getAskState() == 2) {
            int count = adapterList.get(position).getAskMsgCount();
            String strCount = count > 99 ? "99+" : String.valueOf(count);
            if(count > 0)
                holder.askCountText.setText(strCount);
            holder.askCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else if(adapterList.get(position).getAskState() == 9) {
            // Only state 9 shows the give-up marker; it gets no action buttons or badge.
            holder.giveupText.setVisibility(View.VISIBLE);
        }
        holder.patientName.setText("患者：" + adapterList.get(position).getMemberName());
        holder.contentText.setText(adapterList.get(position).getAskContent());
        holder.dateText.setText(adapterList.get(position).getAskTime());
        // Only ask types 0, 1 and 2 set the type label.
        if(adapterList.get(position).getAskType() == 0)
            holder.askTypeText.setText("图文咨询");
        if(adapterList.get(position).getAskType() == 1)
            holder.askTypeText.setText("电话咨询");
        if(adapterList.get(position).getAskType() == 2)
            holder.askTypeText.setText("视频咨询");
        holder.action1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked again when the click happens, so a record that has left
                // state 1 since binding no longer triggers the callback.
                if (askListener != null && adapterList.get(position).getAskState() == 1) { //向正在提问的问题观察者提出放弃的请求
                    askListener.onGiveup(adapterList.get(position));
                }
            }
        });
        holder.action2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askListener != null && adapterList.get(position).getAskState() == 1)
                    askListener.onCompleted(adapterList.get(position));  //向正在提问的问题观察者提出完成的请求
            }
        });
        // The details area responds whatever the state, unlike the two action buttons.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askListener != null) { //向问题观察者提出显示详情的请求
                    askListener.onShowDetail(adapterList.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Counts are refreshed and the list re-sorted before the base class notifies observers, so
        // the redraw already sees the new order.
        updateAskMsgCounts();
        super.notifyDataSetChanged();
    }
}
