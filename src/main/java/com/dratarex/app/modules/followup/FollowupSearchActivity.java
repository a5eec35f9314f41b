package com.dratarex.app.modules.followup;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;

/**
 * The screen comes from the two layout annotations. No views are bound or loaded here.
 */
@ContentView(R.layout.activity_followup_followupsearch)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class FollowupSearchActivity extends BaseActivity {

    /**
     * 初始化函数
     */
    @Override
    public void initViews() {

    }
}
