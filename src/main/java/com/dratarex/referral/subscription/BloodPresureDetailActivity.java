/*
 * Blood pressure detail screen that takes its title from the blood_detail string resource and
 * routes two taps to other screens: tv_calender opens BloodPressureStatisticsActivity and
 * tv_statistic opens SubDetailActivity. Neither intent carries extras, so each target screen
 * starts with no input from this one.
 */
package com.dratarex.referral.subscription;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 血压详情Activity
 */
@ContentView(R.layout.activity_blood_presure_detail)
@CustomTitleView(R.layout.layout_custom_title)
public class BloodPresureDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_base_title)
    private TextView titleView;

    @Event(R.id.tv_calender)
    private void onCalender(View view){
        Intent intent = new Intent(this,BloodPressureStatisticsActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_statistic)
    private void onStatistic(View view){
        Intent intent = new Intent(this,SubDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        titleView.setText(getString(R.string.blood_detail));
    }
}
