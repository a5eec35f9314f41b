/*
 * Shows one plan, identified by the MGMT_PLAN_ID extra, in a two-page pager: base info first,
 * details second. A two-state SubButton and the pager follow each other: button state changes set
 * the page, and page changes move the button's side. The copy button asks the server for a copied
 * plan's id and opens the modify screen with it. After a successful copy, close returns RESULT_OK
 * so the list screen reloads.
 */
package com.dratarex.app.flup.plan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.SubButton;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@CustomTitleView(R.layout.layout_captionview_mgmt_planview)
@ContentView(R.layout.activity_mgmt_moreflupplan_view)
public class MgmtMoreFlupPlanViewActivity extends BaseActivity implements FragmentPager.ItemChangeListener {
	@ViewInject(R.id.fragment_continer)
	private FragmentPager pager;

	@ViewInject(R.id.subbutton_item)
	private SubButton subButton;

	private FragmentTab tab, tabs[];
	private Class<? extends Fragment> fragmentClasses[];
	private int planId;
	/**
	 * Set once a copy yields a positive id; close reads it to report the result.
	 */
	private boolean copied;

	private void setupTabs() {
		tab = new FragmentTab(getBaseContext());
		tabs = new FragmentTab[] { tab, tab };
		fragmentClasses = new Class[] { PlanBaseInfoFragment.class, PlanViewDetailFragment.class };
		pager.bindFragmentManager(getSupportFragmentManager(), this).setupTabsAndFragments(tabs, fragmentClasses)
				.setCanScroll(true);
		pager.setCurrentItem(0);

		subButton.setOnStateChangedListner(new SubButton.OnStateChangedListener() {
			@Override
			public void onStateChanged(SubButton.Side Side, int State) {
				// State 0 selects the first page and 1 the second; other states leave the page
				// unchanged.
				if (State == 0) {
					pager.setCurrentItem(0);
				} else if (State == 1) {
					pager.setCurrentItem(1);
				}
			}
		});
	}

	@Override
	public boolean boforeItemChangedItemEnable(int tag) {
		// Always allows the page to change.
		return true;
	}

	@Override
	public void controlItemEnable(int tag, boolean isEanble) {
	}

	@Override
	public void onItemChanged(int tag, int index, String tabTag) {
		// Keeps the button in step when the page changes by swiping: page 0 maps to LEFT and page
		// 1 to RIGHT.
		if (index == 0) {
			subButton.setSide(SubButton.Side.LEFT);
		} else if (index == 1) {
			subButton.setSide(SubButton.Side.RIGHT);
		}
	}

	@Override
	public void initViews() {
		planId = getIntExtra("MGMT_PLAN_ID");
		// A missing or non-positive id closes the screen before the tabs are built.
		if (planId <= 0) {
			showToast(getStringRes(R.string.flup_mgmt_view_failed));
			close();
			return;
		}
		setupTabs();
	}

	private void showErrorDialog(String message) {
		new AlertDialog2(this, new AlertDialog2.PositiveListener() {
			@Override
			public void onPositive() {
			}
		}).setTitleText(getString(R.string.flup_alert_error_caption)).setMessageHtml(message)
				.setPositiveText(getString(R.string.known)).show();
	}

	@Event(R.id.btn_copy)
	private void copy(View v) {
		if (planId > 0) {
			showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
			HttpApi.fetchCopiedNewPlanId(planId, new UploadCallback<String>() {
				@Override
				public void onSuccess(String data) {
					if (ResponseParser.isSucceed(data)) {
						// This local shadows the field and holds the id of the newly copied plan,
						// not the viewed one.
						Integer planId = Integer.valueOf(ResponseParser.parseData(data));
						if (planId > 0) {
							copied = true;
							Intent intent = new Intent(MgmtMoreFlupPlanViewActivity.this, MgmtModifyPlanActivity.class);
							putIntExtra(intent, "MGMT_PLAN_ID", planId);
							putBooleanExtra(intent, "MGMT_PLAN_ISCOPY", true);
							// Started without a result; the caller learns of the copy only through
							// the RESULT_OK set in close.
							startActivity(intent);
						}
					} else {
						showErrorDialog(ResponseParser.parseMsg(data));
					}
				}

				@Override
				public void onError(String data) {
					showToast(getStringRes(R.string.flup_mgmt_copy_failed));
				}

				@Override
				public void onFinished() {
					dismissLoadingDelayed();
				}
			});
		}
	}

	@Override
	public void close() {
		// RESULT_OK is set only after a copy; otherwise the caller's result is left untouched.
		if (copied) {
			setResult(RESULT_OK, new Intent());
		}
		super.close();
	}
}
