/*
 * Shows the user's lecture with four status tabs, or routes to OpenLectureActivity when there is
 * nothing to show yet. initViews calls loadLecture, which fetches the lectures over HTTP and keeps
 * only the first one in the static lecture field. Tabs are built only when that lecture's state is
 * 1. Header clicks select a tab through TabFragmentController, which calls back onItemChanged;
 * that recolours the labels and slides the cursor by quarter-screen steps. The add button starts
 * an audio, video or file add screen with request 1003, and their result codes refresh the
 * matching fragment. A one-time guide points at the add button.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.dialog.AddChoiceDialog;
import com.dratarex.app.model.Lecture;
import com.dratarex.app.modules.personal.file.LectureFileAddActivity;
import com.dratarex.app.modules.personal.video.LectureVideoAddActivity;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.guideview.GuideBuilder;
import com.dratarex.components.guideview.GuideController;
import com.dratarex.components.guideview.GuideItem;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lecture)
@CustomTitleView(R.layout.layout_captionview_base)
public class LectureActivity extends BaseActivity implements TabFragmentController.TabChangeListener {

    private FragmentTab tab;
    public TabFragmentController tc;
    /**
     * The same FragmentTab instance fills all four slots, so the tabs differ only by the fragment
     * class at the same index.
     */
    private FragmentTab[] tabs;
    private Class<? extends Fragment>[] fragmens;
    @ViewInject(R.id.fragment_continer)
    private FrameLayout fl;
    /**
     * Width of one header slot in pixels, a quarter of the screen; it is set in initCursorPos and
     * used by every cursor animation.
     */
    private float width = 0;
    @ViewInject(R.id.iv_header_cursor)
    private ImageView mCursor;
    public int tabindex = 0;
    private GuideController guideController;
    @ViewInject(R.id.daishen)
    private TextView daishen;
    @ViewInject(R.id.no_through)
    private TextView no_through;
    @ViewInject(R.id.online)
    private TextView online;
    @ViewInject(R.id.caogao)
    private TextView caogao;

    @ViewInject(R.id.tv_caption)
    private TextView textcaption;
    @ViewInject(R.id.add_lecture)
    private ImageView ll;
    private AppPreferences appPreferences;

    @ViewInject(R.id.rl_lecture)
    private RelativeLayout rl_lecture;
    @ViewInject(R.id.ll_no_lecture)
    private LinearLayout ll_no_lecture;

    @ViewInject(R.id.actor)
    private RoundBorderImageView actor;
    @ViewInject(R.id.doctor_decrible)
    private TextView doctor_decrible;
    @ViewInject(R.id.lecture_theme)
    private TextView lecture_theme;

    /**
     * Holds the first lecture from the last successful load. lecture(), add() and the non-approved
     * branch of loadLecture read it.
     */
    public static Lecture lecture;


    private void init() {
        // The container is emptied before a new controller binds its fragments to it.
        fl.removeAllViews();
        tc = new TabFragmentController();

        tab = new FragmentTab(getBaseContext());
        tabs = new FragmentTab[]{
                tab, tab, tab, tab,
        };
        // The order matches the header handlers: 0 online, 1 daishen, 2 caogao, 3 no_through.
        fragmens = new Class[]{
                LectureBrowseProjectFragment.class,
                LectureViewProjectFragment.class,
                LectureEditProjectFragment.class,
                LectureAddProjectFragment.class
        };
        tc.bind(getSupportFragmentManager(), this)
                .setContainerId(R.id.fragment_continer)
                .setTabs(tabs, fragmens);
        // The cursor is positioned before the first selection, so the animation for tab 0 starts
        // from a laid-out cursor.
        initCursorPos();
        tc.onTabSelected(0);

        //是否显示首次引导
        if (!appPreferences.getGuidLecture()) {
            // Posting defers the guide until ll has been laid out, so it can be measured as the
            // highlight target.
            ll.post(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                    // The flag is stored once the guide is shown, so later visits skip it.
                    appPreferences.setGuidLecture(true);
                }
            });
        }


    }

    private void initCursorPos() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The division is done on ints before the result is stored as a float: 1080 px gives 270.
        width = metrics.widthPixels / 4;

        Matrix matrix = new Matrix();
        matrix.postTranslate(width, 0);
        mCursor.setImageMatrix(matrix);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
        int bmwidth = l.width;
        // Centres the cursor in the first slot: with width 270 and a cursor 60 px wide, the left
        // margin is 135 - 30 = 105.
        int x = (int) ((width / 2) - (bmwidth / 2));
        l.setMargins(x, 0, 0, 0);
        mCursor.setLayoutParams(l);

    }


    @Event(R.id.online)
    private void onLine(View view) {

        tc.onTabSelected(0);
    }

    @Event(R.id.daishen)
    private void daishen(View view) {

        tc.onTabSelected(1);
    }


    @Event(R.id.caogao)
    private void caogao(View view) {

        tc.onTabSelected(2);
    }

    @Event(R.id.no_through)
    private void noThrough(View view) {

        tc.onTabSelected(3);
    }

    private void loadLecture() {
        showLoading();
        // The loading indicator shown here is dismissed in each branch of onError and onSuccess.
        HttpApi.fetchMyLectures(new UploadCallback<String>() {
            @Override
            public void onError(String msg) {
                dismissLoadingDelayed();

            }

            @Override
            public void onSuccess(String result) {
                // Only the first lecture is used. A null parse result only dismisses the loading indicator.
                List<Lecture> lectures = ResponseParser.parseLectures(result);
                if (lectures != null) {
                    if (lectures.size() > 0) {
                        dismissLoadingDelayed();
                        lecture = lectures.get(0);

                        // Only state 1 builds the tabs and fills the header; any other state hands
                        // the lecture to OpenLectureActivity and closes this screen.
                        if (lecture.getState() == 1) {

                            doctor_decrible.setText(lecture.getDesc());
                            lecture_theme.setText(lecture.getLectureName());
                            ImageOptions imageOptions = AppUtil.getNoUserImageOptions();
                            x.image().bind(actor, lecture.getLogoImage(), imageOptions);
                            init();
                            rl_lecture.setVisibility(View.VISIBLE);
                            ll_no_lecture.setVisibility(View.GONE);
                        } else {
                            Intent intent = new Intent(LectureActivity.this, OpenLectureActivity.class);
                            putSerializableExtra(intent, "lecture", lecture);
                            startActivityForResult(intent, 1001);
                            close();

                        }
                    } else {
                        dismissLoadingDelayed();

                        // An empty list swaps the lecture panel for the no-lecture layout.
                        rl_lecture.setVisibility(View.GONE);
                        ll_no_lecture.setVisibility(View.VISIBLE);

                    }

                } else {
                    dismissLoadingDelayed();
                }
            }
        });


    }

    private void animationCursor(int from, int to) {
        // Offsets are relative to the cursor's laid-out spot in slot 0, and fillAfter keeps the
        // end position. With width 270, going from tab 1 to tab 3 slides it from 270 to 810 px
        // over 300 ms.
        Animation animation = new TranslateAnimation(width * from, width * to, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCursor.startAnimation(animation);
    }

    @Event(R.id.lecture)
    private void lecture(View view) {
        Intent intent = new Intent(this, OpenLectureActivity.class);
        putSerializableExtra(intent, "lecture", lecture);
        startActivityForResult(intent, 1001);

    }


    @Event(R.id.add_lecture)
    private void add(View view) {
        new AddChoiceDialog(this, new AddChoiceDialog.AddChoiceListener() {
            @Override
            public void onChoice(int choice) {
                Intent intent = null;
                switch (choice) {
                    case 0:
                        intent = new Intent(LectureActivity.this, LectureAudioAddActivity.class);
                        break;
                    case 1:
                        intent = new Intent(LectureActivity.this, LectureVideoAddActivity.class);
                        break;
                    case 2:
                        intent = new Intent(LectureActivity.this, LectureFileAddActivity.class);
                        break;
                    // Choices other than 0, 1 and 2 close the dialog flow without starting
                    // anything.
                    default:
                        return;
                }
                putSerializableExtra(intent, "lectureId", lecture.getLectureId());
                startActivityForResult(intent, 1003);


            }
        }).show();
    }


    @Event(R.id.open)
    private void open(View view) {
        // Unlike lecture(), this starts OpenLectureActivity without a lecture extra.
        Intent intent = new Intent(this, OpenLectureActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from OpenLectureActivity closes this screen; the other codes of
        // request 1001 leave it open.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            close();
        }

        if (requestCode == 1003) { //添加视频，文件，音频返回
            // 1004 refreshes the pending list and 1005 the drafts. Each refresh is skipped while
            // getInstance() returns null.
            if (resultCode == 1004) {
                if (LectureViewProjectFragment.getInstance()!=null)
                {
                    LectureViewProjectFragment.getInstance().getProjectView().refresh();
                }

            }
            if (resultCode == 1005) {
                if (LectureEditProjectFragment.getInstance()!=null)
                {
                    LectureEditProjectFragment.getInstance().getProjectView().refresh();
                }
            }


        }


    }


    @Override
    public void initViews() {
        textcaption.setText(getResources().getString(R.string.t_lecture));

        appPreferences = new AppPreferences(this);
        loadLecture();

    }

    @Override
    public boolean boforeItemChangedItemEnable(int index) {

        return true;
    }

    @Override
    public void onItemChanged(int from, int to, String title) {
        tabindex = to;
        selectTabUI(from, to);
    }

    @Override
    public void controlItemEnable(boolean enable) {

    }


    private void selectTabUI(int index, int on) {

        switch (on) {
            case 0: {
                online.setTextColor(getResources().getColor(R.color.blue));
                caogao.setTextColor(getResources().getColor(R.color.black));
                daishen.setTextColor(getResources().getColor(R.color.black));
                no_through.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case 1: {
                online.setTextColor(getResources().getColor(R.color.black));
                caogao.setTextColor(getResources().getColor(R.color.black));
                daishen.setTextColor(getResources().getColor(R.color.blue));
                no_through.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case 2: {
                online.setTextColor(getResources().getColor(R.color.black));
                caogao.setTextColor(getResources().getColor(R.color.blue));
                daishen.setTextColor(getResources().getColor(R.color.black));
                no_through.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case 3: {
                online.setTextColor(getResources().getColor(R.color.black));
                caogao.setTextColor(getResources().getColor(R.color.black));
                daishen.setTextColor(getResources().getColor(R.color.black));
                no_through.setTextColor(getResources().getColor(R.color.blue));
                break;
            }

        }
        animationCursor(index, on);
    }


    public void showGuide() {
        // The guide dims the screen and highlights ll; touching dismisses it, and touches outside
        // it are blocked.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(ll)
                .setAlpha(150)
                .setHighlightStyle(1)
                .setHighlightCorner(0)
                .setHighlightPadding(0).setOutsideTouchable(false).setDismissOnTouch(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });


        GuideItem addLec = new GuideItem(R.mipmap.guide_lecture_add,
                new GuideItem.GuideItemClickListener() {
                    @Override
                    public void onViewClick() {
                        // guideController is assigned before show is called, so it is already set
                        // by the time this click can occur.
                        guideController.dismiss();
                    }
                });
        addLec.setAnchor(2);
        addLec.setYOffset(-10);

        builder.addItem(addLec);
        guideController = builder.createGuide();
        // Not cancelable, so the guide closes only by touch or through the item's click.
        guideController.setCancelable(false);
        guideController.show(this);

    }
}
