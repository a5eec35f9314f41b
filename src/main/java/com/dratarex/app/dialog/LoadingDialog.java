/*
 * Displays a loading view with a caption line that is hidden whenever the caption text is empty.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

/**
 * 加载提示：转圈加一行说明文字，DialogManager共用一个。空的说明文字不显示。
 */
public class LoadingDialog extends Dialog {

    private TextView captionText;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialogNoTitle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        captionText = (TextView) view.findViewById(R.id.tv_loading_caption);
        // Touches outside the dialog do not close it. The Dialog's cancelable setting is left as
        // it is, so the back key is not blocked here.
        setCanceledOnTouchOutside(false);
        super.setContentView(view);
        // Runs after captionText has been found, because setCaption writes to it. A null or empty
        // message hides the caption from the start.
        setCaption(message);
    }

    /**
     * Returns this so that a call can be chained with show(), and it can be called again to change
     * the caption of a dialog already on screen.
     */
    public LoadingDialog setCaption(String message) {
        captionText.setText(message);
        // TextUtils.isEmpty is true for both null and "", so either value removes the line from
        // the layout with GONE rather than leaving a blank gap.
        captionText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }
}
