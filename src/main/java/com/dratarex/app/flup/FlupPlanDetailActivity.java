/*
 * Shows the items of one follow-up plan, passed in as the "Bean" extra, and lets the user delete,
 * add or edit them, open their content pages and send the plan to the chosen patients. initViews
 * reads the extras and sets up the pull-to-refresh list, then bindAdapter creates the adapter and
 * calls loadPlanItems to fill planItems from the server. Adding and editing go through
 * FlupPlanDetialEditeActivity for a result, which onActivityResult merges back into planItems. The
 * dataChanged flag makes close ask before leaving, and a successful send clears it and finishes
 * with RESULT_OK.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.followup.PlanSendAdapter;
import com.dratarex.app.followup.PlanSendAdapter.PlanSendListener;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.FlupSendDialog;
import com.dratarex.app.dialog.FlupSendDialog.ResultCallback;
import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.Callbacks.Trigger;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.AlertDialog2.PositiveListener;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.dialog.ConfirmDialog.ConfirmListener;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshBase.RefreshListener;
import com.dratarex.components.refreshview.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_flup_plan_detail)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class FlupPlanDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_caption)
	private TextView captionView;

	@ViewInject(R.id.bt_exbutton1)
	private TextView saveButton;

	@ViewInject(R.id.listview)
	private RefreshListView listView;
	/**
	 * Inner ListView taken from listView.getRefreshableView(); the adapter is set on it and
	 * setSelection scrolls it.
	 */
	private ListView contentListView;
	
	private PlanSendAdapter adapter;

	/**
	 * Set by a confirmed delete or by an accepted edit result, read by close, and cleared only
	 * after a successful send.
	 */
	private boolean dataChanged;
	private EducationItem2 plan;
	private boolean onlyShowPlan;

	/**
	 * The list handed to the adapter; the code changes it in place and then calls
	 * notifyDataSetChanged so the rows follow.
	 */
	private List<FlupPlanItem> planItems = new ArrayList<>();

	
	private List<Patient> patients;
	/**
	 * Stays -1 until initViews reads "PATIENT_STATE"; it is only forwarded to FlupSendDialog.
	 */
	private int patientState=-1;
	
	/**
	 * Adding and editing share this code; onActivityResult tells them apart by the returned
	 * position.
	 */
	private final int editRequestCode=1;
	
	/**
	 * 初始化列表适配器并加载计划明细
	 */
	private void bindAdapter()
	{
		adapter=new PlanSendAdapter(this,planItems, new PlanSendListener() {
			
			@Override
			public void delete(final FlupPlanItem item) {
				// The item is removed only after the user confirms, and dataChanged is set so that
				// leaving the screen asks first.
				if(item!=null)
				{
					showConfirmDialog(getString(R.string.flup_opt_confirm_deleteplan_detail), new Trigger() {
						
						@Override
						public void handler() {
							dataChanged=true;
							planItems.remove(item);
							adapter.notifyDataSetChanged();
						}
					});
				}				
			}
			
			@Override
			public void edite(int position,FlupPlanItem planItem) {
				// The row position goes out with the item so the result can replace the same
				// index.
				if(planItem!=null&&plan!=null)
				{
					Intent intent=new Intent(FlupPlanDetailActivity.this,FlupPlanDetialEditeActivity.class);
					putSerializableExtra(intent, "Bean", planItem);
					putIntExtra(intent, "FLUP_ITEMPOSITION", position);
					putStringExtra(intent, "FLUP_PLANNAME", plan.getText());
					startActivityForResult(intent, editRequestCode);
				}
			}
			
			@Override
			public void onViewContent(ContentItem contentItem) {
				if(contentItem!=null)
				{
					// With no stored URL, one is fetched by article id and content type; the page
					// opens only if the parsed URL is not empty, otherwise nothing happens.
					if(TextUtils.isEmpty(contentItem.getContentUrl()))
					{
						HttpApi.fetchCmsOrSubjectInfoUrl(contentItem.getArticleId(),contentItem.getContentType(), new UploadCallback<String>() {
							
							@Override
							public void onSuccess(String response) {
								String url=ResponseParser.parseData(response);
								if(!TextUtils.isEmpty(url))
								{
									Intent intent=new Intent(FlupPlanDetailActivity.this,WebViewActivity.class);
									putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
									putStringExtra(intent, "WEBVIEW_LOAD_URL", url);
									startActivity(intent);
								}
							}
							
							@Override
							public void onError(String error) {
								showToast(getStringRes(R.string.flup_view_failed));
							}
						});
					}
					else
					{
						Intent intent=new Intent(FlupPlanDetailActivity.this,WebViewActivity.class);
						putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
						putStringExtra(intent, "WEBVIEW_LOAD_URL", contentItem.getContentUrl());
						startActivity(intent);
					}
				}
			}
		});
		contentListView.setAdapter(adapter);
		loadPlanItems();
	}

	/**
	 * 发送随访计划
	 */
	private void sendPlan() {
		
		// Items are checked before patients, so an empty plan shows its toast even when no
		// patients were passed.
		if (planItems.size() <= 0) {
			showToast(getStringRes(R.string.flup_disable_plandetail));
		} else {
			if(patients!=null&&patients.size()>0)
			{
				FlupSendDialog flupSendDialog=new FlupSendDialog(this, onlyShowPlan, patientState, plan, patients, planItems, new ResultCallback() {
					
					@Override
					public void onResult(final boolean success, String message) {
						String title=success?getString(R.string.flup_send_success):getString(R.string.flup_send_failed);
						AlertDialog2 ad2=new AlertDialog2(FlupPlanDetailActivity.this, new PositiveListener() {
							
							@Override
							public void onPositive() {
								if(success)
								{
									dataChanged=false;
									Intent intent=new Intent();
									setResult(RESULT_OK, intent);
									close();
								}
							}
						});
						// The dialog can be cancelled only on failure; on success the user must
						// press the button, which clears dataChanged first so close finishes
						// without the back prompt.
						ad2.setTitleText(title).setCancelableOption(!success).setMessageHtml(message).show();
					}
				});
				flupSendDialog.show();
			}
			else
			{
				showToast(getStringRes(R.string.flup_disable_patient));
			}
		}
	}


	/**
	 * 加载随访计划明细
	 */
	private void loadPlanItems() {
		showProgress(getString(R.string.flup_loading));
		// The plan id is text and must parse as an integer here.
		HttpApi.CmsApi.getVisitFlupPlanDetailByPlanId(Integer.valueOf(plan.getId()), new UploadCallback<String>() {

			@Override
			public void onSuccess(String response) {
				List<FlupPlanItem> tasks=ResponseParser.parseFollowUpTasks(response);
				// An empty result keeps the current items, so a refresh that returns nothing does
				// not blank the list; errors are ignored.
				if(tasks.size()>0)
				{
					planItems.clear();
					planItems.addAll(tasks);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFinished() {
				// Runs after success or error, ending the loading indicator and both refresh
				// indicators.
				dismissLoadingDelayed();
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
			}
			
			@Override
			public void onError(String error) {			
			}
		});
	}

	@Override
	public void initViews() {
		// The "Bean" extra is required: its text is used for the caption right away and its id for
		// loading.
		plan = (EducationItem2) getSerializableExtra("Bean");
		onlyShowPlan=getBooleanExtra("PLAN_ONLYSHOWPLAN", false);
		
		captionView.setText(plan.getText());
		
		patients=getIntegerListExtra("PATIENT_LIST");
		patientState=getIntExtra("PATIENT_STATE");
		
		saveButton.setText(getStringRes(R.string.flup_save));
		
		contentListView=listView.getRefreshableView();
		ListStyles.styleListView(contentListView);
		
		listView.setOnRefreshListener(new RefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
				loadPlanItems();
			}
		});
		// Loading on scroll is off and the pull-up handler is empty; only pull-down reloads.
		listView.setScrollLoadEnabled(false);
		// This runs after contentListView is assigned, since bindAdapter binds the adapter
		// to it.
		bindAdapter();
	}

	@Override
	public void close() {
		// With unsaved changes, only the dialog's negative "don't save" choice finishes; the
		// positive choice keeps the screen open.
		if (dataChanged) {
			showBackConfirm(new Trigger() {

				@Override
				public void handler() {
					finish();
				}
			});
		} else {
			super.finish();
		}
	}

	/**
	 * 删除确认面板
	 */
	private void showConfirmDialog(String content,final Trigger trigger) {
		new ConfirmDialog(this, new ConfirmListener() {

			@Override
			public void onPositive() {
				if (trigger != null) {
					trigger.handler();
				}
			}

			@Override
			public void onNegative() {
			}
		}).setTitleText(getString(R.string.flup_opt_confirm_title)).setMessageHtml(content)
				.setPositiveHtml(getString(R.string.flup_opt_confirm_opt)).setNegativeHtml(getString(R.string.flup_opt_confirm_cancle)).show();
	}

	@Event(R.id.ll_add)
	private void add(View view) {
		if(plan!=null)
		{
			Intent intent=new Intent(this,FlupPlanDetialEditeActivity.class);
			// A null bean marks a new item, and no FLUP_ITEMPOSITION is sent, so unless the edit
			// screen sets one the result reads the default -1 and the item is appended.
			putSerializableExtra(intent, "Bean", (Serializable)null);
			putStringExtra(intent, "FLUP_PLANNAME", plan.getText());
			startActivityForResult(intent, editRequestCode);
		}
	}

	/**
	 * 返回确认面板
	 */
	private void showBackConfirm(final Trigger trigger) {
		// Unlike showConfirmDialog, the positive button here ("don't exit") does nothing and the
		// trigger runs on the negative button.
		new ConfirmDialog(this, new ConfirmListener() {

			@Override
			public void onPositive() {
			}

			@Override
			public void onNegative() {
				if (trigger != null) {
					trigger.handler();
				}
			}
		}).setTitleText(getString(R.string.flup_opt_back_title)).setMessageHtml(getStringRes(R.string.flup_opt_back_planchanged))
				.setPositiveHtml(getString(R.string.flup_opt_back_donot_exit)).setNegativeHtml(getString(R.string.flup_opt_back_donot_save)).show();
	}

	@Event(R.id.bt_exbutton1)
	private void save(View view) {
		sendPlan();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==RESULT_OK&&requestCode==editRequestCode)
		{
			// A missing position gives -1 and appends; editing row 2 returns 2, so the item at
			// index 2 is replaced and the list scrolls to it.
			int position=data.getIntExtra("FLUP_ITEMPOSITION", -1);
			FlupPlanItem planItem=(FlupPlanItem) data.getSerializableExtra("Bean");
			if(planItem==null)
			{
				// A result without an item changes nothing and leaves dataChanged as it was.
				return;
			}
			dataChanged=true;
			// Each returned item is stamped with the current plan id before it is stored.
			planItem.setPlanId(Integer.valueOf(plan.getId()));
			if(position<0)
			{
				planItems.add(planItem);
			}
			else
			{
				planItems.set(position, planItem);
			}
			adapter.notifyDataSetChanged();
			if(position>=0)
			{
				contentListView.setSelection(position);
			}
		}
	}
}
