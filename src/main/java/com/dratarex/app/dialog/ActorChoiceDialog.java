/*
 * Offers camera or album as the photo source and hands the caller an Intent to launch, together
 * with a request code. The album button builds a PhotoPickerActivity intent and reports it with a
 * null path. The camera button goes through takePhoto, which picks a new file in the camera
 * directory, points the capture intent at that file's URI, and reports the file path. Every button
 * closes the dialog first. The listener must start the Intent itself, because nothing here
 * launches an activity.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dratarex.app.modules.photopicker.PhotoPickerActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.FileUriUtils;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;

/**
 * 头像/封面照片来源：拍照或相册。对话框只准备Intent，由页面startActivityForResult：
 * 拍照用请求码65282，并给出照片将写入的路径；相册打开单选的PhotoPickerActivity，请求码65281，
 * 结果在"picker_result"里。
 */
public class ActorChoiceDialog extends Dialog {

    /** 相册选图的请求码 */
    public static final int REQUEST_ALBUM = 65281;
    /** 拍照的请求码 */
    public static final int REQUEST_CAMERA = 65282;

    public Context context;
    private LecturerPickerListener listener;

    public ActorChoiceDialog(Context context, LecturerPickerListener listener) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_actorchoice, null);
        ((Button) view.findViewById(R.id.btn_actor_camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before takePhoto, so the sheet is already going away when the
                // listener starts the camera.
                dismiss();
                takePhoto();
            }
        });
        ((Button) view.findViewById(R.id.btn_actor_album)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // These extras configure the picker: its own camera entry is hidden and max_num
                // limits the selection to one image.
                Intent intent = new Intent(context, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", false);
                intent.putExtra("select_mode", 0);
                intent.putExtra("max_num", 1);
                if (listener != null) {
                    // The path argument is null because the chosen image is known only from the
                    // picker's result.
                    listener.onChoice(intent, REQUEST_ALBUM, null);
                }
            }
        });
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    private void takePhoto() {
        File dir = new File(AppUtil.getCameraDir());
        // The return value is ignored. mkdirs returns false both when the directory already exists
        // and when it cannot be created, and in either case the code goes on to build the file
        // name.
        dir.mkdirs();
        // Names the file IMG_ followed by the current time in milliseconds and .jpg. Two taps
        // within the same millisecond would produce the same name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the captured image to this URI. The URI
        // comes from FileUriUtils rather than from the file's path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(context, file));
        // Grants the camera app write access to the URI passed in EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (listener != null) {
            // Passes the absolute path back because nothing in the capture intent's extras records
            // it. The caller has to keep it until onActivityResult with REQUEST_CAMERA in order to
            // find the photo.
            listener.onChoice(intent, REQUEST_CAMERA, file.getAbsolutePath());
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.baseDialogWindowAnim);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        p.width = d.getWidth();
        window.setAttributes(p);
        super.show();
    }

    public interface LecturerPickerListener {
        /** 页面用requestCode启动intent；拍照时imagePath是照片将写入的文件，选相册时为null */
        void onChoice(Intent intent, int requestCode, String imagePath);
    }
}
