package com.dratarex.app.modules.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;
import com.dratarex.components.wheelviewtime.TimePickerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 服务时间
 */

@ContentView(R.layout.activity_personal_service_time)
public class ServiceTimeActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.start_time)
    private TimePickerView startTimePicker;
    @ViewInject(R.id.end_time)
    private TimePickerView endTimePicker;

    @ViewInject(R.id.service_time)
    private TextView serviceTimeView;

    private int startHour, startMinute, endHour, endMinute;

    private DoctorInfo doctorInfo;

    /**
     * Sends times as zero-padded "HH:mm", e.g. hour 9 and minute 5 become "09:05". The screen
     * closes only when the response data is "true"; any other reply gives no message.
     */
    private void saveServiceTime() {
        HttpApi.postOnlineTimes(String.format("%02d", startHour) + ":" + String.format("%02d", startMinute), String.format("%02d", endHour) + ":" + String.format("%02d", endMinute), new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast("保存失败");
            }

            @Override
            public void onSuccess(String response) {
                String aBoolean = ResponseParser.parseData(response);

                if (aBoolean.equals("true")) {
                    showToast("保存成功");
                    finish();
                }
            }

        });
    }

    /**
     * Loads the saved service time. Server values use "yyyy-MM-dd HH:mm:ss", and only the hour and
     * minute are kept. A missing start defaults to 00:00 and a missing end to 23:00.
     */
    private void loadDoctorInfo() {
        showLoading();
        HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast(getResources().getString(R.string.t_personal_getinfofailed));
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }

            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSucceed(response)) {
                    doctorInfo = ResponseParser.parseDoctorSession(response);

                    if (doctorInfo != null) {

                        if(!TextUtils.isEmpty(doctorInfo.getOnlineStartTime())){
                            DateTime startDT = DateTime.parse(doctorInfo.getOnlineStartTime(), "yyyy-MM-dd HH:mm:ss");
                            startHour = startDT.getHour();
                            startMinute = startDT.getMinute();

                        }else{
                            startHour = 0;
                            startMinute = 0;
                        }
                        if(!TextUtils.isEmpty(doctorInfo.getOnlineEndTime())){
                            DateTime endDT = DateTime.parse(doctorInfo.getOnlineEndTime(), "yyyy-MM-dd HH:mm:ss");

                            endHour = endDT.getHour();
                            endMinute = endDT.getMinute();
                        }else{

                            endHour = 23;
                            endMinute = 0;

                        }
                        // Pushes the loaded values into the pickers so they open on the saved
                        // time.
                        startTimePicker.setDefaultHoursValue(startHour);
                        startTimePicker.setDefaultPointsValue(startMinute);
                        endTimePicker.setDefaultPointsValue(endMinute);
                        endTimePicker.setDefaultHoursValue(endHour);

                        // Label format, e.g. "09时05分--18时30分".
                        String time = String.format("%02d", startHour) + "时" + String.format("%02d", startMinute) + "分--"
                                + String.format("%02d", endHour) + "时" + String.format("%02d", endMinute) + "分";
                        serviceTimeView.setText("服务时间：" + time);
                    }
                } else {
                    showToast(getResources().getString(R.string.t_personal_getinfofailed));
                }
            }

        });
    }

    @Event(R.id.tv_save)
    private void save(View view) {
        // Start must be strictly earlier than end. 09:30–09:30 is rejected; 09:30–09:31 passes.
        if ((startHour < endHour) || ((startHour == endHour) && (startMinute < endMinute))) {
            saveServiceTime();
        } else {
            showToast("开始时间必须小于结束时间");
        }
    }

    @Override
    public void initViews() {
        titleView.setText("服务时间");

        startTimePicker.setSelectListener(new TimePickerView.TimeSelectListener() {
            @Override
            public void selectListener(int hoursTime, int pointsTime) {
                // The start picker is not validated on selection; the check happens on save.
                startHour = hoursTime;
                startMinute = pointsTime;
                String time = String.format("%02d", startHour) + "时" + String.format("%02d", startMinute) + "分--"
                        + String.format("%02d", endHour) + "时" + String.format("%02d", endMinute) + "分";
                serviceTimeView.setText("服务时间：" + time);
            }

        });

        endTimePicker.setSelectListener(new TimePickerView.TimeSelectListener() {
            @Override
            public void selectListener(int hoursTime, int pointsTime) {
                // End values are stored even when invalid. The label only updates for a valid
                // range, and save checks the range again.
                endMinute = pointsTime;
                endHour = hoursTime;
                String time;

                if (startHour < endHour) {
                    time = String.format("%02d", startHour) + "时" + String.format("%02d", startMinute) + "分--"
                            + String.format("%02d", endHour) + "时" + String.format("%02d", endMinute) + "分";
                    serviceTimeView.setText("服务时间：" + time);

                } else if ((startHour == endHour) && (startMinute < endMinute)) {
                    time = String.format("%02d", startHour) + "时" + String.format("%02d", startMinute) + "分--"
                            + String.format("%02d", endHour) + "时" + String.format("%02d", endMinute) + "分";
                    serviceTimeView.setText("服务时间：" + time);
                } else {
                    showToast("开始时间必须小于结束时间");
                }
            }

        });

        // Seeds the fields from the pickers so save has values if the fetch fails or has not
        // returned yet.
        startHour = startTimePicker.getCurrentHoursTime();
        startMinute = startTimePicker.getCurrentPointsTime();
        endHour = endTimePicker.getCurrentHoursTime();
        endMinute = endTimePicker.getCurrentPointsTime();

        loadDoctorInfo();
    }

}
