package com.dratarex.app.modules.personal.ask;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows one patient's profile for the id and type passed in the intent.
 */
@ContentView(R.layout.activity_patient_emrdetail_user)
public class AskInfoUserActivity extends BaseActivity {




    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    @ViewInject(R.id.tv_gender)
    private TextView genderText;

    @ViewInject(R.id.tv_height)
    private TextView heightText;
    @ViewInject(R.id.tv_weight)
    private TextView weightText;
    @ViewInject(R.id.tv_birthday)
    private TextView birthdayText;
    @ViewInject(R.id.tv_blood)
    private TextView bloodText;
    @ViewInject(R.id.tv_marriage)
    private TextView marriageText;
    @ViewInject(R.id.tv_operation)
    private TextView operationText;
    @ViewInject(R.id.tv_medic_allergy)
    private TextView medicAllergyText;
    @ViewInject(R.id.tv_family_allergy)
    private TextView familyAllergyText;
    @ViewInject(R.id.tv_food_allergy)
    private TextView foodAllergyText;
    @ViewInject(R.id.tv_habit)
    private TextView habitText;

    /**
     * 0 means no id was supplied. Only positive ids are requested.
     */
    private int patientId = 0;
    private int userType = 1;

    private void loadPatient() {
        // A non-positive id shows the failure toast without sending a request.
        if (patientId > 0) {
            showLoading();
            HttpApi.fetchPatientByType(patientId, userType, new UploadCallback<String>() {
                @Override
                public void onError(String error) {
                    showToast("获取患者信息失败");
                }



                @Override
                public void onFinished() {
                    dismissLoadingDelayed();
                }

                @Override
                public void onSuccess(String result) {
                    if (ResponseParser.isSucceed(result)) {
                        // Parse exceptions are only printed, with no toast. A null result leaves
                        // all fields empty.
                        try {
                            FamilyMember info = ResponseParser.parseFamilyMember(result);
                            if (info != null) {
                                showPatientInfo(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        showToast("获取患者信息失败");
                    }
                }
            });
        } else {
            showToast("获取患者信息失败");
        }
    }

    /**
     * Example: marriage 1 with fertility 3 gives "已婚、已生育". An unlisted marriage value with
     * fertility 0 gives "、未生育". Both unlisted gives "".
     */
    private String buildMarriageFertilityText(int marriageType, int fertilityType) {
        String str = "";
        switch (marriageType) {
            case 0:
                str = "未婚";
                break;
            case 1:
                str = "已婚";
                break;
            default:
                break;
        }
        switch (fertilityType) {
            case 0:
                str += "、未生育";
                break;
            case 1:
                str += "、备孕期";
                break;
            case 2:
                str += "、怀孕期";
                break;
            case 3:
                str += "、已生育";
                break;
            default:
                break;
        }
        return str;
    }

    private void showPatientInfo(FamilyMember info) {
        Log.e("TAG",info.toString());

        if (info != null) {
            nameText.setText(info.getMemName());
            String age = "";
            if (!TextUtils.isEmpty(info.getBirthday())) {
                // Age in years from a "yyyy-MM-dd" birthday to now, cast to int. An empty birthday
                // leaves the field blank.
                int ages = (int) DateTime.difference(DateTime.parse(info.getBirthday(), "yyyy-MM-dd"), DateTime.now(), DateTime.UNIT_YEAR);
                age = ages + "岁";
            }
            birthdayText.setText(age);
            // Only 0 is male. Any other value is shown as female.
            if (info.getMemSex() == 0) {
                genderText.setText(getResources().getString(R.string.t_male));
            } else {
                genderText.setText(getResources().getString(R.string.t_female));
            }
            // A height or weight of 0 counts as not filled, and the view keeps its layout text.
            if (info.getHeight() != 0) {
                heightText.setText(info.getHeight() + "");
            }
            if (info.getWeight() != 0) {
                weightText.setText(info.getWeight() + "");
            }
            marriageText.setText(buildMarriageFertilityText(info.getMarriage(), info.getFertility()));
            bloodText.setText(bloodTypeText(info.getBlood()));
            // Every list field follows this rule: Text holds the chosen options and Add holds free
            // "other" text. Example: Text "A" with Add "B" gives "A、B". Either one alone is shown
            // as is.
            if (TextUtils.isEmpty(info.getOperationAdd())) { // 非其它
                operationText.setText(info.getOperationText());
            } else {
                if (TextUtils.isEmpty(info.getOperationText())) { //仅其它
                    operationText.setText(info.getOperationAdd());
                } else {  // 混合
                    operationText.setText(info.getOperationText() + "、" + info.getOperationAdd());
                }
            }

            if (TextUtils.isEmpty(info.getFamilyAllergyAdd())) { // 非其它
                familyAllergyText.setText(info.getFamilyAllergyText());
            } else {
                if (TextUtils.isEmpty(info.getFamilyAllergyText())) { //仅其它
                    familyAllergyText.setText(info.getFamilyAllergyAdd());
                } else {  // 混合
                    familyAllergyText.setText(info.getFamilyAllergyText() + "、" + info.getFamilyAllergyAdd());
                }
            }

            if (TextUtils.isEmpty(info.getFoodAllergyAdd())) { // 非其它
                foodAllergyText.setText(info.getFoodAllergyText());
            } else {
                if (TextUtils.isEmpty(info.getFoodAllergyText())) { //仅其它
                    foodAllergyText.setText(info.getFoodAllergyAdd());
                } else {  // 混合
                    foodAllergyText.setText(info.getFoodAllergyText() + "、" + info.getFoodAllergyAdd());
                }
            }

            if (TextUtils.isEmpty(info.getMedicAllergyAdd())) { // 非其它
                medicAllergyText.setText(info.getMedicAllergyText());
            } else {
                if (TextUtils.isEmpty(info.getMedicAllergyText())) { //仅其它
                    medicAllergyText.setText(info.getMedicAllergyAdd());
                } else {  // 混合
                    medicAllergyText.setText(info.getMedicAllergyText() + "、" + info.getMedicAllergyAdd());
                }
            }

            if (TextUtils.isEmpty(info.getHabitAdd())) { // 非其它
                habitText.setText(info.getHabitText());
            } else {
                if (TextUtils.isEmpty(info.getHabitText())) { //仅其它
                    habitText.setText(info.getHabitAdd());
                } else {  // 混合
                    habitText.setText(info.getHabitText() + "、" + info.getHabitAdd());
                }
            }
        }
    }

    /**
     * Ids 0–5 map to a label. Any other id gives an empty string.
     */
    private String bloodTypeText(int bloodTypeId) {
        switch (bloodTypeId) {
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
            default:
                return "";
        }
    }

    @Override
    public void initViews() {
        captionText.setText("患者信息");
        patientId = getIntExtra("SHOWUSER_TYPE_ID");
        // userType falls back to 1 when the extra is absent.
        userType = getIntegerExtra("SHOWUSER_TYPE", 1);
        // Must follow reading the extras, since the request depends on patientId.
        loadPatient();
    }
}
