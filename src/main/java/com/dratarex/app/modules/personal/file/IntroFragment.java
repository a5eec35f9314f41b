/*
 * Shows the intro tab: the project's logo image and intro text, read from the project held by
 * LectureFileDetailActivity.instance. initViews registers the static instance so that the activity
 * can show or hide this content when tabs change.
 */
package com.dratarex.app.modules.personal.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_d2_intro)
public class IntroFragment extends BaseFragment {

    public static IntroFragment instance;

    @ViewInject(R.id.ll_yundou)
    private LinearLayout yundouLayout;

    @ViewInject(R.id.iv_page)
    private ImageView pageImage;

    @ViewInject(R.id.tv_intro)
    private TextView introText;

    @ViewInject(R.id.view_intro_content)
    private View introContent;

    private void showProject() {
        // The yundou row is hidden on every call, before the project is checked.
        yundouLayout.setVisibility(View.GONE);
        // With no activity or no project, the image and text keep their layout defaults.
        if (LectureFileDetailActivity.instance != null) {
            LectureProject project = LectureFileDetailActivity.instance.getProject();
            if (project != null) {
                x.image().bind(pageImage, project.getLogo(), AppUtil.getAvatarImageOptions());
                introText.setText(project.getIntro());
            }

        }
    }

    @Override
    public void initViews() {
        instance = this;
        showProject();
    }

    /**
     * Called by the activity's onTabChanged; the null check covers calls made before views are
     * injected.
     */
    public void setContentVisible(boolean visible) {
        if (introContent != null)
            introContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
