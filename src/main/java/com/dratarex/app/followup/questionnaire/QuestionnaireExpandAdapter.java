/*
 * Binds questionnaires grouped by department in an expandable list and loads each department's
 * questionnaires on demand. A header click on a group with an empty child list puts the header
 * into syncing state and asks the QuestionnaireListener for data; otherwise the click is reported
 * as is. Group 0 asks for its data whenever it is bound while empty. Each row shows name, version,
 * a saved or released label and a type name from a string array, styled by enabled state; only the
 * copy action is shown, because preview and the status layout are hidden on every row.
 */
package com.dratarex.app.followup.questionnaire;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

public class QuestionnaireExpandAdapter extends GroupedExpandableAdapter<DepartmentGroup, Questionnaire> {

    /**
     * Receives header clicks, load requests and copy clicks; null until setQuestionnaireListener
     * is called, and any click that arrives while it is null is dropped.
     */
    private QuestionnaireListener listener;


    public QuestionnaireExpandAdapter(Context context, List<DepartmentGroup> groups, List<List<Questionnaire>> items){
        super(context,groups,items);
    }

    /**
     * 获取状态信息
     */
    private String getStatusText(int status){
        // Status 0 maps to the saved text and 1 to the released text. Any other value keeps the
        // empty string, so the status line shows its format with an empty value.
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

    public void setQuestionnaireListener(QuestionnaireListener listener){
        this.listener = listener;
    }

    /**
     * Returns false for every group, so the status layout is hidden on all rows of this adapter.
     */
    public boolean canOptStatus(int position){
        return false;
    }

    @Override
    public View getAbsChildView(final int i, final int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder childHolder = null;
        if(view == null){
            childHolder = new ChildHolder();
            // Inflation and injection run only for new rows; recycled rows reuse the holder kept
            // in their tag.
            view = this.layoutInflater.inflate(R.layout.listview_mgmt_questionnaire,null);
            x.view().inject(childHolder, view);
            view.setTag(childHolder);
        }else{
            childHolder = (ChildHolder) view.getTag();
        }

        // Captured at bind time, so the copy handler passes this object even if the list changes
        // before the click.
        final Questionnaire questionnaire = listChidren.get(i).get(i1);


        if(canOptStatus(i)){
            childHolder.statusLayout.setVisibility(View.VISIBLE);
        }else{
            childHolder.statusLayout.setVisibility(View.GONE);
        }

        // Preview is hidden on every row in this adapter.
        childHolder.previewButton.setVisibility(View.GONE);

        // Enabled rows get the enable icon and label, a black title and remark-coloured details;
        // disabled rows turn all four texts red. Each colour is set in both branches because a
        // recycled row keeps its previous colours.
        if(questionnaire.isEnable()){
            childHolder.statusIcon.setBackgroundResource(R.mipmap.flup_ques_enable);
            childHolder.statusLabel.setText(this.context.getResources().getString(R.string.flup_mgmt_status_enable));
            childHolder.title.setTextColor(this.context.getResources().getColor(R.color.black));
            childHolder.versionText.setTextColor(this.context.getResources().getColor(R.color.remark));
            childHolder.statusTagText.setTextColor(this.context.getResources().getColor(R.color.remark));
            childHolder.typeText.setTextColor(this.context.getResources().getColor(R.color.remark));
        }else{
            childHolder.statusIcon.setBackgroundResource(R.mipmap.flup_ques_disable);
            childHolder.statusLabel.setText(this.context.getResources().getString(R.string.flup_mgmt_status_disable));
            childHolder.title.setTextColor(this.context.getResources().getColor(R.color.red));
            childHolder.versionText.setTextColor(this.context.getResources().getColor(R.color.red));
            childHolder.statusTagText.setTextColor(this.context.getResources().getColor(R.color.red));
            childHolder.typeText.setTextColor(this.context.getResources().getColor(R.color.red));
        }

        childHolder.title.setText(questionnaire.getName());
        // Version and status are format resources that take the value as their argument, e.g. the
        // text from getStatusText for the status line.
        childHolder.versionText.setText(this.context.getResources().getString(R.string.flup_ques_version,questionnaire.getVersion()));
        childHolder.statusTagText.setText(this.context.getResources().getString(R.string.flup_ques_status,this.getStatusText(questionnaire.getStatus())));
        // The type value goes through Integer.valueOf and indexes this array, e.g. type 1 shows
        // the second entry. A value that is not a valid index of the array makes the bind throw.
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

        return view;
    }

    @Override
    public View getAbsGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder = null;
        if(view == null){
            groupHolder = new GroupHolder();
            view = this.layoutInflater.inflate(R.layout.layout_header_flup_moreeducation,null);
            x.view().inject(groupHolder, view);
            view.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) view.getTag();
        }

        // Set on every bind because a recycled header keeps the expanded state and name of the
        // last group it showed.
        groupHolder.groupHeader.setExpanded(isExpanded);
        groupHolder.groupHeader.setHeaderName(listGroup.get(i).getDeptName());
        final int groupPosition = i;
        groupHolder.groupHeader.setOnHeaderClickListener(new EducationHeader.OnHeaderClickListener() {
            @Override
            public void onClick(EducationHeader header) {
                // An empty child list means the group has not been loaded, so the click becomes a
                // load request. A department that stays empty after loading asks again on every
                // click.
                if(listChidren.get(groupPosition).size() <= 0){
                    // 更新数据
                    header.setSyncing(true);
                    if(listener != null){
                        listener.onSyncData(header,groupPosition,listGroup.get(groupPosition));
                    }
                }else{
                    if(listener != null){
                        listener.onGroupHeaderClick(groupPosition);
                    }
                }
            }
        });

        // 默认加载第一个科室数据
        if(i == 0 && listChidren.get(i).size() <= 0){
            // Runs on each bind of group 0 while its list is still empty, so repeated requests are
            // possible before the data arrives.
            groupHolder.groupHeader.setSyncing(true);
            if(listener != null){
                listener.onSyncData(groupHolder.groupHeader,i,listGroup.get(i));
            }
        }
        return view;
    }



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

    private class GroupHolder{
        @ViewInject(R.id.group_header)
        private EducationHeader groupHeader;
    }

    /**
     * onSyncData receives the header already put into syncing state, together with the department
     * to load.
     */
    public interface QuestionnaireListener{
        public void onGroupHeaderClick(int groupPosition);
        public void onCopy(int groupPosition, int childPosition, Questionnaire questionnaire);
        public void onSyncData(EducationHeader header, int groupPosition, DepartmentGroup group);
    }
}
