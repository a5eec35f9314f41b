/*
 * Shows questionnaires in an expandable list: each group row shows a name, its expand state and a
 * count, and each child row shows a questionnaire's name and version. Both kinds of row are
 * inflated once and reused through holders that xUtils fills and that are stored as view tags. The
 * child list is indexed in step with the group list.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.expandablelistview.GroupedExpandableAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QuestionnaireAdapter extends GroupedExpandableAdapter<Questionnaire, Questionnaire> {
    private int mode = 0;

    public QuestionnaireAdapter(Context context, List<Questionnaire> listGroup, List<List<Questionnaire>> listChildren, int mode) {
        super(context, listGroup, listChildren);
        this.mode = mode;

    }

    /**
     * The child is read through the group and child positions passed in by the list.
     */
    @Override
    public View getAbsChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        QuestionnaireChildHolder holder;
        if (convertView == null) {
            holder = new QuestionnaireChildHolder();
            // Inflated without a parent; the injected holder is kept as the tag for later reuse.
            convertView = layoutInflater.inflate(
                    R.layout.listview_flup_questionaire, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuestionnaireChildHolder) convertView.getTag();
        }
        holder.nameText.setText(listChidren.get(groupPosition).get(childPosition).getName());
        // The version is turned into a string so it can fill the placeholder of the version format
        // resource.
        String versionString = String.valueOf(listChidren.get(groupPosition).get(childPosition).getVersion());
        // The format resource gets the version as its single argument.
        holder.versionText.setText(context.getResources().getString(R.string.flup_questionaire_version, versionString));
        return convertView;
    }


    @Override
    public View getAbsGroupView(int groupPosition, boolean isExpanded, View hideParentView,
                                ViewGroup parent) {
        QuestionnaireGroupHolder holder;
        // hideParentView is simply the recycled group view, or null on first use.
        if (hideParentView == null) {
            holder = new QuestionnaireGroupHolder();
            hideParentView = layoutInflater.inflate(
                    R.layout.layout_header_flup_questionaire, null);
            x.view().inject(holder, hideParentView);
            hideParentView.setTag(holder);
        } else {
            holder = (QuestionnaireGroupHolder) hideParentView.getTag();
        }

        if (isExpanded)
            holder.expandIcon.setBackgroundResource(R.mipmap.icon_expand);
        else
            holder.expandIcon.setBackgroundResource(R.mipmap.icon_disexpand);
        // The group name comes from the group's own Questionnaire object.
        holder.groupNameText.setText(listGroup.get(groupPosition).getName());
        // The count comes from the group object's getChildren, not from listChildren, so it
        // matches the visible child rows only when the caller builds both the same way.
        holder.groupCountText.setText(String.valueOf(listGroup.get(groupPosition).getChildren().size()));
        return hideParentView;
    }

    /**
     * Views of a group header.
     */
    private class QuestionnaireGroupHolder {
        @ViewInject(R.id.iv_expand)
        private ImageView expandIcon;

        @ViewInject(R.id.tv_groupname)
        private TextView groupNameText;

        @ViewInject(R.id.tv_groupcount)
        private TextView groupCountText;

    }

    /**
     * Views of a questionnaire child row.
     */
    private class QuestionnaireChildHolder {
        @ViewInject(io.agora.R.id.text)
        private TextView nameText;
        @ViewInject(R.id.version)
        private TextView versionText;

    }
}
