/*
 * Binds visit records to list rows, styling each row by its deptType and showing optional buttons
 * for lab results and image reports. Type 0 gets the blue background and the inpatient label, and
 * type 1 the green background and the outpatient label. The diagnosis line is prefixed with the
 * matching heading. Taps on the two buttons pass the row's record to the VisitRecordListener given
 * at construction, and do nothing when that listener is null.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.FollowUpRecord;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述:就诊记录适配器
 */

public class VisitRecordAdapter extends BaseListAdapter<FollowUpRecord> {
    public VisitRecordAdapter(Context context, List<FollowUpRecord> list,VisitRecordListener listener){
        super(context, list);
        this.listener=listener;
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        VisitRecordViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new VisitRecordViewHolder();
            convertView=adapterInflater.inflate(R.layout.listview_flup_patient_jiuzhen_info,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(VisitRecordViewHolder)convertView.getTag();
        }
        final FollowUpRecord record=adapterList.get(position);
        // The background, the label and the colours of the type text and both button texts are
        // changed together, so a row's style stays consistent.
        if(record.getDeptType()==0){
            viewHolder.itemLayout.setBackgroundResource(R.drawable.drawable_raduis_patient_jiuzhen_info_blue);
            viewHolder.typeView.setText(R.string.flup_patient_inh);
            viewHolder.typeView.setTextColor(adapterContext.getResources().getColor(R.color.blue));
            viewHolder.checkInfoView.setTextColor(adapterContext.getResources().getColor(R.color.blue));
            viewHolder.reportView.setTextColor(adapterContext.getResources().getColor(R.color.blue));
        }else if(record.getDeptType()==1){
            viewHolder.itemLayout.setBackgroundResource(R.drawable.drawable_raduis_patient_jiuzhen_info_green);
            viewHolder.typeView.setText(R.string.flup_patient_clinc);
            viewHolder.typeView.setTextColor(adapterContext.getResources().getColor(R.color.shallow_green));
            viewHolder.checkInfoView.setTextColor(adapterContext.getResources().getColor(R.color.shallow_green));
            viewHolder.reportView.setTextColor(adapterContext.getResources().getColor(R.color.shallow_green));
        }

        viewHolder.deptView.setText(record.getDeptName());
        viewHolder.dateView.setText(record.getDate());
        String title="";
        // For any deptType other than 0 or 1 the heading is empty, and the diagnosis line starts
        // with just a colon.
        if(record.getDeptType()==0){
            title="出院诊断";
        }else if(record.getDeptType()==1){
            title="门诊诊断";
        }
        // Only the heading is wrapped in a black font tag. For example, deptType 0 with diagnose
        // "X" renders "出院诊断:X" with the heading in black.
        viewHolder.diagnoseView.setText(Html.fromHtml("<font color=black>" + title + ":</font>" + record.getDiagnose()));
        // Each button is shown only when the record reports the matching data; visibility is set
        // both ways because rows are reused.
        if(record.getExistLis()){
            viewHolder.checkInfoView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkInfoView.setVisibility(View.GONE);
        }

        if(record.getExistPacs()){
            viewHolder.reportView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.reportView.setVisibility(View.GONE);
        }

        // The handlers are reattached on every bind so that each captures this row's final record.
        viewHolder.checkInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onShowCheck(record);
                }
            }
        });

        viewHolder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onShowImageReport(record);
                }
            }
        });
        return convertView;
    }

    private VisitRecordListener listener;

    class VisitRecordViewHolder{
        @ViewInject(R.id.item)private LinearLayout itemLayout;
        @ViewInject(R.id.type)private TextView typeView;
        @ViewInject(R.id.dept)private TextView deptView;
        @ViewInject(R.id.date)private TextView dateView;
        @ViewInject(R.id.diagnose)private TextView diagnoseView;
        @ViewInject(R.id.check_info)private TextView checkInfoView;
        @ViewInject(R.id.report)private TextView reportView;
    }

    /**
     * Each callback receives the whole record of the tapped row.
     */
    public interface  VisitRecordListener{
        void onShowCheck(FollowUpRecord record);
        void onShowImageReport(FollowUpRecord record);
    }
}
