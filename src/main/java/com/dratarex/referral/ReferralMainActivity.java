/*
 * Home screen of the referral and consultation module. initViews sets the caption and asks the
 * server which referral directions apply, then shows or hides the up and down entries from the
 * parsed reply. Each entry click starts its matching screen. The consultation entry and both
 * referral entries forward the REF_SYSUSER_INFO extra this activity received. The two referral
 * entries open the same ZhuanzhenActivity and differ only in refType.
 */
package com.dratarex.referral;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.ConsultInfo;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.referral.huizhen.HuizhenActivity;
import com.dratarex.referral.registration.SelectHospActivity;
import com.dratarex.referral.zhuanzhen.ZhuanzhenActivity;
import com.dratarex.referral.zhuanzhen.ZhuanzhenReceiveActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 会诊、转诊首页
 *
 */
@ContentView(R.layout.activity_referral_main)
public class ReferralMainActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView tv_caption;

    @ViewInject(R.id.itl_zz_top)
    private IconTitleLayout upLayout;

    @ViewInject(R.id.itl_zz_down)
    private IconTitleLayout downLayout;



    /**
     * On error, or when the reply parses to null, both entries keep the visibility the layout gave
     * them.
     */
    private void loadConsultInfo() {

        HttpApi.fetchDirection(new UploadCallback<String>() {
            @Override
            public void onError(String err) {

            }

            @Override
            public void onSuccess(String str) {
                ConsultInfo consultInfo = ResponseParser.parseConsultInfo(str);

                if (consultInfo != null) {
                    // Each direction flag shows or hides its own entry, so both, one or neither
                    // may end up visible.
                    upLayout.setVisibility(consultInfo.isUp() ? View.VISIBLE : View.GONE);
                    downLayout.setVisibility(consultInfo.isDown() ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    @Event(R.id.btn_top_left)
    private void gh(View view) {
        startActivity(new Intent(this, SelectHospActivity.class));
    }

    /**
     * 会诊
     */
    @Event(R.id.itl_zz_consult)
    private void hz(View view) {
        Intent intent = new Intent(this, HuizhenActivity.class);
        putSerializableExtra(intent,"REF_SYSUSER_INFO",getSerializableExtra("REF_SYSUSER_INFO"));
        startActivity(intent);
    }

    /**
     * 接诊
     */
    @Event(R.id.itl_zz_receive)
    private void receive(View view) {
        // Unlike the consultation and referral entries, this passes no REF_SYSUSER_INFO.
        startActivity(new Intent(this,ZhuanzhenReceiveActivity.class));
    }

    /**
     * 上转
     */
    @Event(R.id.itl_zz_top)
    private void top(View view) {
        Intent intent = new Intent(this, ZhuanzhenActivity.class);
        // refType "0" marks the upward referral; down() sends "1" to the same activity.
        putStringExtra(intent, "refType", "0");
        putSerializableExtra(intent,"REF_SYSUSER_INFO",getSerializableExtra("REF_SYSUSER_INFO"));
        startActivity(intent);
    }

    /**
     * 下转
     */
    @Event(R.id.itl_zz_down)
    private void down(View view) {
        Intent intent = new Intent(this, ZhuanzhenActivity.class);
        putSerializableExtra(intent,"REF_SYSUSER_INFO",getSerializableExtra("REF_SYSUSER_INFO"));
        putStringExtra(intent, "refType", "1");
        startActivity(intent);
    }

    @Override
    public void initViews() {
        tv_caption.setText("转诊会诊");

        loadConsultInfo();
    }
}
