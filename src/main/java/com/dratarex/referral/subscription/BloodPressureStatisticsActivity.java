/*
 * Runs the blood pressure statistics screen: its two filter tabs act as a toggle, and each tap
 * opens the matching popup through FilterPopupPresenter. initViews sets the title, writes status 1
 * into the "TextViewStatus" preferences and builds the presenter. Both click handlers use that
 * presenter, so they rely on initViews having run first. After any tap, the tapped tab is blue
 * with white text and the other is white with black text, so exactly one tab looks active.
 * setStatusText replaces the status tab's label.
 */
package com.dratarex.referral.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.presenter.FilterPopupPresenter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 血压统计Activity
 */
@ContentView(R.layout.activity_blood_pressure_statistics)
public class BloodPressureStatisticsActivity extends BaseActivity {

    private FilterPopupPresenter presenter;

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.ll_time_select)
    private LinearLayout llTimeSelect;
    @ViewInject(R.id.ll_status_select)
    private LinearLayout llStatusSelect;
    @ViewInject(R.id.ll_selected)
    private LinearLayout llSelected;
    @ViewInject(R.id.tv_status_selected)
    private TextView tvStatusSelected;
    @ViewInject(R.id.tv_time_selected)
    private TextView tvTimeSelected;

    private SharedPreferences preferences;
    /**
     * Holds which tab was tapped last: true for status, false for time.
     */
    private boolean statusTag;

    @Event(R.id.ll_status_select)
    private void onStatusSelect(View view){
        statusTag = true;
        if (statusTag) {
            this.llStatusSelect.setBackgroundColor(getResources().getColor(io.agora.R.color.agora_blue));
            this.tvStatusSelected.setBackgroundColor(getResources().getColor(io.agora.R.color.agora_blue));
            this.tvStatusSelected.setTextColor(getResources().getColor(R.color.white));
            this.llTimeSelect.setBackgroundColor(getResources().getColor(R.color.white));
            this.tvTimeSelected.setBackgroundColor(getResources().getColor(R.color.white));
            this.tvTimeSelected.setTextColor(getResources().getColor(R.color.black));
        }
        // The status popup is anchored to the shared ll_selected row, while onTimeSelect anchors
        // the time popup to its own tab.
        this.presenter.showStatusPopup(this.llSelected);
    }

    @Event(R.id.ll_time_select)
    private void onTimeSelect(View view){
        statusTag = false;
        if (!statusTag) {
            this.llTimeSelect.setBackgroundColor(getResources().getColor(io.agora.R.color.agora_blue));
            this.tvTimeSelected.setBackgroundColor(getResources().getColor(io.agora.R.color.agora_blue));
            this.tvTimeSelected.setTextColor(getResources().getColor(R.color.white));
            this.llStatusSelect.setBackgroundColor(getResources().getColor(R.color.white));
            this.tvStatusSelected.setBackgroundColor(getResources().getColor(R.color.white));
            this.tvStatusSelected.setTextColor(getResources().getColor(R.color.black));
        }
        this.presenter.showTimePopup(this.llTimeSelect);
    }

    public void setStatusText(String text){
        this.tvStatusSelected.setText(text);
    }

    @Override
    public void initViews() {
        this.titleView.setText("血压统计");
        preferences = getSharedPreferences("TextViewStatus", Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored status is in place before the presenter is
        // built on the next line.
        preferences.edit().putInt("status", 1).commit();
        // Both tab handlers dereference presenter, so it must exist before the user can tap either
        // tab.
        presenter = new FilterPopupPresenter(this, getApplicationContext());
    }
}
