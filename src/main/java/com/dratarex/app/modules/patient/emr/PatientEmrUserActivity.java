/*
 * Loads one family member's profile by the memId extra and fills the labelled text views.
 * loadPatientInfo sends the request only for a positive id, checks that the response succeeded,
 * parses a FamilyMember and hands it to bindPatientInfo. Every failure path shows the same toast.
 * bindPatientInfo works out the age from the birthday, maps the sex, blood, marriage and fertility
 * codes to display text through marriageStr and bloodTypeText, and merges each preset text with
 * its added text.
 */
package com.dratarex.app.modules.patient.emr;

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

@ContentView(R.layout.activity_patient_emrdetail_user)
public class PatientEmrUserActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.tv_gender)
    private TextView genderView;

    @ViewInject(R.id.tv_height)
    private TextView heightView;

    @ViewInject(R.id.tv_weight)
    private TextView weightView;

    @ViewInject(R.id.tv_birthday)
    private TextView birthdayView;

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

    private void loadPatientInfo(){
        int memId = getIntExtra("memId");
        // A non-positive id skips the request and shows the failure toast without a loading
        // indicator.
        if (memId > 0) {
            showLoading();
            HttpApi.fetchPatientByType(memId, 1, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // A response that fails the success check shows the same failure toast as a
                    // network error.
                    if (ResponseParser.isSucceed(result)) {
                        Log.e("result", result);
                        // Parsing and binding exceptions show the error toast; any fields not yet
                        // set stay at their layout defaults.
                        try {
                            FamilyMember user = ResponseParser.parseFamilyMember(result);
                            if (user != null) {
                                bindPatientInfo(user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("\u83b7\u53d6\u60a3\u8005\u4fe1\u606f\u5931\u8d25");
                        }
                    } else {
                        showToast("\u83b7\u53d6\u60a3\u8005\u4fe1\u606f\u5931\u8d25");
                    }
                }

                @Override
                public void onFinished() {
                    dismissLoadingDelayed();
                }

                @Override
                public void onError(String error) {
                    showToast("\u83b7\u53d6\u60a3\u8005\u4fe1\u606f\u5931\u8d25");
                }
            });
        } else {
            showToast("\u83b7\u53d6\u60a3\u8005\u4fe1\u606f\u5931\u8d25");
        }
    }

    /**
     * Joins two coded fields. A marriage code of 0 or 1 selects a word, and anything else leaves
     * the text empty; a fertility code from 0 to 3 appends the separator and a word, and anything
     * else appends nothing. Example: marriage 9 with fertility 0 gives a string that starts with
     * the separator.
     */
    private String marriageStr(int marriage,int fertility)
    {
        String result="";
        switch (marriage)
        {
            case 0:result="\u672a\u5a5a";
                break;
            case 1:result="\u5df2\u5a5a";
                break;
        }
        switch (fertility)
        {
            case 0:result+="\u3001\u672a\u751f\u80b2";
                break;
            case 1:result+="\u3001\u5907\u5b55\u671f";
                break;
            case 2:result+="\u3001\u6000\u5b55\u671f";
                break;
            case 3:result+="\u3001\u5df2\u751f\u80b2";
                break;
        }
        return result;
    }

    private void bindPatientInfo(FamilyMember user) {
        Log.e("TAG",user.toString());
        if (user != null) {
            nameView.setText(user.getMemName());
            // Age is the whole-year difference between the parsed birthday and now, plus a suffix,
            // and an empty birthday gives empty text. A parse failure throws up to the catch in
            // loadPatientInfo, which leaves the later fields unset.
            String birthday = !TextUtils.isEmpty(user.getBirthday()) ?
                    (int) DateTime.difference(DateTime.parse(user.getBirthday(), "yyyy-MM-dd"), DateTime.now(), DateTime.UNIT_YEAR) + "\u5c81"
                    : "";
            birthdayView.setText(birthday);
            // Sex code 0 shows the t_male string; any other value shows t_female.
            genderView.setText((user.getMemSex() == 0) ?
                    getResources().getString(R.string.t_male) : (getResources().getString(R.string.t_female)));
            // A height or weight of exactly zero leaves the view's existing text in place.
            if (user.getHeight() != 0.00) {
                heightView.setText(user.getHeight() + "");
            }
            if (user.getWeight() != 0.00) {
                weightView.setText(user.getWeight() + "");
            }
            marriageView.setText(marriageStr(user.getMarriage(),user.getFertility()));
            bloodView.setText(bloodTypeText(user.getBlood()));
            // Each of these five fields merges a preset text with an added text. An empty added
            // text shows the preset text alone, an empty preset text shows the added text alone,
            // and otherwise the two are joined by the separator. Example: preset A and added B
            // give A, then the separator, then B.
            operationView.setText(TextUtils.isEmpty(user.getOperationAdd())?user.getOperationText():
                    TextUtils.isEmpty(user.getOperationText())?user.getOperationAdd():user.getOperationText()+"\u3001"+user.getOperationAdd());
            familyAllergyView.setText(TextUtils.isEmpty(user.getFamilyAllergyAdd())?user.getFamilyAllergyText():
                                    TextUtils.isEmpty(user.getFamilyAllergyText())?user.getFamilyAllergyAdd():user.getFamilyAllergyText()+"\u3001"+user.getFamilyAllergyAdd());
            foodAllergyView.setText(TextUtils.isEmpty(user.getFoodAllergyAdd())?user.getFoodAllergyText():
                    TextUtils.isEmpty(user.getFoodAllergyText())?user.getFoodAllergyAdd():user.getFoodAllergyText()+"\u3001"+user.getFoodAllergyAdd());
            medicAllergyView.setText(TextUtils.isEmpty(user.getMedicAllergyAdd())?user.getMedicAllergyText():
                    TextUtils.isEmpty(user.getMedicAllergyText())?user.getMedicAllergyAdd():user.getMedicAllergyText()+"\u3001"+user.getMedicAllergyAdd());
            habitView.setText(TextUtils.isEmpty(user.getHabitAdd())?user.getHabitText():
                    TextUtils.isEmpty(user.getHabitText())?user.getHabitAdd():user.getHabitText()+"\u3001"+user.getHabitAdd());
        }
    }

    /**
     * Codes 0 to 5 each map to a fixed label; any other code returns an empty string.
     */
    private String bloodTypeText(int blood) {
        switch(blood) {
            case 0:
                return "\u672a\u77e5\u8840\u578b";
            case 1:
                return "A\u578b\u8840";
            case 2:
                return "B\u578b\u8840";
            case 3:
                return "O\u578b\u8840";
            case 4:
                return "AB\u578b\u8840";
            case 5:
                return "\u5176\u4ed6\u8840\u578b";
        }
        return "";
    }


    @Override
    public void initViews() {
        // Sets a fixed caption and starts the load; the text views keep their layout text until
        // data is bound.
        captionText.setText("\u60a3\u8005\u4fe1\u606f");
        loadPatientInfo();
    }
}
