/*
 * Dashboard for follow-up work. On start it shows a default date range, loads pending task counts
 * once and loads statistics for that range. Tapping the range opens a start-date calendar, and its
 * selection opens an end-date calendar. An end after the start updates the range label and reloads
 * statistics. The other entries open the patient follow-up screen and the plan, education and
 * questionnaire management screens.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.flup.model.PatientFollowUp;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarDate;
import com.dratarex.components.calendar.CalendarDialog;
import com.dratarex.components.calendar.CalendarUtils;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_flup)
public class FlupActivity extends BaseActivity {

	/**
	 * Range bounds passed to GetFlupStatisticsDataByDate. Defaults come from CalendarUtils. Picked
	 * values are built as year-month-day without zero padding, so month 3, day 7 gives "-3-7".
	 */
	private String startDate;
	private String endDate;

	@ViewInject(R.id.tv_caption)
	private TextView caption;
	@ViewInject(R.id.flup_time)
	private TextView flupTimeText;
	@ViewInject(R.id.pending_flup_count)
	private TextView pendingFlupCount;
	@ViewInject(R.id.feedback_question_count)
	private TextView feedbackQuestionCount;
	@ViewInject(R.id.feedback_abnormal_count)
	private TextView feedbackAbnormalCount;
	@ViewInject(R.id.dept_patient_count)
	private TextView deptPatientCount;
	@ViewInject(R.id.flup_patient_count)
	private TextView flupPatientCount;
	@ViewInject(R.id.flup_rate)
	private TextView flupRate;
	@ViewInject(R.id.questionnaire_count)
	private TextView questionnaireCount;
	@ViewInject(R.id.feedback_questionnaire_count)
	private TextView feedbackQuestionnaireCount;
	@ViewInject(R.id.patient_ComplianceRate)
	private TextView patientComplianceRate;

	/**
	 * Called only once, from initViews. A network error is ignored, and a reply missing any of the
	 * three integer keys is caught silently, which leaves the views as they were.
	 */
	private void loadPendingCounts() {
		HttpApi.CmsApi.getFlupPendingTaskCount(new UploadCallback<String>() {
			@Override
			public void onError(String error) {
			}

			@Override
			public void onSuccess(String response) {
				String data = ResponseParser.parseData(response);
				try {
					JSONObject jsonObject = new JSONObject(data);
					pendingFlupCount.setText(""
							+ jsonObject.getInt("PendingFlupCount"));
					feedbackQuestionCount.setText(""
							+ jsonObject.getInt("FeedbackQuestCount"));
					feedbackAbnormalCount.setText(""
							+ jsonObject.getInt("FeedbackAbnormalCount"));
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The loading indicator is shown here and removed in onFinished whatever the result. A null
	 * parse or an error leaves the previous figures in place. Counts get a 人 (people) or 份
	 * (copies) suffix, while the two rates are shown as the strings returned.
	 */
	private void loadStatistics() {
		showLoading();
		HttpApi.CmsApi.GetFlupStatisticsDataByDate(startDate, endDate,
				new UploadCallback<String>() {
					@Override
					public void onError(String error) {

					}

					@Override
					public void onSuccess(final String response) {
						PatientFollowUp item = ResponseParser
								.parsePatientFollowUp(response);
						if (item != null) {
							deptPatientCount.setText(item
									.getDeptPatientsCount() + "人");
							flupPatientCount.setText(item
									.getFlupedPatientsCount() + "人");
							flupRate.setText(item.getFlupRate());
							questionnaireCount.setText(item
									.getSendSubjectsCount() + "份");
							feedbackQuestionnaireCount.setText(item
									.getFeedbackSubjectsCount() + "份");
							patientComplianceRate.setText(item.getComplianceRate());
						}
					}

					@Override
					public void onFinished() {
						dismissLoadingDelayed();
					}
				});
	}

	/**
	 * Keeps the picked start so the end dialog can compare against it and build the label.
	 */
	private CalendarDate startCalendarDate;
	@Event(R.id.flup_time)
	private void setFlupTime(View view) {
		new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
			@Override
			public void onGetDate(CalendarDate startDate) {
				startCalendarDate = startDate;
				// The start field is set as soon as a start is picked, before the end is checked.
				FlupActivity.this.startDate = startDate
						.getYear() + "-" + startDate.getMonth() + "-"
						+ startDate.getDay();
				new CalendarDialog(FlupActivity.this, new CalendarDialog.OnDateSelectedListener() {
					@Override
					public void onGetDate(CalendarDate endDate) {
						// The range and statistics update only when the end date is after
						// the start. Otherwise a toast shows and no reload happens.
						if (endDate.isAfter(startCalendarDate)) {
							FlupActivity.this.endDate  = endDate
									.getYear() + "-"
									+ endDate.getMonth() + "-"
									+ endDate.getDay();
							// The label is rebuilt from both calendar dates in the same unpadded
							// form and joined by a double dash.
							String start = startCalendarDate.getYear() +"-"+ startCalendarDate.getMonth() +"-"+ startCalendarDate.getDay();
							String end = endDate.getYear() +"-"+ endDate.getMonth() +"-"+ endDate.getDay();
							flupTimeText.setText(start+"——"+end);
							loadStatistics();
						} else {
							showToast(getString(R.string.flup_select_time_result));
						}
					}
				}).setBirthdayMode(true).setCaption(getString(R.string.flup_end_time)).show();
			}
		}).setBirthdayMode(true).setCaption(getString(R.string.flup_start_time)).show();
	}
	
	/**
	 * These four handlers only start another screen with an empty intent and expect no result.
	 */
	@Event(R.id.flup_patient)
	private void patientFlup(View view) {
		startActivity(new Intent(this, PatientFlupActivity.class));
	}

	@Event(R.id.flup_mgmt_plan)
	private void managePlans(View view) {
		startActivity(new Intent(this, com.dratarex.app.flup.plan.MgmtFlupPlanActivity.class));
	}

	@Event(R.id.flup_mgmt_education)
	private void manageEducation(View view) {
		startActivity(new Intent(this, com.dratarex.app.flup.education.MgmtEducationActivity.class));
	}

	@Event(R.id.flup_mgmt_questionnaire)
	private void manageQuestionnaires(View view) {
		startActivity(new Intent(this, com.dratarex.app.flup.questionnaire.MgmtQuestionnaireActivity.class));
	}
	
	@Override
	public void initViews() {
		caption.setText(getString(R.string.flup));
		this.startDate = CalendarUtils.defaultStartDate();
		this.endDate = CalendarUtils.defaultEndDate();
		flupTimeText.setText(this.startDate+"——"+this.endDate);
		loadPendingCounts();
		loadStatistics();
	}
}
