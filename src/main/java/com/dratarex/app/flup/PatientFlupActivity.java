/*
 * Shows patients in three tabs, out-hospital, in-hospital and clinic, hosted by a
 * TabFragmentController in one container. setupTabs binds the three fragment classes, sizes the
 * cursor image and selects the first tab. The controller then calls onItemChanged, which recolours
 * the header texts and slides the cursor from the old tab to the new one. Only the out-hospital
 * header switches tabs; the other two show a not-open toast.
 */
package com.dratarex.app.flup;

import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访
 */
@ContentView(R.layout.activity_patient_flup)
public class PatientFlupActivity extends BaseActivity implements TabFragmentController.TabChangeListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleText;

    @ViewInject(R.id.out)
    private TextView outText;
    @ViewInject(R.id.in)
    private TextView inText;
    @ViewInject(R.id.menzhen)
    private TextView menzhenText;

    @ViewInject(R.id.fragment_continer)
    private FrameLayout fragmentContainer;

    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursorImage;

    private FragmentTab currentTab;
    private FragmentTab[] tabs;
    private Class<? extends Fragment>[] fragmentClasses;
    public TabFragmentController tabController;
    public int currentIndex = 0;

    private float cursorOffset = 0;

    private void setupTabs() {
        fragmentContainer.removeAllViews();
        tabController = new TabFragmentController();
        currentTab = new FragmentTab(getBaseContext());
        // The same FragmentTab instance fills all three slots, and each position here matches the
        // same position in fragmentClasses.
        tabs = new FragmentTab[]{currentTab,currentTab, currentTab};
        fragmentClasses = new Class[]{
                OutHospitalPatientFragment.class, InHospitalPatientFragment.class,ClinicPatientFragment.class};

        tabController.bind(getSupportFragmentManager(), this).setContainerId(R.id.fragment_continer).setTabs(tabs, fragmentClasses);
        // The cursor must be measured before the first tab is selected, because selection moves it
        // in steps of cursorOffset.
        initCursor();
        tabController.onTabSelected(0);
    }

    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // One tab's width in pixels; the division is on integers, so a 1081-pixel screen gives
        // 360.
        cursorOffset = dm.widthPixels / 3;
        Matrix matrix = new Matrix();

        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)cursorImage.getLayoutParams();
        int cursorWidth = p.width;
        // The left margin centres the cursor in the first third; with an offset of 360 and a
        // 100-pixel cursor it is 180 - 50 = 130.
        p.setMargins((int) (cursorOffset/2-(cursorWidth/2)),0,0,0);
        cursorImage.setLayoutParams(p);

    }

    /**
     * Index 0 highlights out, 1 highlights in and 2 highlights menzhen, matching the fragment
     * order; any other index keeps the colours but still moves the cursor.
     */
    private void selectTab(int lastIndex,int newIndex) {
        // 更新导航条文字颜色
        if (newIndex == 0) {
            outText.setTextColor(getResources().getColor(R.color.blue));
            menzhenText.setTextColor(getResources().getColor(R.color.black));
            inText.setTextColor(getResources().getColor(R.color.black));
        } else if (newIndex == 1) {
            outText.setTextColor(getResources().getColor(R.color.black));
            menzhenText.setTextColor(getResources().getColor(R.color.black));
            inText.setTextColor(getResources().getColor(R.color.blue));
        } else if (newIndex == 2) {
            outText.setTextColor(getResources().getColor(R.color.black));
            menzhenText.setTextColor(getResources().getColor(R.color.blue));
            inText.setTextColor(getResources().getColor(R.color.black));
        }
        this.animateCursor(lastIndex,newIndex);
    }

    private void animateCursor(int lastIndex ,int newtIndex) {

        // Positions are multiples of one tab width, so moving from tab 0 to tab 2 with an offset
        // of 360 animates from 0 to 720; fillAfter keeps the cursor at the end point until the
        // next animation starts from lastIndex.
        final float from = cursorOffset * lastIndex;
        final float to = cursorOffset * newtIndex;

        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorImage.startAnimation(animation);
    }




    /**
     * Tapping the in-hospital header only shows a toast and never changes the tab.
     */
    @Event(R.id.in)
    private void in(View view){

        showToast(getStringRes(R.string.flup_not_open));
    }


    @Event(R.id.menzhen)
    private void menzhen(View view){

        showToast(getStringRes(R.string.flup_not_open));

    }

    @Event(R.id.out)
    private void out(View view){
        // Selecting tab 0 goes through the controller, which reports back through onItemChanged.
        tabController.onTabSelected(0);
    }

    /**
     * Every tab change is allowed.
     */
    @Override
    public boolean boforeItemChangedItemEnable(int tabIndex) {
        return true;
    }

    @Override
    public void controlItemEnable(boolean isEnable) {

    }

    @Override
    public void onItemChanged(int lastIndex,int curIndex,String fragmentClassThis) {
        // Recorded before the header is updated, and readable from outside because the field is
        // public.
        currentIndex = curIndex;
        this.selectTab(lastIndex,curIndex);
    }

    @Override
    public void initViews() {
        titleText.setText(R.string.flup_patient_flup);
        setupTabs();
    }


}
