package com.dratarex.app.modules.personal.ask;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.SettlementStatistics;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.AppPreferences;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.modules.personal.AskCostSettingActivity;
import com.dratarex.app.modules.personal.ServiceTimeActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.guideview.GuideBuilder;
import com.dratarex.components.guideview.GuideController;
import com.dratarex.components.guideview.GuideItem;
import com.dratarex.components.layout.IconTitleLayout;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_ask)
public class AskActivity extends BaseActivity implements ResultCallback {

    private DoctorInfo doctorInfo;
    /**
     * 是否开通问诊服务
     */
    @ViewInject(R.id.ll_ask)
    private LinearLayout askLayout;
    /**
     * 是否开通问诊服务
     */
    @ViewInject(R.id.ll_open)
    private LinearLayout openLayout;

    @ViewInject(R.id.tv_total)
    private TextView totalText;
    @ViewInject(R.id.tv_count)
    private TextView countText;
    @ViewInject(R.id.tv_refcount)
    private TextView refundCountText;
    @ViewInject(R.id.tv_rate)
    private TextView refundRateText;
    private GuideController guideView;
    private AppPreferences askSwitchHelper;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.itl_ask_service)
    private IconTitleLayout serviceTitleLayout;
    private int onlineStartHour;
    private int onlineStartMinute;
    private int onlineEndHour;
    private int onlineEndMinute;
    @ViewInject(R.id.ll_chart)
    private LinearLayout chartLayout;
    @ViewInject(R.id.ll_finished)
    private LinearLayout finishedLayout;
    @ViewInject(R.id.ll_refund)
    private LinearLayout refundLayout;
    @ViewInject(R.id.tv_tab_askcount)
    private TextView askCountText;



    /**
     * 刷新问诊结算
     */
    private void loadEarnings() {
        // On error, or when parsing yields null, the four figures keep whatever they showed
        // before.
        HttpApi.fetchEarnings(new UploadCallback<String>() {
            @Override
            public void onError(String result) {
            }


            @Override
            public void onSuccess(String result) {
                SettlementStatistics statistics = ResponseParser.parseSettlementStatistics(result);
                if (statistics != null) {
                    // Only the total goes through NumberFormatUtil. The counts and the rate are
                    // shown as raw String.valueOf.
                    totalText.setText(NumberFormatUtil.formatDouble(statistics.getTotal()));
                    countText.setText(String.valueOf(statistics.getCount()));
                    refundCountText.setText(String.valueOf(statistics.getRefundCount()));
                    refundRateText.setText(String.valueOf(statistics.getRefundRate()));
                }


            }
        });
    }

    /**
     * 重新获取医生信息
     */
    private void reloadDoctorInfo() {
        // The loading indicator is hidden only in onFinished.
        showLoading();
        HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    // The parsed value goes to AppContext before the null check, so a null parse
                    // is also handed on.
                    doctorInfo = ResponseParser.parseDoctorSession(result);
                    AppContext.setDoctorSession(doctorInfo);
                    if (doctorInfo != null) {
                        updateOnlineState(doctorInfo);
                        loadEarnings();
                    }
                }
            }
        });
    }

    /**
     * 服务时间设置引导
     */
    private void promptServiceTime() {
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive() {
                Intent intent = new Intent(AskActivity.this, ServiceTimeActivity.class);
                startActivity(intent);
            }
        }).setTitleText("设置服务时间")
                .setMessageHtml("您已经开通了咨询服务，请设置服务时间，可以在“个人中心--服务时间”里面进行设置。")
                .setNegativeHtml("取消").setPositiveHtml("去设置")
                .show();
    }

    /**
     * 问诊是否开通和问诊工作时间提醒状态
     *
     * @param doctorInfo
     */
    private void updateOnlineState(DoctorInfo doctorInfo) {
        // online
        if (doctorInfo.isAsk()) {
            askLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            if (!askSwitchHelper.getGuidAsk()) {
                // Posted to chartLayout's queue so the guide is built after the view has been laid
                // out and its highlight area can be measured.
                chartLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        showChartGuide();
                        // Set only after the guide starts, so it appears once per stored
                        // preference rather than on every call.
                        askSwitchHelper.setGuidAsk(true);
                    }
                });
            }
            // 没有设置上班时间 服务时间引导
            if (TextUtils.isEmpty(doctorInfo.getOnlineStartTime())) {
                // Runs on every call while the service is open and no start time is set: on
                // initViews and after each successful reload.
                promptServiceTime();
            }
        } else {
            // offline
            askLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
        }
        // 问诊时刻
        if (!TextUtils.isEmpty(doctorInfo.getOnlineStartTime())) {
            // Both times must be full "yyyy-MM-dd HH:mm:ss" strings. Only the hour and minute are
            // kept.
            DateTime onlineStart = DateTime.parse(doctorInfo.getOnlineStartTime(), "yyyy-MM-dd HH:mm:ss");
            onlineStartHour = onlineStart.getHour();
            onlineStartMinute = onlineStart.getMinute();
        } else {
            onlineStartHour = 0;
            onlineStartMinute = 0;
        }
        if (!TextUtils.isEmpty(doctorInfo.getOnlineEndTime())) {
            DateTime onlineEnd = DateTime.parse(doctorInfo.getOnlineEndTime(), "yyyy-MM-dd HH:mm:ss");
            onlineEndHour = onlineEnd.getHour();
            onlineEndMinute = onlineEnd.getMinute();
        } else {
            // A missing end time falls back to 23:00, not 23:59. A missing start time falls back
            // to 00:00.
            onlineEndHour = 23;
            onlineEndMinute = 0;
        }

        // Example: start 8:30 with no end time gives "08时30分--23时00分".
        String str = String.format("%02d", onlineStartHour) + "时" + String.format("%02d", onlineStartMinute) + "分--"
                + String.format("%02d", onlineEndHour) + "时" + String.format("%02d", onlineEndMinute) + "分";
        serviceTitleLayout.setTips(str);

    }

    /**
     * Each case label in click must also be listed here, or that view never reaches click.
     */
    @Event({R.id.ll_chart,
            R.id.ll_finished,
            R.id.btn_open,
            R.id.itl_ask_cost,
            R.id.itl_ask_record,
            R.id.ll_refund,
            R.id.itl_ask_service})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btn_open:
                openAskService();
                break;
            case R.id.itl_ask_service:
                startActivity(new Intent(AskActivity.this, ServiceTimeActivity.class));
                break;
            case R.id.itl_ask_cost:
                // Request 1001: a RESULT_OK return reloads doctor info in onActivityResult.
                startActivityForResult(new Intent(AskActivity.this, AskCostSettingActivity.class),1001);
                break;
            case R.id.ll_chart:
                startActivity(new Intent(AskActivity.this, EarningsChartActivity.class));
                break;
            case R.id.itl_ask_record:
                startActivity(new Intent(AskActivity.this, AskRecordActivity.class));
                break;
            case R.id.ll_refund:
                // Finish and refund both need DoctId, so the tap is ignored while doctorInfo is
                // null.
                if (doctorInfo != null) {
                    Intent refundIntent = new Intent(AskActivity.this, FinishAndRefundActivity.class);
                    // FinishAndRefundActivity serves both lists. startType "Refund" or "Finish"
                    // selects which one.
                    putStringExtra(refundIntent, "startType", "Refund");
                    putIntExtra(refundIntent, "DoctId", doctorInfo.getDoctId());
                    startActivity(refundIntent);
                }
                break;
            case R.id.ll_finished:
                if (doctorInfo != null) {
                    Intent finishIntent = new Intent(AskActivity.this, FinishAndRefundActivity.class);
                    putStringExtra(finishIntent, "startType", "Finish");
                    putIntExtra(finishIntent, "DoctId", doctorInfo.getDoctId());
                    startActivity(finishIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开通问诊服务
     */
    private void openAskService() {
        // Opens the contract page with load type 0 and a URL built from sysUserId. Request 1002
        // chains into cost settings when it returns.
        Intent intent = new Intent(this, WebViewActivity.class);
        putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
        putStringExtra(intent, "WEBVIEW_LOAD_URL", ApiUrls.askContractUrl(String.valueOf(doctorInfo.getSysUserId())));
        startActivityForResult(intent, 1002);
    }

    /**
     * First of three chained guide overlays: chartLayout, then finishedLayout, then refundLayout.
     * Each overlay's click dismisses it and builds the next, so guideView always holds the overlay
     * on screen.
     */
    public void showChartGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(chartLayout)
                .setAlpha(150)
                .setHighlightStyle(1)
                .setHighlightCorner(20).setHighlightPadding(10).setOverlayTarget(false)
                .setOutsideTouchable(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onShown() {
            }
        });
        builder.addItem(
                new GuideItem(R.mipmap.guide_ask_total, new GuideItem.GuideItemClickListener() {
                    @Override
                    public void onViewClick() {
                        // Dismiss before building the next step, because showFinishedGuide
                        // reassigns guideView and the current overlay could no longer be reached.
                        guideView.dismiss();
                        showFinishedGuide();
                    }
                })

        );
        guideView = builder.createGuide();
        guideView.setShouldCheckLocation(false);
        guideView.show(this);
    }

    public void showFinishedGuide() {
        GuideBuilder builder3 = new GuideBuilder();
        builder3.setTargetView(finishedLayout)
                .setAlpha(150)
                .setHighlightStyle(0)
                .setHighlightCorner(20).setHighlightPadding(10).setOverlayTarget(false)
                .setOutsideTouchable(true);
        builder3.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onShown() {
            }
        });
        GuideItem item = new GuideItem(R.mipmap.guide_ask_finish, new GuideItem.GuideItemClickListener() {
            @Override
            public void onViewClick() {
                guideView.dismiss();
                showRefundGuide();
            }
        });
        item.setXOffset(100);
        builder3.addItem(item);
        guideView = builder3.createGuide();
        guideView.setShouldCheckLocation(false);
        guideView.show(this);
    }

    public void showRefundGuide() {
        GuideBuilder builder4 = new GuideBuilder();
        builder4.setTargetView(refundLayout)
                .setAlpha(150)
                .setHighlightStyle(0)
                .setHighlightCorner(20).setHighlightPadding(10).setOverlayTarget(false)
                .setOutsideTouchable(true);
        builder4.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onShown() {
            }
        });
        builder4.addItem(
                new GuideItem(R.mipmap.guide_ask_refund, new GuideItem.GuideItemClickListener() {
                    @Override
                    public void onViewClick() {
                        guideView.dismiss();
                    }
                })
        );
        guideView = builder4.createGuide();
        guideView.setShouldCheckLocation(false);
        guideView.show(this);
    }


    /**
     * 获取问诊数量并更新角标
     */
    public void loadAskCount() {
        if (AppContext.getUserSession() != null) {
            HttpApi.fetchAskCount(1, new UploadCallback<String>() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSuccess(String result) {
                    if (ResponseParser.isSucceed(result)) {
                        String print = ResponseParser.parseData(result);
                        // count stays 0 when the data is not JSON or lacks "Count", which hides
                        // the badge.
                        int count = 0;
                        try {
                            JSONObject json = new JSONObject(print);
                            count = json.getInt("Count");
                        } catch (Exception e) {

                        }

                        String askCount = "";
                        // Example: 0 hides the badge, 42 shows "42", 150 shows "99+".
                        if (count > 0) {
                            if (count > 99) {
                                askCount = "99+";
                            } else {
                                askCount = String.valueOf(count);
                            }
                        }
                        askCountText.setText(askCount);
                        askCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

                    }
                }
            });
        }
    }


    @Override
    public void onResult(int what, EventMessage message2) {
        // Both the received-consultations event and a connection state change refresh the badge.
        if (ChatMessage.EventCode.onReceivedAskArray == what) {
            if (AppContext.getUserSession() != null) {
                loadAskCount();
            }
        }
        if (ChatMessage.EventCode.onConnectStateChanged == what) {
            Log.e("onStateChanged", "onStateChanged");
            if (AppContext.getUserSession() != null) {
                loadAskCount();
            }
        }

    }

    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                reloadDoctorInfo();
            }
        }

        // A confirmed contract leads straight into cost settings under 1001, so a confirmed cost
        // change there also reloads doctor info.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(AskActivity.this, AskCostSettingActivity.class);
                startActivityForResult(intent, 1001);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed on every resume, not only on creation.
        loadAskCount();
    }

    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_personal_ask));
        // Must be created before updateOnlineState, which reads getGuidAsk.
        askSwitchHelper = new AppPreferences(this);
        // 优先从缓存加载用户信息
        doctorInfo = AppContext.getDoctorSession();
        // A cached session is shown without contacting the server. The server is queried only when
        // no cache exists.
        if (doctorInfo != null) {
            updateOnlineState(doctorInfo);
            loadEarnings();
        } else {
            reloadDoctorInfo();
        }
    }
}
