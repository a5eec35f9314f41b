/*
 * Shows a list of drug prescriptions, each row with the drug name and a per-dose line, reusing
 * inflated rows through a holder stored in the view tag.
 */
package com.dratarex.app.adapter.emr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.record.DrugPrescription;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DrugAdapter extends BaseListAdapter<DrugPrescription> {

    public DrugAdapter(Context context, List<DrugPrescription> adapterList) {
        super(context, adapterList);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        DrugHolder holder;
        // A holder is created and injected only for a new row; a recycled row already carries its
        // holder as the tag.
        if (convertView == null) {
            holder = new DrugHolder();
            convertView = adapterInflater.inflate(R.layout.listview_emr_drug_prescription_item, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DrugHolder) convertView.getTag();
        }
        DrugPrescription drug = adapterList.get(position);
        holder.drugName.setText(drug.getItemName());
        // Dosage and unit are joined without a space before "/次", so dosage "0.5" with unit "g"
        // shows "0.5g/次".
        holder.dosage.setText(drug.getDosage() + drug.getDosageUnit() + "/次");

        return convertView;
    }

    class DrugHolder {
        @ViewInject(R.id.drug_name)
        TextView drugName;

        @ViewInject(R.id.dosage)
        TextView dosage;
    }
}
