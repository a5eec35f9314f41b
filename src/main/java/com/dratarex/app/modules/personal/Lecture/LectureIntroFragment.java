/*
 * Fills the intro page of a project detail screen with the price, cover image and intro text of
 * the project held by LectureDetail2Activity.instance. showProject runs once, from initViews, so
 * the page shows the project as it was at that moment. The static instance lets the host toggle
 * the page with setContentVisible.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * < 课程简介 >
 */
@ContentView(R.layout.fragment_d2_intro)
public class LectureIntroFragment extends BaseFragment {
    public static LectureIntroFragment instance;
    @ViewInject(R.id.tv_payment) private TextView paymentText;
    @ViewInject(R.id.iv_page) private ImageView pageImage;
    @ViewInject(R.id.tv_intro) private TextView introText;
    @ViewInject(R.id.view_intro_content) private View introContent;

    private void showProject() {
        // Returns quietly when the host activity or its project is absent, leaving the views as
        // the layout defines them.
        if (LectureDetail2Activity.instance == null) return;
        LectureProject project = LectureDetail2Activity.instance.getProject();
        if (project == null) return;

        // A gold value above 0 is shown as the number, e.g. 5 as "5"; 0 or a negative value shows
        // the t_lec_free string instead.
        paymentText.setText(project.getGold() > 0? String.valueOf(project.getGold()) : getResources().getString(R.string.t_lec_free));
        x.image().bind(pageImage, project.getLogo(), AppUtil.getAvatarImageOptions());
        introText.setText(project.getIntro());
    }

    @Override
    public void initViews() {
        instance = this;
        showProject();
    }

    public void setContentVisible(boolean visible) {
        // introContent is null until injection, and the call is then ignored.
        if (introContent != null) {
            introContent.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

}
