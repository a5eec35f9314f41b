/*
 * Detail screen for a lecture file, with a cover area that opens the PDF and two tabs (intro and
 * comments) inside a pull-to-refresh scroller. initViews reads the project from the intent,
 * inflates the content layout into the scroller, wires the refresh listeners, builds the tab
 * controller and selects tab 0. The fragments reach this screen through the static instance and
 * getProject. On a tab change, onTabChanged toggles each fragment's content and updates hasMore,
 * and onItemChanged records the tab, recolours the labels and moves the cursor. A pull-up on the
 * comments tab asks CommentsFragment for the next page, and that fragment later calls
 * completeRefresh and setHasMore back here.
 */
package com.dratarex.app.modules.personal.file;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.scrollview.RefreshScrollerView;
import com.dratarex.components.scrollview.ScrollerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lecture_file_detail)
public class LectureFileDetailActivity extends BaseActivity implements TabFragmentController.TabChangeListener {
    /**
     * Set in initViews; the fragments read it to get the project and to report refresh and hasMore
     * state.
     */
    public static LectureFileDetailActivity instance;
    public TabFragmentController tabController;//设置tab切换控制器
    /**
     * Both entries point to one FragmentTab object (see initViews).
     */
    private FragmentTab[] tabs;  //tab标签
    private FragmentTab tab;
    private Class<? extends Fragment>[] fragmentClasses;//fragment数组

    @ViewInject(R.id.refreshview_scrollerview)
    private RefreshScrollerView refreshView;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @Event(R.id.ll_fileview_area)
    private void seeFile(View view) {
        // The project is passed under the key "Bean", which PDFViewActivity reads back.
        Intent intent = new Intent(this, PDFViewActivity.class);
        putSerializableExtra(intent, "Bean", project);
        startActivity(intent);
    }

    @ViewInject(R.id.ll_fileview_area)
    private RelativeLayout fileViewArea;


    private void adjustFileViewHeight(boolean wrapOrFill) {
        WindowManager wm = this.getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth(); // 屏幕宽（像素，如：480px）
        // When true, the height is a 16:9 share of the screen width using integer division: width
        // 1080 gives 1080/16 = 67, then 67*9 = 603 px. When false, the area fills its parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrapOrFill ? width / 16 * 9 : ViewGroup.LayoutParams.MATCH_PARENT);
        fileViewArea.setLayoutParams(lp);
    }

    @ViewInject(R.id.file_bg)
    private ImageView fileBg;
    @ViewInject(R.id.introduction)
    private TextView introView;
    @ViewInject(R.id.comments_tip)
    private TextView commentsTip;
    @ViewInject(R.id.fragment_continer)
    private FrameLayout fragmentContainer;

    private LectureProject project;

    @Event(R.id.introduction)
    private void intro(View view) {
        tabController.onTabSelected(0);
    }

    @Event(R.id.comments_tip)
    private void comments(View view) {
        tabController.onTabSelected(1);
    }

