/*
 * Shows one patient's header and a two-page pager holding the follow-up plan and the patient info,
 * with a two-sided SubButton that switches pages. initViews stores the patient from the "Bean"
 * extra in the static currentPatient, then builds the header and the pages. The add button opens
 * an action dialog whose choices add the patient as a friend, show details, send education
 * material or pick a follow-up plan. Page switches toggle the fragments' views through their
 * static instances, and a chosen plan makes the plan fragment reload.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentPager;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.SubButton;
import com.dratarex.app.dialog.ActionDialog;
import com.dratarex.app.dialog.PatientDetailDialog;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 随访
 */
@ContentView(R.layout.activity_patient_flup_detail)
public class PatientFlupDetailActivity extends BaseActivity implements FragmentPager.ItemChangeListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleText;

    @ViewInject(R.id.iv_thumbnail)
    private RoundBorderImageView thumbnail;
    @ViewInject(R.id.patient_name)
    private TextView nameText;
    @ViewInject(R.id.patient_sex)
    private ImageView sexIcon;
    @ViewInject(R.id.inhospital_no)
    private TextView inhospitalNoText;

    @ViewInject(R.id.fragment_continer)
    public FragmentPager pager;

    @ViewInject(R.id.subbutton_item)
    private SubButton subButton;

    @ViewInject(io.agora.R.id.add)
    private ImageView addImage;

    private FragmentTab fragmentTab;

    private FragmentTab[] fragmentTabs;
    private Class<? extends Fragment>[] fragmentClasses;
    /**
     * Page shown now, updated by onItemChanged; it is -1 before the first change.
     */
    private int tabPosition = -1;

    /**
     * Read from the "PATIENT_STATE" extra and only forwarded to plan selection.
     */
    private int patientState = -1;

    /**
     * Static, so it is shared by every instance and outlives this screen; addFriend updates it in
     * place.
     */
    public static Patient currentPatient;
    private final int fixedRequestCode = 1;

    private void setupHeaderAndTabs() {
        x.image().bind(thumbnail, currentPatient.getHeadUrl(), AppUtil.getNoUserImageOptions());
        nameText.setText(currentPatient.getPatientName());
        // Only the exact value "男" gets the men icon; any other value gets the women icon.
        sexIcon.setBackgroundResource(currentPatient.getSex().equals("男") ? R.mipmap.flup_patient_men : R.mipmap.flup_patient_women);
        inhospitalNoText.setText(getString(R.string.flup_patient_inhospital_no) + currentPatient.getInhCode());
        fragmentTab = new FragmentTab(getBaseContext());
        // The same tab instance fills both slots; page 0 is the plan fragment and page 1 the info
        // fragment.
        fragmentTabs = new FragmentTab[]{fragmentTab, fragmentTab};
        fragmentClasses = new Class[]{InpatientFlupPlanFragment.class, PatientInfoFragment.class};

        pager.bindFragmentManager(getSupportFragmentManager(),this).setupTabsAndFragments(fragmentTabs,fragmentClasses).setCanScroll(true);
        pager.setCurrentItem(0);
        // SubButton position 0 or 1 maps straight to the page, and onItemChanged moves the
        // SubButton to the matching side, so each control keeps the other in step.
        subButton.setOnStateChangedListner(new SubButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(SubButton.Side current, int pos) {
                if(pos == 0){
                    pager.setCurrentItem(0);
                } else if(pos == 1) {
                    pager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * The plan screen takes a list, so the single patient is wrapped in a one-element list; its
     * result arrives under fixedRequestCode.
     */
    private void startSelectPlan(Patient patient) {
        if (patient == null) {
            return;
        }
        List<Patient> patientList = new ArrayList<Patient>();
        patientList.add(patient);
        Intent intent = new Intent(PatientFlupDetailActivity.this, SelectPlupPlanActivity.class);
        putListExtra(intent, "PATIENT_LIST", patientList);
        putBooleanExtra(intent, "PLAN_ONLYSHOWPLAN", true);
        putIntExtra(intent, "PATIENT_STATE", patientState);
        startActivityForResult(intent, fixedRequestCode);
    }

    @Event(R.id.add)
    private void add(View view) {
        new ActionDialog(this, currentPatient, new ActionDialog.OnChoiceListener() {
            @Override
            public void onChoice(int choice, Patient patient) {
                // Choices 1 to 4 map to adding a friend, showing details, sending education and
                // picking a plan; other values are ignored.
                if (choice == 1) {
                    addFriend(patient);
                } else if (choice == 2) {
                    showPatientDetail(patient);
                } else if (choice == 3) {
                    startEducation(patient);
                } else if (choice == 4) {
                    startSelectPlan(patient);
                }
            }
        }).show();
    }

    /**
     * Opens education in send mode for this patient; it is started without a request code, so no
     * result comes back here.
     */
    private void startEducation(final Patient patient) {
        if (patient == null) {
            return;
        }
        List<Patient> patientList = new ArrayList<Patient>();
        patientList.add(patient);
        Intent intent = new Intent(PatientFlupDetailActivity.this, PatientEducationActivity.class);
        putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SENDMODE", true);
        putListExtra(intent, "PATIENT_LIST", patientList);
        startActivity(intent);
    }

    private void showPatientDetail(final Patient patient) {
        if (patient == null) {
            return;
        }
        new PatientDetailDialog(this, patient).show();
    }

    /**
     * Shows the view of the fragment for the target page and hides the other, skipping any
     * fragment whose static instance is still null; positions other than 0 and 1 change nothing.
     */
    private void showFragment(int position) {
        if (position == 0) {
            if (InpatientFlupPlanFragment.instance != null) {
                InpatientFlupPlanFragment.instance.rootView.setVisibility(View.VISIBLE);
            }
            if (PatientInfoFragment.instance != null) {
                PatientInfoFragment.instance.view.setVisibility(View.GONE);
            }
        }
        if (position == 1) {
            if (PatientInfoFragment.instance != null) {
                PatientInfoFragment.instance.view.setVisibility(View.VISIBLE);
            }
            if (InpatientFlupPlanFragment.instance != null) {
                InpatientFlupPlanFragment.instance.rootView.setVisibility(View.GONE);
            }
        }
    }

    private void addFriend(final Patient patient) {
        if (patient == null) {
            return;
        }
        // Once a group is picked, the patient's ids and the group id are sent to addSysLink; a
        // null group does nothing.
        SysGroupDialog dialog = new SysGroupDialog(this, 2, new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage sysGroup) {
                if (sysGroup != null) {
                    try {
                        // Both ids are strings parsed as integers; a value that does not parse
                        // lands in the catch below and shows a failure toast.
                        int patientId = Integer.valueOf(patient.getMemId());
                        HttpApi.addSysLink(Integer.valueOf(patient.getUserId()), sysGroup.getGroupId(), patientId, new UploadCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                if (ResponseParser.isSucceed(result)) {
                                    showToast("添加好友成功！");
                                    // Marks the shared patient as bound, so later readers of
                                    // currentPatient see the link.
                                    currentPatient.setBind(true);
                                } else showToast("添加好友失败," + ResponseParser.parseMsg(result));
                            }

                            @Override
                            public void onError(String message) {
                                showToast("添加好友失败");
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showToast("无法添加好友");
                    }
                }
            }
        });
        dialog.setCaption("选择分组").show();
    }

    @Override
    public boolean boforeItemChangedItemEnable(int index) {
        // Runs before the page changes, so the fragment views are switched first; returning true
        // always allows the change.
        showFragment(index);
        return true;
    }

    @Override
    public void controlItemEnable(int index, boolean isEnable) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a plan is chosen, the plan fragment reloads through loadPlans.
        if (resultCode == RESULT_OK && requestCode == fixedRequestCode) {
            // Only a confirmed result from plan selection reloads the plan list, and only when
            // that fragment exists.
            if (InpatientFlupPlanFragment.instance != null) {
                InpatientFlupPlanFragment.instance.loadPlans();
            }
        }
    }

    @Override
    public void onItemChanged(int lastIndex, int curIndex, String fragmentClassThis) {
        tabPosition = curIndex;
        if (curIndex == 0) {
            // The add button is shown on the plan page only.
            addImage.setVisibility(View.VISIBLE);
            subButton.setSide(SubButton.Side.LEFT);
        } else if (curIndex == 1) {
            addImage.setVisibility(View.GONE);
            subButton.setSide(SubButton.Side.RIGHT);
        }
    }

    @Override
    public void initViews() {
        titleText.setText(R.string.flup_patient_flup);
        // Must be set before setupHeaderAndTabs, which reads the patient's fields.
        currentPatient = (Patient) getSerializableExtra("Bean");
        patientState = getIntExtra("PATIENT_STATE");
        setupHeaderAndTabs();
    }
}
