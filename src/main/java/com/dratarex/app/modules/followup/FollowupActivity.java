package com.dratarex.app.modules.followup;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;

@ContentView(R.layout.activity_followup)
@CustomTitleView(R.layout.layout_captionview_main_followup)
public class FollowupActivity extends BaseActivity{

    /**
     * Layout and title view come from the annotations; there is nothing else to set up.
     */
    @Override
    public void initViews(){

    }
}
