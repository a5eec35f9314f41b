/*
 * Binds an expandable list where both groups and rows are Questionnaire objects, for managing
 * questionnaires. A group header shows an expand icon and child count once the group reports
 * isLoaded(), and only an arrow before that. Each row shows name, version, saved or released
 * state, a type name from a string array and a state icon and label. Copy, preview and status
 * clicks are forwarded to the QuestionnaireManageListener with the positions and the questionnaire
 * bound to the row. Which buttons appear depends on the group index and on canOptStatus.
 */
package com.dratarex.app.followup.questionnaire;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

public class QuestionnaireManageAdapter extends GroupedExpandableAdapter<Questionnaire, Questionnaire> {

    /**
     * Set through setMgmtQuestionnaireExpandListener; while it is null, every row click is
     * dropped.
     */
    private QuestionnaireManageListener listener;

    public QuestionnaireManageAdapter(Context context, List<Questionnaire> groups, List<List<Questionnaire>> items){
        super(context,groups,items);
    }

    /**
     * 获取状态信息
     */
    private String getStatusText(int status){
        // Status 0 gives the saved text and 1 the released text; any other value leaves an empty
        // string inside the status format.
        String statusText = "";
        switch (status){
            case 0:
                statusText = this.context.getResources().getString(R.string.flup_ques_status_save);
                break;
            case 1:
                statusText = this.context.getResources().getString(R.string.flup_ques_status_release);
                break;
        }
        return statusText;
    }

    /**
     * Returns false for every group, so the status layout is hidden on every row.
     */
    public boolean canOptStatus(int position){
        return false;
    }

