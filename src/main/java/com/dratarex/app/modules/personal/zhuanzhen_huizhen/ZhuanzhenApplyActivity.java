/*
 * Hosts a two-page swipeable pager of referral lists with two header labels and a sliding cursor
 * image beneath them. setupTabs binds the pager with this activity as its change listener, places
 * the cursor and selects page 0. Each page change then calls onItemChanged, which recolors the
 * labels and animates the cursor between the two half-width slots. Tapping a label switches pages,
 * and the add button opens GroupLinkListActivity with fixed extras.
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
import com.dratarex.app.modules.common.GroupLinkListActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 说明：转诊相关
 */
@ContentView(R.layout.activity_zhuanzhen_apply)
public class ZhuanzhenApplyActivity extends BaseActivity implements FragmentPager.ItemChangeListener {
    @ViewInject(R.id.tv_caption)
    private TextView caption;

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
        // Both pages share one FragmentTab object, and the fragment classes are paired with pages
        // by index: 0 pending, 1 own requests.
        tabs = new FragmentTab[]{tab, tab};
        pageClasses = new Class[]{ZhuanZhenPendingFragment.class, ZhuanZhenOwnRequestFragment.class};

        pager.bindFragmentManager(getSupportFragmentManager(), this)
                .setCanScroll(true)
                .setupTabsAndFragments(tabs, pageClasses);

        initCursor();

        // 默认显示首页
        pager.setCurrentItem(0);
    }

    /**
     * Splits the screen width into two slots. On a 1080-pixel screen cursorOffset is 540, and a
     * cursor 100 wide gets a left margin of 540/2 - 50 = 220, which centres it in the first half;
     * the matrix also shifts the image content by 540.
     */
    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The integer division happens before the value is stored as a float, so an odd width
        // drops its half pixel.
        cursorOffset = dm.widthPixels / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        int width = layoutParams.width;
        layoutParams.setMargins((int) (cursorOffset / 2 - width / 2), 0, 0, 0);
        cursor.setLayoutParams(layoutParams);
    }

    /**
     * Colors the label for toPosition blue and the other black. A position other than 0 or 1
     * leaves the colors alone but still moves the cursor.
     */
    private void updateTabColors(int fromPosition, int toPosition) {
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
        // Offsets are relative to the cursor's laid-out spot: page 0 maps to 0 and page 1 to
        // cursorOffset.
        float fromxDelta = fromPosition * cursorOffset;
        float toxDelta = toPosition * cursorOffset;
        TranslateAnimation translateAnimation = new TranslateAnimation(fromxDelta, toxDelta, 0, 0);
        // TranslateAnimation does not move the view itself, so fillAfter is what keeps the cursor
        // at its end position once the 300 ms run ends.
        translateAnimation.setFillAfter(true);

        translateAnimation.setDuration(300);

        cursor.startAnimation(translateAnimation);
    }

    /**
     * This one-argument method is a click handler, separate from Activity.finish().
     */
    @Event(R.id.finish)
    private void finish(View v) {
        pager.setCurrentItem(1);
    }

    @Event(R.id.ongoing)
    private void ongoing(View v) {
        pager.setCurrentItem(0);
    }


    @Event(R.id.add)
    private void initiate(View v) {
        Intent intent = new Intent(this, GroupLinkListActivity.class);
        // GROUP_TYPE 2, the caption, the caller name under "activity" and ZZ_HZ_REQTYPE 0 travel
        // as extras to the opened screen.
        putIntExtra(intent, "GROUP_TYPE", 2);
        putCaptionExtra(intent, getResources().getString(R.string.my_huizhen_patient));

        putStringExtra(intent, "activity", "ZhuanzhenActivity");
        putIntExtra(intent, "ZZ_HZ_REQTYPE", 0);
        startActivity(intent);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int position) {
        return true;
    }

    @Override
    public void controlItemEnable(int position, boolean enable) {
    }

    @Override
    public void onItemChanged(int index, int position, String title) {
        currentPosition = position;
        // The from position is inferred, not tracked: moving to page 1 animates from page 0, and
        // any other position animates from page 1.
        updateTabColors(currentPosition == 1 ? 0 : 1, position);
    }

    @Override
    public void initViews() {
        caption.setText(getString(R.string.zhuanzhen_apply));

        setupTabs();
    }
}
