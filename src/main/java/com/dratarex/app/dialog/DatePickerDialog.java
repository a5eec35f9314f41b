/*
 * Shows a bottom-anchored, full-width date picker seeded from a yyyy-MM-dd string and reports the
 * chosen date through DateSelectListener. The three selected fields start from the parsed date,
 * are overwritten whenever the picker reports a change, and are read when OK is pressed. Cancel
 * only dismisses, with no callback.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;
import com.dratarex.components.wheelviewtime.DatePickerView;

public class DatePickerDialog extends Dialog {

	private TextView titleView;

	private DatePickerView datePicker;

	private DateSelectListener listener;

	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	public DatePickerDialog(Context ctx, String date, DateSelectListener listener) {
		super(ctx, R.style.dialogNoTitle);
		super.setContentView(R.layout.dialog_date);
		this.listener = listener;
		// The date string must match the yyyy-MM-dd pattern given here, e.g. "1990-05-20"; how
		// other input is handled is left to DateTime.parse.
		DateTime dateTimeOfBirth = DateTime.parse(date, "yyyy-MM-dd");
		selectedYear = dateTimeOfBirth.getYear();
		selectedMonth = dateTimeOfBirth.getMonth();
		selectedDay = dateTimeOfBirth.getDay();
		titleView = (TextView) findViewById(io.agora.R.id.alertTitle);
		datePicker = (DatePickerView) findViewById(R.id.date_time);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the user never moves the wheels, OK reports the date parsed in the
				// constructor.
				dismiss();
				if (DatePickerDialog.this.listener != null) {
					DatePickerDialog.this.listener.onSelect(selectedYear, selectedMonth, selectedDay);
				}
			}
		});
		datePicker.setDate(selectedYear, selectedMonth, selectedDay);
		datePicker.setSelectListener(new DatePickerView.DateSelectListener() {
			@Override
			public void selectListener(int year, int month, int day) {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
			}
		});
	}

	/**
	 * Returns this so the call can be chained before show, e.g. setDialogTitle(t).show().
	 */
	public DatePickerDialog setDialogTitle(CharSequence title) {
		titleView.setText(title);
		return this;
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);

		WindowManager.LayoutParams wl = window.getAttributes();
		View dialogView = window.getDecorView();
		// Clearing the decor view's padding lets the content span the full width set below.
		dialogView.setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		super.show();
	}

	public interface DateSelectListener {

		void onSelect(int year, int month, int day);
	}
}
