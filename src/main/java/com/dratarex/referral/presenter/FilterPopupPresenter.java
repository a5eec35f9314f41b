/*
 * Shows the two drop-down popups of the blood pressure statistics screen, one to pick a status
 * filter and one to pick start or end time. Each show method inflates a fresh layout, wraps it in
 * an AnimatedPopupWindow under the given anchor, registers this object as click listener, and adds
 * a dismiss listener that resets the window alpha. Status picks are saved as codes 1 to 4 in
 * private preferences, shown as the highlighted option and pushed to the activity's status text;
 * the status popup restores the saved code each time it opens. Time picks only change highlighting
 * and are never saved.
 */
package com.dratarex.referral.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratarex.app.components.AnimatedPopupWindow;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.subscription.BloodPressureStatisticsActivity;

/**
 * 血压统计的弹出popupwindow及逻辑处理
 */
public class FilterPopupPresenter implements View.OnClickListener {

    /**
     * Owns the window whose alpha is reset on dismiss, and receives the label of each chosen
     * status through setStatusText().
     */
    private BloodPressureStatisticsActivity activity;//血压统计界面

    /**
     * Replaced by each show call, so dismissPopup() only closes the popup opened last.
     */
    private AnimatedPopupWindow popupWindow;//动画-弹出窗口
    /**
     * Both are looked up only in showTimePopup() and stay null until it has run.
     */
    private TextView startTimeView;//开始时间
    private TextView endTimeView;//结束时间
    private Context context;//环境
    private SharedPreferences preferences;//配置
    private View popupView;//弹出的控件

    /**
     * These four are looked up only in showStatusPopup(); restoreSavedStatus(),
     * bindClickListeners() and the status cases in onClick() all read them.
     */
    private TextView allStatusView;//全部筛选
    private TextView normalPressureView;//正常血压
    private TextView highPressureView;//血压偏高
    private TextView lowPressureView;//血压偏低


    public FilterPopupPresenter(BloodPressureStatisticsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // Private preference file "TextViewStatus"; its "status" key holds the last chosen status
        // code, 1 to 4.
        preferences = activity.getSharedPreferences("TextViewStatus", Context.MODE_PRIVATE);
    }

    /*
    恢复筛选状态
     */
    private void restoreSavedStatus() {
        // With nothing saved, the default 0 matches no option, so all four stay unselected and the
        // status text is not changed; a saved 3, for example, inverts highPressureView and sets
        // "血压偏高".
        int status = preferences.getInt("status", 0);
        highlightStatusOption(status, allStatusView, normalPressureView, highPressureView, lowPressureView);
        if (status == 1) {
            activity.setStatusText("全部筛选");
        } else if (status == 2) {
            activity.setStatusText("正常血压");
        } else if (status == 3) {
            activity.setStatusText("血压偏高");
        } else if (status == 4) {
            activity.setStatusText("血压偏低");
        }
    }

    /*
    保存状态
     */
    private void saveStatus(int status) {
        // commit() writes synchronously, and its success result is ignored here.
        preferences.edit().putInt("status", status).commit();
    }

