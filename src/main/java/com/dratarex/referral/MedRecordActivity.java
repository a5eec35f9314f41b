/*
 * Shows one inpatient stay's long-term orders, temporary orders, lab results and exam results as
 * four tabs, with a sliding cursor under the header. initViews fills stay from the intent extras,
 * sizes the cursor, then binds the four fragment classes to a TabFragmentController. Clicks on the
 * header row are passed to the controller. Its onItemChanged callback moves the focus and the
 * cursor, then pushes the new index to each tab fragment instance that already exists.
 */
package com.dratarex.referral;

import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.modules.patient.emrtabs.EmrExamTab;
import com.dratarex.app.modules.patient.emrtabs.EmrLabTab;
import com.dratarex.app.modules.patient.emrtabs.LongOrdersTab;
import com.dratarex.app.modules.patient.emrtabs.TempOrdersTab;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 病历等相关信息
 *
 */
@ContentView(R.layout.activity_ref_medrecorddetail)
public class MedRecordActivity extends BaseActivity implements
        TabFragmentController.TabChangeListener {

    /**
     * The stay whose inpatient code (REF_INPATIENTCODE) and hospital (REF_HOSPID) the referral or
     * consultation detail passed; the tabs ask for its orders, lab and exam results. Its date is
     * unknown, so the reports are asked for without a start date.
     */
    public CaseSeeRecord stay = new CaseSeeRecord();

    @Override
    public void initViews() {
        stay.setHospId(getIntExtra("REF_HOSPID"));
        stay.setPatientNo(getStringExtra("REF_INPATIENTCODE"));
        // No separate sequence number is read from the intent, so the inpatient code fills both
        // fields.
        stay.setSquenceNo(stay.getPatientNo());
        // Must run before initTabs(), whose selectTab() places the cursor using
        // cursorWidth. cursorWidth stays 0 until this sets it.
        initCursor();
        initTabs();
    }

    // 长期医嘱
    @ViewInject(R.id.mt_longorder)
    private FragmentTab mtLongOrderTab;
    @ViewInject(R.id.mt_longorder01)
    private FragmentTab mtLongOrderTab01;
    // 临时(短期)医嘱
    @ViewInject(R.id.mt_shortorder)
    private FragmentTab mtShortOrderTab;
    @ViewInject(R.id.mt_shortorder01)
    private FragmentTab mtShortOrderTab01;
    // 化验
    @ViewInject(R.id.mt_jianyan)
    private FragmentTab mtLabTab;
    @ViewInject(R.id.mt_jianyan01)
    private FragmentTab mtLabTab01;
    // 检查
    @ViewInject(R.id.mt_jiancha)
    private FragmentTab mtExamTab;
    @ViewInject(R.id.mt_jiancha01)
    private FragmentTab mtExamTab01;

    /**
     * Recreated by each initTabs call; this activity is registered as its TabChangeListener.
     */
    public TabFragmentController tabController;
    @ViewInject(R.id.fragment_continer)
    private FrameLayout contentFragment;
    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursor;
    /**
     * Width in pixels of one tab slot and of the cursor; the cursor's x offset is the tab index
     * times this value.
     */
    private float cursorWidth = 0;
    /**
     * TABS and FRAGMENTS are handed to setTabs in matching order: long orders, temporary orders,
     * lab, exam.
     */
    private FragmentTab[] TABS;
    /**
     * The clickable header row, in the same order as TABS, so a click on entry i selects index i.
     */
    private FragmentTab[] topFragments;
    private Class<? extends Fragment>[] FRAGMENTS;

    private void initTabs() {
        // Empties the container before the new controller is bound to it.
        contentFragment.removeAllViews();

        tabController = new TabFragmentController();
        TABS = new FragmentTab[]{mtLongOrderTab, mtShortOrderTab, mtLabTab,
                mtExamTab};
        topFragments = new FragmentTab[]{mtLongOrderTab01,mtShortOrderTab01,mtLabTab01,mtExamTab01};
        FRAGMENTS = new Class[]{LongOrdersTab.class, TempOrdersTab.class, EmrLabTab.class, EmrExamTab.class};
        tabController.bind(getSupportFragmentManager(), this).setContainerId(R.id.fragment_continer).setTabs(
                TABS, FRAGMENTS);
        // Each click listener captures its own final copy t of the loop index, because the
        // anonymous class cannot use the changing i.
        for (int i = 0; i < topFragments.length; ++i) {
            final int t = i;
            topFragments[t].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabController.onTabSelected(t);
                }
            });
        }

        // 首页数据初始化
        selectTab(0,0);
        // The selectTab(0,0) call above only sets focus and makes a zero-length cursor move. This
        // call hands index 0 to the controller, the same call a header click makes.
        tabController.onTabSelected(0);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int index) {
        return true;
    }

    @Override
    public void controlItemEnable(boolean enable) {

    }

    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division of the screen width by four. A 1080-pixel-wide screen gives 270, and so
        // does 1082, because the remainder is dropped.
        cursorWidth = dm.widthPixels / 4;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorWidth, 0);
        cursor.setImageMatrix(matrix);
        // The cast requires the cursor's parent to be a LinearLayout. The width is set to one slot
        // so the cursor spans a single tab.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
                .getLayoutParams();
        lp.width = (int) cursorWidth;
        cursor.setLayoutParams(lp);
    }

    @Override
    public void onItemChanged(int oldIndex, int newIndex, String tag) {
        // The tabs count from PatientEmrInhDetailActivity's record tab, which this screen lacks.
        notifyFragments(newIndex + 1);
        selectTab(oldIndex, newIndex);
    }

    /**
     * Focus goes only to the header entry at newIndex; every other entry loses it.
     */
    private void selectTab(int oldIndex, int newIndex) {
        for (int i = 0; i < topFragments.length; ++i) {
            topFragments[i].setTabFoucus(i == newIndex);
        }
        animateCursor(oldIndex, newIndex);
    }

    private void animateCursor(int fromX, int toX) {
        // Slides from fromX slots to toX slots. With cursorWidth 270, going from tab 0 to tab 2
        // moves from x 0 to x 540.
        Animation anim = new TranslateAnimation(fromX * cursorWidth, toX
                * cursorWidth, 0, 0);
        anim.setFillAfter(true);// True:图片停在动画结束位置
        anim.setDuration(300);
        cursor.startAnimation(anim);
    }

    /**
     * Each fragment class keeps a static instance that is null until the fragment is created. Null
     * instances are skipped, so only tabs already built learn the new index.
     */
    private void notifyFragments(int tabIndex) {
        if (LongOrdersTab.instance != null)
            LongOrdersTab.instance.setTabVisibility(tabIndex);
        if (TempOrdersTab.instance != null)
            TempOrdersTab.instance.setTabVisibility(tabIndex);
        if (EmrLabTab.instance != null)
            EmrLabTab.instance.setTabVisibility(tabIndex);
        if (EmrExamTab.instance != null)
            EmrExamTab.instance.setTabVisibility(tabIndex);
    }
}
