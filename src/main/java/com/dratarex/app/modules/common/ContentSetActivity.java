/*
 * A one-field text editor screen. initViews fills the caption and the EditText from the "Caption"
 * and "KEY_CONTENTSET_CONTENT" extras. The done button returns the trimmed text under that same
 * key with RESULT_OK. Touch dispatch hides the soft keyboard when a press begins where
 * isTouchOutsideEditText reports true for the focused view.
 */
package com.dratarex.app.modules.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_contentset)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class ContentSetActivity extends BaseActivity {

	@ViewInject(R.id.tv_caption)
	private TextView captionView;

	@ViewInject(R.id.txt_content)
	private EditText contentEditText;

	@Event(R.id.layout_done)
	private void done(View view) {
		Intent data = new Intent();
		Bundle extras = new Bundle();
		// Leading and trailing whitespace never reach the caller, and an all-blank entry comes
		// back as an empty string.
		extras.putString("KEY_CONTENTSET_CONTENT", contentEditText.getText().toString().trim());
		data.putExtras(extras);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a gesture is checked for the keyboard; the event then goes through the
		// normal Activity dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				//判断隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//动态隐藏键盘
			}
			return super.dispatchTouchEvent(ev);
		} else {
			// For other actions this does what Activity.dispatchTouchEvent does for non-down
			// events: the window's views get the event first, and onTouchEvent runs only when none
			// consumes it.
			if (this.getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}
	}
	
	@Override
	public void initViews() {
		captionView.setText(getStringExtra("Caption"));
		contentEditText.setText(getStringExtra("KEY_CONTENTSET_CONTENT"));
	}

}
