/*
 * Hosts a two-tab pager that switches between HuizhenMineFragment and HuizhenReceiveFragment, and
 * opens HuizhenApplyActivity from the title button. initViews sets the captions and builds the
 * pager, then initCursor places the underline image, and the pager starts on tab 0. On each page
 * change from the pager or a tab tap, onItemChanged recolours the tab labels, slides the cursor
 * and tells each fragment's static instance whether it is showing. The cursor geometry depends on
 * cursorOffset, which initCursor sets before any animation runs.
 */
package com.dratarex.referral.huizhen;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_referral_huizhen)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class HuizhenActivity extends BaseActivity
		implements FragmentPager.ItemChangeListener {

	@ViewInject(R.id.bt_exbutton1)
	private Button exButton1;
	@ViewInject(R.id.tv_caption)
	private TextView captionView;

	@ViewInject(R.id.referral_mine)
	private TextView mineTab;
	@ViewInject(R.id.referral_receive)
	private TextView receiveTab;

	@ViewInject(R.id.fragment_continer)
	private FragmentPager fragmentPager;
	@ViewInject(R.id.iv_header_cursor)
	private ImageView cursorImage;

	private FragmentTab fragmentTab;
	private FragmentTab[] fragmentTabs;
	private Class<? extends Fragment>[] fragmentClasses;

	/**
	 * Index of the page on screen: 0 for the first tab, 1 for the second, updated only in
	 * onItemChanged.
	 */
	public int currentTab = 0;

	/**
	 * Half the screen width in pixels, which is the distance between the two tab positions;
	 * animateCursor multiplies it by a tab index.
	 */
	private float cursorOffset = 0;

	private void initPager() {
		fragmentTab = new FragmentTab(getBaseContext());
		fragmentTabs = new FragmentTab[]{fragmentTab, fragmentTab};
		fragmentClasses = new Class[]{HuizhenMineFragment.class,
				HuizhenReceiveFragment.class};

		fragmentPager.bindFragmentManager(getSupportFragmentManager(), this)
				.setCanScroll(true)
				.setupTabsAndFragments(fragmentTabs, fragmentClasses);

		// Runs before setCurrentItem so cursorOffset is known when the first page change animates
		// the cursor.
		initCursor();

		fragmentPager.setCurrentItem(0);
	}

	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The width is split between the two tabs, so a 1080-pixel screen gives an offset of 540.
		cursorOffset = dm.widthPixels / 2;
		Matrix matrix2 = new Matrix();
		matrix2.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorImage.getLayoutParams();
		int width = params.width;
		// Centres the cursor under the first tab: with an offset of 540 and a width of 100 the
		// left margin is 270 - 50 = 220.
		int left = (int) ((cursorOffset / 2) - (width / 2));
		params.setMargins(left, 0, 0, 0);
		cursorImage.setLayoutParams(params);
	}

	@Override
	public void initViews() {
		captionView.setText("远程会诊");
		exButton1.setText("申请会诊");
		initPager();
	}

	@Override
	public boolean boforeItemChangedItemEnable(int pos) {
		// Every requested page change is allowed.
		return true;
	}

	@Override
	public void controlItemEnable(int pos, boolean fEnable) {
	}

	@Override
	public void onItemChanged(int prePos, int currentPos, String markString) {
		currentTab = currentPos;

		// The previous position is taken as the other tab, not the prePos the pager reported:
		// landing on tab 1 animates from 0, and any other tab animates from 1.
		updateTabColors(currentTab == 1 ? 0 : 1, currentPos);

		// The fragment instances are static and stay null until each fragment exists, so the
		// checks skip fragments not yet created.
		if (HuizhenMineFragment.instance != null)
			HuizhenMineFragment.instance.setMineVisible(currentTab == 0);

		if (HuizhenReceiveFragment.instance != null)
			HuizhenReceiveFragment.instance.setReceiveVisible(currentTab == 1);
	}

	private void updateTabColors(int prePos, int currentPos) {
		if (currentPos == 0) {
			mineTab.setTextColor(getResources().getColor(R.color.blue));
			receiveTab.setTextColor(getResources().getColor(R.color.black));
		} else if (currentPos == 1) {
			mineTab.setTextColor(getResources().getColor(R.color.black));
			receiveTab.setTextColor(getResources().getColor(R.color.blue));
		}

		// 动画移动 curson
		animateCursor(prePos, currentPos);
	}


	/////////////////  Events  //////////////////////

	private void animateCursor(int pos1, int pos2) {
		// Moves from pos1 * offset to pos2 * offset; with an offset of 540, going from tab 0 to
		// tab 1 slides the cursor from 0 to 540 pixels over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(pos1
				* cursorOffset, pos2 * cursorOffset, 0, 0);
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		cursorImage.startAnimation(animation);
	}

	@Event(R.id.referral_mine)
	private void selectMineTab(View v) {
		fragmentPager.setCurrentItem(0);
	}

	@Event(R.id.referral_receive)
	private void selectReceiveTab(View v) {
		fragmentPager.setCurrentItem(1);
	}

	@SuppressWarnings("unused")
	@Event(R.id.bt_exbutton1)
	private void apply(View v) {
		Intent intent = new Intent(this, HuizhenApplyActivity.class);
		// Forwards the patient extra this activity received, unchanged, so the apply screen can
		// prefill its patient fields from it.
		putSerializableExtra(intent, "REF_SYSUSER_INFO", getSerializableExtra("REF_SYSUSER_INFO"));
		startActivity(intent);
	}

}
