/*
 * Lists the time slots of one doctor schedule received as an extra, with a grid of hours that
 * scrolls the list to the first slot of each hour. initViews reads the extras, fills the header
 * and builds both adapters and click handlers. loadTimeSlots runs on each resume and on pull-down:
 * it empties both lists, fetches the slots and rebuilds the hour grid from timeSlots once the
 * request ends. Tapping an allowed slot hands the schedule and the slot's details to
 * GHConfirmInfoActivity.
 */
package com.dratarex.referral.registration;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter2.ScheduleSortAdapter;
import com.dratarex.app.adapter2.ScheduleTimeAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.model2.HourSlot;
import com.dratarex.app.model2.TimeSlot;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollGridView;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hosp_scheduletime)
public class ScheduleTimeActivity extends BaseActivity {
	
	@ViewInject(value = R.id.tv_caption)
	private TextView captionView;

	@ViewInject(value = R.id.listview_scheduletime)
	private RefreshListView sortListView;
	
	@ViewInject(value = R.id.tv_deptname)
	private TextView deptNameView;
	
	@ViewInject(value = R.id.tv_doctname)
	private TextView doctNameView;
	
	@ViewInject(value = R.id.tv_datetime)
	private TextView dateTimeView;
	
	@ViewInject(value = R.id.ll_sortview)
	private LinearLayout sortLayout;

	@ViewInject(value = R.id.gridview_sort)
	private NeverScrollGridView sortGridView;

	private ScheduleSortAdapter sortAdapter;
	private ScheduleTimeAdapter timeSlotAdapter;

	private ListView timeListView;

	private int hospId = 0;
	private String hospName = "";
	private String deptName = "";

	/**
	 * Both lists belong to this activity and are shared with their adapters, which are notified
	 * after each in-place change.
	 */
	private List<HourSlot> sortItems = new ArrayList<HourSlot>();
	private List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();

	private DoctorSchedule doctorSchedule;
	/**
	 * Schedule type received from the caller. It decides which slots open the confirm screen and
	 * is forwarded there.
	 */
	private int scheduleType;

