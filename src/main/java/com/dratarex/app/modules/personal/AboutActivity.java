/*
 * Shows the about screen with the app's version name, a QR code made from a fixed web address with
 * the launcher icon as its logo, and a button that checks the server for an update. initViews and
 * the refresh button both call showQrCode, which hands the icon to QrCodeGenerator and, on
 * success, binds the resulting file to the image view. The update button sends the current version
 * code minus one, and it opens AppUpdateActivity with the parsed AppVersion only when the response
 * carries data.
 */
package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppVersion;
import com.dratarex.app.modules.common.qrcode.QrCodeGenerator;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_about)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;
    @ViewInject(R.id.tv_versonname)
    private TextView tvVersonname;
    @ViewInject(R.id.iv_qrcode)
    private ImageView ivQrCode;
    @ViewInject(R.id.bt_exbutton1)
    private Button btnUpdate;

    private void showQrCode() {
        Bitmap logoIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String qrCodeFile = "http://www.qrcode-site.example/app/doctor.html";
        generateQrCode(qrCodeFile, logoIcon);
    }

    private void generateQrCode(String qrCodeFile, Bitmap logoIcon) {

        try {
            String qrCodeSaveFile = "http_www_qrcode_site_example_app_doctor";
            // The file path is built from a fixed name and number, so every regeneration asks for
            // the same path.
            String qrCodeLogoFile = AppUtil.getQrCodeFilePath(qrCodeSaveFile, 1001);
            // On failure the callback does nothing, and the image view keeps what it showed
            // before.
            QrCodeGenerator.generateQrCodeFile(qrCodeFile, 400, 400, logoIcon, qrCodeLogoFile, new QrCodeGenerator.GenerateCallback() {
                @Override
                public void onSuccess(String data) {
                    x.image().bind(ivQrCode, data);
                }

                @Override
                public void onFaild() {

                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while setting up generation are only printed, and the screen stays
            // open.
            ex.printStackTrace();
        }
    }

    /**
     * Regenerates the QR code exactly as on first open.
     */
    @Event(value = R.id.btn_refresh, type = View.OnClickListener.class)
    private void refresh(View v) {

        showQrCode();
    }

    @Event(value = R.id.bt_exbutton1, type = View.OnClickListener.class)
    private void viewUpdate(View v) {
        int versionCode = AppUtil.getAppVersionCode();
        HttpApi.fetchCheckUpdate(1, versionCode - 1, new UploadCallback<String>() {
            @Override
            public void onError(String err) {

                showToast("获取版本信息失败");
            }

            @Override
            public void onSuccess(String response) {

                String data = ResponseParser.parseData(response);
                // An empty data field means no update is offered, so nothing opens and no message
                // appears.
                if (!TextUtils.isEmpty(data)) {

                    AppVersion versionInfo = ResponseParser.parseAppVersion(response);
                    Intent intent = new Intent(AboutActivity.this, AppUpdateActivity.class);
                    // AppUpdateActivity reads this object back under the same VERSON_INFO key.
                    putSerializableExtra(intent, "VERSON_INFO", versionInfo);
                    AboutActivity.this.startActivity(intent);
                }
            }
        });

    }

    @Override
    public void initViews() {
        tvCaption.setText(getResources().getString(R.string.t_about));
        btnUpdate.setText("查看更新");
        tvVersonname.setText("当前版本名称：" + AppUtil.getAppVersionName());
        showQrCode();
    }
}
