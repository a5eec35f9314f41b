/*
 * Shows a CalendarView inside a centered dialog that covers part of the screen. The dialog closes
 * from a close button or, when a listener is given, after a date is picked. The constructor
 * inflates the layout and binds its views before any setter runs, so setCaption and
 * setBirthdayMode act on existing views. show sizes and animates the window just before displaying
 * it.
 */
package com.dratarex.components.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import gen.lib.calendar.res.R;

public class CalendarDialog extends Dialog {

    public Context context;
    private View contentView;
    private TextView titleView;

    private CalendarView calendarView;
    private double widthRatio = 0.9;
    private double heightRatio = 0.8;

    public interface OnDateSelectedListener {
        void onGetDate(CalendarDate date);
    }


    public CalendarDialog(Context context) {
        super(context, R.style.cp_dialogNoTitle);
        this.context = context;
        contentView = inflateContentView();
        bindViews();
    }

    public CalendarDialog(Context context, final OnDateSelectedListener listener) {
        this(context);
        // Forwards the picked date to the caller's listener, if there is one, and then always
        // dismisses the dialog.
        calendarView.setCalendarViewListener(new CalendarView.CalendarViewListener() {
            @Override
            public void onGetDate(CalendarDate date) {
                if (listener != null) {
                    listener.onGetDate(date);
                }
                dismiss();
            }
        });
    }

    private View inflateContentView() {
        return LayoutInflater.from(context).inflate(R.layout.cp_dialog_calendar, null);
    }

    private void bindViews() {
        titleView = (TextView) contentView.findViewById(R.id.tv_caption);
        calendarView = (CalendarView) contentView.findViewById(R.id.calendarview);

        contentView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           dismiss();
                                                                       }
                                                                   }
        );

        // Sets the content from the inflated view, so the views found above are the ones shown.
        super.setContentView(contentView);
    }


    public Dialog setCaption(String caption) {
        titleView.setText(caption);
        return this;
    }

    public CalendarDialog setBirthdayMode(boolean isBirthday) {
        if (calendarView != null) {
            calendarView.setUserBirthday(isBirthday);
        }
        return this;
    }


    @Override
    public void show() {
        Window w = getWindow();
        int animId = R.style.cp_DialogWindowAnim;
        w.setWindowAnimations(animId);

        Display d = w.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = w.getAttributes();
        w.setGravity(Gravity.CENTER);

        // Width is always a fraction of the display, e.g. a 1080 px wide display times 0.9 gives
        // 972. Height is applied only for a positive ratio; otherwise the layout's own height is
        // kept.
        p.width = (int) (d.getWidth() * widthRatio);
        if (heightRatio > 0) {
            p.height = (int) (d.getHeight() * heightRatio);
        }

        // Attributes are written back before super.show so the size takes effect when the window
        // appears.
        w.setAttributes(p);
        super.show();
    }
}
