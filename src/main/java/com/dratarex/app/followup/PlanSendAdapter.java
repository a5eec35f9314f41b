/*
 * Lists follow-up plan items to be sent. Each row shows its ordinal, the channels it is sent
 * through, a readable schedule and its numbered content entries. getConvertView builds the
 * schedule text from either a JSON offset or a repeat rule, inflates a fresh sub-view for every
 * content entry, and forwards edit, delete and content clicks to the PlanSendListener given at
 * construction. notifyDataSetChanged sorts adapterList in place by getSortNum before redrawing, so
 * after each refresh the row numbers follow that order; the list is not sorted at construction.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.modules.common.sort.ObjectSorter;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：出院计划下发的适配器
 */

public class PlanSendAdapter extends BaseListAdapter<FlupPlanItem>{
    public PlanSendAdapter(Context context, List<FlupPlanItem> list,PlanSendListener planSendListener){
        super(context, list);
        this.listener=planSendListener;
    }

    /**
     * Passes the getter name and "asc" to ObjectSorter, which reorders adapterList itself; a null
     * or empty list is skipped.
     */
    private void sortByNumber() {
        if (adapterList != null && adapterList.size() > 0) {
            ObjectSorter<FlupPlanItem> sorter = new ObjectSorter<FlupPlanItem>();
            sorter.sort(adapterList, "getSortNum", "asc", true);
        }
    }

    public void setShowOperations(boolean showOperations){
        // Takes effect only when rows are next bound, for example after notifyDataSetChanged.
        this.showOperations=showOperations;
    }

    private PlanSendListener listener;
    private boolean showOperations=true;

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        PlanSendViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new PlanSendViewHolder();
            convertView=adapterInflater.inflate(R.layout.listview_flup_dis_plan,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(PlanSendViewHolder)convertView.getTag();
        }
        // Both buttons are toggled together on every bind so that recycled rows match the current
        // flag.
        if(showOperations){
            viewHolder.editView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.editView.setVisibility(View.GONE);
            viewHolder.deleteView.setVisibility(View.GONE);
        }

        final FlupPlanItem planItem=adapterList.get(position);
        // The mark is the 1-based position in the current order, for example 3 for position 2.
        viewHolder.markView.setText(String.valueOf(position+1));
        String sendType=planItem.getSendType();
        // sendType holds comma-separated channel codes. All four icons are hidden first so that
        // only the listed ones reappear: for "0,2" the message and app icons show, and codes
        // outside 0 to 3 show nothing.
        String[] sendTypes=sendType.split(",");
        viewHolder.appView.setVisibility(View.GONE);
        viewHolder.messageView.setVisibility(View.GONE);
        viewHolder.phoneView.setVisibility(View.GONE);
        viewHolder.weixinView.setVisibility(View.GONE);
        for(int i=0;i<sendTypes.length;i++) {
            switch (Integer.valueOf(sendTypes[i])){
                case 0:
                    viewHolder.messageView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewHolder.weixinView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.appView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.phoneView.setVisibility(View.VISIBLE);
            }
        }

        String sendTime="";
        // Mode 0 reads the Year, Month, Week and Day strings from the JSON offset; if parsing or
        // any key fails, the exception is caught and the schedule text stays empty.
        if(planItem.getDetMode()==0){
            try {
                JSONObject jsonTime=new JSONObject(planItem.getDetSendTimeJson());
                sendTime="距"+planItem.getPlanStartTypeName()
                        +jsonTime.getString("Year")+"年"+jsonTime.getString("Month")
                        +"月"+jsonTime.getString("Week")+"周"+jsonTime.getString("Day")+"天";
            }catch(Exception e){}
        }else{
            String rateUnit="";
            int rateUnitCode=planItem.getDetRateunit();
            // Unit code 0 means days, 1 weeks, 2 months, and any other value years.
            if(rateUnitCode==0){
                rateUnit="天";
            }else if(rateUnitCode==1){
                rateUnit="周";
            }else if(rateUnitCode==2){
                rateUnit="月";
            }else{
                rateUnit="年";
            }
            // Example: dayset 3, rate 2, unit 1 and sum 5 give "距<start type>后3天，每隔2周随访一次，共持续5次".
            sendTime="距"+planItem.getPlanStartTypeName()
                    +"后"+planItem.getDetDayset()+"天，"+"每隔"+planItem.getDetRate()+rateUnit+"随访一次，"+"共持续"+planItem.getDetSum()+"次";
        }
        viewHolder.sendTimeView.setText(sendTime);
        // The content container belongs to a reused row, so old entries must be cleared before new
        // ones are added, or they would accumulate.
        viewHolder.contentLayout.removeAllViews();
        for(int i=0;i<planItem.getContents().size();i++){
            int contentType=planItem.getContents().get(i).getContentType();
            // Each entry gets a newly inflated view, so entries that are not clickable never keep
            // a listener from an earlier bind.
            View itemView=adapterInflater.inflate(R.layout.layout_flup_plan_send_content,null);
            TextView markView=(TextView)itemView.findViewById(R.id.mark);
            TextView contentView=(TextView)itemView.findViewById(R.id.content);
            LinearLayout itemLayout=(LinearLayout)itemView.findViewById(R.id.ll_item_content);
            markView.setText(String.valueOf(i+1));  //这里显示为从1开始的消息序号
            contentView.setText(planItem.getContents().get(i).getContentInfo());
            // 这几种内容类型可以点击查看
            if(contentType==4
                    ||contentType==7
                    ||contentType==6
                    ||contentType==5){
                itemLayout.setBackgroundResource(R.drawable.button_selector_white);
                contentView.setTextColor(adapterContext.getResources().getColor(R.color.blue));
                // The loop index is copied to a final local so that the click handler opens the
                // entry it was built for.
                final int contentPosition=i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onViewContent(planItem.getContents().get(contentPosition));
                        }
                    }
                });
            }else{
                contentView.setTextColor(adapterContext.getResources().getColor(R.color.remark));
                itemLayout.setBackgroundResource(R.color.white);
            }
            viewHolder.contentLayout.addView(itemView);
        }
        // The listeners are reset on each bind so that they capture this row's planItem and
        // position, not those of the item the view last showed.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.delete(planItem);
                }
            }
        });
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.edite(position,planItem);
                }
            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before the base call means a caller that changes the list only needs this one
        // call to get both the reordering and the redraw.
        sortByNumber();
        super.notifyDataSetChanged();
    }

    class PlanSendViewHolder{
        @ViewInject(R.id.mark)
        TextView markView;
        @ViewInject(R.id.edite)
        LinearLayout editView;
        @ViewInject(R.id.delete)
        LinearLayout deleteView;
        @ViewInject(R.id.send_time)
        TextView sendTimeView;
        @ViewInject(R.id.app)
        ImageView appView;
        @ViewInject(io.agora.R.id.message)
        ImageView messageView;
        @ViewInject(R.id.phone)
        ImageView phoneView;
        @ViewInject(R.id.weixin)
        ImageView weixinView;
        @ViewInject(R.id.send_content)
        LinearLayout contentLayout;
    }

    /**
     * Callbacks for the row buttons and the clickable contents; edite receives the position the
     * row had when it was bound.
     */
    public interface PlanSendListener{
        void delete(FlupPlanItem plan);
        void edite(int position,FlupPlanItem plan);
        void onViewContent(ContentItem contentItem);
    }
}
