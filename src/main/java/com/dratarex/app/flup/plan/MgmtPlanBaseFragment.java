/*
 * Base-information step of plan editing: it loads a plan, or starts a blank one for a new plan,
 * loads the visit-item list, fills the form, lets the user pick values from popups and saves. The
 * order is fixed: loadPlan runs first, then loadVisitItems, and showPlan runs only once the items
 * have arrived, so the plan's item id can be turned into a name. nextStep URL-encodes the name and
 * description and posts a SaveBody. It then writes the returned id and the name onto the host
 * activity's intent and switches MgmtModifyPlanActivity to tab 1.
 */
package com.dratarex.app.flup.plan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.components.SpinnerPopup;
import com.dratarex.app.model.ItemPair;
import com.dratarex.app.model.flup.detail.FlupDetailItem;
import com.dratarex.app.model.flup.detail.SaveBody;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/***
 * 修改计划-基本信息采集
 * 
 */
@ContentView(R.layout.fragment_mgmt_plan_base)
public class MgmtPlanBaseFragment extends BaseFragment {

	@ViewInject(R.id.tv_plan_name)
	private EditText planNameEdit;

	@ViewInject(R.id.tv_planitem_name)
	private TextView planItemView;

	@ViewInject(R.id.ll_planitem)
	private LinearLayout planItemLayout;

	@ViewInject(R.id.tv_plan_starttype_name)
	private TextView startTypeView;

	@ViewInject(R.id.ll_plan_starttype)
	private LinearLayout startTypeLayout;

	@ViewInject(R.id.tv_plan_opentype_name)
	private TextView openTypeView;

	@ViewInject(R.id.ll_plan_opentype)
	private LinearLayout openTypeLayout;

	@ViewInject(R.id.btn_nextstep)
	private TextView nextButton;

	@ViewInject(R.id.et_plan_detail)
	private EditText detailEdit;

	/**
	 * Read from the extra; a value of zero or less means a new plan with no server record to load.
	 */
	private int planId;
	private FlupDetailItem plan;
	private List<ItemPair> visitItems = new ArrayList<ItemPair>();
	/**
	 * Becomes true when an item request finishes; while false, selectPlanItem does not start
	 * another load.
	 */
	private boolean itemsLoaded = false;
	/**
	 * Lets showPlan fill the form only the first time, so a later item reload does not overwrite
	 * the user's edits.
	 */
	private boolean planLoaded = false;

	private List<String> toList(String[] types) {
		List<String> lists = new ArrayList<String>();
		if (types != null && types.length > 0) {
			for (String t : types) {
				lists.add(t);
			}
		}
		return lists;
	}

