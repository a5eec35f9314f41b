/*
 * Fetches and shows the health document for the member id passed in the ASK_MEMID extra. initViews
 * sets the caption, reads the id and calls loadHealthDoc. That method sends fetchPatientByType
 * and, on a successful response, parses it into healthDoc, which showHealthDoc writes into the
 * text views. A failed request or an unsuccessful response shows a toast and closes the screen.
 * Two helper methods turn the integer codes for marriage, fertility and blood type into display
 * text, and the list-like fields merge two strings each.
 */
package com.dratarex.app.modules.patient;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_patient_healthdoc)
public class PatientHealthDocActivity extends BaseActivity {

    /**
     * Read once from ASK_MEMID in initViews; it is the only input to the request.
     */
    private int memberId;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.tv_gender)
    private TextView genderView;

    @ViewInject(R.id.tv_height)
    private TextView heightView;

    @ViewInject(R.id.tv_weight)
    private TextView weightView;

    @ViewInject(R.id.tv_blood)
    private TextView bloodView;

    @ViewInject(R.id.tv_marriage)
    private TextView marriageView;

    @ViewInject(R.id.tv_operation)
    private TextView operationView;

    @ViewInject(R.id.tv_medic_allergy)
    private TextView medicAllergyView;

    @ViewInject(R.id.tv_family_allergy)
    private TextView familyAllergyView;

    @ViewInject(R.id.tv_food_allergy)
    private TextView foodAllergyView;


    @ViewInject(R.id.tv_habit)
    private TextView habitView;
    /**
     * Holds the parsed document; while it is null, showHealthDoc leaves all views at their layout
     * defaults.
     */
    private FamilyMember healthDoc;


    private void loadHealthDoc() {
        // This is the same call and type argument that huizhen in PatientDetail2Activity uses to
        // build its referral data.
        HttpApi.fetchPatientByType(memberId, 1, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast("没有找到信息");
                // Closing on failure keeps the user from staying on a screen of empty fields.
                close();
            }

            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSucceed(response)) {
                    // The parser may still return null here; showHealthDoc then leaves every
                    // field at its layout default.
                    healthDoc = ResponseParser.parseFamilyMember(response);
                    showHealthDoc();
                } else {
                    showToast("没有找到信息");
                    close();
                }
            }
        });
    }

    private void showHealthDoc() {
        Log.e("TAG", String.valueOf(healthDoc));
        if (healthDoc != null) {
            nameView.setText(healthDoc.getMemName());
            // A sex code of 0 shows the t_male string, and every other value shows t_female.
            if (healthDoc.getMemSex() == 0)
                genderView.setText(getResources().getString(R.string.t_male));
            else {
                genderView.setText(getResources().getString(R.string.t_female));
            }
            // A height or weight of 0 counts as not recorded and keeps the layout default; for
            // example, 172 is shown as "172".
            if (healthDoc.getHeight() != 0) {
                heightView.setText("" + healthDoc.getHeight());
            }
            if (healthDoc.getWeight() != 0) {
                weightView.setText("" + healthDoc.getWeight());
            }

            // For example, marriage 1 and fertility 3 give "已婚、已生育".
            marriageView.setText(marriageFertilityText(healthDoc.getMarriage(), healthDoc.getFertility()));

            bloodView.setText(bloodTypeText(healthDoc.getBlood()));

            // Each paired field merges its Text and Add values: an empty Add shows Text alone
            // (which may also be empty), an empty Text shows Add alone, and otherwise the result
            // is "X、Y". The four blocks below repeat this for each field.
            if (TextUtils.isEmpty(healthDoc.getOperationAdd())) {
                operationView.setText(healthDoc.getOperationText());
            } else if (TextUtils.isEmpty(healthDoc.getOperationText())) {
                operationView.setText(healthDoc.getOperationAdd());
            } else {
                operationView.setText(healthDoc.getOperationText() + "、" + healthDoc.getOperationAdd());
            }

            if (TextUtils.isEmpty(healthDoc.getFamilyAllergyAdd())) {
                familyAllergyView.setText(healthDoc.getFamilyAllergyText());
            } else if (TextUtils.isEmpty(healthDoc.getFamilyAllergyText())) {
                familyAllergyView.setText(healthDoc.getFamilyAllergyAdd());
            } else {
                familyAllergyView.setText(healthDoc.getFamilyAllergyText() + "、" + healthDoc.getFamilyAllergyAdd());
            }
            if (TextUtils.isEmpty(healthDoc.getFoodAllergyAdd())) {
                foodAllergyView.setText(healthDoc.getFoodAllergyText());
            } else if (TextUtils.isEmpty(healthDoc.getFoodAllergyText())) {
                foodAllergyView.setText(healthDoc.getFoodAllergyAdd());
            } else {
                foodAllergyView.setText(healthDoc.getFoodAllergyText() + "、" + healthDoc.getFoodAllergyAdd());
            }
            if (TextUtils.isEmpty(healthDoc.getMedicAllergyAdd())) {
                medicAllergyView.setText(healthDoc.getMedicAllergyText());
            } else if (TextUtils.isEmpty(healthDoc.getMedicAllergyText())) {
                medicAllergyView.setText(healthDoc.getMedicAllergyAdd());
            } else {
                medicAllergyView.setText(healthDoc.getMedicAllergyText() + "、" + healthDoc.getMedicAllergyAdd());
            }
            if (TextUtils.isEmpty(healthDoc.getHabitAdd())) {
                habitView.setText(healthDoc.getHabitText());
            } else if (TextUtils.isEmpty(healthDoc.getHabitText())) {
                habitView.setText(healthDoc.getHabitAdd());
            } else {
                habitView.setText(healthDoc.getHabitText() + "、" + healthDoc.getHabitAdd());
            }
        }
    }

    /**
     * A marriage code other than 0 or 1 leaves the prefix empty, so marriage 2 with fertility 0
     * gives "、未生育"; a fertility code outside 0 to 3 adds nothing.
     */
    private String marriageFertilityText(int marriage, int fertility) {
        String res = "";
        switch (marriage) {
            case 0:
                res = "未婚";
                break;
            case 1:
                res = "已婚";
                break;
        }
        switch (fertility) {
            case 0:
                res += "、未生育";
                break;
            case 1:
                res += "、备孕期";
                break;
            case 2:
                res += "、怀孕期";
                break;
            case 3:
                res += "、已生育";
                break;
        }
        return res;
    }

    /**
     * Codes 0 through 5 each map to a label, and any other code returns an empty string.
     */
    private String bloodTypeText(int bloodType) {
        switch (bloodType) {
            case 0:
                return "未知血型";
            case 1:
                return "A型血";
            case 2:
                return "B型血";
            case 3:
                return "O型血";
            case 4:
                return "AB型血";
            case 5:
                return "其他血型";
        }
        return "";
    }


    @Override
    public void initViews() {
        captionView.setText("健康档案");
        // This must be set before loadHealthDoc, which sends it as the member id.
        memberId = getIntExtra("ASK_MEMID");//就诊人id


        loadHealthDoc();
    }


}