    @Override
    public View getAbsChildView(final int i, final int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder childHolder = null;
        if(view == null){
            childHolder = new ChildHolder();
            // Inflation and injection happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            view = this.layoutInflater.inflate(R.layout.listview_mgmt_questionnaire,null);
            x.view().inject(childHolder, view);
            view.setTag(childHolder);
        }else{
            childHolder = (ChildHolder) view.getTag();
        }

        // Captured at bind time; the copy, preview and status handlers all pass this same object
        // along with the positions of this bind.
        final Questionnaire questionnaire = listChidren.get(i).get(i1);


        if(canOptStatus(i)){
            childHolder.statusLayout.setVisibility(View.VISIBLE);
        }else{
            childHolder.statusLayout.setVisibility(View.GONE);
        }

        // 第 2、3 组不显示预览
        if(i == 2 || i == 3){
            // Visibility is set both ways, e.g. a row recycled from group 2 into group 0 gets its
            // preview button back.
            childHolder.previewButton.setVisibility(View.GONE);
        }else{
            childHolder.previewButton.setVisibility(View.VISIBLE);
        }

        if(questionnaire.isEnable()){
            childHolder.statusIcon.setBackgroundResource(R.mipmap.flup_ques_disable);
            childHolder.statusLabel.setText(this.context.getResources().getString(R.string.flup_mgmt_status_disable));
            childHolder.title.setTextColor(this.context.getResources().getColor(R.color.black));
            childHolder.versionText.setTextColor(this.context.getResources().getColor(R.color.remark));
            childHolder.statusTagText.setTextColor(this.context.getResources().getColor(R.color.remark));
            childHolder.typeText.setTextColor(this.context.getResources().getColor(R.color.remark));
        }else{
            childHolder.statusIcon.setBackgroundResource(R.mipmap.flup_ques_enable);
            childHolder.statusLabel.setText(this.context.getResources().getString(R.string.flup_mgmt_status_enable));
            childHolder.title.setTextColor(this.context.getResources().getColor(R.color.red));
            childHolder.versionText.setTextColor(this.context.getResources().getColor(R.color.red));
            childHolder.statusTagText.setTextColor(this.context.getResources().getColor(R.color.red));
            childHolder.typeText.setTextColor(this.context.getResources().getColor(R.color.red));
        }

        // Name, version and status are written on every bind, and the version and status lines use
        // format resources that take the value as their argument.
        childHolder.title.setText(questionnaire.getName());
        childHolder.versionText.setText(this.context.getResources().getString(R.string.flup_ques_version,questionnaire.getVersion()));
        childHolder.statusTagText.setText(this.context.getResources().getString(R.string.flup_ques_status,this.getStatusText(questionnaire.getStatus())));
        // The type value goes through Integer.valueOf and indexes this array, e.g. type 0 shows
        // the first entry; a value that is not a valid index makes the bind throw.
        String[] questionType = this.context.getResources().getStringArray(R.array.array_flup_quet_type);
        childHolder.typeText.setText(questionType[Integer.valueOf(questionnaire.getType())]);

        final int groupPosition = i;
        final int childPosition = i1;

        // 设置回调方法
        //复制
        childHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCopy(groupPosition,childPosition,questionnaire);
                }
            }
        });

        // 预览
        childHolder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onPreView(groupPosition,childPosition,questionnaire);
                }
            }
        });

        // 变更状态
        childHolder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onStatusChanged(groupPosition,childPosition,questionnaire);
                }
            }
        });

        return view;
    }

    @Override
    public View getAbsGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder = null;
        if(view == null){
            groupHolder = new GroupHolder();
            view = this.layoutInflater.inflate(R.layout.layout_header_sysgroup,null);
            x.view().inject(groupHolder, view);
            view.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) view.getTag();
        }
        // Groups are Questionnaire objects too, so the header text comes from getName().
        groupHolder.groupName.setText(listGroup.get(i).getName());

        // isLoaded() picks the header form. Until it is true, the header shows only the arrow,
        // with no count and no expand icon.
        if(listGroup.get(i).isLoaded()){
            groupHolder.expandIcon.setVisibility(View.VISIBLE);
            // The icon is set on every bind because a recycled header keeps its old image.
            if(isExpanded){
                groupHolder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
            }else{
                groupHolder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
            }
            groupHolder.groupCount.setVisibility(View.VISIBLE);
            // The count comes from the group's own getChildren() list, not from listChidren, so
            // the two can differ.
            groupHolder.groupCount.setText(String.valueOf(listGroup.get(i).getChildren().size()));
            groupHolder.arrowIcon.setVisibility(View.GONE);
        }else{
            groupHolder.expandIcon.setVisibility(View.GONE);
            groupHolder.groupCount.setVisibility(View.GONE);
            groupHolder.arrowIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Handlers read the field when clicked, so setting the listener after rows are bound still
     * takes effect.
     */
    public void setMgmtQuestionnaireExpandListener(QuestionnaireManageListener listener){
        this.listener = listener;
    }

    /**
     * Filled by xUtils injection from the R.id on each field and kept as the view tag so later
     * binds skip the lookups.
     */
    private class ChildHolder {
        @ViewInject(R.id.status)
        private LinearLayout statusLayout;
        @ViewInject(R.id.iv_status)
        private ImageView statusIcon;
        @ViewInject(R.id.tv_status)
        private TextView statusLabel;
        @ViewInject(R.id.text)
        private TextView title;
        @ViewInject(R.id.tv_version)
        private TextView versionText;
        @ViewInject(R.id.tv_status_text)
        private TextView statusTagText;
        @ViewInject(R.id.tv_tag)
        private TextView typeText;
        @ViewInject(R.id.copy)
        private LinearLayout copyButton;
        @ViewInject(R.id.preview)
        private LinearLayout previewButton;
    }

    private class GroupHolder {
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;
        @ViewInject(R.id.tv_groupname)
        private TextView groupName;
        @ViewInject(R.id.tv_groupcount)
        private TextView groupCount;
        @ViewInject(R.id.iv_arrow)
        private ImageView arrowIcon;
    }

    /**
     * Each callback gets the row's positions and the questionnaire captured when the row was
     * bound.
     */
    public interface QuestionnaireManageListener{
        public void onCopy(int groupPosition, int childPosition, Questionnaire qsu);
        public void onPreView(int groupPosition, int childPosition, Questionnaire qsu);
        public void onStatusChanged(int groupPosition,int childPosition,Questionnaire qsu);
    }
}
