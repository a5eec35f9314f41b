/*
 * Shows a list of FAQ items for a content id passed in the intent, and takes the screen caption
 * from the intent as well. The list loads once on start and again on each pull-down. Pull-up does
 * nothing and scroll loading is off.
 */
package com.dratarex.app.flup;

import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.followup.FaqAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.flup.model.FaqItem;
import com.dratarex.app.util.ListStyles;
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

@ContentView(R.layout.activity_flup_contentreturn)
public class FlupContentReturnActivity extends BaseActivity {
	@ViewInject(R.id.tv_caption)
	private TextView caption;
	@ViewInject(R.id.listview_faq)
	private RefreshListView refreshListView;
	private ListView listView;
	private int contentId;
	private FaqAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<FaqItem> items = new ArrayList<FaqItem>();

	private void loadContent(int id) {
		HttpApi.fetchResponseInfo(id, new UploadCallback<String>() {
			@Override
			public void onError(String error) {
			}

			@Override
			public void onSuccess(final String response) {
				List<FaqItem> faqItems = ResponseParser.parseFaqItems(response);
				// A null or empty reply keeps the current items, and errors are ignored.
				if (faqItems != null && faqItems.size() > 0) {
					items.clear();
					items.addAll(faqItems);
					adapter.notifyDataSetChanged();
				}
			}
			
			// Both refresh indicators are completed here, so the pull-down, the only active one,
			// stops whatever the outcome.
			@Override
			public void onFinished() {
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
			}
		});
	}
	
	
	@Override
	public void initViews() {
		caption.setText(getStringExtra("Caption"));
		contentId = getIntExtra("FLUP_FAQ_CONTENTID");
		listView = refreshListView.getRefreshableView();
		ListStyles.styleListView(listView);
		refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
				loadContent(contentId);
			}

			@Override
			public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
			}
		});
		refreshListView.setScrollLoadEnabled(false);
		// The adapter is set before the first loadContent, whose callback notifies it.
		adapter = new FaqAdapter(this, items);
		listView.setAdapter(adapter);
		loadContent(contentId);
	}
}
