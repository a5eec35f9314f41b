/*
 * Shows DoctorEvaluation records as rows with a business-type label, the evaluation text, its date
 * and a star rating, caching each row's four views in a ViewHolder kept in the view's tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dratarex.app.model.DoctorEvaluation;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

public class EvaluateAdapter extends BaseListAdapter<DoctorEvaluation> {

	public EvaluateAdapter(Context context, List<DoctorEvaluation> list) {
		super(context, list);
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = adapterInflater.inflate(R.layout.listview_evaluate, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.ratingStar = (RatingBar)convertView.findViewById(R.id.tv_star);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The label defaults to the general-evaluation text and is replaced only when the business
        // type equals BUSTYPE_REGISTERED or BUSTYPE_ASK; any other value keeps the default.
        String busType = "综合评价";
        if(adapterList.get(position).getBusType()==AppConstants.BusinessType.BUSTYPE_REGISTERED){
    		busType = "挂号就诊";
        }
        if(adapterList.get(position).getBusType()==AppConstants.BusinessType.BUSTYPE_ASK){
    		busType = "咨询";
        }
        viewHolder.tvName.setText(busType);
        viewHolder.tvContent.setText(adapterList.get(position).getEvalContent());
        viewHolder.tvDate.setText(adapterList.get(position).getEvalDate());
        // The value from getEvalStar is passed straight to the RatingBar, which draws it against
        // its own star count and step size.
        viewHolder.ratingStar.setRating(adapterList.get(position).getEvalStar());
        
		return convertView;
	}

	
	class ViewHolder {
    	private TextView tvName;
    	private TextView tvContent;
    	private TextView tvDate;
    	private RatingBar ratingStar;
	}
}
