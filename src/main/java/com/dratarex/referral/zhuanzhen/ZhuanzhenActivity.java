/*
 * Shows the referral list screen for one referral direction. initViews reads refType from the
 * launching Intent, sets the caption from it and builds a one-tab pager holding
 * ZhuanzhenMineFragment. The caption button opens ZhuanzhenApplyActivity, passing on the patient
 * extra and the same refType so the form submits in the same direction.
 */
package com.dratarex.referral.zhuanzhen;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_referral_zhuanzhen)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class ZhuanzhenActivity extends BaseActivity implements FragmentPager.ItemChangeListener {


    @ViewInject(R.id.bt_exbutton1)
    private Button captionButton;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.fragment_continer)
    private FragmentPager tabPager;

    private FragmentTab tab;
    private FragmentTab[] tabs;
    private Class<? extends Fragment>[] tabFragmentClasses;

    /**
     * Holds the last position the pager reported through onItemChanged.
     */
    public int currentItem = 0;
    private float defaultWeight = 0;
    /**
     * Replaced in initViews by the Intent's refType; "0" gives the caption 向上转诊 and any other
     * value gives 向下转诊.
     */
    String refType = "0";
    private int requestCode = 817;

    @Event(R.id.bt_exbutton1)
    private void apply(View v) {
        Intent i = new Intent(this, ZhuanzhenApplyActivity.class);
        // The patient extra is passed on unchanged, so the form can prefill from it.
        putSerializableExtra(i, "REF_SYSUSER_INFO", getSerializableExtra("REF_SYSUSER_INFO"));
        putStringExtra(i, "refType", refType);
        startActivityForResult(i, requestCode);
    }

    @Override
    public boolean boforeItemChangedItemEnable(int itemId) {
        // Returning true lets every tab change go ahead.
        return true;
    }

    @Override
    public void controlItemEnable(int itemId, boolean clickable) {
    }

    @Override
    public void onItemChanged(int itemId, int position, String title) {
        currentItem = position;
    }

    private void initPager() {
        tab = new FragmentTab(getBaseContext());
        // Tabs and fragment classes go to setupTabsAndFragments as parallel arrays, with one entry
        // each here.
        tabs = new FragmentTab[] { tab };
        tabFragmentClasses = new Class[]{ ZhuanzhenMineFragment.class};

        tabPager.bindFragmentManager(getSupportFragmentManager(), this)
                .setCanScroll(true)
                .setupTabsAndFragments(tabs, tabFragmentClasses);

        tabPager.setCurrentItem(0);
    }

    @Override
    public void initViews() {
        refType = getStringExtra("refType");
        captionView.setText(refType.equals("0") ? "向上转诊" : "向下转诊");
        captionButton.setText("申请转诊");
        initPager();
    }

}