	/**
	 * Start and open types are stored as indexes into the string arrays; a stored open type of 1
	 * shows the second entry. A value outside an array's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void showPlan(FlupDetailItem plan) {
		if (plan == null) {
			return;
		}
		planLoaded = true;
		planNameEdit.setText(plan.getPlanName());
		planItemView.setText(findItemName(plan.getItemId()));
		final String itemsStart[] = getResources().getStringArray(R.array.array_plan_starttype);
		startTypeView.setText(itemsStart[plan.getOpenStartType()]);
		final String items[] = getResources().getStringArray(R.array.array_plan_opentype_modifymodel);
		openTypeView.setText(items[plan.getPlanOpenType()]);
		detailEdit.setText(plan.getDesciption());
	}

	private void loadPlan() {
		if (planId > 0) {
			HttpApi.fetchVisitFlupPlanBaseInfo(planId, new UploadCallback<String>() {
				@Override
				public void onSuccess(String data) {
					plan = ResponseParser.parseFlupDetailItem(data);
					if (plan != null) {
						loadVisitItems();
					}
				}

				@Override
				public void onError(String data) {
				}

				// Runs after success or error; a null plan here means the fetch or parse failed,
				// so the hosting activity is finished.
				@Override
				public void onFinished() {
					if (plan == null) {
						showToast(getString(R.string.flup_baseinfo_loaderro));
						getActivity().finish();
					}
				}
			});
		} else {
			// A new plan starts from an empty FlupDetailItem, so the selectors and nextStep have
			// an object to write into.
			plan = new FlupDetailItem();
			loadVisitItems();
		}
	}

	private void loadVisitItems() {
		// The next button stays disabled while the items load, so the form cannot be saved before
		// showPlan has filled it.
		nextButton.setEnabled(false);
		itemsLoaded = false;
		planItemView.setHint(getString(R.string.flup_item_state_loading));
		HttpApi.CmsApi.getVisitItems(new UploadCallback<String>() {
			@Override
			public void onSuccess(String data) {
				List<ItemPair> lists = ResponseParser.parseVisitItems(data);
				visitItems.clear();
				// The same fixed first entry is added on success and on error, so the popup keeps
				// at least that choice when the fetch fails.
				ItemPair item = new ItemPair();
				item.setItemId("");
				item.setItemName("全部随访项");
				visitItems.add(item);
				if (lists != null && lists.size() > 0) {
					visitItems.addAll(lists);
				}
			}

			@Override
			public void onError(String data) {
				visitItems.clear();
				ItemPair item = new ItemPair();
				item.setItemId("");
				item.setItemName("全部随访项");
				visitItems.add(item);
			}

			@Override
			public void onFinished() {
				nextButton.setEnabled(true);
				itemsLoaded = true;
				planItemView.setHint(visitItems.size() > 0 ? getString(R.string.flup_item_state_completed)
						: getString(R.string.flup_item_state_error));
				// Resolves the current item id to a name now that the list exists.
				planItemView.setText(findItemName(plan.getItemId()));
				if (!planLoaded) {
					showPlan(plan);
				}
			}
		});
	}

	private String findItemName(String itemId) {
		for (ItemPair item : visitItems) {
			if (item.getItemId().equals(itemId)) {
				return item.getItemName();
			}
		}
		// An id with no match shows empty text rather than failing.
		return "";
	}

	private void showErrorDialog(String message) {
		new AlertDialog2(getActivity(), new AlertDialog2.PositiveListener() {
			@Override
			public void onPositive() {
			}
		}).setTitleText(getString(R.string.flup_alert_error_caption)).setMessageHtml(message)
				.setPositiveText(getString(R.string.known)).show();
	}

	@Override
	public void initViews() {
		planId = getIntegerExtra("MGMT_PLAN_ID");
		loadPlan();
	}

	@Event(R.id.btn_nextstep)
	private void nextStep(View view) {
		hideKeyboard();
		if (plan == null) {
			return;
		}
		final String planName = planNameEdit.getText().toString().trim();
		String planDesc = detailEdit.getText().toString().trim();
		if (TextUtils.isEmpty(planName)) {
			showToast(getString(R.string.flup_mgmt_tip_inputplanname));
			return;
		}
		// If encoding throws, the raw name is sent, and the description stays raw too.
		String encodedName = planName;
		try {
			encodedName = URLEncoder.encode(planName, "utf-8");
			planDesc = URLEncoder.encode(planDesc, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		plan.setPlanName(encodedName);
		plan.setDesciption(planDesc);

		SaveBody body = new SaveBody();
		// For a new plan this is the zero or negative field value; the server's reply carries the
		// id to use afterwards.
		body.setPlanId(planId);
		body.setCreateId(plan.getCreateId());
		body.setItemId(plan.getItemId());
		body.setPlanOpenType(plan.getPlanOpenType());
		body.setPlanName(encodedName);
		body.setPlanStartType(plan.getOpenStartType());
		body.setPlanDesc(planDesc);

		showLoading(getString(R.string.flup_save_processing));
		HttpApi.saveVisitFlupPlanBaseInfo(body, new UploadCallback<String>() {

			@Override
			public void onSuccess(String data) {
				if (ResponseParser.isSucceed(data)) {
					try {
						String planData = ResponseParser.parseData(data);
						// A non-numeric reply throws here, and the catch below skips the tab
						// switch.
						int planId = Integer.valueOf(planData);
						putExtra(getActivity().getIntent(), "MGMT_PLAN_ID", planId);
						putExtra(getActivity().getIntent(), "MGMT_PLAN_PLANNAME", planName);
						// The static instance is checked because this fragment may be hosted where
						// that activity is not running.
						if (MgmtModifyPlanActivity.instance != null) {
							MgmtModifyPlanActivity.instance.selectTab(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showErrorDialog(ResponseParser.parseMsg(data));
				}
			}

			@Override
			public void onError(String data) {
				showErrorDialog(getString(R.string.flup_save_baseinfo_failed));
			}

			@Override
			public void onFinished() {
				dismissLoadingDelayed();
			}
		});
	}

	@Event(R.id.ll_planitem)
	private void selectPlanItem(View view) {
		hideKeyboard();
		// The list is empty only before a load has filled it; a retry starts only if a previous
		// load finished, so requests do not overlap.
		if (visitItems.size() > 0) {
			SpinnerPopup listDropDown = new SpinnerPopup(getActivity());
			listDropDown.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
				@Override
				public void onItemClick(int position) {
					final ItemPair item = visitItems.get(position);
					if (item != null) {
						planItemView.setText(item.getItemName());
						plan.setItemId(item.getItemId());
					}
				}
			});
			listDropDown.setAdapter(new VisitItemAdapter(getActivity(), visitItems));
			listDropDown.showDropDown(planItemLayout);
		} else if (itemsLoaded) {
			loadVisitItems();
		}
	}

	@Event(R.id.ll_plan_opentype)
	private void selectPlanOpenType(View view) {
		hideKeyboard();
		if (plan == null) {
			return;
		}
		final List<String> options = toList(getResources().getStringArray(R.array.array_plan_opentype_modifymodel));
		SpinnerPopup listDropDown = new SpinnerPopup(getActivity());
		listDropDown.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
			@Override
			public void onItemClick(int position) {
				openTypeView.setText(options.get(position));
				// The popup position is stored as the type value, matching the index lookup in
				// showPlan.
				plan.setPlanOpenType(position);
			}
		});
		listDropDown.setItems(options);
		listDropDown.showDropDown(openTypeLayout);
	}

	@Event(R.id.ll_plan_starttype)
	private void selectPlanStartType(View view) {
		hideKeyboard();
		if (plan == null) {
			return;
		}
		final List<String> options = toList(getResources().getStringArray(R.array.array_plan_starttype));
		SpinnerPopup listDropDown = new SpinnerPopup(getActivity());
		listDropDown.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
			@Override
			public void onItemClick(int position) {
				startTypeView.setText(options.get(position));
				plan.setOpenStartType(position);
			}
		});
		listDropDown.setItems(options);
		listDropDown.showDropDown(startTypeLayout);
	}

	private class VisitItemAdapter extends BaseListAdapter<ItemPair> {
		public VisitItemAdapter(Context context, List<ItemPair> lists) {
			super(context, lists);
		}

		@Override
		public View getConvertView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view's tag, so a recycled row skips the inflate and
			// the findViewById call.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(adapterList.get(position).getItemName());
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
		}
	}
}
