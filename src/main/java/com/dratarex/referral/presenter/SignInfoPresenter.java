/*
 * Signs a patient to a doctor through HttpApi.CmsApi.getSign and reports the outcome on the
 * signing activity. A success response is parsed as ToggleState on the UI thread. An enabled state
 * posts a "SignOk" ListResult on the default EventBus naming the receiver and shows a success
 * toast; a disabled state shows an already-signed toast. Both callbacks finish the activity after
 * queuing their UI work.
 */
package com.dratarex.referral.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dratarex.app.model.ListResult;
import com.dratarex.app.model.bean.ObjectResponse.DiagnosisInfo;
import com.dratarex.app.model.bean.ToggleState;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.model.SimpleMessage;
import com.dratarex.referral.subscription.SiginInfoActivity;

import engine.core.base.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * 签约功能
 */
public class SignInfoPresenter {
    private Engine signService;
    private SiginInfoActivity activity;
    private Context context;
    private String TAG="SiginInfoPresenter";

    public SignInfoPresenter(SiginInfoActivity activity, Context context, Engine signService) {
        this.activity = activity;
        this.context = context;
        this.signService = signService;
    }

    /**
     * 签约成功
     */
    private void notifySigned(int userId) {

        SimpleMessage message = new SimpleMessage();
        message.setReceiverId(userId);

        // The event carries tag "SignOk" in m and a one-element list in a, e.g. userId 42 gives
        // a=[42]; subscribers to ListResult on the default bus receive it.
        ListResult result = new ListResult();
        result.setM("SignOk");
        List<Integer> receiverIds = new ArrayList<>();
        receiverIds.add(userId);
        result.setA(receiverIds);

        org.greenrobot.eventbus.EventBus.getDefault().post(result);

    }

    public void onSignChanged(int senderId, int patientId, int receiverId) {
    }

    /**
     * 签约
     *
     */
    public void signPatient(final int doctorId, final int receiverId, final DiagnosisInfo diagnosisInfo) {

        // The request uses the patient's memId from diagnosisInfo; receiverId is used only for the
        // event and the sign-change call.
        final int patientUserId=diagnosisInfo.getMemId();
        HttpApi.CmsApi.getSign(doctorId, patientUserId, new UploadCallback<String>() {
            @Override
            public void onError(final String message) {
                // On error the message is shown and the screen closes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showToast(message);
                    }
                });
                activity.finish();
            }

            @Override
            public void onSuccess(final String result) {
                Log.e(TAG, "签约result=" + result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToggleState toggle = new Gson()
                                .fromJson(result, ToggleState.class);
                        // Gson returns null for an empty response body, and then no toast is shown
                        // at all.
                        if (toggle != null) {
                            if (toggle.isEnabled()) {
                                notifySigned(receiverId);
                                onSignChanged(receiverId, patientUserId, 0);
                                activity.showToast("签约成功");
                            } else {
                                activity.showToast("该患者已签约");
                            }
                        }
                    }
                });
                activity.finish();
            }
        });
    }


}
