/*
 * Lets the user pan and pinch-zoom a picture behind a circular clip overlay and saves the clipped
 * square as a JPEG for the calling screen. initViews waits for the clip view's first global layout
 * before loadSourceImage, since the initial scale and centring need real view sizes and the clip
 * rectangle. onTouch changes imageMatrix from gestures. apply calls saveCrop, which copies the
 * clip rectangle out of the image view's drawing cache, scales it to outputSize, writes it to the
 * cache directory and returns the path under RETURN_URI_KEY with RESULT_OK. The source file path
 * arrives under IMAGE_URI_KEY.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.common.util.BitmapUtils;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.circlecropper.CircleClipView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 圆形裁切
 */
@ViewInjectable
@ContentView(R.layout.activity_commom_imagecircleclip)
@CustomTitleView(0)
public class ImageCircleClipActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Shared with callers: the request code to start this screen with, the extra carrying the
     * source path, and the extra carrying the saved result path.
     */
    public static int REQUEST_CODE = 65287;
    public static String IMAGE_URI_KEY = "CROPPER_IMAGE_URI";
    public static String RETURN_URI_KEY = "CROPPER_IMAGE_RETURN_URI";

    /**
     * Keeps the base title bar configuration and only adds a transparent status bar.
     */
    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig helper = super.getActivityHelper();
        helper.setTransparentStatusBar(true);
        return helper;
    }

    @ViewInject(R.id.src_pic)
    private ImageView imageView;

    @ViewInject(R.id.circleclipview)
    private CircleClipView clipView;

    private Bitmap sourceBitmap;

    /**
     * imageMatrix is the live transform drawn by imageView; savedMatrix snapshots it at the start
     * of each gesture, so every move is applied to that snapshot instead of piling up per event.
     */
    private Matrix imageMatrix = new Matrix();

    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means idle, 1 a one-finger drag and 2 a two-finger zoom, as set in onTouch.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when a zoom starts; each move's scale is the new spacing divided by this
     * value.
     */
    private float oldDistance = 1f;

    //归一化设定输出(方形)
    private int outputSize = 200;


    /**
     * Reads the EXIF rotation before decoding, decodes with 900 and 1400 as target sizes, then
     * rotates upright; a missing path or failed decode returns early and leaves the image view
     * empty.
     */
    private void loadSourceImage() {
        String imageUrl = getStringExtra(IMAGE_URI_KEY);
        if (TextUtils.isEmpty(imageUrl))
            return;
        int rotation = readRotation(imageUrl);
        sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUrl, 900, 1400);
        if (sourceBitmap == null) {
            return;
        }
        sourceBitmap = rotateBitmap(rotation, sourceBitmap);
        Log.e("TAG", "initSrcPic" + imageUrl);
        //初始缩放恒定 <imageview 布满clipviewrect>
        float s = 0;
        // Landscape: fit the view width, but never less than the scale that makes the height fill
        // the clip rectangle. E.g. a 1000x500 bitmap, 1080 view width and 800 clip height give s =
        // 1.08 and s1 = 1.6, so 1.6 is kept. Portrait: half the view width, e.g. 1080 / 2 / 600 =
        // 0.9.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            s = (float) imageView.getWidth() / sourceBitmap.getWidth();// 宽
            float s1 = (float) clipView.getClipRect().height() / sourceBitmap.getHeight();//高
            s = s < s1 ? s1 : s;
        } else {
            s = (float) imageView.getWidth() / 2 / sourceBitmap.getWidth();// 宽
        }
        imageMatrix.postScale(s, s);
        // Centres the scaled image in the view, e.g. a 1080x1920 view and a 1600x800 scaled image
        // give aw 800 and ah 400, so a shift of (-260, 560).
        int cx = imageView.getWidth() / 2;
        int cy = imageView.getHeight() / 2;
        int aw = (int) (sourceBitmap.getWidth() * s / 2);
        int ah = (int) (sourceBitmap.getHeight() * s / 2);
        imageMatrix.postTranslate(cx - aw, cy - ah);
        // The MATRIX scale type is needed, or the view would ignore setImageMatrix and apply its
        // own scaling.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(imageMatrix);
        imageView.setImageBitmap(sourceBitmap);
    }


    /**
     * Crops from what the image view currently draws, so the user's pan and zoom are included. The
     * piece is then scaled to an outputSize square. Any exception leaves null, which saveCrop
     * treats as failure. The intermediate bitmap is recycled and the cache destroyed on both
     * paths.
     */
    private Bitmap cropClipArea() {
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        final Rect rect = clipView.getClipRect();
        Bitmap bitmap = null, cropBitmap = null;
        try {
            bitmap = Bitmap.createBitmap(imageView.getDrawingCache(), rect.left, rect.top, rect.width(), rect.height());
            //缩放 归一化
            cropBitmap = BitmapUtils.scaleBitmap(bitmap, outputSize, outputSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bitmap != null) bitmap.recycle();
        imageView.destroyDrawingCache();
        return cropBitmap;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking the action lets a second finger's down and up events be told apart from the
        // first finger's.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;//滑动
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when the fingers are more than 10 px apart, so the later
                // division never uses a tiny spacing.
                oldDistance = spacing(event);
                if (oldDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    calcMidPoint(midPoint, event);
                    touchMode = 2;//双指缩放
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the remaining finger does nothing until a
                // new ACTION_DOWN starts a drag.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    // The offset is measured from the start point and applied to the snapshot,
                    // e.g. moving from (100,200) to (130,180) shifts the image (30,-20) from where
                    // the gesture began.
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    //缩放
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        // E.g. fingers that started 200 px apart and are now 300 px apart give
                        // 1.5, scaled about the midpoint saved at zoom start.
                        float s = newDistance / oldDistance;
                        imageMatrix.postScale(s, s, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        view.setImageMatrix(imageMatrix);
        // Returning true claims every event, so the view keeps receiving the move and up events of
        // the gesture.
        return true;
    }

    /**
     * Straight-line distance between the first two pointers; only called while two fingers are
     * down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Bitmap filtering is on, to smooth the rotated pixels.
     */
    private Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Midpoint is the average of the first two pointers' positions.
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void initViews() {
        imageView.setOnTouchListener(this);
        // The listener removes itself on the first layout, so the image is loaded and scaled once
        // with the real view sizes.
        clipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                clipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadSourceImage();
            }
        });

    }

    /**
     * Reports its result through the callback on every path before returning: the absolute file
     * path on success, or false with an empty path when cropping, opening or writing fails.
     */
    private void saveCrop(CropCallback callback) {
        boolean isSaveAllSuccess = true;
        //保存
        final String fileName = "IMG_CIRCLE_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        final Bitmap bitmap = cropClipArea();
        if (bitmap == null) {
            isSaveAllSuccess = false;
            if (callback != null) {
                callback.completed(isSaveAllSuccess, "");
            }
            return;
        }
        File file = new File(AppUtil.getCacheDir(), fileName);
        // A name clash within the same millisecond is resolved by replacing the older file.
        if (file.exists())
            file.delete();
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // The crop is made opaque before compressing because JPEG stores no alpha channel;
            // quality is 90.
            Bitmap opaqueBitmap = BitmapUtils.toOpaqueBitmap(bitmap);
            opaqueBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (callback != null) {
                callback.completed(isSaveAllSuccess, file.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            isSaveAllSuccess = false;
            if (callback != null) {
                callback.completed(isSaveAllSuccess, "");
            }
            e.printStackTrace();
        } catch (IOException e) {
            isSaveAllSuccess = false;
            if (callback != null) {
                callback.completed(isSaveAllSuccess, "");
            }
            e.printStackTrace();
        }


    }

    /**
     * On success the saved path is handed back with RESULT_OK and the screen closes; on failure a
     * toast is shown and the user stays on the crop screen.
     */
    @Event(R.id.btn_apply)
    private void apply(View view) {
        saveCrop(new CropCallback() {
            @Override
            public void completed(boolean allSuccess, String imagePath) {
                if (allSuccess) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(RETURN_URI_KEY, imagePath);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    ImageCircleClipActivity.this.finish();
                    return;
                }
                showToast(getResources().getString(R.string.t_saveimagefailed));
            }
        });
    }

    /**
     * Result hook for saveCrop: a success flag plus the saved file path, empty on failure.
     */
    private interface CropCallback {
        void completed(boolean allSuccess, String imagePath);
    }

    @Event(R.id.btn_cancel)
    private void cancle(View view) {
        this.finish();
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; flipped or transposed orientations, a
     * missing tag and any read error all give 0.
     */
    private int readRotation(String imageFilePath) {
        if (TextUtils.isEmpty(imageFilePath))
            return 0;
        int result = 0;
        try {
            ExifInterface exif = null;
            exif = new ExifInterface(imageFilePath);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    result = 0;
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
