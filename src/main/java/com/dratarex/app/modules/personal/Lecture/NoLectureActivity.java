/*
 * Shows an empty-lecture screen with a caption, whose search view opens OpenLectureActivity.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_no_lecture)
@CustomTitleView(R.layout.layout_captionview_base)
public class NoLectureActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @Event(R.id.search)
    @SuppressWarnings("unused")
    private void open(View v) {
        // Starts the new activity on top without finishing this one, so going back returns here.
        startActivity(new Intent(this, OpenLectureActivity.class));
    }

    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_lecture));
    }
}
