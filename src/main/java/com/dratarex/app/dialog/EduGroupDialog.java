/*
 * Lets the user pick one education category from a list and reports it through
 * GroupSelectListener. Categories come from EduCategoryCache when it holds any, and otherwise from
 * an HTTP request whose results are written back to the cache. The groups list is shared by
 * reference with the adapter, so refilling it and then calling setCurrentItem(-1) refreshes the
 * rows. A loading text stays up until a delayed check either reveals the list or shows a
 * load-error message.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.flup.category.EduCategoryCache;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EduGroupDialog extends Dialog {

	private TextView loadingView;

	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the same object.
	 */
	private List<EducationCategory> groups = new ArrayList<EducationCategory>();

	private ListView groupListView;
	private EduGroupAdapter groupAdapter;

	public EduGroupDialog(Context ctx, GroupSelectListener listener) {
		super(ctx, R.style.dialogNoTitle);
		super.setContentView(R.layout.dialog_edugroup);

		loadingView = (TextView) findViewById(R.id.tv_loading);
		groupListView = (ListView) findViewById(R.id.listview_group);

		// Loading starts visible; updateLoadingState hides it only once groups are present.
		loadingView.setVisibility(View.VISIBLE);

		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		groupAdapter = new EduGroupAdapter(ctx, groups, listener);
		groupListView.setAdapter(groupAdapter);

		loadGroups();
	}

	/**
	 * 加载组列表
	 */
	private void loadGroups() {
		// An empty cache triggers a network fetch; otherwise the cached categories are copied in
		// and the state is checked after 500 ms.
		if (EduCategoryCache.getCategories().size() <= 0) {
			HttpApi.CmsApi.getCmsCategoryList(new UploadCallback<String>() {

				@Override
				public void onError(String error) {
				}

				@Override
				public void onFinished() {
					// Runs after both success and error; after an error or a null parse, groups is
					// still empty, so the cache receives an empty list and the later check shows
					// the error text.
					EduCategoryCache.setCategories(groups);
					updateLoadingState(1000);
				}

				@Override
				public void onSuccess(String data) {
					List<EducationCategory> retrivedCategories = ResponseParser.parseEducationCategories(data);
					// A null parse result leaves the list untouched.
					if (retrivedCategories != null) {
						groups.clear();
						groups.addAll(retrivedCategories);

						groupAdapter.setCurrentItem(-1);
					}
				}
			});
		} else {
			groups.clear();
			groups.addAll(EduCategoryCache.getCategories());

			groupAdapter.setCurrentItem(-1);
			updateLoadingState(500);
		}
	}

	/**
	 * 更新加载状态
	 */
	private void updateLoadingState(int delayTime) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// With no groups, the loading view stays visible but shows the load-error string,
				// and the list keeps its initial visibility.
				if (groups.size() <= 0) {
					loadingView.setText(getContext().getResources().getString(R.string.flup_edu_mgmt_group_loaderror));
					return;
				}
				loadingView.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
		}, delayTime);
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);

		WindowManager.LayoutParams wl = window.getAttributes();
		View dialogView = window.getDecorView();
		dialogView.setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.CENTER);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		super.show();
	}

	private class EduGroupAdapter extends BaseListAdapter<EducationCategory> {

		private int selectedPosition = -1;

		private GroupSelectListener selectListener;

		public EduGroupAdapter(Context ctx, List<EducationCategory> dataList, GroupSelectListener listener) {
			super(ctx, dataList);
			this.selectListener = listener;
		}

		@Override
		public View getConvertView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = adapterInflater.inflate(R.layout.listview_dialog_edugroup, null);
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The view_spiner view is hidden only on the first row.
			holder.spinnerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

			if (selectedPosition == position) {
				holder.checkIcon.setBackgroundResource(R.mipmap.collection_item_select);
			} else {
				holder.checkIcon.setBackgroundResource(android.R.color.transparent);
			}

			EducationCategory category = adapterList.get(position);
			holder.nameText.setText(category.getCategoryName());

			holder.selectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row gets the check icon at once, and the dismiss and callback
					// follow 1000 ms later, so the check is visible before the dialog closes.
					selectedPosition = position;
					notifyDataSetChanged();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dismiss();
							if (selectListener != null) {
								// Reads the item at the tapped position when the delay ends.
								selectListener.onSelect(adapterList.get(position));
							}
						}
					}, 1000);
				}
			});

			return convertView;
		}

		/**
		 * -1 matches no row, so every row shows a transparent check icon.
		 */
		public void setCurrentItem(int position) {
			this.selectedPosition = position;
			notifyDataSetChanged();
		}

		class ViewHolder {
			@ViewInject(R.id.iv_check)
			private ImageView checkIcon;
			@ViewInject(R.id.ll_select)
			private LinearLayout selectLayout;
			@ViewInject(R.id.tv_text)
			private TextView nameText;
			@ViewInject(R.id.view_spiner)
			private View spinnerView;
		}
	}

	public interface GroupSelectListener {

		public void onSelect(EducationCategory group);
	}
}
