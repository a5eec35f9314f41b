/*
 * Shows the activity_peer_referral layout and, at runtime, only sets its title from the Caption
 * intent extra.
 */
package com.dratarex.app.modules.peer;

import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 预约转诊挂号
 */
@ContentView(R.layout.activity_peer_referral)
public class PeerReferralPlatform extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));
    }
}
