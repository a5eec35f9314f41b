/*
 * Binds a list of doctors into rows showing name and rank, and puts a check icon on the row whose
 * doctor id matches the doctor passed to the constructor. Rows are reused through a ViewHolder
 * kept in the view's tag.
 */
package com.dratarex.app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.DoctorItem;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultDoctorAdapter extends BaseListAdapter<DoctorItem> {

    class ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.tv_rank)
        private TextView rankView;
        @ViewInject(R.id.iv_done)
        private ImageView checkIcon;
    }
    /**
     * selectedDoctor may be null, in which case no row shows the check icon.
     */
    public ConsultDoctorAdapter(Context context, List<DoctorItem> list, DoctorItem selectedDoctor) {
        super(context, list);
        this.selectedDoctor= selectedDoctor;
    }

    DoctorItem selectedDoctor;


    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // Only a new row is inflated and has its annotated holder fields filled by xUtils
        // injection; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = adapterInflater.inflate(R.layout.listview_consdoct, null);
            x.view().inject(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkIcon.setVisibility(View.GONE);
        holder.nameView.setText(adapterList.get(position).getDoctName());
        holder.rankView.setText(adapterList.get(position).getDoctRank());
        // Rows are matched by doctor id, not by object identity.
        if (selectedDoctor!=null&&selectedDoctor.getDoctId()==adapterList.get(position).getDoctId()){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkIcon.setVisibility(View.GONE);
        }
        return v;
    }
}