	private void loadTimeSlots() {
		// doctorSchedule is null when the ParDoctSchedule extra is missing. The screen then shows
		// a toast and closes instead of requesting.
		if (doctorSchedule == null) {
			showToast("无法获取信息，请重试");
			close();
			return;
		}

		// Emptying both lists first means onFinished sees only this load's slots, and
		// buildHourIndex starts from an empty index.
		sortItems.clear();
		sortAdapter.notifyDataSetChanged();
		sortLayout.setVisibility(View.GONE);

		timeSlots.clear();
		timeSlotAdapter.notifyDataSetChanged();

		HttpApi.fetchUnionSchedulePoints(hospId, doctorSchedule.getPointId(),
				new UploadCallback<String>() {
					@Override
					public void onError(String error) {
						showToast("无法获取信息，请重试");
					}

					@Override
					public void onFinished() {
						// The hour grid's visibility and its index come from whatever timeSlots
						// holds when the request ends. With no slots, the grid stays hidden and no
						// index is built.
						sortListView.onPullUpRefreshComplete();
						sortListView.onPullDownRefreshComplete();
						
						sortLayout.setVisibility(timeSlots.size() > 0 ? View.VISIBLE : View.GONE);

						if (timeSlots.size() > 0) {
							buildHourIndex();
						}

						timeSlotAdapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(String result) {
						List<TimeSlot> slots = ResponseParser
								.parseTimeSlotsByHour(result);
						if (slots != null) {
							// Slots are only appended here, so the earlier clear is what keeps
							// repeated loads from doubling the list.
							timeSlots.addAll(slots);
						}
					}
				});
	}

	// one entry per hour, pointing at the first time slot of that hour
	private void buildHourIndex() {
		// sortItems is not cleared here. It relies on loadTimeSlots having cleared it. Slots
		// are assumed to be grouped by hour. For slot hours 8, 8, 9, 8 the entries are 8→0 and
		// 9→2, and the 8 at index 3 gets no entry of its own.
		for (int i = 0; i <= timeSlots.size() - 1; i++) {
			TimeSlot timeSlot = timeSlots.get(i);
			if (!containsHour(timeSlot.getSortHour())) {
				HourSlot sortItem = new HourSlot();
				sortItem.setHour(timeSlot.getSortHour());
				sortItem.setStartPosition(i);
				sortItems.add(sortItem);
			}
		}

		sortAdapter.notifyDataSetChanged();
	}

	private void openConfirm(TimeSlot slot) {
		if (slot != null) {
			Intent intent = new Intent(ScheduleTimeActivity.this,
					GHConfirmInfoActivity.class);
			putSerializableExtra(intent, "ParDoctSchedule", doctorSchedule);
			putIntExtra(intent, "HospId", hospId);
			putStringExtra(intent, "HospName", hospName);
			putStringExtra(intent, "SCHEDULE_NUMBER", slot.getPointId());
			putStringExtra(intent, "SCHEDULE_BEGINTIME", slot.getBeginTime()
					.trim());
			putStringExtra(intent, "SCHEDULE_ENDTIME", slot.getEndTime().trim());
			putBooleanExtra(intent, "SCHEDULE_ISTIME", true);
			putIntExtra(intent, "SCHEDULE_TYPE", scheduleType);
			putStringExtra(intent, "DeptName", deptName);
			startActivity(intent);
		}
	}

	/**
	 * Scans only the entries already built, so the first slot seen for an hour wins.
	 */
	private boolean containsHour(int hour) {
		for (HourSlot item : sortItems) {
			if (item.getHour() == hour)
				return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the slots are fetched again each time the screen comes back to
		// the foreground.
		loadTimeSlots();
	}

	@Override
	public void initViews() {
		captionView.setText(getString(R.string.t_schedule_time));

		hospId = getIntExtra("HospId");
		hospName = getStringExtra("HospName");
		deptName = getStringExtra("DeptName");
		scheduleType = getIntExtra("SCHEDULE_TYPE");

		doctorSchedule = (DoctorSchedule) getSerializableExtra("ParDoctSchedule");
		deptNameView.setText(deptName);
		
		if (doctorSchedule != null) {
			doctNameView.setText(doctorSchedule.getDoctName());
			// Shows the first 10 characters of getDate, then getMoonTypeName. substring(0, 10)
			// throws if the date string is shorter than 10 characters.
			dateTimeView.setText(doctorSchedule.getDate().substring(0, 10) + " " + doctorSchedule.getMoonTypeName());
		}

		timeListView = sortListView.getRefreshableView();
		timeListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		timeListView.setHorizontalScrollBarEnabled(false);
		timeListView.setVerticalScrollBarEnabled(false);
		timeListView.setDividerHeight(0);

		sortAdapter = new ScheduleSortAdapter(ScheduleTimeActivity.this,
				sortItems);
		sortGridView.setAdapter(sortAdapter);
		sortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HourSlot sortItem = (HourSlot) sortGridView
						.getItemAtPosition(position);
				if (sortItem != null) {
					// Jumps the list to the start position that buildHourIndex stored for the
					// tapped hour.
					timeListView.setSelection(sortItem.getStartPosition());
				}
			}
		});

		timeSlotAdapter = new ScheduleTimeAdapter(ScheduleTimeActivity.this,
				scheduleType, timeSlots);
		timeListView.setAdapter(timeSlotAdapter);
		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				TimeSlot timeSlot = (TimeSlot) timeListView
						.getItemAtPosition(position);
				// A single-number schedule opens the confirm screen for any slot, and a
				// multi-number one only when the slot's getRmngNum is above 0. Any other type
				// ignores taps.
				if (scheduleType == AppConstants.ScheduleType.SCHEDULE_TIME_SINGLE_NUM
						|| (scheduleType == AppConstants.ScheduleType.SCHEDULE_TIME_MULTI_NUM && timeSlot
								.getRmngNum() > 0)) {
					openConfirm(timeSlot);
				}
			}
		});

		sortListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
				loadTimeSlots();
			}

			@Override
			public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {

			}
		});

		sortListView.setPullLoadEnabled(false);
	}
}
