/*
 * Shows one lecture passed in the intent under the "project" extra: a video or audio player at the
 * top and, below it, three tabs (intro, comments, pay list) inside a pull-to-refresh scroll view.
 * initViews must run first: it reads the lecture, injects the scrolling content layout, wires the
 * refresh listener and the tab controller, and finally loads the player, which pulls its media
 * back through getMediaItems and loadLogo. The tab controller reports changes through
 * boforeItemChangedItemEnable and onItemChanged, which update tabIndex, the label colors, the
 * sliding cursor and the refresh footer. The three tab fragments are reached through their static
 * instance fields, always null-checked, and the activity exposes itself through its own static
 * instance.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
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
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.scrollview.RefreshScrollerView;
import com.dratarex.components.scrollview.ScrollerView;
import com.dratarex.vp.android.model.MediaItem;
import com.dratarex.vp.android.model.MediaSource;
import com.dratarex.vp.android.view.MediaController;
import com.dratarex.vp.android.view.PlayerDataProvider;
import com.dratarex.vp.android.view.VPPlayer;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lecture_detail2)
@CustomTitleView(0)
public class LectureDetail2Activity extends BaseActivity implements TabFragmentController.TabChangeListener, PlayerDataProvider {

    /**
     * Refers to the live activity from initViews until it is destroyed; onDestroy clears it only
     * if it still points at this object.
     */
    public static LectureDetail2Activity instance;
    @ViewInject(R.id.fragment_continer)
    private FrameLayout fragmentContainer;
    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursorImage;
    private FragmentTab currentTab;

    private FragmentTab[] tabs;

    private Class<? extends Fragment>[] tabClasses;

    @ViewInject(R.id.av_avplayer)
    private VPPlayer videoPlayer;

    @ViewInject(R.id.refreshview_scrollerview)
    private RefreshScrollerView scrollerRefresh;
    private ScrollerView scrollerView;
    private LectureProject lecture;
    public TabFragmentController tabHost;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.ll_content_area_bottom)
    private LinearLayout bottomArea;
    @ViewInject(R.id.ll_vedioview_area)
    private RelativeLayout videoArea;
    @ViewInject(R.id.ll_content_area_top)
    private LinearLayout topArea;

    @ViewInject(R.id.ll_av_logo)
    private View avLogo;
    public int tabIndex = 0;
    /**
     * Width in pixels of one of the three tab slots, set by initCursor; the cursor animation
     * multiplies tab positions by it.
     */
    private float cursorOffset = 0.0f;
    private int fullScreenPosition = 0;
    @ViewInject(R.id.introduction)
    private TextView introText;
    @ViewInject(R.id.comments_tip)
    private TextView commentsTip;
    @ViewInject(R.id.yundou)
    private TextView yundouText;
    /**
     * Player events: most are ignored, while full-screen requests switch the layout and
     * seekPositon supplies the try-look time.
     */
    private VPPlayer.PlayCallback playCallback = new VPPlayer.PlayCallback() {

        @Override
        public void onStopVideo() {
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onSeekOver() {
        }

        @Override
        public void onPlaying(int position) {
        }

        @Override
        public void onPlayFinish() {
        }

        @Override
        public int seekPositon() {
            // Reads the lecture's try-look time on every call and caches it, so the last cached
            // value, starting at 0, is returned if the lecture is null.
            if (lecture != null) {
                trylookTime = lecture.getTrylookTime();
            }
            return trylookTime;
        }

        @Override
        public boolean validatedLogin() {
            // Always reports a logged-in user, which is why onLogin has nothing to do.
            return true;
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onFullScreen(int position) {
            if (lecture != null) {
                // Audio has no full-screen mode, so only a toast is shown and the layout stays as
                // it is.
                if (lecture.getType() == AppConstants.MediaTypes.AUDIO) {
                    showToast(getResources().getString(R.string.t_lec_audionotsupport));
                } else {
                    fullScreenPosition = position;
                    enterFullScreen();
                }
            }
        }

        @Override
        public void onNormalScreen(int position) {
            exitFullScreen();
        }
    };
    private int trylookTime = 0;

    /**
     * Splits the screen width into three equal slots and centers the cursor in the first one. For
     * a 1080-pixel screen, width / 3 is 360 (integer division before the float assignment), so a
     * cursor 60 pixels wide gets a left margin of 360 / 2 - 60 / 2 = 150.
     */
    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        cursorOffset = width / 3;
        Matrix m = new Matrix();
        m.postTranslate(this.cursorOffset, 0);
        this.cursorImage.setImageMatrix(m);
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) cursorImage.getLayoutParams();
        int cursorWidth = lps.width;
        lps.setMargins((int) (cursorOffset / 2 - cursorWidth / 2), 0, 0, 0);
        cursorImage.setLayoutParams(lps);
    }

    // Loads more on the comments or pay list tab, otherwise just ends the refresh.
    private void loadMoreForTab() {
        // These branches return without calling completeRefresh, so here the load-more state is
        // not ended. If the fragment instance is null, it stays loading.
        if (tabIndex == 1 && scrollerRefresh.isPullLoading()) {
            if (LectureCommentsFragment.instance != null) {
                LectureCommentsFragment.instance.loadNextPage();
            }
            return;
        }
        if (tabIndex == 2 && scrollerRefresh.isPullLoading()) {
            if (LecturePayListFragment.instance != null) {
                LecturePayListFragment.instance.loadNextPage();
            }
            return;
        }
        completeRefresh();
    }

    /**
     * Pull-down handler: there is nothing to reload, so it only ends the refresh and then re-reads
     * whether the current tab has more pages.
     */
    private void completeRefreshForTab() {
        completeRefresh();
        updateHasMoreForTab();
    }

    /**
     * Only the intro tab is fixed at no more data; the other two copy the hasMore flag of their
     * fragment, and if that fragment is null the footer keeps its previous state.
     */
    private void updateHasMoreForTab() {
        if (tabIndex == 0) {
            setMoreDataAvailable(false);
        }
        if (tabIndex == 1 && LectureCommentsFragment.instance != null) {
            setMoreDataAvailable(LectureCommentsFragment.instance.hasMore);
        }
        if (tabIndex == 2 && LecturePayListFragment.instance != null) {
            setMoreDataAvailable(LecturePayListFragment.instance.hasMore);
        }
    }

    /**
     * Hides the header and tab areas, lets the video area fill the window, and requests
     * orientation 0, Android's landscape constant, only when it is not already requested, which
     * avoids a needless orientation change.
     */
    private synchronized void enterFullScreen() {
        topArea.setVisibility(View.GONE);
        bottomArea.setVisibility(View.GONE);
        setViewImmersion(videoArea);
        // Passing false keeps both dimensions at MATCH_PARENT so the player fills the screen.
        setVideoLayout(false);
        videoPlayer.setScreenMode(MediaController.ScreenMode.FULL);
        if (getRequestedOrientation() != 0) {
            setRequestedOrientation(0);
        }
    }

    /**
     * Restores the header and tab areas and requests orientation 1, portrait; the 16:9 player
     * height is set again only inside this branch, that is, only when the requested orientation
     * actually changes.
     */
    private synchronized void exitFullScreen() {
        topArea.setVisibility(View.VISIBLE);
        bottomArea.setVisibility(View.VISIBLE);
        videoArea.setPadding(0, 0, 0, 0);
        videoPlayer.setScreenMode(MediaController.ScreenMode.NORMAL);
        if (getRequestedOrientation() != 1) {
            setRequestedOrientation(1);
            setVideoLayout(true);
        }
    }

    /**
     * Colors the label of the target tab blue and the other two black, then slides the cursor from
     * the old slot to the new one.
     */
    private void selectTab(int from, int to) {
        introText.setTextColor(to == 0 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
        commentsTip.setTextColor(to == 1 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
        yundouText.setTextColor(to == 2 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.black));
        animateCursor(from, to);
    }

    private void animateCursor(int from, int to) {
        // Positions are offsets from the cursor's laid-out place: with a 360-pixel slot, moving
        // from tab 0 to tab 2 slides from 0 to 720 pixels over 300 ms, and setFillAfter keeps the
        // cursor there once the animation ends.
        Animation animation = new TranslateAnimation(from * cursorOffset, to * cursorOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorImage.startAnimation(animation);
    }

    /**
     * Despite the parameter name, true gives the normal-screen size (full display width, 16:9
     * height), while false leaves both at MATCH_PARENT. With a 1080-pixel width, 1080 / 16 is 67
     * by integer division, so the height is 603 rather than 607.5.
     */
    private void setVideoLayout(boolean full) {
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
        int displayWidth = currDisplay.getWidth();
        int displayHeight = displayWidth / 16 * 9;
        int videoWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        int videoHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (full) {
            videoHeight = displayHeight;
        }
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        videoPlayer.setLayoutParams(videoParams);
    }

    @Event(R.id.comments)
    @SuppressWarnings("unused")
    private void comments(View v) {
        // Goes through the tab controller instead of calling switchTab directly, so the same
        // callbacks run as for a tap on a tab.
        tabHost.onTabSelected(1);
    }

    private void switchTab(int index) {
        // Pull-up loading serves only the paged comments and pay-list tabs, so it is turned off on
        // the intro tab.
        scrollerRefresh.setPullLoadEnabled(index != 0);
        // Exactly one fragment's content is made visible; each static instance can be null if that
        // fragment has not been created yet, so every call is guarded.
        if (index == 0) {
            if (LectureIntroFragment.instance != null) {
                LectureIntroFragment.instance.setContentVisible(true);
            }
            if (LectureCommentsFragment.instance != null) {
                LectureCommentsFragment.instance.setContentVisible(false);
            }
            if (LecturePayListFragment.instance != null) {
                LecturePayListFragment.instance.setContentVisible(false);
            }
        }
        if (index == 1) {
            if (LectureIntroFragment.instance != null) {
                LectureIntroFragment.instance.setContentVisible(false);
            }
            if (LectureCommentsFragment.instance != null) {
                LectureCommentsFragment.instance.setContentVisible(true);
            }
            if (LecturePayListFragment.instance != null) {
                LecturePayListFragment.instance.setContentVisible(false);
            }
        }
        if (index == 2) {
            if (LectureIntroFragment.instance != null) {
                LectureIntroFragment.instance.setContentVisible(false);
            }
            if (LectureCommentsFragment.instance != null) {
                LectureCommentsFragment.instance.setContentVisible(false);
            }
            if (LecturePayListFragment.instance != null) {
                LecturePayListFragment.instance.setContentVisible(true);
            }
        }
        // The footer still reflects the previous tab until the has-more state is read again for
        // the new one.
        updateHasMoreForTab();
    }

    @Event(R.id.introduction)
    @SuppressWarnings("unused")
    private void intro(View v) {
        tabHost.onTabSelected(0);
    }

    @Event(R.id.area_yundou)
    @SuppressWarnings("unused")
    private void yundou(View v) {
        tabHost.onTabSelected(2);
    }

    public LectureProject getProject() {
        return lecture;
    }

    /**
     * Ends both pull directions, since the same call serves pull-down and load-more, and stamps
     * the current time as the last-updated label.
     */
    public void completeRefresh() {
        scrollerRefresh.onPullDownRefreshComplete();
        scrollerRefresh.onPullUpRefreshComplete();
        scrollerRefresh.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    @Override
    public ArrayList<MediaItem> getMediaItems() {
        // Returns an empty list when there is no lecture; otherwise one item with a single source
        // built from the lecture's type and URL.
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (lecture != null) {
            MediaItem item = new MediaItem();
            MediaSource source = new MediaSource();
            source.setType(lecture.getType());
            source.setUrl(lecture.getUrl());
            ArrayList<MediaSource> srcs = new ArrayList<MediaSource>();
            srcs.add(source);
            item.setTrylookTime(lecture.getTrylookTime());
            item.setTitle(lecture.getTitle());
            item.setSources(srcs);
            items.add(item);
        }
        return items;
    }

    @Override
    public void loadLogo(ImageView image) {
        if (lecture != null) {
            x.image().bind(image, lecture.getLogo());
        }
    }

    /**
     * Controls whether the scroller's pull-up footer offers more data to load.
     */
    public void setMoreDataAvailable(boolean available) {
        scrollerRefresh.setHasMoreData(available);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int index) {
        // Runs switchTab before the controller changes item and always returns true, so no tab
        // change is refused.
        this.switchTab(index);
        return true;
    }

    @Override
    public void controlItemEnable(boolean enable) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after the base teardown; the static instance is cleared only when it
        // still refers to this activity, so a newer instance is not lost.
        videoPlayer.release();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onItemChanged(int index, int tag, String name) {
        // loadMoreForTab and updateHasMoreForTab compare tabIndex with 0, 1 and 2, and it takes the
        // tag value.
        tabIndex = tag;
        selectTab(index, tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the activity is not in the foreground and picks up again in
        // onResume.
        videoPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.resume();
    }

    @Override
    public void initViews() {
        instance = this;
        lecture = (LectureProject) getSerializableExtra("project");
        // Without a lecture there is nothing to show, so the activity shows a toast and closes
        // before any view is set up.
        if (lecture == null) {
            this.showToast("获取失败");
            this.close();
            return;
        }
        // Resets the try-look time to 0, which is what seekPositon and getMediaItems later read.
        lecture.setTrylookTime(0);
        View content = getLayoutInflater().inflate(R.layout.activity_lecture_detail2_content, null);
        // Binds the @ViewInject fields against the inflated content layout, so fields whose views
        // live there are set before they are used below.
        x.view().inject(this, content);
        if (lecture.getType() == AppConstants.MediaTypes.AUDIO) {
            captionText.setText(getResources().getString(R.string.t_lecture_see));
        }
        if (lecture.getType() == AppConstants.MediaTypes.VEDIO) {
            captionText.setText(getResources().getString(R.string.t_lecture_see_video));
        }
        this.setViewImmersion(topArea);
        setVideoLayout(true);
        // Both pull modes start off; pull-up load is turned on again further down, and switchTab
        // later sets it per tab, while pull-down refresh stays off.
        scrollerRefresh.setPullLoadEnabled(false);
        scrollerRefresh.setPullRefreshEnabled(false);
        scrollerView = scrollerRefresh.getRefreshableView();
        scrollerView.setOverScrollMode(ScrollerView.OVER_SCROLL_NEVER);
        scrollerView.setHorizontalScrollBarEnabled(false);
        scrollerView.setVerticalScrollBarEnabled(false);
        // Replaces anything already in the scroll view with the inflated content.
        scrollerView.removeAllViews();
        scrollerView.addView(content);
        scrollerView.setFocusableInTouchMode(true);
        scrollerRefresh.setScrollerViewListener(new ScrollerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollerView who, int x, int y, int oldx, int oldy) {
            }
        });
        scrollerRefresh.setOnRefreshListener(new RefreshBase.RefreshListener<ScrollerView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ScrollerView> refreshView) {
                completeRefreshForTab();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ScrollerView> refreshView) {
                loadMoreForTab();
            }
        });
        scrollerRefresh.setScrollLoadEnabled(true);
        scrollerRefresh.setPullLoadEnabled(true);
        scrollerRefresh.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // Raises the logo view above its siblings in the video area so the player does not cover
        // it.
        avLogo.bringToFront();
        fragmentContainer.removeAllViews();
        tabHost = new TabFragmentController();
        currentTab = new FragmentTab(getBaseContext());
        // All three slots share one FragmentTab object; the fragment for each slot comes from
        // tabClasses at the same index.
        tabs = new FragmentTab[] { currentTab, currentTab, currentTab };
        tabClasses = new Class[] { LectureIntroFragment.class, LectureCommentsFragment.class, LecturePayListFragment.class };
        tabHost.bind(this.getSupportFragmentManager(), this).setContainerId(R.id.fragment_continer).setTabs(tabs, tabClasses);
        // The cursor offset has to be measured before the first tab is selected, because selecting
        // a tab animates the cursor by multiples of it.
        initCursor();
        tabHost.onTabSelected(0);
        // The data provider and callback are set before load, so the player can fetch the
        // lecture's media and try-look time from this activity.
        videoPlayer.setScreenMode(MediaController.ScreenMode.NORMAL).setDataProvider(this).setVideoPlayCallback(playCallback);
        videoPlayer.load();
    }

    @Override
    public TitleBarConfig getActivityHelper() {
        final TitleBarConfig config = ViewConfigBuilder.createViewConfig(this);
        config.setTranslucent(true);
        return config;
    }
}
