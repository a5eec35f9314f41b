/*
 * Lists the current lecture's projects in ProjectView mode 0 and opens a tapped item in an edit
 * screen chosen by its type, waiting for a result under request 1002. On return it refreshes its
 * own list and, for result code 1004, the list of LectureViewProjectFragment too. It exposes
 * itself through the static getInstance and its list through getProjectView, which
 * LectureAddProjectFragment uses to refresh this list when its edits return 1005.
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
public class LectureEditProjectFragment extends BaseFragment {

    @ViewInject(R.id.project_view)
    private ProjectView projectView;
    /**
     * Assigned in initViews, so getInstance returns null until this fragment has built its views;
     * callers check for that.
     */
    private static LectureEditProjectFragment instance;

    public static LectureEditProjectFragment getInstance() {
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result under request 1002 refreshes this list, including a cancelled edit.
        if (requestCode == 1002) {
            projectView.refresh();

            if (resultCode == 1004 && LectureViewProjectFragment.getInstance() != null) {
                LectureViewProjectFragment.getInstance().getProjectView().refresh();
            }
        }
    }

    @Override
    public void initViews() {
        // Set before the lecture check, so getInstance is non-null even when no lecture is loaded
        // and initView was never called.
        instance = this;
        if (LectureActivity.lecture != null) {
            projectView.initView(LectureActivity.lecture.getLectureId(), 0);
            projectView.setProjectViewListener(new ProjectView.OnTopicEditListener() {
                @Override
                public void Eidte(LectureProject data) {
                    Intent intent;
                    // Type 0 opens LectureAudioAddActivity, 1 LectureVideoAddActivity, any other
                    // value LectureFileAddActivity; no "start" extra is added here.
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
                    startActivityForResult(intent, 1002);
                }
            });
        }
    }

    public ProjectView getProjectView() {
        return projectView;
    }
}
