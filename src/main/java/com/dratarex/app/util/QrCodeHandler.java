/*
 * Turns a scanned QR string into navigation. handleScanResult decodes the text with StringCodec,
 * parses it into a MemberSeeRight and shows a "recognizing" dialog, then branches on the user
 * type. Type 4 broadcasts an EventBus event and opens sign-in info after a server lookup; type 3
 * opens an inpatient or clinic record; types 1 and 2 ask the server whether the user is a friend
 * and open a detail screen or the add-friend screen. Each recognized type runs its final step
 * through runDelayed, and that step dismisses the dialog. init must be called first, because the
 * type-4 path reads doctorInfo and the progress view uses container.
 */
package com.dratarex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratarex.app.base.DialogManager;
import com.dratarex.app.components.ProgressDialogHelper;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.MemberSeeRight;
import com.dratarex.app.model.ListResult;
import com.dratarex.app.model.bean.ObjectResponse;
import com.dratarex.app.modules.common.QrcodeAddFriendActivity;
import com.dratarex.app.modules.patient.PatientDetail2Activity;
import com.dratarex.app.modules.patient.emr.PatientEmrClincDetailActivity;
import com.dratarex.app.modules.patient.emr.PatientEmrInhDetailActivity;
import com.dratarex.app.modules.peer.DoctorDetailActivity;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.referral.subscription.SiginInfoActivity;
import com.dratarex.model.SimpleMessage;
import com.common.util.StringCodec;
import com.json.parser.JsonParser;
import lib.session.helper.SessionReset;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QrCodeHandler {
    /**
     * Overwritten on each handleScanResult call; openSignInfo hands it to the progress helper.
     */
    private Activity activity;

    private String logTag = "QrCodeHandler";
    private SessionReset loader;
    private LinearLayout container;
    /**
     * Supplied by init; the type-4 callback reads its user id and doctor id, so it must be set
     * before such a scan.
     */
    private DoctorInfo doctorInfo;
    private static QrCodeHandler instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so state from
     * init and from the last scan is shared by all callers.
     */
    public static QrCodeHandler getInstance() {
        if (instance == null) {
            synchronized (QrCodeHandler.class) {
                instance = new QrCodeHandler();
                return instance;
            }
        } else {
            return instance;
        }
    }
    /**
     * Uses the shared DialogManager; every branch of handleScanResult later dismisses this dialog.
     */
    public static void showLoading(Context context){
        DialogManager.getInstance().setContext(context).showMessage("正在识别");
    }

    /**
     * Looks up the patient by memId and opens SiginInfoActivity with the parsed response plus
     * doctId and receiverId as extras. An unparsable result shows a "no information" toast
     * instead, and a request error shows a service-error toast.
     */
    private void openSignInfo(final Context context, int memId, final int doctId, final int receiverId){
        ProgressDialogHelper.showProgress(activity, context, container);
        HttpApi.CmsApi.getPatientBaseAndDiseaseInfo(memId, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogHelper.dismissProgress();
                Log.e(logTag, "result=" + result);
                ObjectResponse objectResponse = ResponseParser.parseQrCode(result);
                if (objectResponse != null) {
                    Intent intent = new Intent(context, SiginInfoActivity.class);
                    intent.putExtra("sign_info",objectResponse);
                    intent.putExtra("doctId",doctId);
                    intent.putExtra("receiverId",receiverId);
                    context.startActivity(intent);
                }else {
                    Toast.makeText(context,"暂无该患者的相关信息", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(String msg) {
                ProgressDialogHelper.dismissProgress();
                Log.d(logTag, "message=" + msg);
                Toast.makeText(context, "服务异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Dismissed again here after the onSuccess or onError dismissal, so the progress
                // view is closed on every outcome.
                ProgressDialogHelper.dismissProgress();
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The callback fires after 2000 ms, and a null callback is skipped.
     */
    public static void runDelayed(final Callback2 callback) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.post();
                }
            }
        }, 2000);
    }

    /**
     * putExtras merges the Bundle into existing extras, so repeated calls add keys; for example,
     * ObjectSysUserId and MemberID both stay on the patient intent.
     */
    private static void putIntExtra(Intent intent, String name, int value) {
        Bundle b = new Bundle();
        b.putInt(name, value);
        intent.putExtras(b);
    }

    /**
     * Primitive values passed here are boxed, so seeId arrives as a serializable Integer extra,
     * not an int extra.
     */
    private static void putSerializableExtra(Intent intent, String name, Serializable value) {
        Bundle b = new Bundle();
        b.putSerializable(name, value);
        intent.putExtras(b);
    }

    /**
     * 处理二维码扫描结果
     */
    public void handleScanResult(final Context context, String result) {
        // The context must be an Activity; this cast sits outside the try, so any other Context
        // throws ClassCastException to the caller.
        activity = (Activity) context;
        String json = StringCodec.decode(result);
        JsonParser parser = new JsonParser();
        final MemberSeeRight seeRight = parser.parse(json, MemberSeeRight.class);
        Log.e("qrcode",String.valueOf(seeRight));
        // If parsing yields null, nothing happens: no dialog and no message.
        if (seeRight != null) {
            try {
                showLoading(context);
                Callback2 cbk = null;
                // Type 4 posts a ListResult tagged "SignDoctInfo" before opening the sign-in info
                // screen.
                if (seeRight.getUserType() == 4) {
                    cbk = new Callback2() {
                        @Override
                        public void post() {
                            DialogManager.getInstance().dismiss();
                            SimpleMessage simpleMessage = new SimpleMessage();
                            simpleMessage.setSender(doctorInfo.getSysUserId());
                            simpleMessage.setId(doctorInfo.getDoctId());
                            simpleMessage.setReceiverId(seeRight.getSysUserId());
                            ListResult listResult = new ListResult();
                            listResult.setM("SignDoctInfo");
                            // The list order is sender user id, receiver user id, then doctor id.
                            List<Integer> ids = new ArrayList<>();
                            ids.add(simpleMessage.getSender());
                            ids.add(simpleMessage.getReceiverId());
                            ids.add(simpleMessage.getId());
                            listResult.setA(ids);
                            EventBus.getDefault().post(listResult);
                            openSignInfo(context,seeRight.getMemId(),doctorInfo.getDoctId(),seeRight.getSysUserId());
                        }
                    };
                } else if (seeRight.getUserType() == 3) {

                    cbk = new Callback2() {

                        @Override
                        public void post() {
                            DialogManager.getInstance().dismiss();
                            int seeId = seeRight.getSeeId();
                            // Only a positive seeId opens a record; 0 or negative shows a retry
                            // toast.
                            if (seeId > 0) {
                                Intent intent;
                                // A seeType of 0 selects the inpatient record screen, and any
                                // other value selects the clinic record screen.
                                if (seeRight.getSeeType() == 0) {
                                    intent = new Intent(context, PatientEmrInhDetailActivity.class);

                                } else {
                                    intent = new Intent(context, PatientEmrClincDetailActivity.class);

                                }
                                putSerializableExtra(intent,"seeId", seeId);
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "无法查看患者电子病历，请重试", Toast
                                        .LENGTH_SHORT)
                                        .show();
                            }
                        }
                    };

                } else if (seeRight.getUserType() == 2 || seeRight.getUserType() == 1) {
                    // Scanning one's own code shows a toast after the delay and returns before any
                    // network call.
                    if (seeRight.getUserId() == AppContext.getUserSession().getUserId()) {
                        cbk = new Callback2() {
                            @Override
                            public void post() {
                                DialogManager.getInstance().dismiss();
                                Toast.makeText(context, "不能添加自己", Toast.LENGTH_SHORT).show();
                            }
                        };
                        runDelayed(cbk);
                        return;
                    }
                    // 判断是否好友
                    HttpApi.fetchIsMyLink(seeRight.getSysUserId(), seeRight.getUserType(), seeRight
                            .getMemId(), new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            QrCodeHandler.runDelayed(new Callback2() {
                                @Override
                                public void post() {
                                    DialogManager.getInstance().dismiss();
                                    Intent intent;
                                    // Boolean.valueOf is true only for the text "true" in any
                                    // letter case; any other value, including null, counts as not
                                    // a friend and leads to the add-friend screen.
                                    Boolean isFriend = Boolean.valueOf(ResponseParser.parseData(result));
                                    if (isFriend) {
                                        // A type-1 friend starts DoctorDetailActivity here and
                                        // then hits the return below, because the type is not 2.
                                        if (seeRight.getUserType() == 1) {
                                            intent = new Intent(context, DoctorDetailActivity
                                                    .class);
                                            putIntExtra(intent, "DoctId", seeRight
                                                    .getUserId());
                                            context.startActivity(intent);
                                        }
                                        // A type-2 friend builds the patient intent and falls
                                        // through to the shared startActivity call.
                                        if (seeRight.getUserType() == 2) {
                                            intent = new Intent(context, PatientDetail2Activity.class);
                                            putIntExtra(intent, "ObjectSysUserId", seeRight
                                                    .getSysUserId());
                                            putIntExtra(intent, "MemberID", seeRight.getMemId());
                                        } else {
                                            return;
                                        }
                                    } else {
                                        intent = new Intent
                                                (context,
                                                        QrcodeAddFriendActivity.class);
                                        // The whole parsed MemberSeeRight is passed to the
                                        // add-friend screen as one serializable extra.
                                        putSerializableExtra(intent, "QRCODE_BEAN", seeRight);

                                    }

                                    context.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onError(String msg) {
                            // On a request error, the dialog is dismissed after the same delay and
                            // no message is shown.
                            QrCodeHandler.runDelayed(new Callback2() {
                                @Override
                                public void post() {
                                    DialogManager.getInstance().dismiss();
                                }
                            });
                        }
                    });
                    // Returns here because the network callbacks schedule their own delayed steps.
                    return;
                } else {
                    // Unknown user types close the dialog at once, without a delay.
                    DialogManager.getInstance().dismiss();
                    return;
                }
                // Reached only for types 3 and 4, which set cbk above.
                runDelayed(cbk);
            } catch (Exception e) {
                // Only exceptions thrown while choosing and scheduling land here; exceptions
                // inside the delayed callbacks run later, outside this try.
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before a type-4 scan, because the type-4 callback reads doctorInfo when it fires.
     */
    public void init(DoctorInfo doctorInfo, SessionReset loader, LinearLayout container) {
        this.doctorInfo = doctorInfo;
        this.loader = loader;
        this.container = container;
    }

    /**
     * A single-method callback that runDelayed calls on the Handler's thread once the delay ends.
     */
    public interface Callback2 {

        void post();
    }
}
