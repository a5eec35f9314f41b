/*
 * Scans a barcode for terminal confirmation and offers a manual text box as an alternative. Camera
 * setup matches the ID-card screen except for the BAR_CODE scan type. Decoding itself comes from
 * QrCodeActivity. A confirmed manual entry is returned under "QRCODE_SCAN_RESULT_STRING" with
 * RESULT_OK.
 */
package com.dratarex.app.modules.common.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.modules.common.qrcode.decoding.CaptureHandler;
import com.dratarex.app.modules.common.qrcode.view.ViewfinderView;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫描条码进行终端确认
 */
@ContentView(R.layout.activity_common_qrcode_terminalacknowledge)
@CustomTitleView(0)
public class QrCodeTerminalAcknowledgeActivity extends QrCodeActivity implements SurfaceHolder.Callback {

    @ViewInject(R.id.captionview)
    private View captionView;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.ll_qrcode_inputarea)
    private LinearLayout inputArea;

    @ViewInject(R.id.et_qrcode_inputtext)
    private EditText inputText;

    @ViewInject(R.id.btn_input)
    private TextView inputToggleButton;

    /**
     * Toggles the input area. The button label is then read from the new visibility: the "manual
     * input" label when hidden, the "close input" label when shown.
     */
    @Event({R.id.btn_input})
    private void input(View view) {
        hideKeyboard();
        inputArea.setVisibility(inputArea.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        inputToggleButton.setText(inputArea.getVisibility() == View.GONE ? "手动输入" : "关闭输入");
    }

    /**
     * Always hides the area, so the label always resets to the "manual input" text.
     */
    @Event({R.id.btn_qrcancel})
    private void qrcancel(View view) {
        hideKeyboard();
        inputArea.setVisibility(View.GONE);
        inputToggleButton.setText(inputArea.getVisibility() == View.GONE ? "手动输入" : "关闭输入");
    }

    @Event({R.id.btn_qrconfirm})
    private void qrconfirm(View view) {
        // The text is trimmed, so whitespace-only input counts as empty and only shows the prompt.
        String texts = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(texts)) {
            showToast("请输入病历号");
        } else {
            hideKeyboard();
            inputArea.setVisibility(View.GONE);
            inputToggleButton.setText(inputArea.getVisibility() == View.GONE ? "手动输入" : "关闭输入");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("QRCODE_SCAN_RESULT_STRING", texts);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    /**
     * CameraManager.init must precede CameraManager.get(). hasSurface starts false until the
     * surface callback sets it.
     */
    @Override
    public void initViews() {
        captionText.setText("医技科室终端确认");
        captionView.bringToFront();

        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        CameraManager.get().setScanType(CameraManager.ScanType.BAR_CODE);

        hasSurface = false;
        inactivityTimer = new CaptureHandler(this);
    }

}
