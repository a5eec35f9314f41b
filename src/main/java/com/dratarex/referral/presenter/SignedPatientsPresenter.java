/*
 * Sets up the header of the signed-patients screen and loads the patient list for a doctor.
 * setupHeaderViews fills both titles from string resources and draws a down arrow at the right end
 * of the right title. loadSignedDoctors fetches the list by doctor id, parses it into a
 * ListResponse and hands it to the activity's onPatientUpdate, while errors are only logged.
 */
package com.dratarex.referral.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dratarex.app.model.bean.ListResponse;
import com.dratarex.app.model.bean.LoginRecord;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.subscription.MyPatientsActivity;

/**
 *     签约患者
 */
public class SignedPatientsPresenter {

    private static final String TAG = "c";

    private MyPatientsActivity activity; //我的签约患者界面
    private Context context; //环境
    /**
     * Kept from setupHeaderViews(); nothing else in this class reads it.
     */
    private Drawable arrowDrawable;//箭头
    public SignedPatientsPresenter(MyPatientsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * 设置头部
     */
    public void setupHeaderViews(TextView commonTitle, TextView commonRightTitle) {
        commonTitle.setText(activity.getString(R.string.sign_my_patient));
        commonRightTitle.setText(activity.getString(R.string.sign_my_patient_right_title));
        arrowDrawable = activity.getResources().getDrawable(R.mipmap.arrow_down);
        // setCompoundDrawables() uses the drawable's own bounds, so without this call the arrow
        // would have zero size and not appear.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(),
                arrowDrawable.getIntrinsicHeight());// 设置边界
        commonRightTitle.setCompoundDrawables(null, null, arrowDrawable, null);// 画在右边
    }

    /**
     * 加载签约患者列表
     */
    public void loadSignedDoctors(LoginRecord doctor) {
        HttpApi.CmsApi.getSignDoctListsInfo(doctor.getDoctId(), new UploadCallback<String>() {
            @Override
            public void onError(String message) {
                Log.d(TAG, "message=" + message);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "result=" + result);
                // An empty body makes Gson return null, which is passed on unchanged, so
                // onPatientUpdate() must accept null.
                ListResponse signedPatients = new Gson().fromJson(result, ListResponse.class);
                        activity.onPatientUpdate(signedPatients);
            }
        });
    }




}
