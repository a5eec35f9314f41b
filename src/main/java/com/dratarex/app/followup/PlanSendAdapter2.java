/*
 * Shows follow-up plans as expandable groups whose children are the plan's scheduled sends, and
 * forwards every tap to a PlanActionListener with the positions and model objects involved. Group
 * rows show the plan name, an expand indicator and an icon chosen from plan type and status. Each
 * child row first resets its status-dependent views to defaults and then applies the send status,
 * the channels parsed from a comma-separated send-type string, the send date, and one freshly
 * inflated sub-row for each content item. That reset-then-apply order keeps a recycled row from
 * showing the previous item's state. When no listener is set, taps are ignored.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.flup.model.ContentItemB;
import com.dratarex.app.flup.model.FlupPlan;
import com.dratarex.app.flup.model.FlupPlanDetail;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanSendAdapter2 extends GroupedExpandableAdapter<FlupPlan, FlupPlanDetail> {
    /**
     * Built from the constructor's context and used only to inflate the content sub-rows; group
     * and child rows use the base class's layoutInflater.
     */
    public LayoutInflater inflater;

    private PlanActionListener listener;

    /**
     * listChildren is indexed in step with listGroup: the sends of group g are
     * listChildren.get(g).
     */
    public PlanSendAdapter2(Context context, List<FlupPlan> listGroup, List<List<FlupPlanDetail>> listChildren) {
        super(context, listGroup, listChildren);
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(PlanActionListener listener) {
        this.listener = listener;
    }


    @Override
    public View getAbsChildView(final int groupPosition, final int planDetailPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        final SendChildHolder holder;
        if (convertView == null) {
            holder = new SendChildHolder();
            // Inflated without a parent; the injected holder is stored as the tag so recycled rows
            // reuse it.
            convertView = layoutInflater.inflate(R.layout.listview_flup_patient_d, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SendChildHolder) convertView.getTag();
        }

        // listChidren is the children list held by the base class.
        final FlupPlanDetail planDetail = listChidren.get(groupPosition).get(planDetailPosition);
        // 恢复默认显示
        holder.stateNormalLayout.setVisibility(View.GONE);
        // Defaults: the normal action row hidden, cancel and send shown, resend and back-to-send
        // hidden; each status case below overrides only what differs from this.
        holder.resendButton.setVisibility(View.GONE);
        holder.backToSendButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.sendButton.setVisibility(View.VISIBLE);
         // The spinner view is shown only under the last send of a group.
         if(isLastChild){
             holder.spinnerView.setVisibility(View.VISIBLE);
         } else
             holder.spinnerView.setVisibility(View.GONE);
        // 处理状态
        switch (planDetail.getSendStatus()) {
            case 0:
                // The number is added before concatenation because + is evaluated left to right,
                // so position 2 gives 3待发送 rather than 21待发送.
                holder.sendState.setText(planDetailPosition + 1 + "待发送");
                holder.stateNormalLayout.setVisibility(View.VISIBLE);
                holder.resendButton.setVisibility(View.GONE);
                holder.backToSendButton.setVisibility(View.GONE);
                holder.sendState.setBackgroundResource(R.drawable.drawable_raduis_blue);
                break;
            // Sent: the normal action row is hidden and only resend is offered.
            case 1:
                holder.sendState.setText(planDetailPosition + 1 + "已发送");
                holder.stateNormalLayout.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.backToSendButton.setVisibility(View.GONE);
                holder.sendState.setBackgroundResource(R.drawable.drawable_raduis_green);
                break;
            // Failed: the normal row is shown but cancel and send are hidden and back-to-send is
            // shown; the edit button is never toggled by this method.
            case 2:
                holder.sendState.setText(planDetailPosition + 1 + "发送失败");
                holder.stateNormalLayout.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.sendButton.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.GONE);
                holder.backToSendButton.setVisibility(View.VISIBLE);
                holder.sendState.setBackgroundResource(R.drawable.drawable_raduis_red);
                break;
            // Cancelled: only back-to-send is offered.
            case 3:
                holder.sendState.setText(planDetailPosition + 1 + "取消发送");
                holder.stateNormalLayout.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.GONE);
                holder.backToSendButton.setVisibility(View.VISIBLE);
                holder.sendState.setBackgroundResource(R.drawable.drawable_raduis_gray);
                break;
            // Feedback error: laid out like the sent state, offering only resend, with a yellow
            // label.
            case 4:
                holder.sendState.setText(planDetailPosition + 1 + "反馈异常");
                holder.stateNormalLayout.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.backToSendButton.setVisibility(View.GONE);
                holder.sendState.setBackgroundResource(R.drawable.drawable_raduis_yellow);
                break;
            default:
                break;
        }
        // 发送方式
        String[] sendTypeArray = planDetail.getSendType().split(",");
        // All channel icons are hidden first, so a recycled row shows only the channels listed for
        // this send.
        holder.appIcon.setVisibility(View.GONE);
        holder.messageIcon.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.weixinIcon.setVisibility(View.GONE);
        // For example 0,3 shows the message and phone icons; an empty string splits into one empty
        // element, which fails to parse and shows nothing.
        if (sendTypeArray != null && sendTypeArray.length > 0) {
            for (int i = 0; i < sendTypeArray.length; i++) {
                // The -1 sentinel falls into the default case, so any entry Integer.valueOf cannot
                // parse, such as one with a space like " 2", is logged and shows no icon.
                int sendType = -1;
                try {
                    sendType = Integer.valueOf(sendTypeArray[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (sendType) {
                    case 0:
                        holder.messageIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.weixinIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.appIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.phoneIcon.setVisibility(View.VISIBLE);
                        break;
                    default:

                        break;
                }

            }
        }
        // 时间
        holder.sendTime.setText(planDetail.getSendDate());
        // 内容
        holder.sendContent.removeAllViews();
        // The container has just been emptied, so each bind inflates a new sub-row per content
        // item, numbered from 1 through index + 1.
        for (int i = 0; i < planDetail.getContents().size(); i++) {
            int index = i;
            final ContentItemB content = planDetail.getContents().get(i);
            int type = content.getContentType();
            // Inflated without a parent and attached to sendContent at the end of each pass.
            final View childView = inflater.inflate(R.layout.layout_flup_plan_personal_send_content, null);
            TextView mark = (TextView) childView.findViewById(R.id.mark);
            TextView contentText = (TextView) childView.findViewById(R.id.content);
            View ll_state = childView.findViewById(R.id.ll_content_state);
            TextView state = (TextView) childView.findViewById(R.id.tv_state);
            TextView view = (TextView) childView.findViewById(R.id.tv_view);
            LinearLayout contentViewLayout = (LinearLayout) childView.findViewById(R.id.ll_item_content);

            mark.setText(String.valueOf(index + 1));
            contentText.setText(content.getContentInfo());
            // 恢复默认显示
            ll_state.setVisibility(View.GONE);
            state.setText("");
            // Only types 5, 6 and 7 can show a result line, and only when getExistResResult is
            // true.
            if (type == 7 || type == 6 || type == 5) {
                if (content.getExistResResult()) {
                    ll_state.setVisibility(View.VISIBLE);
                    String resultString = "";
                    // If both returns are present the phone label wins because it is assigned
                    // second; if neither is, the label stays empty but the view link still works.
                    if (content.getSendWechatAppReturn()) {
                        resultString = context.getResources().getString(R.string.flup_result_patient_submit);
                    }
                    if (!TextUtils.isEmpty(content.getSendTelReturn())) {
                        resultString = context.getResources().getString(R.string.flup_result_tel);
                    }
                    state.setText(resultString);
                    // A final copy is needed for capture by the anonymous listener below.
                    final String resultStringFinal = resultString;
                    // This listener is set only in this branch; each sub-row is newly inflated, so
                    // no earlier listener is left on it.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onShowSendReturn(resultStringFinal,content);
                            }
                        }
                    });
                } else {
                    ll_state.setVisibility(View.GONE);
                    state.setText("");
                }
            }
            // Types 4 to 7 are styled as links in blue and open the content through the listener;
            // any other type gets plain remark-coloured text and no click handler.
            if (type == 4 || type == 7 || type == 6 || type == 5) {
                contentText.setTextColor(context.getResources().getColor(R.color.blue));
                contentViewLayout.setBackgroundResource(R.drawable.button_selector_white);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onViewContent(content);
                        }
                    }
                });
            } else {
                contentViewLayout.setBackgroundResource(R.color.white);
                contentText.setTextColor(context.getResources().getColor(R.color.remark));
            }
            holder.sendContent.addView(childView);
        }

        // The five action buttons re-read the plan and send from the lists when clicked, not from
        // the captured planDetail, so they pass whatever sits at those positions at click time.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(groupPosition, planDetailPosition,
                            listGroup.get(groupPosition),
                            listChidren.get(groupPosition).get(planDetailPosition)
                    );
                }
            }
        });
        // Edit is wired for every status, matching the fact that its visibility is never changed
        // here.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(groupPosition, planDetailPosition,
                            listGroup.get(groupPosition),
                            listChidren.get(groupPosition).get(planDetailPosition)
                    );
                }
            }
        });
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSend( groupPosition, planDetailPosition,
                            listGroup.get(groupPosition),
                            listChidren.get(groupPosition).get(planDetailPosition)
                    );
                }
            }
        });
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReSend( groupPosition,planDetailPosition,
                            listGroup.get(groupPosition),
                            listChidren.get(groupPosition).get(planDetailPosition)
                    );
                }
            }
        });
        holder.backToSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackToSend( groupPosition, planDetailPosition,
                            listGroup.get(groupPosition),
                            listChidren.get(groupPosition).get(planDetailPosition)
                    );
                }
            }
        });
        return convertView;
    }

    /**
     * Group rows reuse their holder through the view tag, as child rows do.
     */
    @Override
    public View getAbsGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        PlanGroupHolder holder;
        if (convertView == null) {
            holder = new PlanGroupHolder();
            convertView = layoutInflater.inflate(
                    R.layout.listview_flup_patient_d_header, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlanGroupHolder) convertView.getTag();
        }
        final FlupPlan flupPlan = listGroup.get(groupPosition);
        // The indicator follows the expanded state passed in by the list.
        if (isExpanded)
            holder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
        else
            holder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
        holder.planName.setText(flupPlan.getPlanName());
        // Plan type 0 uses the phone icon set and type 1 the plan set, with status 0 to 4
        // selecting the variant; any other type or status leaves the icon the recycled view
        // already had.
        if (flupPlan.getPlanType() == 0) { // 电话
            switch (flupPlan.getPlanStatus()) {
                case 0:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_phone0);
                    break;
                case 1:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_phone1);
                    break;
                case 2:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_phone2);
                    break;
                case 3:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_phone3);
                    break;
                case 4:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_phone4);
                    break;
                default:
                    break;
            }
        } else if (flupPlan.getPlanType() == 1) { // 计划
            switch (flupPlan.getPlanStatus()) {
                case 0:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_plan0);
                    break;
                case 1:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_plan1);
                    break;
                case 2:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_plan2);
                    break;
                case 3:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_plan3);
                    break;
                case 4:
                    holder.planTypeIcon.setBackgroundResource(R.mipmap.flup_plan4);
                    break;
                default:
                    break;
            }
        }

        // Adds a send to this plan; the listener receives the group position and its plan.
        holder.addDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddDetail(groupPosition, listGroup.get(groupPosition));
                }
            }
        });

        // Stops the whole plan rather than a single send.
        holder.stopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStopPlan(groupPosition, listGroup.get(groupPosition));
                }
            }
        });
        return convertView;
    }

    /**
     * Views of a group header, filled by xUtils injection.
     */
    private class PlanGroupHolder {
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;
        @ViewInject(R.id.plan_type)
        private ImageView planTypeIcon;
        @ViewInject(R.id.plan_name)
        private TextView planName;
        @ViewInject(R.id.ll_header_adddetail)
        private LinearLayout addDetailLayout;
        @ViewInject(R.id.ll_header_stop)
        private LinearLayout stopLayout;
    }

    /**
     * Implemented by the hosting screen; the pocketIndex argument carries the child position of
     * the send within its group.
     */
    public interface PlanActionListener {

        void onAddDetail(int groupPostion, FlupPlan flupPlan);

        void onStopPlan(int groupPostion, FlupPlan flupPlan);

        void onCancel(int groupPostion, int pocketIndex, FlupPlan flupPlan, FlupPlanDetail flupPlanDetail);

        void onEdit(int groupPostion, int pocketIndex, FlupPlan flupPlan, FlupPlanDetail flupPlanDetail);

        void onSend(int groupPostion, int pocketIndex, FlupPlan flupPlan, FlupPlanDetail flupPlanDetail);

        void onReSend(int groupPostion, int pocketIndex, FlupPlan flupPlan, FlupPlanDetail flupPlanDetail);

        void onBackToSend(int groupPostion, int pocketIndex, FlupPlan flupPlan, FlupPlanDetail flupPlanDetail);

        void onViewContent(ContentItemB contentItemB);
        void onShowSendReturn(String msg,ContentItemB contentItemB);


    }


    /**
     * Views of one send row, filled by xUtils injection; the containers named as buttons are
     * LinearLayouts that act as tap targets.
     */
    private class SendChildHolder {

        @ViewInject(R.id.ll_child_cancel)
        private LinearLayout cancelButton;

        @ViewInject(R.id.ll_child_edit)
        private LinearLayout editButton;

        @ViewInject(R.id.ll_child_send)
        private LinearLayout sendButton;

        @ViewInject(R.id.send_state)
        TextView sendState;

        @ViewInject(R.id.send_time)
        TextView sendTime;

        @ViewInject(R.id.send_content)
        LinearLayout sendContent;

        @ViewInject(R.id.app)
        ImageView appIcon;
        @ViewInject(io.agora.R.id.message)
        ImageView messageIcon;
        @ViewInject(R.id.phone)
        ImageView phoneIcon;
        @ViewInject(R.id.weixin)
        ImageView weixinIcon;

        @ViewInject(R.id.ll_state_normal)
        private LinearLayout stateNormalLayout;

        @ViewInject(R.id.ll_child_resend)
        private LinearLayout resendButton;

        @ViewInject(R.id.ll_child_backtosend)
        private LinearLayout backToSendButton;
        /**
         * Shown only on the last send of a group.
         */
        @ViewInject(R.id.view_last_spiner)
        private View spinnerView;


    }
}
