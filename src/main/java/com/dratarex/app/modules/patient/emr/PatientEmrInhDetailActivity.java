/*
 * Shows one inpatient record. initViews inflates a content layout into the scroll view, binds its
 * views, sizes the two tab cursors, then requests the record by the seeId extra. Only when the
 * response parses to a record does initTabs build a TabFragmentController over five tabs and
 * showRecordHeader fill the patient header. Tab changes come back through onItemChanged, which
 * scrolls to the top, passes the new index to each tab fragment's static instance, moves both
 * cursors and stores selectedTab. The static instance field exposes the live activity, and
 * headerBar appears only once the scroll passes scrollHeader's measured height.
 */
package com.dratarex.app.modules.patient.emr;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.modules.patient.emrtabs.EmrExamTab;
import com.dratarex.app.modules.patient.emrtabs.EmrLabTab;
import com.dratarex.app.modules.patient.emrtabs.EmrRecordsTab;
import com.dratarex.app.modules.patient.emrtabs.LongOrdersTab;
import com.dratarex.app.modules.patient.emrtabs.TempOrdersTab;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.scrollview.ScrollerView;
import com.dratarex.components.util.DateTime;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*****
 * 电子病历
 */
@ContentView(R.layout.activity_emr_inhdetail)
public class PatientEmrInhDetailActivity extends BaseActivity implements TabFragmentController.TabChangeListener {
    /**
     * Holds the most recently created instance. It is assigned in initViews and cleared in
     * onDestroy.
     */
    public static PatientEmrInhDetailActivity instance;

    /**
     * Hosts contentView; its vertical scroll offset decides whether headerBar is shown.
     */
    @ViewInject(R.id.scrollview_inhdetail)
    private ScrollerView scrollView;

    //患者信息
    @ViewInject(R.id.patients_name)
    private TextView patientNameView;
    @ViewInject(R.id.patients_sex)
    private TextView patientSexView;
    @ViewInject(R.id.hosp_name)
    private TextView hospNameView;
    @ViewInject(R.id.tv_dept)
    private TextView deptNameView;
    @ViewInject(R.id.tv_doctor)
    private TextView doctorView;
    @ViewInject(R.id.tv_inhno)
    private TextView inhNoView;
    @ViewInject(R.id.tv_inh_date)
    private TextView inDateView;
    @ViewInject(R.id.tv_outh_date)
    private TextView outDateView;

    /**
     * Null until loadRecord's request parses a record; showRecordHeader and patientInfo both check
     * it before use.
     */
    private CaseSeeRecord emrRecord;
    /**
     * Created in initTabs, so it stays null if the record never loads.
     */
    public TabFragmentController tabController;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    private View contentView;
    /**
     * Shown only when the scroll offset reaches the measured height of scrollHeader; initTabs
     * brings it to the front so it draws over the scrolling content.
     */
    @ViewInject(R.id.ll_header_bar)
    private View headerBar;
    @ViewInject(R.id.ll_scroll_header)
    private View scrollHeader;

    //5个键
    @ViewInject(R.id.mt_bingli)
    private FragmentTab bingliTabTop;
    /**
     * Each tab exists twice, once under a plain id and once under an 01 id; the plain ones go to
     * tabController, while the 01 ones get click listeners and focus in selectTab.
     */
    @ViewInject(R.id.mt_bingli01)
    private FragmentTab bingliTabBottom;
    @ViewInject(R.id.mt_longorder)
    private FragmentTab longOrderTabTop;
    @ViewInject(R.id.mt_longorder01)
    private FragmentTab longOrderTabBottom;
    @ViewInject(R.id.mt_shortorder)
    private FragmentTab shortOrderTabTop;
    @ViewInject(R.id.mt_shortorder01)
    private FragmentTab shortOrderTabBottom;
    @ViewInject(R.id.mt_jianyan)
    private FragmentTab jianyanTabTop;
    @ViewInject(R.id.mt_jianyan01)
    private FragmentTab jianyanTabBottom;
    @ViewInject(R.id.mt_jiancha)
    private FragmentTab jianchaTabTop;
    @ViewInject(R.id.mt_jiancha01)
    private FragmentTab jianchaTabBottom;

    //5个Fragment容器
    @ViewInject(R.id.fragment_continer)
    private FrameLayout fragmentContainer;

    //滑动条
    @ViewInject(R.id.iv_header_cursor)
    private ImageView cursorTop;
    /**
     * Both cursors receive the same matrix, width and animation, so they stay at the same offset.
     */
    @ViewInject(R.id.iv_header_cursor01)
    private ImageView cursorBottom;

