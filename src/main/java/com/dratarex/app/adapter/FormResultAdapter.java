/*
 * Binds each questionnaire result item to a row showing its question as plain text and its answer
 * rendered from HTML, reusing inflated rows through a holder kept in the view tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.model.QuestionItem;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 随访问卷结果列表适配器
 */
public class FormResultAdapter extends BaseListAdapter<QuestionItem> {
    public FormResultAdapter(Context context, List<QuestionItem> adapterList) {
        super(context, adapterList);
    }

    /**
     * A row is inflated and injected only when no recycled view is given; otherwise the holder
     * stored in the tag already points at the row's two text views.
     */
    @Override
    public View getConvertView(int position, View rowView, ViewGroup parent) {
        FormHolder holder = null;
        if (rowView == null) {
            holder = new FormHolder();
            rowView = adapterInflater.inflate(R.layout.listview_followup_formresult, null);
            x.view().inject(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (FormHolder) rowView.getTag();
        }

        holder.question.setText(adapterList.get(position).getQuestion());
        String answer = adapterList.get(position).getAnswer();
        // Html.fromHtml turns markup in the answer into styled text, so tags in the stored answer
        // are not shown literally.
        holder.answer.setText(Html.fromHtml(answer));

        return rowView;
    }

    private class FormHolder {
        @ViewInject(R.id.tv_question)
        TextView question;
        @ViewInject(R.id.tv_answer)
        TextView answer;
    }
}
