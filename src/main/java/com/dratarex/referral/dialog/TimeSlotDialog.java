/*
 * Bottom dialog that lists the bookable time points of one department on one day and reports the
 * one the user chooses. The constructor builds the list over timeSlots and starts the request. A
 * successful reply appends the parsed slots, and onFinished then refreshes the adapter.
 * scheduleType decides whether a tap counts and whether each row shows its remaining count. The
 * listener is called right after dismiss().
 */
package com.dratarex.referral.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model2.TimeSlot;
import com.dratarex.app.util.AppConstants;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 号点时间选择框
 * 
 */
public class TimeSlotDialog extends Dialog {
	/**
	 * Passed to the adapter at construction. loadTimeSlots appends into this same list and then
	 * notifies the adapter, so the field is never reassigned.
	 */
	private List<TimeSlot> timeSlots = new ArrayList<>();
	private TextView closeButton;
	private ListView slotListView;
	
	/**
	 * Read by both the click handler and the adapter. Any value other than the single- or
	 * multi-number type makes every tap a no-op and hides the remaining count.
	 */
	private int scheduleType;
	
	private TimeSlotAdapter slotAdapter;
	
	private double widthRatio = 1.0;
	private double heightRatio = 0.5;

	public interface OnTimeChoiceListener {
		/**
		 * 返回结果
		 */
		public void onChoice(TimeSlot timeSlot);
	}

	public TimeSlotDialog(Context context, int scheduleType, int departId, String day,
			OnTimeChoiceListener listener) {
		super(context, R.style.dialogNoTitle);

		setContentView(R.layout.dialog_multitime);
		this.scheduleType = scheduleType;
		
		closeButton = (TextView) findViewById(R.id.btn_close);
		slotListView = (ListView) findViewById(R.id.listview_data);

		// Moves the close button to the end of its parent's child order so it draws above
		// overlapping siblings.
		closeButton.bringToFront();
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		slotAdapter = new TimeSlotAdapter(context,timeSlots);
		slotListView.setAdapter(slotAdapter);

		slotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TimeSlot timeSlot = (TimeSlot) TimeSlotDialog.this.slotListView.getItemAtPosition(position);
				// A null listener or null item ends the tap with no effect.
				if (listener == null || timeSlot == null) {
					return;
				}
				
				// Single-number schedules accept any slot. Multi-number schedules accept only a
				// slot with at least one remaining number, so tapping a slot with 0 left does
				// nothing.
				if (TimeSlotDialog.this.scheduleType == AppConstants.ScheduleType.SCHEDULE_TIME_SINGLE_NUM
						|| (TimeSlotDialog.this.scheduleType == AppConstants.ScheduleType.SCHEDULE_TIME_MULTI_NUM && timeSlot.getRmngNum() > 0)) {
					// The dialog is dismissed before the listener runs.
					dismiss();
					listener.onChoice(timeSlot);
				}
			}
		});

		loadTimeSlots(departId, day);
	}

	/**
	 * 从网络查询有号点
	 * 
	 */
	private void loadTimeSlots(int departId, String day) {
		HttpApi.fetchUnionSchedulePoints(departId, day, new UploadCallback<String>() {

			@Override
			public void onError(String msg) {
				// The error text is shown as a toast and the list is left as it was.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinished() {
				// Runs after success or error, so the list refreshes once per request.
				slotAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(String results) {
				List<TimeSlot> newSlots = ResponseParser.parseTimeSlotsByMinute(results);
				// A null parse result adds nothing.
				if (null != newSlots) {
					timeSlots.addAll(newSlots);
				}
			}
		});
	}
	
	private class TimeSlotAdapter extends BaseListAdapter<TimeSlot> {
		public TimeSlotAdapter(Context context, List<TimeSlot> list) {
			super(context, list);
		}

		@Override
		public View getConvertView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = adapterInflater.inflate(R.layout.listview_multitime, null);

				x.view().inject(holder, convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Begin and end times must be non-null, because they are trimmed before parsing.
			String beginTime = adapterList.get(position).getBeginTime().trim();
			String endTime = adapterList.get(position).getEndTime().trim();
			
			DateTime bDateTime = DateTime.parse(beginTime, "yyyy-MM-dd HH:mm:ss");
			DateTime eDateTime = DateTime.parse(endTime, "yyyy-MM-dd HH:mm:ss");	
			String bTimeStr = String.format("%02d:%02d", bDateTime.getHour(), bDateTime.getMinute());
			
			// Differing strings show a range: begin 08:30:00 and end 09:00:00 give "08:30 --
			// 09:00". Equal strings show only "08:30". The comparison uses the trimmed text, not
			// the parsed times.
			if (!beginTime.equals(endTime)) {
				String eTimeStr = String.format("%02d:%02d", eDateTime.getHour(), eDateTime.getMinute());
				holder.timeText.setText(bTimeStr + " -- " + eTimeStr);
			} else {
				holder.timeText.setText(bTimeStr);
			}
			
			// Remaining counts appear only for multi-number schedules, the same case in which the
			// click handler checks them.
			if (TimeSlotDialog.this.scheduleType == AppConstants.ScheduleType.SCHEDULE_TIME_MULTI_NUM) {
				holder.remainingText.setVisibility(View.VISIBLE);
				holder.remainingText.setText("余号: " + adapterList.get(position).getRmngNum());
			} else {
				holder.remainingText.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Fields are filled by xUtils injection in getConvertView, and the holder is kept as the
		 * row's tag for reuse.
		 */
		private class ViewHolder {
			@ViewInject(R.id.tv_time)
			private TextView timeText;
			@ViewInject(R.id.tv_rngnum)
			private TextView remainingText;
		}
	}

	@Override
	public void show() {
		Window dialogWindow = TimeSlotDialog.this.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		p.width = (int) (d.getWidth() * widthRatio);
		// Full screen width, and half the screen height: 960 pixels on a 1920-pixel display.
		if (heightRatio > 0) {
			p.height = (int) (d.getHeight() * heightRatio);
		}
		dialogWindow.setAttributes(p);
		super.show();
	}
}
