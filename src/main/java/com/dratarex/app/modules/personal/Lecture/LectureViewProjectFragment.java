/*
 * Lists the current lecture's projects in ProjectView mode 2 and opens a detail screen for a
 * tapped item: LectureFileDetailActivity for type 2 and LectureDetail2Activity otherwise, both
 * receiving the item as "project". It handles no results itself. The add and edit fragments
 * refresh its list through getInstance and getProjectView when their edit screens return result
 * 1004.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.content.Intent;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.components.ProjectView;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.modules.personal.file.LectureFileDetailActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_lecture_project)
public class LectureViewProjectFragment extends BaseFragment {

    @ViewInject(R.id.project_view) private ProjectView projectView;
    /**
     * Assigned in initViews. Until then getInstance returns null, and the other fragments check
     * for that before refreshing.
     */
    private static LectureViewProjectFragment instance;

    public static LectureViewProjectFragment getInstance() {
        return instance;
    }


    @Override
    public void initViews() {
        // Assigned before the lecture check, so a non-null instance may hold a ProjectView that
        // initView never set up.
        instance = this;
        if (LectureActivity.lecture != null) {
            projectView.initView(LectureActivity.lecture.getLectureId(), 2);
            projectView.setProjectViewListener(new ProjectView.OnTopicEditListener() {
                @Override
                public void Eidte(LectureProject data) {
                    Intent intent;
                    if (data.getType() == 2) {
                        intent = new Intent(getActivity(), LectureFileDetailActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LectureDetail2Activity.class);
                    }
                    intent.putExtra("project", data);
                    // No result is requested, so coming back from the detail screen does not
                    // refresh this list.
                    startActivity(intent);
                }
            });
        }

    }

    public ProjectView getProjectView() {
        return projectView;
    }
}
