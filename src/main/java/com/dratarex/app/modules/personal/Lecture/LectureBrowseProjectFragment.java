/*
 * Lists the current lecture's projects with ProjectView in mode 1 and opens a detail screen for a
 * tapped item without waiting for a result. Type 2 items go to LectureFileDetailActivity and every
 * other type goes to LectureDetail2Activity, each receiving the item as the "project" extra.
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
public class LectureBrowseProjectFragment extends BaseFragment {

    @ViewInject(R.id.project_view) private ProjectView projectView;

    @Override
    public void initViews() {
        // Nothing is initialised when LectureActivity.lecture is null, so the list stays empty and
        // taps have no listener.
        if (LectureActivity.lecture != null) {
            projectView.initView(LectureActivity.lecture.getLectureId(), 1);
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
                    // Started with startActivity, not startActivityForResult, so nothing here
                    // refreshes when the detail screen closes.
                    startActivity(intent);
                }
            });
        }

    }

}
