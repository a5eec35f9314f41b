/*
 * Hosts a two-page pager for choosing a follow-up plan, with a plan-selection fragment on page 0
 * and a plan-list fragment on page 1. Pages switch through the two header labels or by swiping,
 * which is disabled in only-plan mode. A cursor image under the header slides by half the screen
 * width between the labels, and the active label turns blue. The patients, patient state and
 * only-show-plan flag read from the intent are exposed through public getters and the static
 * instance and onlyShowPlan fields.
 */
package com.dratarex.app.flup;

import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_flup_plan)
public class SelectPlupPlanActivity extends BaseActivity implements FragmentPager.ItemChangeListener {

    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;
    @ViewInject(R.id.plup_plan)
    private TextView tvPlupPlan;
    @ViewInject(R.id.patient_education)
    private TextView tvPatientEducation;
    @ViewInject(R.id.fragment_continer)
    private FragmentPager fragmentPager;

    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursorImage;

    @ViewInject(R.id.content)
    private View contentView;


    private FragmentTab tabPlan;
    private FragmentTab[] tabs;
    private Class<? extends Fragment>[] fragmentClasses;

    public int currentItem = 0;
    private float cursorOffset = 0;


    private void initPager() {
        fragmentPager.removeAllViews();

        tabPlan = new FragmentTab(getBaseContext());

        // Both tab positions use the same FragmentTab object.
        tabs = new FragmentTab[]{tabPlan, tabPlan};

        fragmentClasses = new Class[]{SelectFlupPlanFragment.class, PlanListFragment.class};

        fragmentPager.bindFragmentManager(getSupportFragmentManager(), this) //\u8BBE\u7F6Eactivity\u7684fragmentmanager
                .setupTabsAndFragments(tabs, fragmentClasses)         //\u8BBE\u7F6ETab\u4E0E\u9879\u9879\u7D22\u5F15\u5173\u8054\u7684fragment
                .setCanScroll(!onlyShowPlan);                                  //\u8BBE\u7F6E\u4E0B\u9762的tab \u662F否\u53EF\u4EE5\u5DE6\u53F3\u6EDA\u52A8

        initCursor();

        fragmentPager.setCurrentItem(0);//\u8BBE\u5B9A\u663E\u793E\u7B2C\u51E0\u4E2A
    }


    private void initCursor() {
        // Sets cursorOffset to half the screen width, rounded down before becoming a float, and
        // shifts the image matrix by that amount. The left margin then centres the cursor under
        // the first label: on a 1080-pixel screen the offset is 540, and a 60-pixel wide cursor
        // gets a margin of 270 - 30 = 240.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        cursorOffset = displayMetrics.widthPixels / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorImage.getLayoutParams();
        int padding = params.width;
        params.setMargins((int) ((cursorOffset / 2) - (padding / 2)), 0, 0, 0);
        cursorImage.setLayoutParams(params);

    }

    @Event(R.id.patient_education)
    private void patientEducation(View vv) {
        fragmentPager.setCurrentItem(1);
    }

    @Event(R.id.plup_plan)
    private void plupPlan(View v) {
        fragmentPager.setCurrentItem(0);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int curItem) {
        return true;
    }

    @Override
    public void controlItemEnable(int curItem, boolean enable) {

    }


    /**
     * Static, so it keeps its value across instances until the next initViews overwrites it.
     */
    public static boolean onlyShowPlan = false;//只显示随访计划不显示患教

    @Override
    public void onItemChanged(int curItem, int nextItem, String title) {
        currentItem = nextItem;
        // With two pages, the page being left is always the other one: moving to page 1 animates
        // from 0, and moving to page 0 animates from 1.
        updateTabColor(currentItem == 1 ? 0 : 1, nextItem);
    }

    private void updateTabColor(int currentItem, int nextItem) {
        if (nextItem == 0) {
            tvPlupPlan.setTextColor(getResources().getColor(R.color.blue));
            tvPatientEducation.setTextColor(getResources().getColor(R.color.black));
        } else if (nextItem == 1) {
            tvPlupPlan.setTextColor(getResources().getColor(R.color.black));
            tvPatientEducation.setTextColor(getResources().getColor(R.color.blue));
        }
        moveCursor(currentItem, nextItem);
    }

    /**
     * 移动光标
     *
     * @param currentItem 当前按钮
     * @param nextItem    下个按钮
     */
    private void moveCursor(int currentItem, int nextItem) {
        // Slides from offset times the old index to offset times the new one: from 0 to 540 when
        // moving to page 1 on a 1080-pixel screen.
        Animation animation = new TranslateAnimation(cursorOffset * currentItem, cursorOffset * nextItem, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursorImage.startAnimation(animation);
    }


    private List<Patient> patients;

    public List<Patient> getPatients() {
        return patients;
    }

    public int getPatientState() {
        return patientState;
    }

    /**
     * Set in initViews, so it refers to the most recently created instance.
     */
    public static SelectPlupPlanActivity instance;

    private int patientState = -1;

    @Override
    public void initViews() {
        instance = this;
        patients = getIntegerListExtra("PATIENT_LIST");
        onlyShowPlan = getBooleanExtra("PLAN_ONLYSHOWPLAN", false);

        tvCaption.setText(onlyShowPlan ? R.string.flup_select_flup_flupplan : R.string.flup_select_flup_plan);

        // Overwrites the -1 default with the PATIENT_STATE extra.
        patientState = getIntExtra("PATIENT_STATE");


        if (onlyShowPlan) {
            contentView.setVisibility(View.GONE);
        }

        initPager();//初始化加载
    }


}