    /**
     * Filled in initTabs in the same order as topTabs and tabFragmentClasses; selectTab iterates
     * it, so it must not run before initTabs.
     */
    private FragmentTab[] bottomTabs;
    private FragmentTab[] topTabs;
    private Class<? extends Fragment>[] tabFragmentClasses;
    private int selectedTab = 0;
    /**
     * One fifth of the screen width, set in initCursors; animateCursor multiplies it by a tab
     * index to get a pixel offset.
     */
    private float cursorWidth = 0;

    @Override
    public void initViews() {
        // The injection below must run before initCursors. Fields for views inside the
        // inflated content layout stay unbound until then.
        PatientEmrInhDetailActivity.instance = this;
        captionText.setText("\u4f4f\u9662\u8be6\u60c5");
        // Inflated with no parent, so the root's own layout attributes are ignored and the scroll
        // view gives it default parameters when it is added.
        contentView = getLayoutInflater().inflate(R.layout.activity_emr_inhdetail_content, null);
        // Clears any existing children so contentView is the scroll view's only child.
        scrollView.removeAllViews();
        scrollView.addView(contentView);
        scrollView.setFocusableInTouchMode(true);
        // Binds the fields whose views live in contentView, such as the tabs, cursors, fragment
        // container and patient text views; before this they are null.
        x.view().inject(PatientEmrInhDetailActivity.this, contentView);
        initCursors();

        scrollView.setScrollerViewListener(new ScrollerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollerView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reads the scroll view's own offset. Example: with scrollHeader measured at 300
                // px, an offset of 299 hides headerBar and an offset of 300 shows it.
                if (scrollView.getScrollY() < scrollHeader.getMeasuredHeight())
                    headerBar.setVisibility(View.GONE);
                else
                    headerBar.setVisibility(View.VISIBLE);
            }
        });

        // Runs last because its success callback fills the views bound above.
        loadRecord();
    }

    /**
     * Builds the tab controller once the record has loaded. It runs only from loadRecord's
     * success path with a non-null record. The three arrays are matched by index, so entry i in
     * bottomTabs, topTabs and tabFragmentClasses must describe the same tab. Reordering one
     * without the others mismatches clicks and fragments.
     */
    private void initTabs() {
        // Removes any views left in the container before the controller places new fragments
        // there.
        fragmentContainer.removeAllViews();

        tabController = new TabFragmentController();
        bottomTabs = new FragmentTab[]{bingliTabBottom,
                longOrderTabBottom,
                shortOrderTabBottom,
                jianyanTabBottom,
                jianchaTabBottom};

        topTabs = new FragmentTab[]{bingliTabTop,
                longOrderTabTop,
                shortOrderTabTop,
                jianyanTabTop,
                jianchaTabTop};

        tabFragmentClasses = new Class[]{
                EmrRecordsTab.class,//电子病历
                LongOrdersTab.class,//长期医嘱
                TempOrdersTab.class,//临时医嘱

                EmrLabTab.class,//检验
                EmrExamTab.class,//检查

        };

        // Only topTabs are bound to the controller; bottomTabs are wired by hand in the loop
        // below.
        tabController
                .bind(getSupportFragmentManager(), this)
                .setContainerId(R.id.fragment_continer)
                .setTabs(topTabs, tabFragmentClasses);

        for (int i = 0; i < bottomTabs.length; i++) {
            // Copies the loop index into a final local so each listener keeps its own tab index.
            final int index = i;
            bottomTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabController.onTabSelected(index);
                }
            });
        }

        headerBar.bringToFront();

        // selectTab(0, 0) focuses the first bottom tab and starts the cursors at offset 0 before
        // the first fragment is selected.
        selectTab(0, 0);
        tabController.onTabSelected(0);
    }

    /**
     * 滑动条宽度
     */
    private void initCursors() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Both operands are int, so the division truncates before the float assignment: a 1080 px
        // width gives 216, and so does 1084.
        cursorWidth = dm.widthPixels / 5;
        Matrix matrix = new Matrix();
        // Shifts the cursor image content one cursor width to the right; the same Matrix object is
        // set on both images.
        matrix.postTranslate(cursorWidth, 0);
        cursorTop.setImageMatrix(matrix);//设定初始位置

        cursorBottom.setImageMatrix(matrix);//设定初始位置

        ViewGroup.LayoutParams lp = cursorTop.getLayoutParams();
        // The cast requires each cursor's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)lp;
        // Sizes the cursor to one tab's width, truncated to whole pixels.
        llp.width = (int)cursorWidth;
        cursorTop.setLayoutParams(llp);

        ViewGroup.LayoutParams lpBottom = cursorBottom.getLayoutParams();
        LinearLayout.LayoutParams llpBottom = (LinearLayout.LayoutParams)lpBottom;
        llpBottom.width = (int)cursorWidth;
        cursorBottom.setLayoutParams(llpBottom);
    }

    private void loadRecord() {
        int seeId = getIntExtra("seeId");

        showLoading();
        HttpApi.fetchCaseSeeRecord( seeId, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                emrRecord = ResponseParser.parseCaseSeeRecord(result);
                // A null parse shows a toast and leaves the tabs unbuilt, so tabController stays
                // null.
                if (emrRecord != null) {
                    initTabs();
                    showRecordHeader();
                }else{
                    showToast("\u6ca1\u6709\u627e\u5230\u7535\u5b50\u75c5\u5386\u4fe1\u606f");
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }

            @Override
            public void onError(String error) {
                showToast("\u6ca1\u6709\u627e\u5230\u7535\u5b50\u75c5\u5386\u4fe1\u606f");
            }
        });
    }

    private void showRecordHeader() {
        if (null != emrRecord) {
            patientNameView.setText(emrRecord.getMemName());
            // Sex code 0 picks the first label; any other value picks the second.
            patientSexView.setText(emrRecord.getMemSex() == 0 ? "\u7537" : "\u5973");

            hospNameView.setText(emrRecord.getHospName());
            deptNameView.setText(emrRecord.getDeptName());
            doctorView.setText(emrRecord.getDoctMainName());
            inhNoView.setText(emrRecord.getPatientNo());

            // Both dates share one try block, so if the in date fails to parse, the out date is
            // not set either; the header fields set above stay in place.
            try {
                inDateView.setText(DateTime.parse(emrRecord.getInDate(), "yyyy-MM-dd HH:mm:ss").toDateString());
                outDateView.setText(DateTime.parse(emrRecord.getOutDate(), "yyyy-MM-dd HH:mm:ss").toDateString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void selectTab(int from, int to) {
        for (int i = 0; i < bottomTabs.length; i++) {
            // Only the bottom tab at index to gets focus; every other bottom tab loses it.
            bottomTabs[i].setTabFoucus(i == to);
        }
        animateCursor(from, to);
    }

    private void animateCursor(int from, int to) {
        // Offsets are the index times cursorWidth. Example: with a width of 216, moving from 1 to
        // 3 slides from 216 px to 648 px over 300 ms; setFillAfter holds 648 until the next
        // animation, which starts from that same previous target.
        Animation animation = new TranslateAnimation(cursorWidth * from, cursorWidth * to, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorTop.startAnimation(animation);
        cursorBottom.startAnimation(animation);
    }

    private void refreshFragments(int tabIndex) {
        // Each tab fragment exposes a static instance; ones not yet created are skipped, and every
        // created one receives the new index.
        if (EmrRecordsTab.instance != null) {
            EmrRecordsTab.instance.setTabVisibility(tabIndex);
        }

        if (LongOrdersTab.instance != null) {
            LongOrdersTab.instance.setTabVisibility(tabIndex);
        }

        if (TempOrdersTab.instance != null) {
            TempOrdersTab.instance.setTabVisibility(tabIndex);
        }

        if (EmrLabTab.instance != null) {
            EmrLabTab.instance.setTabVisibility(tabIndex);
        }

        if (EmrExamTab.instance != null) {
            EmrExamTab.instance.setTabVisibility(tabIndex);
        }
    }

    @Event(value = R.id.btn_patient_info)
    private void patientInfo(View view) {
        // Does nothing until the record has loaded, because memId comes from it.
        if (null != emrRecord) {
            Intent intent = new Intent(this, PatientEmrUserActivity.class);
            putIntExtra(intent, "memId", emrRecord.getMemId());
            startActivity(intent);
        }
    }

    /**
     * Returns null until loadRecord's request has parsed a record.
     */
    public CaseSeeRecord getEmrRecord() {
        return emrRecord;
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int position) {
        // Returns true so every tab change is allowed.
        return true;
    }

    @Override
    public void controlItemEnable(boolean enabled) {
    }

    @Override
    public void onItemChanged(int lastPos, int position, String TAG) {
        // Scrolls to the top first so the new fragment is seen from its start; lastPos is passed
        // on so the cursor animates from the previously selected tab.
        scrollView.scrollTo(0, 0);
        refreshFragments(position);
        selectTab(lastPos, position);
        selectedTab = position;
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not wipe a newer one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
