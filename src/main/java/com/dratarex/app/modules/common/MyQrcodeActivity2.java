/*
 * Loads the signed-in doctor's profile, shows it on a card, and builds a QR code that identifies
 * the doctor. loadDoctorInfo fetches the profile and fills the text views. It then loads the
 * session photo and passes it, or the launcher icon if loading fails or is cancelled, to
 * showQrcode. showQrcode encodes a MemberSeeRight payload, has QrCodeGenerator write the code
 * image to a file, and binds that file into qrcodeImage. initViews and the refresh button both
 * start this chain. The save button hides the option area, waits, draws the screenshot area into a
 * PNG in public DCIM, then shows the option area again.
 */
package com.dratarex.app.modules.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.BitmapUtils;
import com.common.util.StringCodec;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.MemberSeeRight;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.modules.common.qrcode.QrCodeGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_common_myqrcode2)
public class MyQrcodeActivity2 extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.iv_qrcode)
    private ImageView qrcodeImage;
    @ViewInject(R.id.ll_optarea)
    private LinearLayout optionArea;
    @ViewInject(R.id.ll_screenshot)
    private LinearLayout screenshotArea;

    @ViewInject(R.id.tv_hospname)
    private TextView hospNameView;
    @ViewInject(R.id.tv_deptname)
    private TextView deptNameView;
    @ViewInject(R.id.tv_doctname)
    private TextView doctNameView;
    @ViewInject(R.id.tv_levelname)
    private TextView levelNameView;
    @ViewInject(R.id.tv_intro)
    private TextView introView;
    @ViewInject(R.id.tv_goodat)
    private TextView goodAtView;

    /**
     * With no doctor session, no request is sent and only the QR view's background is cleared.
     * Profile fields are set only when the response reports success and parses to a non-null
     * DoctorInfo.
     */
    private void loadDoctorInfo() {
        // 获取我的数据
        if (AppContext.getDoctorSession() != null) {
            HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
                @Override
                public void onError(String errorMsg) {
                    showToast(errorMsg);
                }

                @Override
                public void onSuccess(String result) {
                    if (ResponseParser.isSucceed(result)) {
                        DoctorInfo doctorInfo = ResponseParser.parseDoctorSession(result);
                        if (doctorInfo != null) {
                            hospNameView.setText(doctorInfo.getHospName());
                            deptNameView.setText(doctorInfo.getDeptName());
                            doctNameView.setText(doctorInfo.getDoctName());
                            levelNameView.setText(doctorInfo.getDoctRank());
                            introView.setText(doctorInfo.getDoctIntro());
                            goodAtView.setText(doctorInfo.getDoctGoodAt());

                            // The new ImageView is never attached to the layout. It exists only so
                            // xUtils will load the photo and hand back a Drawable through this
                            // callback.
                            x.image().bind(new ImageView(getApplicationContext()), AppContext.getDoctorSession().getDoctPhoto(), AppUtil.getAvatarImageOptions(), new Callback.CommonCallback<Drawable>() {
                                @Override
                                public void onSuccess(Drawable result) {
                                    showQrcode(BitmapUtils.drawableToBitmap(result));
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // Error and cancellation both fall back to the launcher icon,
                                    // so showQrcode still runs and a code is still produced
                                    // without the photo.
                                    showQrcode(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                    showQrcode(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            qrcodeImage.setBackground(null);
        }
    }

    /**
     * Any exception in this block clears the QR view's background, including a doctor session that
     * has become null since loadDoctorInfo checked it.
     */
    private void showQrcode(Bitmap bitmap) {
        try {

            MemberSeeRight memberSeeRight = new MemberSeeRight();
            memberSeeRight.setUserId(AppContext.getDoctorSession().getDoctId());
            memberSeeRight.setSysUserId(AppContext.getDoctorSession().getSysUserId());
            // Type 1 marks the payload as a doctor. QrcodeAddFriendActivity reads this type to
            // choose between the doctor flow (1) and the member flow (2).
            memberSeeRight.setUserType(1);

            // The payload is the encoded toString of the MemberSeeRight, drawn at 400 by 400. The
            // output path is built by AppUtil from the doctor's name and id. On success the
            // written file is loaded into qrcodeImage, and on failure the background is cleared.
            QrCodeGenerator.generateQrCodeFile(StringCodec.encode(memberSeeRight.toString()), 400, 400, bitmap,
                    AppUtil.getQrCodeFilePath(AppContext.getDoctorSession().getDoctName(), AppContext.getDoctorSession().getDoctId()),
                    new QrCodeGenerator.GenerateCallback() {
                        @Override
                        public void onSuccess(String path) {
                            x.image().bind(qrcodeImage, path);
                        }

                        @Override
                        public void onFaild() {
                            qrcodeImage.setBackground(null);
                        }
                    });

        } catch (Exception e) {
            qrcodeImage.setBackground(null);
            e.printStackTrace();
        }
    }

    @Event(R.id.iv_refresh)
    private void refresh(View view) {
        loadDoctorInfo();
    }

    @Event(R.id.btn_save)
    private void save(View view) {
        // The option area is hidden so it is left out of the capture. The 1000 ms delay gives the
        // view time to re-lay out before drawing, and the finally block in saveScreenshot
        // shows it again.
        optionArea.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                saveScreenshot();
            }
        }, 1000);

    }

    public void saveScreenshot() {
        // The bitmap is sized from the screenshot area's current laid-out width and height.
        // Bitmap.createBitmap rejects a zero size, so the area must already be laid out when this
        // runs.
        Bitmap bitmap = Bitmap.createBitmap(
                screenshotArea.getWidth(),
                screenshotArea.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        screenshotArea.draw(canvas);

        String storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Every save writes to the same name in DCIM. Any existing file is deleted first, so each
        // save replaces the previous capture.
        File file = new File(storage, "_我的二维码.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                // Closing in the inner finally releases the stream even if compress or flush
                // throws. The outer catches then report the failure with a toast.
                fos.close();
            }
            showToast("保存成功");
        } catch (FileNotFoundException e) {
            showToast("保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("保存失败");
        } finally {
            // Runs on success and on failure, so the option area hidden by save always comes back.
            optionArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void beforeSetContentView() {
        // FLAG_SECURE blocks system screenshots and display on non-secure outputs. It does not
        // affect saveScreenshot, which draws the view directly onto its own Canvas.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_personal_myqrcode));
        loadDoctorInfo();
    }
}
