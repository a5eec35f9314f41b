/*
 * Hosts the new, edit and copy plan editor as two tabs, a base-info fragment and a plan-detail
 * fragment, switched through tabController. initViews reads the plan id and copy flag from the
 * launching intent, picks the title, and builds the tabs starting on index 0. The running editor
 * is published in a static field, and planId, tabController and currentTab are public. onDestroy
 * clears the static field only if it still points to this activity.
 */
package com.dratarex.app.flup.plan;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.components.TabFragmentController.TabChangeListener;
import com.dratarex.app.util.Callbacks.Trigger;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.dialog.ConfirmDialog.ConfirmListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 *
 * 新增/编辑随访计划
 *
 */
@ContentView(R.layout.activity_mgmt_newplan)
public class MgmtModifyPlanActivity extends BaseActivity implements TabChangeListener {

    /**
     * Set in initViews and cleared in onDestroy; it refers to the most recently initialised
     * editor.
     */
    public static MgmtModifyPlanActivity instance;

    /**
     * Id read from MGMT_PLAN_ID. A value above 0 means an existing plan is edited or copied;
     * anything else gives the new-plan title.
     */
    public int planId;

    /**
     * Affects only the title, and only when planId is above 0.
     */
    private boolean isCopy;

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.fragment_continer)
    private FrameLayout fragmentContainer;

    /**
     * 切换基本信息、计划详情
     */
    public TabFragmentController tabController;

    private FragmentTab[] tabs;
    private FragmentTab fragmentTab;
    private Class<? extends Fragment>[] fragmentClasses;

    public int currentTab = 0;

    private void setupTabs() {

        // Clears the container before the fragments are attached, so no earlier views remain.
        fragmentContainer.removeAllViews();

        tabController = new TabFragmentController();
        fragmentTab = new FragmentTab(getBaseContext());

        /** 创建2个选项卡 */
        tabs = new FragmentTab[] { fragmentTab, fragmentTab };
        /** 选项卡对应的fragment */
        fragmentClasses = new Class[] { MgmtPlanBaseFragment.class, PlanDetailFragment.class };

        // Tabs and fragment classes are matched by index, with 0 for base info and 1 for plan
        // detail; tab 0 is selected right after binding.
        tabController.bind(getSupportFragmentManager(), this)
            .setContainerId(R.id.fragment_continer)
            .setTabs(tabs, fragmentClasses);
        tabController.onTabSelected(0);
    }

    /**
     * The positive button keeps the user on the page; only the negative button runs the trigger,
     * which finishes the activity.
     */
    private void confirmBack(final Trigger trigger) {

        new ConfirmDialog(this, new ConfirmListener() {
            @Override
            public void onPositive() {}

            @Override
            public void onNegative() {
                if (trigger != null) trigger.handler();
            }
        }).setTitleText(getString(R.string.flup_opt_back_title))
          .setMessageHtml(getStringRes(R.string.flup_opt_back_content))
          .setPositiveHtml(getString(R.string.flup_opt_back_positive))
          .setNegativeHtml(getString(R.string.flup_opt_back_negative))
          .show();
    }

    /**
     * 点击转到其他页(0基本信息,1明细)
     *
     * @param currentIndex
     */
    public void selectTab(int currentIndex) {
        tabController.onTabSelected(currentIndex);
    }

    @Override
    public void onItemChanged(int currentIndex, int oldIndex, String tabMessage) {}

    /**
     * Tab switching is always allowed, and the change callbacks around it do nothing.
     */
    @Override
    public boolean boforeItemChangedItemEnable(int i) {
        return true;
    }

    @Override
    public void controlItemEnable(boolean enabled) {}

    @Override
    public void initViews() {

        instance = this;

        planId = getIntExtra("MGMT_PLAN_ID");
        isCopy = getBooleanExtra("MGMT_PLAN_ISCOPY", false);
        String title = getStringRes(R.string.flup_mgmt_newplan);

        // Example: planId 5 with isCopy true gives the copy title, planId 5 alone gives the edit
        // title, and 0 gives the new-plan title.
        if (planId > 0) {
            title = getStringRes(R.string.flup_mgmt_editplan);
            if (isCopy)
                title = getStringRes(R.string.flup_mgmt_copyplan);
        }
        titleView.setText(title);

        setupTabs();
    }

    @Override
    public void close() {

        // Leaving asks for confirmation only when the launching intent has MGMT_PLAN_DETAIL_PAGE
        // true and MGMT_PLAN_DETAIL_COUNT at 0 or less; otherwise the activity finishes at once.
        if (getBooleanExtra("MGMT_PLAN_DETAIL_PAGE", false) &&
                getIntExtra("MGMT_PLAN_DETAIL_COUNT") <= 0) {
            confirmBack(new Trigger() {
                @Override
                public void handler() {
                    MgmtModifyPlanActivity.this.finish();
                }
            });
        } else {
            super.finish();
        }
    }

    @Override
    public void onDestroy() {
        // The check keeps a newer editor's reference from being cleared when an older instance is
        // destroyed later.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
