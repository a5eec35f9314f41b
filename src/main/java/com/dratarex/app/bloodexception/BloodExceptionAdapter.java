/*
 * RecyclerView adapter that always reports 20 items. onCreateViewHolder delegates to createHolder,
 * which inflates item_blood_exception_cyclerview. onBindViewHolder delegates to fillHolder, which
 * sets no data, so every row shows the layout as inflated.
 */
package com.dratarex.app.bloodexception;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratarex.app.yunyidoctor.R;

public class BloodExceptionAdapter extends RecyclerView.Adapter<BloodExceptionAdapter.BloodExceptionViewHolder> {
    /**
     * Both fields are overwritten on every holder creation, so they refer only to the most
     * recently created row.
     */
    private View itemView;
    private BloodExceptionViewHolder holder;

    public BloodExceptionViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving attachment to RecyclerView.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_exception_cyclerview, parent, false);
        holder = new BloodExceptionViewHolder(itemView);

        return holder;

    }

    public void fillHolder(BloodExceptionViewHolder holder, final int position) {

    }

    @Override
    public BloodExceptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BloodExceptionViewHolder holder, final int position) {
        fillHolder(holder, position);

    }

    @Override
    public int getItemCount() {
        // The count is a constant 20 and does not come from any data.
        return 20;
    }

    static class BloodExceptionViewHolder extends RecyclerView.ViewHolder {


        public BloodExceptionViewHolder(final View itemView) {
            super(itemView);
            itemView.findViewById(R.id.tv_patient_name);
            itemView.findViewById(R.id.tv_patient_time);
            itemView.findViewById(R.id.tv_patient_pressure_range);
            itemView.findViewById(R.id.tv_patient_pressure_value);
            itemView.findViewById(R.id.tv_blood_is_normal);

        }
    }

}
