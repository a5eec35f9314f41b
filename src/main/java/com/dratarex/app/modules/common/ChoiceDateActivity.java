/*
 * Lets the user pick a start date and an end date, then returns them to the caller as one
 * FollowupGroup result. Both pickers start at today's date. Each picker's select listener writes a
 * year-month-day string into the shared timeRange. save fills any side the user never touched from
 * that picker's current date, then returns the object with RESULT_OK and closes the screen.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.FollowupGroup;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;
import com.dratarex.components.wheelviewtime.DatePickerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访模块  自定义时间段
 */
@ContentView(R.layout.activity_common_choicedate)
public class ChoiceDateActivity extends BaseActivity{
	@ViewInject(R.id.tv_caption)
	private TextView captionView;
	
	@ViewInject(R.id.start_time)
	private DatePickerView startTimePicker;
	@ViewInject(R.id.end_time)
	private DatePickerView endTimePicker;
	private FollowupGroup timeRange;
	
	@Override
	public void initViews() {
		captionView.setText("自定义时间段");
		DateTime currentDate = DateTime.now();
		// save reads an empty from/end field as "never selected", so each side can fall back to
		// its picker on its own.
		timeRange = new FollowupGroup();
		startTimePicker.setDate(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());
		endTimePicker.setDate(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());
		startTimePicker.setSelectListener(new DatePickerView.DateSelectListener(){

			@Override
			public void selectListener(int year, int month, int day) {
				// Parts are joined without zero padding, so month 3 and day 5 end in "-3-5", not
				// "-03-05".
				timeRange.setFormTime(year + "-" + month + "-" + day);
			}
			
		});
		endTimePicker.setSelectListener(new DatePickerView.DateSelectListener() {
			
			@Override
			public void selectListener(int year, int month, int day) {
				timeRange.setEndTime(year + "-" + month + "-" + day);
			}
		});
	}
	
	@Event(R.id.tv_save)
	private void save(View v){
		//把获取到的日期装入实体，并传递回来
		if (TextUtils.isEmpty(timeRange.getFormTime())) {
			// A picker that never fired its listener still shows a date (today unless scrolled),
			// and that shown date is used here.
			timeRange.setFormTime(startTimePicker.getDate());
		}
		
		if (TextUtils.isEmpty(timeRange.getEndTime())) {
			timeRange.setEndTime(endTimePicker.getDate());
		}
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		// The caller reads the whole object back as a Serializable extra under this key.
		b.putSerializable("FollowupGroup", timeRange);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}

}
