/*
 * Screen whose layout and caption view are injected by xUtils annotations; initViews then sets the
 * caption text to EMR.
 */
package com.dratarex.app.modules.emr;

import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_emr)
public class EmrActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @Override
    public void initViews() {
        captionView.setText("EMR");
    }
}
