/*
 * Outpatient follow-up tab placeholder: xUtils annotations supply the layout and the tip TextView,
 * and initViews puts the not-open string into it.
 */
package com.dratarex.app.flup;

import android.widget.TextView;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访 - 门诊病人。PatientFlupActivity的这一页尚未开放（点这个tab只提示“该功能暂未开放”），
 * 页面只显示这句提示。
 */
@ContentView(R.layout.fragment_flup_notopen)
public class ClinicPatientFragment extends BaseFragment {

    @ViewInject(R.id.tv_flup_notopen)
    private TextView tipsText;

    @Override
    public void initViews() {
        // Needs tipsText already injected; nothing else in this class assigns it.
        tipsText.setText(R.string.flup_not_open);
    }
}
