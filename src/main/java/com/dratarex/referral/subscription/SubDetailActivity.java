/*
 * Shows the activity_sub_detail layout under the fixed title 签约详情, which initViews sets on the
 * injected caption view; BloodPresureDetailActivity opens this screen from its statistic tap.
 */
package com.dratarex.referral.subscription;

import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 签约详情Activity
 */
@ContentView(R.layout.activity_sub_detail)
public class SubDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @Event(R.id.tv_status_baseinfo)
    private void btnBaseInfo(View view){
    }

    @Override
    public void initViews() {
        titleView.setText("签约详情");
    }
}
