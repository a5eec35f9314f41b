/*
 * A vertical LinearLayout that stacks a header LoadingLayout, a FrameLayout holding the content
 * view, and a footer LoadingLayout. Negative top and bottom padding hide the header and footer,
 * and the wrapper is resized to the layout's full height. Pulling scrolls this layout itself: a
 * negative scrollY exposes the header and a positive one exposes the footer. onInterceptTouchEvent
 * claims drags using the subclass's isReadyForPullDown/isReadyForPullUp, and onTouchEvent scrolls
 * by a damped distance and updates pullDownState/pullUpState. On release, startRefreshing or
 * startLoading notifies the listener while SmoothScrollRunnable animates to the resting position.
 * onPullDownRefreshComplete or onPullUpRefreshComplete must be called to leave REFRESHING and hide
 * the header or footer.
 */
package com.dratarex.components.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的基类：头部在内容上方，底部在内容下方，都藏在边界外；
 * 内容到顶时下拉露出头部，松开后刷新；内容到底时上拉露出底部，松开后加载更多。
 *
 * @param <T> 被包装的可刷新View
 */
public abstract class RefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新监听：下拉刷新与上拉加载
     */
    public interface RefreshListener<V extends View> {
        /**
         * Called from startRefreshing when a released pull-down enters REFRESHING;
         * doPullRefreshing does not call it.
         */
        void onPullDownToRefresh(RefreshBase<V> refreshView);

        void onPullUpToRefresh(RefreshBase<V> refreshView);
    }

    /** 头部、底部的状态 */
    public enum State {
        /**
         * NONE is only the initial value; completion moves a side to RESET.
         */
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
    }

    /** 拖动距离与手指移动距离之比的倒数 */
    private static final float OFFSET_RADIO = 2.5f;
    /** 回滚动画时长 */
    private static final int SCROLL_DURATION = 150;

    private RefreshListener<T> refreshListener;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int headerHeight;
    private int footerHeight;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private boolean interceptEventEnabled = true;
    /**
     * Set when a move is claimed as a pull; intercept and onTouchEvent share it, and down, up and
     * cancel clear it.
     */
    private boolean handledTouchEvent = false;
    private boolean hasMoreData = true;
    private int touchSlop;
    /**
     * Y of the last processed event; each move delta is measured from it.
     */
    private float lastMotionY = -1;
    private State pullDownState = State.NONE;
    private State pullUpState = State.NONE;
    T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private SmoothScrollRunnable smoothScrollRunnable;

    public RefreshBase(Context context) {
        this(context, null);
    }

    public RefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = createHeaderLoadingLayout(context);
        footerLayout = createFooterLoadingLayout(context);
        // This runs inside the superclass constructor, so fields declared in a subclass are not
        // yet assigned when createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The height of 10 is a placeholder; onSizeChanged replaces it with this layout's own
        // height.
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 头部和底部的固定高度
        headerHeight = headerLayout.getContentSize();
        footerHeight = footerLayout.getContentSize();
        // For example, with 60dp layouts at density 3 both heights are 180px, so the header sits
        // 180px above the top edge and a scrollY of -180 shows it fully.
        setPadding(0, -headerHeight, 0, -footerHeight);
    }

    /** 创建被包装的可刷新View */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容是否已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullDown();

    /** 内容是否已在底部，可以上拉 */
    public abstract boolean isReadyForPullUp();

    /**
     * These factory hooks are also called during construction, before any subclass fields are
     * assigned.
     */
    protected LoadingLayout createHeaderLoadingLayout(Context context) {
        return new LoadingLayout(context, true);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context) {
        return new LoadingLayout(context, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 内容区占满本View的高度，头部底部在可见区外
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
        // Params are updated only when the height differs, which avoids a relayout loop;
        // requestLayout is posted so it runs after the current layout pass.
        if (lp.height != h) {
            lp.height = h;
            refreshableViewWrapper.setLayoutParams(lp);
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Only vertical is allowed because all pull logic works on the Y axis and the header and
        // footer are stacked vertically.
        if (orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("This class only supports VERTICAL orientation.");
        }
        super.setOrientation(orientation);
    }

    // ---------------- 属性 ----------------

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(RefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    /** 滚动到底部时自动加载更多（由有滚动底部的子类实现） */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled && headerLayout != null;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled && footerLayout != null;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return pullDownState == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return pullUpState == State.REFRESHING;
    }

    /** 是否还有更多数据可加载 */
    public boolean isHasMoreData() {
        return hasMoreData;
    }

    /** 设置是否还有更多数据；没有时上拉不再加载，底部显示“没有更多数据了” */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // The footer text is not changed during a load; onPullUpRefreshComplete applies
        // hasMoreData once the load finishes.
        if (!isPullLoading()) {
            footerLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    /** 设置头部的最后更新时间 */
    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.setLastUpdatedLabel(label);
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    // ---------------- 刷新控制 ----------------

    /** 下拉刷新完成：收起头部 */
    public void onPullDownRefreshComplete() {
        // Has no effect unless a refresh is running, so extra calls do nothing.
        if (isPullRefreshing()) {
            pullDownState = State.RESET;
            onStateChanged(State.RESET, true);
            headerLayout.setState(State.RESET);
            resetHeaderLayout();
        }
    }

    /** 上拉加载完成：收起底部 */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            pullUpState = State.RESET;
            onStateChanged(State.RESET, false);
            footerLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
            resetFooterLayout();
        }
    }

    /** 代码触发一次下拉刷新：只露出刷新中的头部，不通知监听（调用者自己加载） */
    public void doPullRefreshing() {
        // Runs on a later turn of the UI thread's message queue; the scroll to -headerHeight
        // happens even when showRefreshing finds a refresh already running.
        post(new Runnable() {
            @Override
            public void run() {
                showRefreshing();
                smoothScrollTo(-headerHeight, SCROLL_DURATION);
            }
        });
    }

    /** 状态改变时调用，子类用来更新自己的加载底部 */
    protected void onStateChanged(State state, boolean isPullDown) {
    }

    protected void startRefreshing() {
        // The listener is notified only when showRefreshing actually switches the header into
        // REFRESHING.
        if (showRefreshing() && refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /** 头部进入刷新状态；已在刷新时返回false */
    private boolean showRefreshing() {
        if (isPullRefreshing()) {
            return false;
        }
        pullDownState = State.REFRESHING;
        onStateChanged(State.REFRESHING, true);
        headerLayout.setState(State.REFRESHING);
        return true;
    }

    /**
     * hasMoreData is not checked here; this is safe to rely on because pullFooterLayout never sets
     * RELEASE_TO_REFRESH without more data, and onTouchEvent calls this method only in that state.
     */
    protected void startLoading() {
        if (isPullLoading()) {
            return;
        }
        pullUpState = State.REFRESHING;
        onStateChanged(State.REFRESHING, false);
        footerLayout.setState(State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    // ---------------- 手势 ----------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!interceptEventEnabled || (!isPullLoadEnabled() && !isPullRefreshEnabled())) {
            return false;
        }
        final int action = event.getAction();
        // Up and cancel end any claim and leave the event to the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            handledTouchEvent = false;
            return false;
        }
        // After a move has been claimed, every later move is taken for this view's onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && handledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                handledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getY() - lastMotionY;
                // While refreshing or loading, even moves below the slop are checked, so the user
                // can drag an exposed header or footer.
                if (Math.abs(deltaY) > touchSlop || isPullRefreshing() || isPullLoading()) {
                    // For example, with a slop of 24 at the list's top, a 30px downward drag gives
                    // deltaY=30 > 0.5 and is claimed; an upward drag at scrollY 0 is claimed only
                    // if the footer conditions hold.
                    lastMotionY = event.getY();
                    // 已经拉出头部或在顶部向下拉；已经拉出底部或在底部向上拉
                    handledTouchEvent = (isPullRefreshEnabled() && isReadyForPullDown() && (getScrollY() < 0 || deltaY > 0.5f))
                            || (isPullLoadEnabled() && isReadyForPullUp() && (getScrollY() > 0 || deltaY < -0.5f));
                }
                break;
            default:
                break;
        }
        return handledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                handledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger distance is divided by OFFSET_RADIO; for example, a 50px move scrolls
                // the layout 20px.
                final float deltaY = ev.getY() - lastMotionY;
                lastMotionY = ev.getY();
                // The header side is chosen when it is already out, or when at rest and moving
                // down; everything else counts as the footer side.
                boolean pullingHeader = getScrollY() < 0 || (getScrollY() == 0 && deltaY > 0);
                if (pullingHeader && isPullRefreshEnabled() && isReadyForPullDown()) {
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else if (!pullingHeader && isPullLoadEnabled() && isReadyForPullUp()) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else {
                    // A move that neither side can use drops the claim, though this layout keeps
                    // receiving the current gesture.
                    handledTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a pull this class claimed is finished here.
                if (handledTouchEvent) {
                    handledTouchEvent = false;
                    if (getScrollY() < 0) {
                        // A refresh starts only if the header was pulled past its height;
                        // resetHeaderLayout then rests at -headerHeight while refreshing, and
                        // otherwise returns to 0.
                        if (pullRefreshEnabled && pullDownState == State.RELEASE_TO_REFRESH) {
                            startRefreshing();
                            handled = true;
                        }
                        resetHeaderLayout();
                    } else if (getScrollY() > 0) {
                        if (isPullLoadEnabled() && pullUpState == State.RELEASE_TO_REFRESH) {
                            startLoading();
                            handled = true;
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /** 拉动头部，delta为正表示向下 */
    protected void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // An upward move that would cross 0 snaps to 0, so a header pull never turns into a footer
        // pull; for example, scrollY -10 with delta -15 gives 5 >= 0 and snaps.
        if (delta < 0 && (oldScrollY - delta) >= 0) {
            scrollTo(0, 0);
            return;
        }
        // The cast truncates toward zero, so deltas under 1px do not scroll.
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (isPullRefreshEnabled() && !isPullRefreshing()) {
            // For example, with a header height of 180, a scrollY of 200 gives RELEASE_TO_REFRESH
            // and 150 gives PULL_TO_REFRESH; during a refresh the state stays REFRESHING.
            pullDownState = scrollY > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            headerLayout.setState(pullDownState);
            onStateChanged(pullDownState, true);
        }
    }

    /** 拉动底部，delta为负表示向上 */
    protected void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // This mirrors the header guard: a downward move that would cross 0 snaps to 0.
        if (delta > 0 && (oldScrollY - delta) <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (isPullLoadEnabled() && !isPullLoading()) {
            // With no more data the footer shows NO_MORE_DATA and never reaches
            // RELEASE_TO_REFRESH, so releasing it does not load.
            if (!hasMoreData) {
                pullUpState = State.NO_MORE_DATA;
            } else {
                pullUpState = scrollY > footerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            }
            footerLayout.setState(pullUpState);
            onStateChanged(pullUpState, false);
        }
    }

    /** 松手后头部回到刷新位置或收起 */
    protected void resetHeaderLayout() {
        // During a refresh the header rests fully shown; otherwise it hides.
        smoothScrollTo(isPullRefreshing() ? -headerHeight : 0, SCROLL_DURATION);
    }

    protected void resetFooterLayout() {
        smoothScrollTo(isPullLoading() ? footerHeight : 0, SCROLL_DURATION);
    }

    private void smoothScrollTo(int newScrollValue, long duration) {
        // Stopping the running animation first keeps two runnables from fighting over scrollY.
        if (smoothScrollRunnable != null) {
            smoothScrollRunnable.stop();
        }
        int oldScrollValue = getScrollY();
        // No animation is posted when the scroll is already at the target.
        if (oldScrollValue != newScrollValue) {
            smoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
            post(smoothScrollRunnable);
        }
    }

    /** 回滚动画 */
    private final class SmoothScrollRunnable implements Runnable {
        private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        private final int scrollToY;
        private final int scrollFromY;
        private final long duration;
        private boolean continueRunning = true;
        private long startTime = -1;

        SmoothScrollRunnable(int fromY, int toY, long duration) {
            this.scrollFromY = fromY;
            this.scrollToY = toY;
            this.duration = duration;
        }

        @Override
        public void run() {
            // A duration of zero or less jumps straight to the target.
            if (duration <= 0) {
                scrollTo(0, scrollToY);
                return;
            }
            // The first run only records the start time and does not move.
            if (startTime == -1) {
                startTime = SystemClock.uptimeMillis();
            } else {
                // Progress is in thousandths of the duration, clamped to 0..1000. For example,
                // 75ms into 150ms gives 500, and the default decelerate curve gives 0.75; from
                // -180 to 0, deltaY is -135 and the scroll moves to -45.
                long normalizedTime = (1000 * (SystemClock.uptimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final int deltaY = Math.round((scrollFromY - scrollToY)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                scrollTo(0, scrollFromY - deltaY);
            }
            // The runnable reposts about every 16ms until the target is reached or stop is called.
            if (continueRunning && scrollToY != getScrollY()) {
                postDelayed(this, 16);
            }
        }

        void stop() {
            continueRunning = false;
            // Removes any pending post, so a stopped animation does not move again.
            removeCallbacks(this);
        }
    }

    /**
     * 头部/底部的加载提示：进度圈、状态文字、最后更新时间
     */
    public static class LoadingLayout extends LinearLayout {
        private final boolean header;
        private final ProgressBar progressBar;
        private final TextView hintView;
        private final TextView timeView;
        private final int contentSize;
        private State state = State.NONE;

        public LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // This 60dp height is what RefreshBase reads as the header and footer height for
            // padding and thresholds.
            contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    context.getResources().getDisplayMetrics());
            setMinimumHeight(contentSize);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.INVISIBLE);
            addView(progressBar);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            hintView = new TextView(context);
            hintView.setTextColor(Color.GRAY);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeView = new TextView(context);
            timeView.setTextColor(Color.GRAY);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setVisibility(View.GONE);
            texts.addView(hintView);
            texts.addView(timeView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left margin is one sixth of the height, which is 10dp.
            lp.leftMargin = contentSize / 6;
            addView(texts, lp);
            setState(State.RESET);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is forced to contentSize whatever the parent asks, so the measured height
            // always matches getContentSize.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentSize, MeasureSpec.EXACTLY));
        }

        public int getContentSize() {
            return contentSize;
        }

        public State getState() {
            return state;
        }

        public String getHintText() {
            return hintView.getText().toString();
        }

        public void setLastUpdatedLabel(CharSequence label) {
            // A null or empty label hides the time row.
            timeView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
            timeView.setText(label == null ? null : "最后更新：" + label);
        }

        public void setState(State state) {
            this.state = state;
            // INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift
            // when loading starts.
            progressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.INVISIBLE);
            switch (state) {
                case RELEASE_TO_REFRESH:
                    hintView.setText(header ? "松开后刷新" : "松开后加载");
                    break;
                case REFRESHING:
                    hintView.setText("正在加载...");
                    break;
                case NO_MORE_DATA:
                    hintView.setText("没有更多数据了");
                    break;
                // The default case covers NONE, RESET and PULL_TO_REFRESH.
                default:
                    hintView.setText(header ? "下拉可以刷新" : "上拉可以加载更多");
                    break;
            }
        }
    }
}
