/*
 * Two-tab screen for consultation requests: tab 0 holds HuizhenRequestListFragment and tab 1 holds
 * HuizhenCompletedListFragment, both hosted by a FragmentPager. initViews sets the caption and
 * calls setupTabs, which binds the pager, places the underline cursor and selects tab 0. Clicking
 * a tab label only moves the pager. The pager then calls onItemChanged, which recolours the labels
 * and slides the cursor, so currentIndex and the visuals follow the pager and not the clicks. The
 * initiate button opens a patient group list to start a new request.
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
 * 会诊申请列表界面
 */
@ContentView(R.layout.activity_huizhen_apply)
public class HuiZhenApplyActivity extends BaseActivity implements FragmentPager.ItemChangeListener {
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
    /**
     * Half the screen width in pixels: how far the cursor moves between the two tabs.
     */
    private float cursorOffset = 0;
    public int currentIndex = 0;

    private void setupTabs() {
        fragmentTab = new FragmentTab(getBaseContext());
        fragmentTabs = new FragmentTab[]{fragmentTab, fragmentTab};
        fragmentClasses = new Class[]{
                HuizhenRequestListFragment.class,
                HuizhenCompletedListFragment.class
        };

        fragmentPager.bindFragmentManager(getSupportFragmentManager(), this)
                .setCanScroll(true)
                .setupTabsAndFragments(fragmentTabs, fragmentClasses);

        initCursor();
        fragmentPager.setCurrentItem(0);
    }

    /**
     * Centres the cursor under the first tab. On a 1080-pixel-wide screen, cursorOffset becomes
     * 540 (the division is done in integers before assignment). A cursor 100 pixels wide then gets
     * a left margin of 540/2 - 100/2 = 220, which centres it in the left half.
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
     * Slides the cursor from index*cursorOffset to newPos*cursorOffset over 300 ms. setFillAfter
     * keeps it drawn at the end point, since a view animation does not move the view's real
     * position.
     */
    private void startCursorAnimation(int index, int newPos) {
        TranslateAnimation animation = new TranslateAnimation(index * cursorOffset,
                newPos * cursorOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorView.startAnimation(animation);
    }

    /**
     * This method takes a View, so it overloads Activity.finish() and does not replace it. The
     * "finish" label only switches to the completed tab.
     */
    @Event(R.id.finish)
    private void finish(View view) {
        fragmentPager.setCurrentItem(1);
    }

    @Event(R.id.ongoing)
    private void ongoing(View view) {
        fragmentPager.setCurrentItem(0);
    }

    /**
     * Opens GroupLinkListActivity with group type 2, request type 1 and the "activity" extra set
     * to "ZhuanzhenActivity". That screen reads these extras.
     */
    @Event(R.id.initiate)
    private void initiate(View view) {
        Intent toPatientInfo = new Intent(this, GroupLinkListActivity.class);
        putIntExtra(toPatientInfo, "GROUP_TYPE", 2);
        putCaptionExtra(toPatientInfo, getResources().getString(R.string.my_huizhen_patient));
        putStringExtra(toPatientInfo, "activity", "ZhuanzhenActivity");
        putIntExtra(toPatientInfo, "ZZ_HZ_REQTYPE", 1);
        startActivity(toPatientInfo);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int newPos) {
        return true;
    }

    @Override
    public void onItemChanged(int oldPos, int newPos, String tabTitle) {
        currentIndex = newPos;
        int index = currentIndex == 1 ? 0 : 1;
        updateTabColors(index, newPos);
    }

    @Override
    public void controlItemEnable(int i, boolean b) {
    }

    @Override
    public void initViews() {
        captionView.setText(getString(R.string.huizhen_apply));
        setupTabs();
    }
}
