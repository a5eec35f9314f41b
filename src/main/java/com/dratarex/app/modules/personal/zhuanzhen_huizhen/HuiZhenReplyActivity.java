/*
 * Two-tab screen for received consultations: tab 0 holds HuiZhenPendingFragment and tab 1 holds
 * HuiZhenCompletedFragment. It uses the same pager, label colours and cursor animation as the
 * apply screen. It also receives session events of type MessageType.CONSULTATION through
 * getSessionListener and onResult, and keeps itself in the static instance field while alive. On
 * finishing, it starts YunYiDoctorActivity first when ActivityStack reports no home activity, so
 * leaving lands on the home screen.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.model.EventMessage;
import com.dratarex.model.MessageType;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.listener.ResultCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_huizhen_reply)
public class HuiZhenReplyActivity extends BaseActivity implements ResultCallback, FragmentPager.ItemChangeListener {
    /**
     * Set in initViews and cleared in onDestroy only while it still points to this object, so an
     * older instance being destroyed does not wipe a newer one.
     */
    public static HuiZhenReplyActivity instance = null;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.ongoing)
    private TextView ongoingTab;
    @ViewInject(R.id.finish)
    private TextView finishTab;
    @ViewInject(R.id.fragment_continer)
    private FragmentPager fragmentPager;

    private FragmentTab fragmentTab;
    private FragmentTab[] fragmentTabs;
    private Class<? extends Fragment>[] fragmentClasses;

    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursorView;
    private float cursorOffset = 0;
    public int currentIndex = 0;
    /**
     * Raised with bringToFront in setupTabs so it draws above its sibling views in the header.
     */
    @ViewInject(R.id.tv_going_count)
    public TextView goingCountView;

    private void setupTabs() {
        fragmentTab = new FragmentTab(getBaseContext());
        fragmentTabs = new FragmentTab[]{fragmentTab, fragmentTab};
        fragmentClasses = new Class[]{
                HuiZhenPendingFragment.class,
                HuiZhenCompletedFragment.class
        };

        fragmentPager.bindFragmentManager(getSupportFragmentManager(), this)
                .setCanScroll(true)
                .setupTabsAndFragments(fragmentTabs, fragmentClasses);

        initCursor();
        goingCountView.bringToFront();
        fragmentPager.setCurrentItem(0);
    }

    /**
     * Same arithmetic as the apply screen: the offset is half the screen width, and the margin
     * centres the cursor in the left half, e.g. 540/2 - 100/2 = 220 for a 1080-pixel screen and a
     * 100-pixel cursor.
     */
    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWith = dm.widthPixels;
        cursorOffset = screenWith / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)cursorView.getLayoutParams();
        int width = param.width;
        param.setMargins((int)(cursorOffset / 2 - width / 2), 0, 0, 0);
        cursorView.setLayoutParams(param);
    }

    private void updateTabColors(int index, int newPos) {
        if (newPos == 0) {
            ongoingTab.setTextColor(getResources().getColor(R.color.blue));
            finishTab.setTextColor(getResources().getColor(R.color.black));
        } else if (newPos == 1){
            ongoingTab.setTextColor(getResources().getColor(R.color.black));
            finishTab.setTextColor(getResources().getColor(R.color.blue));
        }
        startCursorAnimation(index, newPos);
    }

    /**
     * Slides from index*cursorOffset to newPos*cursorOffset over 300 ms. setFillAfter keeps the
     * cursor at the end point.
     */
    private void startCursorAnimation(int index, int newPos) {
        TranslateAnimation animation = new TranslateAnimation(index * cursorOffset,
                newPos * cursorOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorView.startAnimation(animation);
    }

    @Override
    public void initViews() {
        // Published before setupTabs so other code can reach this screen while its tabs build.
        instance = this;
        captionView.setText(getString(R.string.huizhen_reply));
        setupTabs();
    }

    /**
     * Overloads finish with a View parameter; the finish() override below is separate and runs
     * whenever the activity actually finishes.
     */
    @Event(R.id.finish)
    private void finish(View view) {
        fragmentPager.setCurrentItem(1);
    }

    /**
     * Bound to the going view id and selects the pending tab.
     */
    @Event(R.id.going)
    private void ongoing(View view) {
        fragmentPager.setCurrentItem(0);
    }

    /**
     * Returns this activity as the session listener, so events arrive at onResult and are filtered
     * by getRequestType.
     */
    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    public void onResult(int type, EventMessage event) {
        // Only onApplyConsultation events with messageType 1 act here. They refresh
        // HuizhenRequestListFragment, which is a tab of the apply screen, and nothing happens when
        // none is live.
        if (type == ChatMessage.EventCode.onApplyConsultation && event.id == 1) {
            if (HuizhenRequestListFragment.currentInstance != null) {
                HuizhenRequestListFragment.currentInstance.reload();
            }
        }
    }

    @Override
    public int getRequestType() {
        return MessageType.CONSULTATION;
    }

    @Override
    public boolean boforeItemChangedItemEnable(int newPos) {
        return true;
    }

    @Override
    public void onItemChanged(int oldPos, int newPos, String tabTitle) {
        // Moving to tab 1 animates from 0 to cursorOffset; moving to tab 0 animates from
        // cursorOffset back to 0.
        currentIndex = newPos;
        int index = currentIndex == 1 ? 0 : 1;
        updateTabColors(index, newPos);
    }

    @Override
    public void controlItemEnable(int i, boolean b) {
    }

    /**
     * The home screen is started before super.finish, while this activity is still in the stack,
     * so there is always a screen to return to.
     */
    @Override
    public void finish() {
        if (!ActivityStack.containsHomeActivity()) {
            startActivity(new Intent(this, YunYiDoctorActivity.class));
        }
        super.finish();
    }

    /**
     * Clears the static reference only if it still holds this object, before the platform teardown
     * in super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
