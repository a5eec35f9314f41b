/*
 * Hosts a two-page pager of received and completed referrals, with the same label coloring and
 * sliding cursor as the apply screen, plus a count view raised above its siblings. The activity
 * also acts as the session ResultCallback: getSessionListener returns it, and onResult reloads the
 * receive list through ZhuanZhenReceiveFragment.instance when a matching consultation event
 * arrives. getRequestType reports MessageType.REFERRAL. Its finish override starts the home screen
 * first whenever ActivityStack reports none on the stack.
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

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;
import com.dratarex.model.MessageType;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 说明：转诊相关
 */
@ContentView(R.layout.activity_zhuanzhen_receive)
public class ZhuanzhenReceiveActivity extends BaseActivity implements ResultCallback, FragmentPager.ItemChangeListener {
    /**
     * Assigned in initViews; nothing in this class resets it.
     */
    public static ZhuanzhenReceiveActivity currentInstance;
    @ViewInject(R.id.tv_caption)
    private TextView caption;
    @ViewInject(R.id.tv_going_count)
    public TextView goingCountView;

    @ViewInject(R.id.ongoing)
    private TextView ongoingTab;
    @ViewInject(R.id.finish)
    private TextView finishTab;

    @ViewInject(R.id.fragment_continer)
    private FragmentPager pager;
    private FragmentTab tab;
    private FragmentTab[] tabs;
    private Class<? extends Fragment>[] pageClasses;

    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursor;

    public int currentPosition = 0;
    private float cursorOffset = 0;

    private void setupTabs() {
        tab = new FragmentTab(getBaseContext());
        tabs = new FragmentTab[]{tab, tab};
        // Page 0 is the receive list and page 1 the completed list, matching the ongoing and
        // finish labels.
        pageClasses = new Class[]{ZhuanZhenReceiveFragment.class, ZhuanZhenCompletedFragment.class};

        pager.bindFragmentManager(getSupportFragmentManager(), this)
                .setCanScroll(true)
                .setupTabsAndFragments(tabs, pageClasses);

        initCursor();
        // Raised after the pager is set up, so the count view is drawn above views that overlap
        // it.
        goingCountView.bringToFront();

        // 默认显示首页
        pager.setCurrentItem(0);
    }

    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the screen width in pixels, for example 720 on a 1440-pixel screen; page p's cursor
        // sits p times this from its laid-out spot.
        cursorOffset = dm.widthPixels / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        int width = layoutParams.width;
        // Centres the cursor in the first slot: with offset 720 and width 120 the margin is 360 -
        // 60 = 300.
        layoutParams.setMargins((int) (cursorOffset / 2 - width / 2), 0, 0, 0);
        cursor.setLayoutParams(layoutParams);
    }

    private void updateTabColors(int fromPosition, int toPosition) {
        // Only positions 0 and 1 change colors; the cursor moves for any position.
        if (toPosition == 0) {
            ongoingTab.setTextColor(getResources().getColor(R.color.blue));
            finishTab.setTextColor(getResources().getColor(R.color.black));
        } else if (toPosition == 1) {
            ongoingTab.setTextColor(getResources().getColor(R.color.black));
            finishTab.setTextColor(getResources().getColor(R.color.blue));
        }

        moveCursor(fromPosition, toPosition);
    }

    private void moveCursor(int fromPosition, int toPosition) {
        float fromxDelta = fromPosition * cursorOffset;
        float toxDelta = toPosition * cursorOffset;
        TranslateAnimation translateAnimation = new TranslateAnimation(fromxDelta, toxDelta, 0, 0);
        // Keeps the cursor at toxDelta after the 300 ms animation, since the view's own position
        // never changes.
        translateAnimation.setFillAfter(true);

        translateAnimation.setDuration(300);

        cursor.startAnimation(translateAnimation);
    }

    /**
     * A click handler overload; the no-argument finish below is the one that closes the screen.
     */
    @Event(R.id.finish)
    private void finish(View v) {
        pager.setCurrentItem(1);
    }

    @Event(R.id.ongoing)
    private void ongoing(View v) {
        pager.setCurrentItem(0);
    }

    @Override
    public void onResult(int dataType, EventMessage eventMessage) {
        // Reacts only to onApplyConsultation events with messageType 0. It reloads the receive list
        // from its first page, and only if that fragment currently exists.
        if (dataType == ChatMessage.EventCode.onApplyConsultation && eventMessage.id == 0) {
            if (ZhuanZhenReceiveFragment.instance != null) {
                ZhuanZhenReceiveFragment.instance.reload();
            }
        }
    }

    @Override
    public boolean boforeItemChangedItemEnable(int position) {
        return true;
    }

    @Override
    public void controlItemEnable(int position, boolean enable) {
    }

    @Override
    public void finish() {
        // Activity's default back handling calls finish(), so this check also runs when the user
        // presses back.
        if (!ActivityStack.containsHomeActivity()) {
            startActivity(new Intent(this, YunYiDoctorActivity.class));
        }

        super.finish();
    }

    @Override
    public ResultCallback getSessionListener() {
        // Returning this routes session results to onResult in this class.
        return this;
    }

    @Override
    public void onItemChanged(int index, int position, String title) {
        currentPosition = position;
        // Moving to page 1 animates from page 0, and any other position animates from page 1.
        updateTabColors(currentPosition == 1 ? 0 : 1, position);
    }

    @Override
    public int getRequestType() {
        return MessageType.REFERRAL;
    }

    @Override
    public void initViews() {
        // Stored before the tabs and fragments are set up.
        currentInstance = this;

        caption.setText(getString(R.string.zhuanzhen_receive));

        setupTabs();
    }
}
