/*
 * Shows hospitals from fetchConsultHosps in a pull-to-refresh list, and tapping one opens
 * SelectDeptActivity with its id and name. initViews sets the caption and calls initListView,
 * which configures the inner ListView, attaches the adapter and listeners, and starts the first
 * load. A pull-down calls loadHosps again. When a request ends, onFinished stops both refresh
 * indicators and stamps the update time.
 */
package com.dratarex.referral.registration;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ReferralItemAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.ConsultItem;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hosp_selecthosp)
public class SelectHospActivity extends BaseActivity {
	
	@ViewInject(value = R.id.refresh_items)
	private RefreshListView hospListView;

	@ViewInject(value = R.id.tv_caption)
	private TextView captionView;

	private ListView listView;

	private ReferralItemAdapter hospAdapter;
	
	/**
	 * Shared with hospAdapter and refilled in place on each successful load.
	 */
	private List<ConsultItem> hosps = new ArrayList<ConsultItem>();
	
	private void initListView() {
		listView = hospListView.getRefreshableView();

		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(true);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		hospAdapter = new ReferralItemAdapter(SelectHospActivity.this,
				hosps, null);
		listView.setAdapter(hospAdapter);
		
		hospListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
				loadHosps();
			}

			@Override
			public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// getId becomes HospId and getName becomes HospName, the two extras
				// SelectDeptActivity reads.
				ConsultItem hospAndScheduleEntity = (ConsultItem) listView.getItemAtPosition(position);
				Intent intent = new Intent(SelectHospActivity.this, SelectDeptActivity.class);
				putIntExtra(intent, "HospId", hospAndScheduleEntity.getId());
				putStringExtra(intent, "HospName", hospAndScheduleEntity.getName());
				startActivity(intent);
			}
		});
		
		// Only pull-down refresh is active, so the empty pull-up handler is never reached.
		hospListView.setPullLoadEnabled(false);
		hospListView.setLastUpdatedLabel(TimeUtil.getNow());
		
		loadHosps();
	}
	
	private void loadHosps() {
		HttpApi.fetchConsultHosps("0", new UploadCallback<String>() {
			@Override
			public void onError(String error) {

			}

			@Override
			public void onFinished() {
				hospListView.onPullDownRefreshComplete();
				hospListView.onPullUpRefreshComplete();
				hospListView.setLastUpdatedLabel(TimeUtil.getNow());
			}

			@Override
			public void onSuccess(String result) {
				List<ConsultItem> items = ResponseParser
						.parseConsultItems(result);
				// A null parse result leaves the current list untouched, so a failed refresh keeps
				// the earlier hospitals on screen.
				if (items != null) {
					hosps.clear();
					hosps.addAll(items);
					hospAdapter.notifyDataSetChanged();
				}
			}
		});			
	}
	
	@Override
	public void initViews() {	
		captionView.setText("选择医院");
		initListView();
	}
}
