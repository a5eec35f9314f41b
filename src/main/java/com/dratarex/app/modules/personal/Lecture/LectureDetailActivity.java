/*
 * Shows one audio lecture from the "project" extra with its title, intro, logo, price and length,
 * and plays or stops it with a single toggle button. initViews fills the views once; action starts
 * playback on a new thread through the static AudioPlayer and flips the button, while the
 * completion listener resets the button and close stops the shared player.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.recorder.core.audio.AudioPlayer;
import com.dratarex.recorder.core.audio.TimeFormatter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lecture_detail)
@CustomTitleView(R.layout.layout_captionview_base)
public class LectureDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.audio_title)
    private TextView audioTitle;
    @ViewInject(R.id.audio_yundou)
    private TextView audioYundou;
    @ViewInject(R.id.ll_free)
    private LinearLayout freeArea;
    @ViewInject(R.id.audio_free)
    private TextView freeText;
    @ViewInject(R.id.audio_intro)
    private TextView introText;
    @ViewInject(R.id.logo)
    private ImageView logoImage;
    @ViewInject(R.id.audio_title2)
    private TextView titleText;
    @ViewInject(R.id.audio_time)
    private TextView timeText;
    @ViewInject(R.id.action)
    private ImageView actionButton;
    private LectureProject lecture;

    @Event(R.id.action)
    @SuppressWarnings("unused")
    private void action(View v) {
        // The button's selected state records whether playback is running: selected means playing,
        // so a tap in that state stops the static player.
        if (actionButton.isSelected()) {
            actionButton.setSelected(false);
            actionButton.setBackgroundResource(R.mipmap.rc_recorder_action);
            AudioPlayer.stop();
        } else {
            // Without a lecture there is nothing to play.
            if (lecture == null) return;
            actionButton.setSelected(true);
            actionButton.setBackgroundResource(R.mipmap.rc_recorder_stop);

            // Playback starts off the UI thread; the button already shows stop before the audio
            // begins.
            new Thread() {
                @Override
                public void run() {
                    AudioPlayer.play(lecture.getUrl(), new AudioPlayer.PlayListener() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Arrives on the main thread; the button shows play again.
                            actionButton.setSelected(false);
                            actionButton.setBackgroundResource(R.mipmap.rc_recorder_action);
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void close() {
        super.close();
        // Stops the shared player after closing, so audio does not continue once this screen is
        // gone.
        AudioPlayer.stop();
    }

    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_lecture_see));
        lecture = (LectureProject) getSerializableExtra("project");
        actionButton.setSelected(false);
        // If the extra is missing, the views keep their layout defaults and the screen still
        // opens.
        if (lecture != null) {
            audioTitle.setText(lecture.getTitle());
            introText.setText(lecture.getIntro());
            // A positive gold price marks a paid lecture, which shows the price and the try-look
            // time with a suffix; zero or less shows the free text and hides the try-look row.
            if (lecture.getGold() > 0) {
                audioYundou.setText(String.valueOf(lecture.getGold()));
                freeText.setText(String.valueOf(lecture.getTrylookTime() + "分"));
                freeArea.setVisibility(View.VISIBLE);
            } else {
                audioYundou.setText("此音频为免费");
                freeArea.setVisibility(View.GONE);
            }
            x.image().bind(logoImage, lecture.getLogo(), AppUtil.getAvatarImageOptions());
            titleText.setText(lecture.getTitle());
            // The look time is multiplied by 60 before formatting, so a value of 5 is passed as
            // 300.
            timeText.setText(TimeFormatter.format(lecture.getLookTime() * 60));
        }
    }
}