    /*
    高亮显示时间
     */
    private void highlightTimeOption(int option, TextView view1, TextView view2) {
        // Both views are first reset to the unselected look, white background with blue text, so
        // at most one ends up inverted; an option other than 1 or 2 leaves both unselected.
        view1.setBackgroundColor(context.getResources().getColor(R.color.white));
        view1.setTextColor(context.getResources().getColor(io.agora.R.color.agora_blue));
        view2.setBackgroundColor(context.getResources().getColor(R.color.white));
        view2.setTextColor(context.getResources().getColor(io.agora.R.color.agora_blue));

        if (option == 1) {
            view1.setBackgroundColor(context.getResources().getColor(io.agora.R.color.agora_blue));
            view1.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (option == 2) {
            view2.setBackgroundColor(context.getResources().getColor(io.agora.R.color.agora_blue));
            view2.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /*
    高亮显示状态
     */
    private void highlightStatusOption(int option, TextView view1, TextView view2, TextView view3, TextView view4) {
        // Same scheme for four views: all are reset to white with blue text, then the one matching
        // option is inverted, e.g. option 2 gives normalPressureView a blue background and white
        // text; 0 or anything above 4 selects none.
        view1.setBackgroundColor(context.getResources().getColor(R.color.white));
        view1.setTextColor(context.getResources().getColor(io.agora.R.color.agora_blue));
        view2.setBackgroundColor(context.getResources().getColor(R.color.white));
        view2.setTextColor(context.getResources().getColor(io.agora.R.color.agora_blue));
        view3.setBackgroundColor(context.getResources().getColor(R.color.white));
        view3.setTextColor(context.getResources().getColor(io.agora.R.color.agora_blue));
        view4.setBackgroundColor(context.getResources().getColor(R.color.white));
        view4.setTextColor(context.getResources().getColor(io.agora.R.color.agora_blue));

        if (option == 1) {
            view1.setBackgroundColor(context.getResources().getColor(io.agora.R.color.agora_blue));
            view1.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (option == 2) {
            view2.setBackgroundColor(context.getResources().getColor(io.agora.R.color.agora_blue));
            view2.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (option == 3) {
            view3.setBackgroundColor(context.getResources().getColor(io.agora.R.color.agora_blue));
            view3.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (option == 4) {
            view4.setBackgroundColor(context.getResources().getColor(io.agora.R.color.agora_blue));
            view4.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /*
    关闭后执行的操作
     */
    private void bindDismissListener(AnimatedPopupWindow m) {
        m.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets the activity window back to full opacity whenever the popup closes, whether
                // through an option click or some other way.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /*
    绑定事件
     */
    private void bindClickListeners() {
        allStatusView.setOnClickListener(this);
        normalPressureView.setOnClickListener(this);
        highPressureView.setOnClickListener(this);
        lowPressureView.setOnClickListener(this);
    }

    /*
     关闭弹窗
     */
    private void dismissPopup() {
        // Guards the case where no popup has been shown yet.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /*
    显示状态弹窗
     */
    public void showStatusPopup(LinearLayout p) {
        //加载视图
        popupView = LayoutInflater.from(context).inflate(R.layout.pop_status_selected, null, false);
        allStatusView = (TextView) popupView.findViewById(R.id.tv_all);//全部筛选
        normalPressureView = (TextView) popupView.findViewById(R.id.tv_normal_blood_pressure);//正常血压
        highPressureView = (TextView) popupView.findViewById(R.id.tv_blood_pressure_up);//血压偏高
        lowPressureView = (TextView) popupView.findViewById(R.id.tv_blood_pressure_down);//血压偏低

        popupWindow = new AnimatedPopupWindow(context, popupView);
        // Anchored below p with no horizontal shift and a 2-pixel vertical offset.
        popupWindow.showAsDropDown(p, 0, 2);
        bindDismissListener(popupWindow);
        bindClickListeners();
        // Must follow the findViewById calls above, because it styles the four views and would
        // otherwise read null fields.
        restoreSavedStatus();
    }

    /*
    显示日期弹窗
     */
    public void showTimePopup(LinearLayout p) {
        //加载视图
        popupView = LayoutInflater.from(context).inflate(R.layout.pop_time_selected, null, false);
        startTimeView = (TextView) popupView.findViewById(R.id.tv_start_time);//开始时间
        endTimeView = (TextView) popupView.findViewById(R.id.tv_end_time);//结束时间

        popupWindow = new AnimatedPopupWindow(context, popupView);
        popupWindow.showAsDropDown(p, 0, 2);
        bindDismissListener(popupWindow);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    /*
    实现点击事件
     */
    @Override
    public void onClick(View v) {
        // Status options share one sequence: highlight, save the code, update the activity's
        // label, then close the popup. The codes are 1 all, 2 normal, 3 high and 4 low, matching
        // restoreSavedStatus().
        switch (v.getId()) {
            case R.id.tv_all:
                highlightStatusOption(1, allStatusView, normalPressureView, highPressureView, lowPressureView);
                saveStatus(1);
                activity.setStatusText("全部筛选");
                dismissPopup();
                break;
            case R.id.tv_normal_blood_pressure:
                highlightStatusOption(2, allStatusView, normalPressureView, highPressureView, lowPressureView);
                saveStatus(2);
                activity.setStatusText("正常血压");
                dismissPopup();
                break;
            case R.id.tv_blood_pressure_up:
                highlightStatusOption(3, allStatusView, normalPressureView, highPressureView, lowPressureView);
                saveStatus(3);
                activity.setStatusText("血压偏高");
                dismissPopup();
                break;
            case R.id.tv_blood_pressure_down:
                highlightStatusOption(4, allStatusView, normalPressureView, highPressureView, lowPressureView);
                saveStatus(4);
                activity.setStatusText("血压偏低");
                dismissPopup();
                break;
            // Time options only toggle highlighting: nothing is saved and the popup stays open.
            case R.id.tv_start_time:
                highlightTimeOption(1, startTimeView, endTimeView);
                break;
            case R.id.tv_end_time:
                highlightTimeOption(2, startTimeView, endTimeView);
                break;
            default:
                break;
        }
    }
}