    private float cursorOffset = 0;

    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the screen width, with the integer division done before conversion to float; 1080
        // px gives 540. It is the distance the cursor moves between the two tabs.
        cursorOffset = dm.widthPixels / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursorView
                .getLayoutParams();
        int cursorWidth = layoutParams.width;// 获取图片宽度
        // Centres the cursor under the first tab: with offset 540 and cursor width 100, the left
        // margin is 540/2 - 100/2 = 220, so the cursor's centre sits at 270.
        layoutParams.setMargins((int) (cursorOffset / 2 - cursorWidth / 2), 0, 0, 0);
        cursorView.setLayoutParams(layoutParams);
    }

    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursorView;

    public LectureProject getProject() {
        return project;
    }

    //上拉：评论页加载更多，否则结束刷新
    private void loadMoreForTab() {
        // Loads more only on the comments tab when the scroller reports it is at the bottom; every
        // other pull-up just ends the refresh animation.
        if (currentTab == 1 && refreshView.isReadyForPullUp()) {
            if (CommentsFragment.instance != null) {
                CommentsFragment.instance.loadNextPage();
            }
        } else {
            completeRefresh();
        }
    }

    private void completeRefreshForTab() {
        // Pull-down loads nothing; it only ends the refresh and restores the current tab's hasMore
        // state.
        completeRefresh();
        updateHasMoreForTab();
    }

    /***
     * 根据当前tab更新是否还有更多数据
     */
    private void updateHasMoreForTab() {

        //项目介绍
        if (currentTab == 0) {
            setHasMore(false);
        }
        //同行评论
        if (currentTab == 1 && CommentsFragment.instance != null) {
            setHasMore(CommentsFragment.instance.hasMore);
        }
    }

    /**
     * tab状态切换
     */
    private void switchTab(int fromPosition, int toPosition) {
        introView.setTextColor(toPosition == 0 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
        commentsTip.setTextColor(toPosition == 1 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));

        animateCursor(fromPosition, toPosition);
    }

    private void animateCursor(int from, int to) {
        // Positions are tab indexes times cursorOffset, measured from the margin set in
        // initCursor: moving from 0 to 1 slides 540 px right when the offset is 540. setFillAfter
        // keeps the cursor at its end position.
        Animation animation = new TranslateAnimation(from * cursorOffset, to * cursorOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorView.startAnimation(animation);
    }

    /**
     * 0 is the intro tab and 1 is the comments tab. It is set in both onTabChanged and
     * onItemChanged.
     */
    public int currentTab = 0;

    /**
     * Completes both pull directions, because this is called from either path, including from
     * CommentsFragment when its request finishes.
     */
    public void completeRefresh() {
        refreshView.onPullDownRefreshComplete();
        refreshView.onPullUpRefreshComplete();
        refreshView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_lecture_see_file));
        instance = this;
        // The fragments read this project through getProject. On null the screen closes
        // and returns before any tab is built.
        project = (LectureProject) getSerializableExtra("project");
        if (project == null) {
            showToast("获取失败");
            close();
            return;
        }
        //content内容
        View contentView = getLayoutInflater().inflate(R.layout.activity_lecture_detail2_content, null);
        // Binds the views that live in the content layout (file area, cover, tab labels, cursor,
        // fragment container) to this activity's fields, so they can be used only after this line.
        x.view().inject(this, contentView);
        // The file area and its cover are in the content layout, so they exist only from here on.
        adjustFileViewHeight(true);
        x.image().bind(fileBg, project.getLogo(), AppUtil.getAvatarImageOptions());
        // Pull-down starts disabled; onTabChanged turns it on only for the comments tab.
        refreshView.setPullRefreshEnabled(false);
        refreshView.setOverScrollEnabled(false);
        scrollerView = (ScrollerView) refreshView.getRefreshableView();
        scrollerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //设置不显示滚动条
        scrollerView.setHorizontalScrollBarEnabled(false);
        scrollerView.setVerticalScrollBarEnabled(false);
        scrollerView.removeAllViews();
        // The scroller holds only the inflated content layout.
        scrollerView.addView(contentView);
        scrollerView.setFocusableInTouchMode(true);
        refreshView.setScrollerViewListener(new ScrollerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollerView scrollerView, int x, int y,
                                        int oldx, int oldy) {
            }
        });

        refreshView.setOnRefreshListener(new RefreshBase.RefreshListener<ScrollerView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ScrollerView> refreshView) {
                completeRefreshForTab();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ScrollerView> refreshView) {
                loadMoreForTab();
            }
        });

        refreshView.setScrollLoadEnabled(true);
        refreshView.setPullLoadEnabled(true);
        refreshView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // Cleared before the tab controller adds fragments into this container.
        fragmentContainer.removeAllViews();
        tabController = new TabFragmentController();
        tab = new FragmentTab(getBaseContext());
        // Only the fragment classes differ between the two positions.
        tabs = new FragmentTab[]{tab, tab};
        fragmentClasses = new Class[]{IntroFragment.class, CommentsFragment.class};
        tabController.bind(getSupportFragmentManager(), this).setContainerId(R.id.fragment_continer).setTabs(tabs, fragmentClasses);
        // Must run before the first tab selection so that animateCursor uses the real offset
        // instead of 0.
        initCursor();
        // Fires the tab callbacks; the fragments may not exist yet at this point, which is why
        // onTabChanged checks each instance for null.
        tabController.onTabSelected(0);
    }


    @Override
    public boolean boforeItemChangedItemEnable(int position) {
        // Applies the content and refresh changes for the new position; this method always returns
        // true.
        onTabChanged(position);
        return true;
    }

    @Override
    public void controlItemEnable(boolean enable) {

    }

    private ScrollerView scrollerView;

    @Override
    public void onItemChanged(int fromPosition, int position, String id) {
        currentTab = position;
        switchTab(fromPosition, position);
    }

    private void onTabChanged(int position) {
        // Pull-down is enabled only on the comments tab (position 1).
        refreshView.setPullRefreshEnabled(position != 0);
        if (position == 0) {
            if (IntroFragment.instance != null) {
                IntroFragment.instance.setContentVisible(true);
            }
            if (CommentsFragment.instance != null) {
                CommentsFragment.instance.setContentVisible(false);
            }
        }
        if (position == 1) {
            if (IntroFragment.instance != null) {
                IntroFragment.instance.setContentVisible(false);
            }
            if (CommentsFragment.instance != null) {
                CommentsFragment.instance.setContentVisible(true);
            }
        }
        // Set before updateHasMoreForTab, so that method reads the new tab rather than the
        // previous one.
        currentTab = position;
        updateHasMoreForTab();
    }

    public void setHasMore(boolean flag) {
        // Called by this activity and by CommentsFragment to tell the scroller whether pull-up may
        // load more.
        refreshView.setHasMoreData(flag);
    }

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig helper = ViewConfigBuilder.createViewConfig(this);
        helper.setBackVisible(true);
        return helper;
    }
}
