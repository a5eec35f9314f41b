/*
 * Shows a hospital department's bookable dates in one list and the doctor schedules for the chosen
 * date in a pull-to-refresh group list. initViews reads the caption, hospital and department
 * extras and then calls initLists, which wires the adapters and listeners and starts loadDates.
 * Tapping a date, the automatic pick of the first date after loading, and a pull-down all go
 * through loadSchedules, which refills scheduleList from the server. Tapping a schedule opens
 * GHConfirmInfoActivity directly or goes through ScheduleTimeActivity, depending on its schedule
 * type, and passes the schedule and hospital extras along.
 */
package com.dratarex.referral.registration;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ScheduleDateAdapter;
import com.dratarex.app.adapter2.ScheduleDoctorAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.DaySchedule;
import com.dratarex.app.model2.DoctorSchedule;
import com.dratarex.app.model2.WeekdayFilter;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.grouplistview.GroupListView;
import com.dratarex.components.grouplistview.OnItemClickListener;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshGroupListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hosp_paiban)
public class HospPaibanActivity extends BaseActivity {
	
	@ViewInject(value = R.id.tv_caption)
	private TextView captionView;
	
	@ViewInject(value = R.id.tv_no_paibaninfo)
	private TextView noScheduleView;

	@ViewInject(value = R.id.doctor_grouplistview)
	private RefreshGroupListView doctorListView;

	@ViewInject(value = R.id.listview_date)
	private ListView dateListView;

	private ScheduleDateAdapter dayAdapter;
	private ScheduleDoctorAdapter scheduleAdapter;
	private GroupListView scheduleListView;

	/**
	 * Both backing lists are shared with their adapters and are only cleared and refilled in
	 * place, so each adapter keeps working on the same list instance.
	 */
	private List<DaySchedule> dayList = new ArrayList<DaySchedule>();
	private List<DoctorSchedule> scheduleList = new ArrayList<DoctorSchedule>();

	private int deptId = 0;
	private int hospId = 0;
	private String hospName = "";

	/**
	 * Date currently shown, formatted as yyyy-MM-dd. Schedule callbacks compare their request date
	 * against it and drop replies for a date the user has already left.
	 */
	private String selectedDate = "";
	private String deptCode = "";

	/**
	 * Passed to setShowRemaining. Each successful schedule load resets it to false.
	 */
	boolean expandAll = false;

