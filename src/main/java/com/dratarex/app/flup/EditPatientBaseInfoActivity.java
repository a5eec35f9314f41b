/*
 * Edits one patient's base record. The record id comes from the launching intent, the record is
 * fetched and parsed into a model, and the form is filled from it. Saving copies the form back
 * into that same model and posts it. Age and birthday stay in step both ways: picking a birthday
 * recomputes the age, and typing an age rewrites the birthday's year. A successful save returns
 * RESULT_OK to the caller and closes the screen, and a failed load closes it with a toast.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.DatePickerDialog;
import com.dratarex.app.model.flup.detail.FlupDetailInfo;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.util.DateTime;

import java.net.URLEncoder;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_flup_editpatientbaseinfo)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class EditPatientBaseInfoActivity extends BaseActivity {
	@ViewInject(R.id.tv_caption)
	private TextView caption;
	@ViewInject(R.id.bt_exbutton1)
	private Button saveButton;
	@ViewInject(R.id.tv_medname)
	private EditText medNameEdit;
	@ViewInject(R.id.rb_man)
	private RadioButton manRadio;
	@ViewInject(R.id.rb_woman)
	private RadioButton womanRadio;
	@ViewInject(R.id.tv_medmobile)
	private EditText medMobileEdit;
	@ViewInject(R.id.tv_medage)
	private EditText medAgeEdit;
	@ViewInject(R.id.tv_medbirthday)
	private TextView medBirthdayText;
	@ViewInject(R.id.tv_indate)
	private TextView inDateText;
	@ViewInject(R.id.tv_outdate)
	private TextView outDateText;
	@ViewInject(R.id.tv_medcardid)
	private EditText medCardIdEdit;
	@ViewInject(R.id.tv_address)
	private EditText addressEdit;
	@ViewInject(R.id.tv_allergichistory)
	private EditText allergicHistoryEdit;
	@ViewInject(R.id.tv_familyhistory)
	private EditText familyHistoryEdit;

	/**
	 * Holds the model parsed on load. Save overwrites its fields with the form's values and sends
	 * this same object, so save depends on a load having succeeded.
	 */
	private FlupDetailInfo patientBaseInfo;
	private int patientBaseInfoId;

	/**
	 * Age is plain year arithmetic on the first four characters; month and day are ignored. A
	 * birthday whose year is 30 before the current one gives 30, and a birthday in the current or
	 * a later year gives 0 or less, which is raised to 1. Setting the age text fires the age
	 * watcher, which writes the matching year back into the birthday.
	 */
	private void updateAgeFromBirthday() {
		String medBirthday = medBirthdayText.getText().toString().trim();
		if (!TextUtils.isEmpty(medBirthday)) {
			String birthYear = medBirthday.substring(0, 4);
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int age = currentYear - Integer.valueOf(birthYear);
			if (age <= 0) {
				age = 1;
			}
			medAgeEdit.setText(String.valueOf(age));
		}
	}

	/**
	 * On error, or when the response parses to null, a toast shows and the screen closes because
	 * there is no record to edit. Both outcomes are handed to runAfterDelay.
	 */
	private void loadPatientInfo() {
		showProgress(getStringRes(R.string.flup_loading));
		HttpApi.fetchInpatientForEdit(patientBaseInfoId,
				new UploadCallback<String>() {
					@Override
					public void onError(String error) {
						runAfterDelay(new Callbacks.Trigger() {
							@Override
							public void handler() {
								showToast(getStringRes(R.string.flup_edit_getbaseinfo_failed));
								close();
							}
						});
					}

					@Override
					public void onSuccess(final String response) {
						runAfterDelay(new Callbacks.Trigger() {
							@Override
							public void handler() {
								patientBaseInfo = ResponseParser
										.parseFollowUpDetailInfo(response);
								if (patientBaseInfo != null) {
									fillForm();
								} else {
									showToast(getStringRes(R.string.flup_edit_getbaseinfo_failed));
									close();
								}
							}
						});
					}
				});

	}

	private void fillForm() {
		if (patientBaseInfo == null) {
			return;
		}
		medNameEdit.setText(patientBaseInfo.getMedName());
		// Gender "0" checks the man button and "1" checks the woman button. Any other value leaves
		// both buttons as the layout set them.
		if (patientBaseInfo.getMedGender().equals("0")) {
			manRadio.setChecked(true);
		}
		if (patientBaseInfo.getMedGender().equals("1")) {
			womanRadio.setChecked(true);
		}
		medMobileEdit.setText(patientBaseInfo.getMedMobile());
		// Order matters here. Setting the age fires the watcher, which rewrites the birthday text.
		// The server birthday set next replaces that text, and updateAgeFromBirthday then derives
		// the shown age from it, so the server's age is replaced whenever a birthday is present.
		medAgeEdit.setText(patientBaseInfo.getAge());
		String medBirthday = patientBaseInfo.getMedBirthday();
		medBirthdayText.setText(medBirthday);
		updateAgeFromBirthday();
		inDateText.setText(patientBaseInfo.getMedIndate());
		outDateText.setText(patientBaseInfo.getMedOutdate());
		medCardIdEdit.setText(patientBaseInfo.getMedCardId());
		addressEdit.setText(patientBaseInfo.getMedAddress());
		allergicHistoryEdit.setText(patientBaseInfo.getAllergicHistory());
		familyHistoryEdit.setText(patientBaseInfo.getFamilyHistory());
	}

	@Event(R.id.tv_medbirthday)
	private void birthday(View view) {
		new DatePickerDialog(this, medBirthdayText.getText().toString().trim(),
				new DatePickerDialog.DateSelectListener() {
					@Override
					public void onSelect(int year, int month, int day) {
						// Month and day are zero-padded to two digits, so month 3, day 7 gives
						// "YYYY-03-07". This is the shape that the four-character year slice in
						// updateAgeFromBirthday expects.
						String date = year + "-"
								+ String.format("%02d", month) + "-"
								+ String.format("%02d", day);
						medBirthdayText.setText(date);
						// Age is recomputed here but not when the watcher sets the birthday text,
						// so the two updates do not call each other in a loop.
						updateAgeFromBirthday();
					}
				}).setDialogTitle(getString(R.string.flup_edit_birthday)).show();
	}
	
	/**
	 * Shows msg as HTML in an alert with a single acknowledge button, whose listener does nothing
	 * more.
	 */
	private void showError(String msg) {
		new AlertDialog2(this, new AlertDialog2.PositiveListener() {
			@Override
			public void onPositive() {
			}
		}).setTitleText(getString(R.string.flup_alert_error_caption))
				.setMessageHtml(msg).setPositiveText(getString(R.string.known))
				.show();
	}

	/**
	 * Uses the same picker and date format as the birthday, but no age update follows.
	 */
	@Event(R.id.tv_indate)
	private void indate(View view) {
		new DatePickerDialog(this, inDateText.getText().toString().trim(),
				new DatePickerDialog.DateSelectListener() {
					@Override
					public void onSelect(int year, int month, int day) {
						String date = year + "-"
								+ String.format("%02d", month) + "-"
								+ String.format("%02d", day);
						inDateText.setText(date);
					}
				}).setDialogTitle(getString(R.string.flup_edit_indate)).show();
	}

	@Event(R.id.tv_outdate)
	private void outdate(View view) {
		new DatePickerDialog(this, outDateText.getText().toString().trim(),
				new DatePickerDialog.DateSelectListener() {
					@Override
					public void onSelect(int year, int month, int day) {
						String date = year + "-"
								+ String.format("%02d", month) + "-"
								+ String.format("%02d", day);
						outDateText.setText(date);
					}
				}).setDialogTitle(getString(R.string.flup_edit_outdate)).show();
	}

	@Event(R.id.bt_exbutton1)
	private void save(View view) {
		// A blank name stops the save with a toast. No other field is validated.
		String medName = medNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(medName)) {
			showToast(getStringRes(R.string.flup_edit_notvalidated_name));
			return;
		}
		// Gender is sent as "0" unless the woman button is checked, so a form with neither button
		// checked saves as "0".
		String medGender = "0";
		if (womanRadio.isChecked()) {
			medGender = "1";
		}
		String medMobile = medMobileEdit.getText().toString().trim();
		String medAge = medAgeEdit.getText().toString().trim();
		String medBirthday = medBirthdayText.getText().toString().trim();
		String medInDate = inDateText.getText().toString().trim();
		String medOutDate = outDateText.getText().toString().trim();
		String medCardId = medCardIdEdit.getText().toString().trim();
		String medAddress = addressEdit.getText().toString().trim();
		String allergicHistory = allergicHistoryEdit.getText().toString()
				.trim();
		String familyHistory = familyHistoryEdit.getText().toString()
				.trim();
		// Each value is URL-encoded as UTF-8 before it goes into the model, so the model that is
		// sent holds encoded text. If encoding throws, the trace is printed and the save goes on
		// with the fields encoded so far.
		try {
			medGender = URLEncoder.encode(medGender, "utf-8");
			medName = URLEncoder.encode(medName, "utf-8");
			medMobile = URLEncoder.encode(medMobile, "utf-8");
			medAge = URLEncoder.encode(medAge, "utf-8");
			medBirthday = URLEncoder.encode(medBirthday, "utf-8");
			medInDate = URLEncoder.encode(medInDate, "utf-8");
			medOutDate = URLEncoder.encode(medOutDate, "utf-8");
			medCardId = URLEncoder.encode(medCardId, "utf-8");
			medAddress = URLEncoder.encode(medAddress, "utf-8");
			allergicHistory = URLEncoder.encode(allergicHistory, "utf-8");
			familyHistory = URLEncoder.encode(familyHistory, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		patientBaseInfo.setMedGender(medGender);
		patientBaseInfo.setMedName(medName);
		patientBaseInfo.setMedMobile(medMobile);
		patientBaseInfo.setAge(medAge);
		patientBaseInfo.setMedBirthday(medBirthday);
		patientBaseInfo.setMedIndate(medInDate);
		patientBaseInfo.setMedOutdate(medOutDate);
		patientBaseInfo.setMedCardId(medCardId);
		patientBaseInfo.setMedAddress(medAddress);
		patientBaseInfo.setAllergicHistory(allergicHistory);
		patientBaseInfo.setFamilyHistory(familyHistory);
		showProgress(getStringRes(R.string.flup_save_processing));
		// On a reply that isSucceed accepts, the caller gets RESULT_OK with an empty intent and
		// the screen closes. Otherwise the server's message is shown in the error dialog and the
		// form stays open. A transport error shows a fixed failure message.
		HttpApi.saveInpatientBaseInfo(patientBaseInfo,
				new UploadCallback<String>() {
					@Override
					public void onError(String error) {
						runAfterDelay(new Callbacks.Trigger() {
							@Override
							public void handler() {
								showError(getStringRes(R.string.flup_mgmt_save_failed));
							}
						});
					}

					@Override
					public void onSuccess(final String response) {
						runAfterDelay(new Callbacks.Trigger() {
							@Override
							public void handler() {
								if (ResponseParser.isSucceed(response)) {
									showToast(getStringRes(R.string.flup_mgmt_save_succed));
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									close();
								} else {
									String errorMsg = ResponseParser
											.parseMsg(response);
									showError(errorMsg);
								}
							}
						});

					}
				});
	}

	@Override
	public void initViews() {
		caption.setText(getStringRes(R.string.flup_edit_patientbaseinfo));
		saveButton.setText(getStringRes(R.string.flup_save));
		patientBaseInfoId = getIntExtra("PATIENT_BASEINFO_ID");
		// Typing an age rewrites the birthday's year to the current year minus that age and keeps
		// month and day. With no birthday, or one without a "-", today's date is the base, so
		// entering 30 gives today's month and day 30 years back.
		medAgeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty or non-numeric age makes Integer.valueOf throw. The exception is caught
				// and the birthday is left unchanged.
				try {
					int age = Integer.valueOf(medAgeEdit.getText().toString()
							.trim());
					String birthday = medBirthdayText.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(birthday) && birthday.indexOf("-") >= 0) {
						//ok
					} else {
						 DateTime now = DateTime.now();
						 birthday = now.getYear() + "-"
								+ String.format("%02d", now.getMonth())
								+ "-"
								+ String.format("%02d", now.getDay());
					}
					String year = birthday.substring(0, 4);
					int currentYear = Calendar.getInstance().get(Calendar.YEAR);
					int birthYear = currentYear - age;
					birthday = birthday.replace(year, "" + birthYear);
					medBirthdayText.setText(birthday);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The watcher is registered before loading, so filling the form from the server also runs
		// it.
		loadPatientInfo();
	}
}
