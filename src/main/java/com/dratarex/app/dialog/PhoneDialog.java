/*
 * Shows a bottom sheet for a phone number with three actions: open the dialer, copy the number, or
 * cancel. Each action closes the sheet. Dialing checks the CALL_PHONE permission first; without
 * it, the sheet shows a toast and, on API 23 and above, asks the hosting activity to request the
 * permission. show() pins the sheet to the bottom, sized by the two ratio fields.
 */
package com.dratarex.app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dratarex.app.permission.PermissionHelper;
import com.dratarex.app.yunyidoctor.R;

/**
 * 电话拨打对话框
 */
public class PhoneDialog extends Dialog {

    /**
     * The sheet's height is this fraction of the screen height; a value of 0 or below leaves the
     * layout's own height.
     */
    private double heightRatio = 0.25;
    private double widthRatio = 1.0;
    private String phoneNumber;
    private Button callButton;

    public PhoneDialog(final Context context, String phoneNumber) {
        super(context, R.style.ios_dialogNoTitle);
        this.phoneNumber = phoneNumber;
        setContentView(R.layout.dialog_phone);
        callButton = (Button) findViewById(R.id.btn_dialog_callphone);
        // The number is shown on the button as given; it is not validated or formatted.
        callButton.setText("拨打电话 " + this.phoneNumber);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean granted = PermissionHelper.isPermissionGranted(context, Manifest.permission.CALL_PHONE);
                if(granted){
                    // ACTION_DIAL opens the dialer with the number filled in, using a tel: URI
                    // such as tel:123; the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + PhoneDialog.this.phoneNumber);
                    intent.setData(data);
                    context.startActivity(intent);
                }else {
                    Toast.makeText(context,"应用程序无法拨打电话，请同意授权", Toast.LENGTH_SHORT).show();
                    // requestPermissions exists on Activity only from API 23, and the cast needs
                    // the context to be an Activity; the request code is returned to that
                    // activity's permission result callback.
                    if(Build.VERSION.SDK_INT>=23){
                        ((Activity)context).requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0x322);
                    }
                }
                // The sheet closes whether the dialer opened or permission was requested.
                PhoneDialog.this.dismiss();
            }
        });

        View copyButton = findViewById(R.id.btn_dialog_copyphone);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                // The number is copied as plain text with the clip label "text".
                mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", PhoneDialog.this.phoneNumber));
                Toast.makeText(context, "电话号码已复制", Toast.LENGTH_SHORT).show();
                PhoneDialog.this.dismiss();
            }
        });

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.baseDialogWindowAnim);  //添加动画
        Display mDisplay = window.getWindowManager().getDefaultDisplay();   //获取屏幕宽、高
        WindowManager.LayoutParams lp = window.getAttributes();    //获取对话框当前的参数值
        // The sheet sits at the bottom of the screen, centered horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = (int) (mDisplay.getWidth() * widthRatio);  //宽度为屏幕宽度
        if (heightRatio > 0) {
            // With the default ratio of 0.25, a 1920-pixel-tall screen gives a height of 480; the
            // width is 1.0 of the screen width, e.g. 1080.
            lp.height = (int) (mDisplay.getHeight() * heightRatio);  //高度按屏幕高度比例
        }
        window.setAttributes(lp);
        super.show();
    }
}
