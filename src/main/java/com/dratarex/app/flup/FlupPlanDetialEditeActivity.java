/*
 * Edits one follow-up plan detail and hands it back to the calling screen as a serialized result.
 * initViews takes the incoming FlupPlanItem, or creates a new one. fillFromPlanDetail then copies
 * the item's mode, timing, send channels and contents into the form. The pickers started from
 * addPlanType return through onActivityResult to fill the document and questionnaire slots, while
 * tips are filled in place, and deleteContent empties a slot. save checks the form, writes
 * everything back onto the same FlupPlanItem and finishes with RESULT_OK. The three content slots
 * with their type ids, plus sendMode and rateUnit, are the state that these handlers share.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.SpinnerPopup;
import com.dratarex.app.dialog.ActionSheetDialog;
import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_flup_plan_edite_add)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class FlupPlanDetialEditeActivity extends BaseActivity {
	@ViewInject(R.id.et_complex_from_adday)
	private EditText complexFromAddayInput;
	@ViewInject(R.id.et_complex_times)
	private EditText complexTimesInput;
	@ViewInject(R.id.tv_complex_timename)
	private TextView timeNameText;
	@ViewInject(R.id.btn_complex_choice_timename)
	private LinearLayout timeNameChoiceLayout;
	@ViewInject(R.id.et_complex_sendtimes)
	private EditText complexSendTimesInput;
	@ViewInject(R.id.et_simple_yeartimes)
	private EditText simpleYearTimesInput;
	@ViewInject(R.id.et_simple_monthtimes)
	private EditText simpleMonthTimesInput;
	@ViewInject(R.id.et_simple_weektimes)
	private EditText simpleWeekTimesInput;
	@ViewInject(R.id.et_simple_daytimes)
	private EditText simpleDayTimesInput;

	@ViewInject(R.id.check_way_phone)
	private CheckBox wayPhoneCheck;
	@ViewInject(R.id.check_way_msg)
	private CheckBox wayMsgCheck;
	@ViewInject(R.id.check_way_wx)
	private CheckBox wayWxCheck;
	@ViewInject(R.id.check_way_app)
	private CheckBox wayAppCheck;

	@ViewInject(R.id.ll_flup_tips)
	private View tipsLayout;
	@ViewInject(R.id.ll_flup_document)
	private View documentLayout;
	@ViewInject(R.id.ll_flup_yuyue)
	private View appointmentLayout;

	@ViewInject(R.id.et_fluptips_content)
	private EditText tipsContentInput;
	@ViewInject(R.id.tv_flup_document)
	private TextView documentText;
	@ViewInject(R.id.tv_flup_wjyy)
	private TextView appointmentText;

	// 传递进来的对象值
	private FlupPlanItem planDetail;
	/**
	 * Only shown in the header; it is never written back into the result.
	 */
	private String planName;

	// 记录具体内容
	private ContentItem documentContent;
	/**
	 * Slot for a questionnaire or appointment, content types 5 to 7; its type id is kept in
	 * appointmentContentType.
	 */
	private ContentItem appointmentContent;
	/**
	 * Slot for a tip, content types 0 to 3; its text is reread from tipsContentInput when saving.
	 */
	private ContentItem tipsContent;

	@ViewInject(R.id.bt_exbutton1)
	private Button confirmButton;
	@ViewInject(R.id.tv_caption)
	private TextView captionText;
	@ViewInject(R.id.tv_plan_name)
	private TextView planNameText;
	@ViewInject(R.id.iv_simple)
	private ImageView simpleModeIcon;
	@ViewInject(R.id.iv_complex)
	private ImageView complexModeIcon;
	@ViewInject(R.id.simple_model)
	private View simpleModeView;
	@ViewInject(R.id.complex_model)
	private View complexModeView;

	/**
	 * Used by the education picker; onActivityResult expects an EducationItem2 under the FLUP_PLAN
	 * extra.
	 */
	private final int requestCodeDocument = 1;
	/**
	 * Used by the questionnaire picker; onActivityResult expects a Questionnaire under the
	 * FLUP_WJ_BEAN extra.
	 */
	private final int requestCodeQuestionnaire = 2;
	private final int requestCodeThird = 3;
	private final int requestCodeFourth = 4;

	// 随访日期的时间单位，默认选择第2项
	private FlupRateUnit rateUnit = FlupRateUnit.MONTH;

	private List<Integer> pendingIds = new ArrayList<Integer>();

	// 随访模式的类型
	private FlupSendMode sendMode = FlupSendMode.SIMPLE;
	// 记录 返回项
	private int itemPosition = -1;

	// 记录内容类型的id值
	private int tipsContentType = -1;
	private int documentContentType = -1;
	private int appointmentContentType = -1;
	/**
	 * Stamped onto every content item at save time; it comes from the loaded detail when editing,
	 * and from newPlanDetailId when adding.
	 */
	private int planDetailId = 0;

	private final int contentTypeOne = 1;
	private final int contentTypeTwo = 2;

	/**
	 * Always returns 0, so the contents of a newly added detail carry planDetailId 0.
	 */
	private int newPlanDetailId() {
		return 0;
	}

	/**
	 * Copies the loaded item into the widgets and the shared state: first the mode and timing,
	 * then the send channels, then the content slots with their type ids.
	 */
	private void fillFromPlanDetail() {
		if (planDetail == null)
			return;
		// detMode 0 is the simple mode, whose per-year, month, week and day counts sit in a JSON
		// string; any other value is the complex mode.
		if (planDetail.getDetMode() == 0) {
			// 设置为基础模式
			sendMode = FlupSendMode.SIMPLE;

			try {
				// 设置随访计划信息
				JSONObject jSonDetail = new JSONObject(planDetail.getDetSendTimeJson());
				simpleYearTimesInput.setText(jSonDetail.getString("Year"));
				simpleMonthTimesInput.setText(jSonDetail.getString("Month"));
				simpleWeekTimesInput.setText(jSonDetail.getString("Week"));
				simpleDayTimesInput.setText(jSonDetail.getString("Day"));
			} catch (Exception ex) {
				// Parsing stops at the first missing key or bad JSON, so any fields after it keep
				// their earlier text, but sendMode is already SIMPLE.
				ex.printStackTrace();
			}
		} else {
			// 设置为复杂模式
			sendMode = FlupSendMode.COMPLEX;
			// The stored unit codes are 0 day, 1 week, 2 month and 3 year, and any other value
			// falls back to YEAR; for example, detRateunit 1 selects WEEK, which shows the third
			// label of flup_times_type.
			switch (planDetail.getDetRateunit()) {
			case 0:
				rateUnit = FlupRateUnit.DAY;
				break;
			case 1:
				rateUnit = FlupRateUnit.WEEK;
				break;
			case 2:
				rateUnit = FlupRateUnit.MONTH;
				break;
			default:
				rateUnit = FlupRateUnit.YEAR;
				break;
			}
			// Needed because initViews has already painted the default MONTH label before this
			// runs.
			showRateUnitName();
			complexFromAddayInput.setText(String.valueOf(planDetail.getDetDayset()));
			complexTimesInput.setText(String.valueOf(planDetail.getDetRate()));
			complexSendTimesInput.setText(String.valueOf(planDetail.getDetSum()));
		}

		this.showSendMode();

		// sendType holds comma-separated channel codes; an empty or null value leaves all four
		// boxes as they are.
		String[] arrWay = null;
		if (!TextUtils.isEmpty(planDetail.getSendType())) {
			arrWay = planDetail.getSendType().split(",");
		}
		if (arrWay != null) {
			// 设置随访方式的选择
			for (int i = 0; i < arrWay.length; i++) {
				// 0 ticks msg, 1 ticks wx, 2 ticks app, 3 ticks phone, and unknown codes are
				// ignored; for example, "2,0" ticks app and msg.
				int itemId = Integer.valueOf(arrWay[i]);
				switch (itemId) {
				case 0:
					wayMsgCheck.setChecked(true);
					break;
				case 1:
					wayWxCheck.setChecked(true);
					break;
				case 2:
					wayAppCheck.setChecked(true);
					break;
				case 3:
					wayPhoneCheck.setChecked(true);
					break;
				default:
					break;
				}
			}
		}
		// Each content is routed by its type into one of three slots; if two contents fall into
		// the same group, the later one in the list wins.
		for (int intIndex = 0; intIndex < planDetail.getContents().size(); intIndex++) {
			int intContentType = planDetail.getContents().get(intIndex).getContentType();
			if (intContentType == 4) {
				// 随访文档
				documentContent = planDetail.getContents().get(intIndex);
				// 记录文档的类型值
				documentContentType = intContentType;

				documentLayout.setVisibility(View.VISIBLE);
				documentText.setText(planDetail.getContents().get(intIndex).getContentInfo());
			}
			if (intContentType == 7 || intContentType == 6 || intContentType == 5) {
				// 问卷或 预约内容
				appointmentContent = planDetail.getContents().get(intIndex);
				// 记录问卷或预约的类型值
				appointmentContentType = intContentType;

				appointmentLayout.setVisibility(View.VISIBLE);
				appointmentText.setText(planDetail.getContents().get(intIndex).getContentInfo());
			}
			if (intContentType == 3 || intContentType == 2 || intContentType == 1 || intContentType == 0) {
				// 设置Tips 内容
				tipsContent = planDetail.getContents().get(intIndex);
				// 记录Tips类型值
				tipsContentType = intContentType;

				tipsLayout.setVisibility(View.VISIBLE);
				tipsContentInput.setText(planDetail.getContents().get(intIndex).getContentInfo());
			}
		}

	}

	/**
	 * The labels in flup_times_type run year, month, week, day, which is a different order from
	 * the 0 day to 3 year codes stored on the plan.
	 */
	private void showRateUnitName() {
		String[] arr = getResources().getStringArray(R.array.flup_times_type);

		String strName = "";
		if (rateUnit == FlupRateUnit.YEAR) {
			strName = arr[0];
		}
		if (rateUnit == FlupRateUnit.MONTH) {
			strName = arr[1];
		}
		if (rateUnit == FlupRateUnit.WEEK) {
			strName = arr[2];
		}
		if (rateUnit == FlupRateUnit.DAY) {
			strName = arr[3];
		}

		timeNameText.setText(strName);
	}

	private void showSendMode() {
		// The chosen mode gets the select icon and a visible option panel; the other mode gets the
		// check icon and its panel is hidden.
		simpleModeIcon.setBackgroundResource(sendMode == FlupSendMode.SIMPLE ? R.mipmap.collection_item_select : R.mipmap.collection_item_check);
		complexModeIcon.setBackgroundResource(sendMode != FlupSendMode.SIMPLE ? R.mipmap.collection_item_select : R.mipmap.collection_item_check);

		simpleModeView.setVisibility(sendMode == FlupSendMode.SIMPLE ? View.VISIBLE : View.GONE);
		complexModeView.setVisibility(sendMode != FlupSendMode.SIMPLE ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns an empty list for a null or empty array.
	 */
	private List<String> toStringList(String[] s) {
		List<String> result = new ArrayList<String>();
		if (s != null && s.length > 0) {
			for (String e : s) {
				result.add(e);
			}
		}
		return result;
	}

	@Event(R.id.bt_add)
	private void addPlanType(View view) {
		// The sheet's positions are used directly as content types: 4 is a document, 5 to 7 are a
		// questionnaire or appointment, and 0 to 3 are tips.
		new ActionSheetDialog(this, new ActionSheetDialog.OnActionItemListener() {
			@Override
			public void onClickItem(String text, int position) {
				if (position == 4) {
					// 选择 文章或宣教
					Intent i = new Intent(FlupPlanDetialEditeActivity.this, PatientEducationActivity.class);
					putBooleanExtra(i, "WEBVIEW_LOAD_FLUP_SELECTMODE", true);
					startActivityForResult(i, requestCodeDocument);
				}
				// Position 5 asks the picker for questionnaire type 1, and positions 6 and 7 ask
				// for type 2. The position is stored in appointmentContentType before the picker
				// opens, because onActivityResult reads it back to stamp the chosen item.
				if (position == 7 || position == 6 || position == 5) {
					// 问卷类型
					int contentType = position == 5 ? 1 : 2;
					// 记录预约类型
					appointmentContentType = position;

					// 选择问卷或预约内容
					Intent i = new Intent(FlupPlanDetialEditeActivity.this, QuestionnaireActivity.class);
					putIntExtra(i, "FLUP_WJ_TYPE", contentType);
					putBooleanExtra(i, "WEBVIEW_LOAD_FLUP_SELECTMODE", true);
					startActivityForResult(i, requestCodeQuestionnaire);
				}
				// A tip needs no picker: the sheet's item text becomes the initial content. An
				// existing tip object is reused, so only its type and text change.
				if (position == 3 || position == 2 || position == 1 || position == 0) {
					// 创建内容对象
					if (tipsContent == null) {
						tipsContent = new ContentItem();
					}

					// 记录类型
					tipsContentType = position;
					tipsContent.setContentType(tipsContentType);
					tipsContent.setContentInfo(text);

					tipsLayout.setVisibility(View.VISIBLE);
					tipsContentInput.setText(text);
				}
			}
		}).show();
	}

	@Event(value = { R.id.simple_model, R.id.complex_model })
	private void changeMode(View view) {
		// Flips the mode whichever of the two views was tapped.
		sendMode = sendMode == FlupSendMode.SIMPLE ? FlupSendMode.COMPLEX : FlupSendMode.SIMPLE;

		// 改变随访选项中的选择模式
		showSendMode();
	}

	@Event(R.id.btn_complex_choice_timename)
	private void complexChoiceTimeName(View view) {
		SpinnerPopup spinnerPopup = new SpinnerPopup(this);
		spinnerPopup.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The positions follow the label order of flup_times_type; an out-of-range
				// position keeps the current unit but still refreshes the label.
				switch (position) {
				case 0:
					// 年
					rateUnit = FlupRateUnit.YEAR;
					break;
				case 1:
					// 月
					rateUnit = FlupRateUnit.MONTH;
					break;
				case 2:
					// 周
					rateUnit = FlupRateUnit.WEEK;
					break;
				case 3:
					// 天
					rateUnit = FlupRateUnit.DAY;
					break;
				default:
					break;
				}
				showRateUnitName();
			}
		});
		spinnerPopup.setItems(toStringList(getResources().getStringArray(R.array.flup_times_type)));
		spinnerPopup.showDropDown(timeNameChoiceLayout);
	}

	@Event(value = { R.id.ll_flup_tips_delete, R.id.ll_flup_document_delete, R.id.ll_flup_yuyue_delete })
	private void deleteContent(View view) {
		// Each delete hides its row and sets the slot to null and its type id to -1, so save
		// leaves that content out.
		if (view.getId() == R.id.ll_flup_tips_delete) {
			tipsLayout.setVisibility(View.GONE);
			tipsContentInput.setText("");

			tipsContentType = -1;
			tipsContent = null;
		}
		if (view.getId() == R.id.ll_flup_document_delete) {
			documentLayout.setVisibility(View.GONE);
			documentText.setText("");

			documentContentType = -1;
			documentContent = null;
		}
		if (view.getId() == R.id.ll_flup_yuyue_delete) {
			appointmentLayout.setVisibility(View.GONE);
			appointmentText.setText("");

			appointmentContentType = -1;
			appointmentContent = null;
		}

	}

	@Event(value = { R.id.check_way_phone, R.id.check_way_msg, R.id.check_way_wx, R.id.check_way_app })
	private void flupWay(View view) {
		// Phone is exclusive: tapping it clears the other three, and tapping any other box clears
		// phone, while msg, wx and app can be combined.
		if (view.getId() == R.id.check_way_phone) {
			wayMsgCheck.setChecked(false);
			wayWxCheck.setChecked(false);
			wayAppCheck.setChecked(false);
		} else
			wayPhoneCheck.setChecked(false);
	}

	@Event(R.id.bt_exbutton1)
	private void save(View view) {
		// The checks run in this order: at least one content, at least one channel, and non-empty
		// tip text; each failure shows a toast and returns without sending a result.
		if (documentContent == null && appointmentContent == null && tipsContent == null) {
			showToast(getStringRes(R.string.flup_diaable_content));
			return;
		}
		if (!wayPhoneCheck.isChecked() && !wayAppCheck.isChecked() && !wayWxCheck.isChecked() && !wayMsgCheck.isChecked()) {
			showToast(getStringRes(R.string.flup_diaable_sendtype));
			return;
		}
		if (tipsContent != null) {
			String contentValue = tipsContentInput.getText().toString().trim();
			if (TextUtils.isEmpty(contentValue)) {
				showToast(getStringRes(R.string.flup_disable_tips));
				return;
			}
			// The edited text replaces the sheet label that addPlanType stored.
			tipsContent.setContentInfo(contentValue);
		}

		if (planDetail == null) {
			planDetail = new FlupPlanItem();
		}
		// 设置一般开始类型名称
		planDetail.setPlanStartTypeName(getStringRes(R.string.flup_starttypename));

		// From here on the incoming object is changed in place; if a number check below fails it
		// returns after some fields are already set, but no result is sent.
		if (sendMode == FlupSendMode.SIMPLE) {
			// 设置为基础模式
			planDetail.setDetMode(0);

			// 设置根据模式而选择的随访次数
			// 年、月、周、日
			try {
				// Empty or non-numeric text makes Integer.valueOf throw, which the catch below
				// turns into the timevalue toast.
				int intYear = Integer.valueOf(simpleYearTimesInput.getText().toString().trim());
				int intMonth = Integer.valueOf(simpleMonthTimesInput.getText().toString().trim());
				int intWeek = Integer.valueOf(simpleWeekTimesInput.getText().toString().trim());
				int intDay = Integer.valueOf(simpleDayTimesInput.getText().toString().trim());

				JSONObject jObject = new JSONObject();
				// Stored as strings because fillFromPlanDetail reads them back with getString.
				jObject.put("Year", String.valueOf(intYear));
				jObject.put("Month", String.valueOf(intMonth));
				jObject.put("Week", String.valueOf(intWeek));
				jObject.put("Day", String.valueOf(intDay));

				planDetail.setDetSendTimeJson(jObject.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(getStringRes(R.string.flup_diaable_timevalue));
				return;
			}

		} else {
			// 设置为复杂模式
			planDetail.setDetMode(1);

			// 设置时间单位,0代表天,1代表周,2代表月,3代表年
			int intRateUnit = -1;
			// This reverses the mapping in fillFromPlanDetail; for example, MONTH is stored as 2
			// and reloads as MONTH.
			if (rateUnit == FlupRateUnit.DAY) {
				intRateUnit = 0;
			}
			if (rateUnit == FlupRateUnit.WEEK) {
				intRateUnit = 1;
			}
			if (rateUnit == FlupRateUnit.MONTH) {
				intRateUnit = 2;
			}
			if (rateUnit == FlupRateUnit.YEAR) {
				intRateUnit = 3;
			}
			planDetail.setDetRateunit(intRateUnit);

			// 设置时间常量
			try {
				int intFromAddDay = Integer.valueOf(complexFromAddayInput.getText().toString().trim());
				int intTimes = Integer.valueOf(complexTimesInput.getText().toString().trim());
				int intSendTimes = Integer.valueOf(complexSendTimesInput.getText().toString().trim());

				// The interval and the number of sends must each be at least 1, while the start
				// offset may be zero or negative; for example, offset 7, interval 2 and 3 sends
				// passes.
				if (intSendTimes < 1 || intTimes < 1) {
					showToast(getStringRes(R.string.flup_disable_sendtimes));
					return;
				}

				planDetail.setDetDayset(intFromAddDay);
				planDetail.setDetRate(intTimes);
				planDetail.setDetSum(intSendTimes);

			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(getStringRes(R.string.flup_diaable_timevalue));
				return;
			}
		}

		// 设置随访方式
		String strWay = "";
		// Phone alone gives "3". Otherwise the codes are appended in the order app, msg, wx, each
		// followed by a comma; for example, app plus wx gives "2,1," before the trim.
		if (wayPhoneCheck.isChecked()) {
			strWay = String.valueOf(3);
		} else {
			if (wayAppCheck.isChecked()) {

				strWay += String.valueOf(2) + ",";
			}
			if (wayMsgCheck.isChecked()) {

				strWay += String.valueOf(0) + ",";
			}
			if (wayWxCheck.isChecked()) {

				strWay += String.valueOf(1) + ",";
			}
			// Removes the trailing comma; the earlier channel check guarantees a ticked box, so
			// strWay is not empty here.
			strWay = strWay.substring(0, strWay.length() - 1);
		}
		planDetail.setSendType(strWay);

		// The list is built in the order document, tips, appointment, and it replaces whatever
		// contents the item held before.
		List<ContentItem> listContent = new ArrayList<ContentItem>();

		if (documentContent != null) {
			documentContent.setPlanDetailId(planDetailId);
			listContent.add(documentContent);
		}
		if (tipsContent != null) {
			tipsContent.setPlanDetailId(planDetailId);
			listContent.add(tipsContent);
		}

		if (appointmentContent != null) {
			appointmentContent.setPlanDetailId(planDetailId);
			listContent.add(appointmentContent);
		}

		planDetail.setContents(listContent);

		// The result carries the edited item under Bean and the position it came in with.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Bean", planDetail);
		mBundle.putInt("FLUP_ITEMPOSITION", itemPosition);
		intent.putExtras(mBundle);
		// FLUP_ITEMPOSITION stays -1 when adding, which lets the caller
		// tell a new detail from an edited one.
		this.setResult(RESULT_OK, intent);

		close();
	}

	@Event(value = { R.id.tv_flup_document, R.id.tv_flup_wjyy })
	private void viewDoc(final View view) {
		// id and type drive the remote lookup, which is only used when the slot has no cached URL.
		int id = 0;
		int type = -1;
		String conturl = "";
		if (view.getId() == R.id.tv_flup_document) {
			// 文档或文章
			if (documentContent == null)
				return;
			id = documentContent.getArticleId();
			type = documentContent.getContentType();
			conturl = documentContent.getContentUrl();
		}
		if (view.getId() == R.id.tv_flup_wjyy) {
			// 问卷和预约
			if (appointmentContent == null)
				return;
			id = appointmentContent.getArticleId();
			type = appointmentContent.getContentType();
			conturl = appointmentContent.getContentUrl();
		}
		// An empty cached URL triggers a server lookup by article id and content type; the page
		// opens in the callback.
		if (TextUtils.isEmpty(conturl)) {
			// 无本地内容，去远程获取
			HttpApi.fetchCmsOrSubjectInfoUrl(id, type, new UploadCallback<String>() {
				@Override
				public void onError(String msg) {
					showToast(getStringRes(R.string.flup_view_failed));
				}

				@Override
				public void onSuccess(String data) {
					String url = ResponseParser.parseData(data);
					// Each slot is checked for null again because it may have been deleted while
					// the request was pending; the fetched URL is cached so that the next tap
					// opens without a request.
					if (view.getId() == R.id.tv_flup_document && documentContent != null) {
						// 文档或文章
						documentContent.setContentUrl(url);
					}
					if (view.getId() == R.id.tv_flup_wjyy && appointmentContent != null) {
						// 问卷和预约
						appointmentContent.setContentUrl(url);
					}

					// An empty parsed URL opens nothing and shows no message.
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(FlupPlanDetialEditeActivity.this, WebViewActivity.class);
						putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
						putStringExtra(intent, "WEBVIEW_LOAD_URL", url);
						startActivity(intent);
					}
				}
			});
		} else {
			// 获取到了就直接显示
			Intent intent = new Intent(this, WebViewActivity.class);
			putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
			putStringExtra(intent, "WEBVIEW_LOAD_URL", conturl);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave the current content untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == requestCodeDocument) {
				// The id arrives as a string and is parsed with Integer.valueOf; if that throws,
				// the catch skips the remaining setters and the row stays hidden.
				EducationItem2 item = (EducationItem2) data.getSerializableExtra("FLUP_PLAN");
				if (item != null) {
					// An existing item is reused, so its planDetailId and any other fields carry
					// over from the earlier pick.
					if (documentContent == null) {
						documentContent = new ContentItem();
					}
					try {
						// For example, a title "Diet" is shown as "[" + label + "]Diet", and the
						// type is always set to 4.
						String text = "[" + getStringRes(R.string.flup_type_flup_doc) + "]" + item.getText();
						documentContent.setArticleId(Integer.valueOf(item.getId()));
						documentContent.setContentInfo(text);
						documentContentType = 4;

						documentContent.setContentType(documentContentType);
						documentContent.setContentUrl(item.getUrl());

						documentLayout.setVisibility(View.VISIBLE);
						documentText.setText(text);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
			if (requestCode == requestCodeQuestionnaire) {
				Questionnaire item = (Questionnaire) data.getSerializableExtra("FLUP_WJ_BEAN");
				if (item != null) {
					if (appointmentContent == null) {
						appointmentContent = new ContentItem();
					}
					try {
						// 问卷
						String text = getStringRes(R.string.flup_content_type) + item.getName();
						appointmentContent.setArticleId(item.getId());
						appointmentContent.setContentInfo(text);
						// The type comes from appointmentContentType, which addPlanType set to the
						// sheet position before launching the picker.
						appointmentContent.setContentType(appointmentContentType);
						appointmentContent.setContentUrl(item.getUrl());

						appointmentLayout.setVisibility(View.VISIBLE);
						appointmentText.setText(text);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void initViews() {
		// A missing Bean extra means add mode; a present one means the item is edited in place and
		// later returned.
		planDetail = (FlupPlanItem) getSerializableExtra("Bean");
		planName = getStringExtra("FLUP_PLANNAME");
		planNameText.setText(planName);
		confirmButton.setText(getStringRes(R.string.flup_ok));
		
		if (planDetail == null) {
			captionText.setText(getStringRes(R.string.flup_del_add));
			planDetail = new FlupPlanItem();
			planDetailId = newPlanDetailId();
		} else {
			// The position is read only when editing, so in add mode itemPosition stays at -1.
			this.itemPosition = getIntExtra("FLUP_ITEMPOSITION");
			captionText.setText(getStringRes(R.string.flup_del_edit));
			planDetailId = planDetail.getPlanDetailId();
		}

		// Defaults are painted first, then fillFromPlanDetail overwrites the mode, unit, inputs and
		// contents from a loaded item. For a new item it returns early.
		showSendMode();
		showRateUnitName();
		fillFromPlanDetail();
	}

	private enum FlupSendMode {
		SIMPLE, COMPLEX
	}

	private enum FlupRateUnit {
		YEAR, MONTH, WEEK, DAY
	}
}
