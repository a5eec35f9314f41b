/*
 * Lists the education items found by a search, one row each, and passes copy clicks to a
 * CopyListener with the row position and item.
 */
package com.dratarex.app.followup.plan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlanSearchAdapter extends BaseListAdapter<EducationItem2> {

    /**
     * Receives copy clicks; while it is null, clicks are ignored.
     */
    private CopyListener listener;

    public PlanSearchAdapter(Context context, List<EducationItem2> list) {
        super(context, list);
    }

    public void setCopyListener(CopyListener listener){
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int i, View view, ViewGroup viewGroup) {
        ChildHolder holder = null;
        if(view == null){
            holder = new ChildHolder();
            view = this.adapterInflater.inflate(R.layout.listview_mgmt_plan_search,null);
            x.view().inject(holder, view);
            view.setTag(holder);
        }else{
            holder = (ChildHolder) view.getTag();
        }

        // The row layout also has a delete button; it is hidden on every bind, so search results
        // can only be copied.
        holder.deleteButton.setVisibility(View.GONE);

        // Items whose isCanEdit() is true get a resource string placed before their text, e.g.
        // prefix P and text T show as PT; other items show the text alone.
        String extText = "";
        if(adapterList.get(i).isCanEdit()){
            extText = this.adapterContext.getResources().getString(R.string.flup_search_plan_canedit);
        }

        holder.title.setText(extText + adapterList.get(i).getText());

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The item is fetched by position at click time, so it reflects the list as it
                    // is when the button is pressed.
                    listener.onCopy(i,adapterList.get(i));
                }
            }
        });
        return view;
    }

    public interface CopyListener{
        public void onCopy(int position, EducationItem2 item);
    }

    private class ChildHolder {
        @ViewInject(R.id.text)
        private TextView title;
        @ViewInject(R.id.copy)
        private LinearLayout copyButton;
        @ViewInject(R.id.delete)
        private LinearLayout deleteButton;
    }
}