	private void initLists() {
		dayAdapter = new ScheduleDateAdapter(getBaseContext(), dayList);
		scheduleAdapter = new ScheduleDoctorAdapter(getApplication(),
				scheduleList, true);

		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DaySchedule daySchedule = (DaySchedule) dateListView
						.getItemAtPosition(position);
				// The highlight moves even when the item is null, before any load starts.
				dayAdapter.setSelectedPosition(position);
				dayAdapter.notifyDataSetChanged();
				if (daySchedule != null) {
					showLoading();
					// selectedDate is set before loadSchedules, so a reply still pending for the
					// previous date fails the date check and is ignored.
					selectedDate = dayList.get(position).getDateTime()
							.format("yyyy-MM-dd");
					loadSchedules(selectedDate);
					dismissLoadingDelayed();
				}
			}
		});

		scheduleAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				DoctorSchedule schedule = (DoctorSchedule) scheduleListView
						.getItemAtPosition(position);

				if (schedule != null) {
					// Only these three schedule types react to a tap, and any other type does
					// nothing. A normal schedule with getRmngNum of 0 or less shows a toast
					// instead of opening the confirm screen.
					if (schedule.getScheduleType() == AppConstants.ScheduleType.SCHEDULE_NORMAL) {
						if (schedule.getRmngNum() > 0) {
							Intent intent = new Intent(HospPaibanActivity.this,
									GHConfirmInfoActivity.class);
							putSerializableExtra(intent, "ParDoctSchedule",
									schedule);
							putIntExtra(intent, "HospId", hospId);
							putStringExtra(intent, "HospName", hospName);
							putStringExtra(intent, "DeptName",
									getStringExtra("Caption"));
							startActivity(intent);
						} else {
							showToast(getResources().getString(
									R.string.t_nomorenum));
						}
					}

					if (schedule.getScheduleType() == AppConstants.ScheduleType.SCHEDULE_TIME_SINGLE_NUM) {
						openScheduleTime(schedule, AppConstants.ScheduleType.SCHEDULE_TIME_SINGLE_NUM);
					}

					if (schedule.getScheduleType() == AppConstants.ScheduleType.SCHEDULE_TIME_MULTI_NUM) {
						openScheduleTime(schedule, AppConstants.ScheduleType.SCHEDULE_TIME_MULTI_NUM);
					}
				}
			}
		});

		doctorListView
				.setOnRefreshListener(new RefreshBase.RefreshListener<GroupListView>() {
					@Override
					public void onPullDownToRefresh(
							RefreshBase<GroupListView> refreshView) {
						loadSchedules(selectedDate);
					}

					@Override
					public void onPullUpToRefresh(
							RefreshBase<GroupListView> refreshView) {

					}

				});

		// Only pull-down refresh is active, so the empty pull-up handler is never reached.
		doctorListView.setPullLoadEnabled(false);
		doctorListView.setLastUpdatedLabel(TimeUtil.getNow());
		dateListView.setAdapter(dayAdapter);
		scheduleListView.setAdapter(scheduleAdapter);

		showLoading();
		loadDates();
		dismissLoadingDelayed();
	}

	private void loadDates() {
		// The two requests run in sequence. The weekend result string is captured for the inner
		// callback, and the day count from fetchScheduleDay together with that string drives
		// createDates.
		HttpApi.fetchWeekendSchedule(hospId, new Callbacks.ResultCallback() {
			@Override
			public void onSuccess(final String result) {
				HttpApi.fetchScheduleDay(hospId, new HttpApi.DayCallback() {
					@Override
					public void getDay(int day) {
						// Saturday and Sunday are both flagged in the filter that createDates
						// receives.
						WeekdayFilter filter = new WeekdayFilter();
						filter.setSaturday(true);
						filter.setSunday(true);
						dayList.clear();
						dayList.addAll(dayAdapter.createDates(day, result,
								filter));
						dayAdapter.notifyDataSetChanged();

						// The first date is picked automatically, so doctors load without a tap.
						// If the date list is empty, the placeholder set in initViews stays
						// visible.
						if (dayList.size() > 0) {
							selectedDate = dayList.get(0).getDateTime()
									.format("yyyy-MM-dd");
							loadSchedules(selectedDate);
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the same extras as the direct confirm path, plus SCHEDULE_TYPE, which
	 * ScheduleTimeActivity uses to decide which slots can be tapped.
	 */
	private void openScheduleTime(DoctorSchedule schedule, int type) {
		Intent intent = new Intent(HospPaibanActivity.this,
				ScheduleTimeActivity.class);
		putSerializableExtra(intent, "ParDoctSchedule", schedule);
		putIntExtra(intent, "HospId", hospId);
		putStringExtra(intent, "HospName", hospName);
		putStringExtra(intent, "DeptName", getStringExtra("Caption"));
		putIntExtra(intent, "SCHEDULE_TYPE", type);
		startActivity(intent);
	}

	public void loadSchedules(final String date) {
		// The old doctors are cleared and the list is redrawn empty before the request, so the
		// previous date's doctors are not shown while the new request runs.
		scheduleList.clear();
		// scheduleAdapter is null only if this runs before initLists has built it.
		if (scheduleAdapter != null) {
			scheduleAdapter.setShowRemaining(expandAll);
			scheduleAdapter.notifyDataSetChanged();
		}

		HttpApi.fetchSchedules(hospId, deptCode, date,
				new UploadCallback<String>() {
					@Override
					public void onError(String error) {
						// For example, if the user taps date A and then date B, A's reply arrives
						// while selectedDate equals B and returns here without changing the views.
						if (!date.equals(selectedDate)) {
							return;
						}
						showToast(getResources().getString(R.string.t_noscheduleoctor));
						doctorListView.setVisibility(View.GONE);
						noScheduleView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String result) {
						if (!date.equals(selectedDate)) {
							return;
						}
						List<DoctorSchedule> doctorSchedules = ResponseParser
								.parseDoctorSchedules(result);
						// A null parse result and an empty list both end with the placeholder
						// shown and the doctor list hidden.
						if (doctorSchedules != null) {
							// 默认折叠
							expandAll = false;
							scheduleList.clear();
							scheduleList.addAll(doctorSchedules);
							scheduleAdapter.setShowRemaining(expandAll);
							scheduleAdapter.notifyDataSetChanged();
							doctorListView
									.setVisibility(doctorSchedules.size() > 0 ? View.VISIBLE
											: View.GONE);
							noScheduleView
									.setVisibility(doctorSchedules.size() <= 0 ? View.VISIBLE
											: View.GONE);
						} else {
							doctorListView.setVisibility(View.GONE);
							noScheduleView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFinished() {
						// The pull-down indicator stops when the request returns.
						doctorListView.onPullDownRefreshComplete();
						doctorListView.setLastUpdatedLabel(TimeUtil.getNow());
					}
				});
	}

	@Override
	public void initViews() {
		// The placeholder shows until a schedule load succeeds with at least one doctor.
		doctorListView.setVisibility(View.GONE);
		noScheduleView.setVisibility(View.VISIBLE);
		captionView.setText(getStringExtra("Caption"));
		deptId = getIntExtra("DeptId");
		hospId = getIntExtra("HospId");
		hospName = getStringExtra("HospName");

		deptCode = getStringExtra("DeptCode");

		// Must be assigned before initLists, which attaches the schedule adapter to it.
		scheduleListView = doctorListView.getRefreshableView();
		scheduleListView.setOverScrollMode(GroupListView.OVER_SCROLL_NEVER);
		scheduleListView.setDividerHeight(0);
		scheduleListView.setVerticalScrollBarEnabled(false);
		scheduleListView.setHorizontalScrollBarEnabled(false);
		initLists();
	}
}
