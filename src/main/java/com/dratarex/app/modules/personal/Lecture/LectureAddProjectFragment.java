/*
 * Shows the current lecture's projects in a ProjectView in mode -1. Tapping an item opens an add
 * or edit screen chosen by the item's type, with the item passed as the "project" extra. Results
 * under request 1002 come back to onActivityResult. It refreshes this list and, depending on the
 * result code, the list of LectureViewProjectFragment or LectureEditProjectFragment, reached
 * through their static getInstance, which stays null until each has built its views.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.content.Intent;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.components.ProjectView;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.modules.personal.file.LectureFileAddActivity;
import com.dratarex.app.modules.personal.video.LectureVideoAddActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_lecture_project)
public class LectureAddProjectFragment extends BaseFragment {

    @ViewInject(R.id.project_view) private ProjectView projectView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 1002, the code the item listener below starts screens with, is handled, and
        // this list refreshes whatever the result code is.
        if (requestCode == 1002) {
            projectView.refresh();
            // Result 1004 refreshes the view-only list and 1005 the edit list; any other code
            // refreshes only this fragment's own list.
            if (resultCode == 1004 && LectureViewProjectFragment.getInstance() != null) {
                LectureViewProjectFragment.getInstance().getProjectView().refresh();
            }
            if (resultCode == 1005 && LectureEditProjectFragment.getInstance() != null) {
                LectureEditProjectFragment.getInstance().getProjectView().refresh();
            }
        }
    }

    @Override
    public void initViews() {
        // With no lecture on LectureActivity the view is never initialised and no listener is set,
        // so taps do nothing.
        if (LectureActivity.lecture != null) {
            projectView.initView(LectureActivity.lecture.getLectureId(),-1);
            projectView.setProjectViewListener(new ProjectView.OnTopicEditListener() {
                @Override
                public void Eidte(LectureProject data) {
                    Intent intent;
                    // Type 0 opens LectureAudioAddActivity, type 1 LectureVideoAddActivity, and
                    // any other value LectureFileAddActivity.
                    if (data.getType() == 0)
                    {
                        intent = new Intent(getActivity(), LectureAudioAddActivity.class);
                    }else if (data.getType() == 1)
                    {
                        intent = new Intent(getActivity(), LectureVideoAddActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LectureFileAddActivity.class);
                    }
                    intent.putExtra("project",data);
                    // The "start" extra is sent with the fixed value "NoThroughFragment", which
                    // LectureEditProjectFragment does not send.
                    intent.putExtra("start","NoThroughFragment");
                    startActivityForResult(intent, 1002);
                }
            });
        }
    }
}
