/*
 * Displays a drawable through an image matrix built from two parts: baseMatrix fits the whole
 * image centred in the padded area, and suppMatrix holds the user's zoom and pan on top of it.
 * Touch events feed a ScaleGestureDetector for pinches and a GestureDetector for drags, double
 * taps and single taps. Each gesture changes suppMatrix and then calls checkBoundsAndApply, which
 * re-centres the image or pulls it back to the edges and pushes base followed by supp to the
 * ImageView. resetMatrix recomputes the base and clears the zoom whenever the drawable or the
 * frame changes.
 */
package com.dratarex.components.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先完整居中显示，双指捏合缩放（1到MAX_SCALE倍），放大后单指拖动查看，
 * 双击在原大小与DOUBLE_TAP_SCALE倍之间切换；单击图片回调OnPhotoTapListener。
 */
public class PhotoView extends ImageView {

    public static final float MAX_SCALE = 4f;
    public static final float DOUBLE_TAP_SCALE = 2.5f;

    /** 图片完整居中时的矩阵 */
    private final Matrix baseMatrix = new Matrix();
    /** 用户缩放、拖动的矩阵 */
    private final Matrix suppMatrix = new Matrix();
    /**
     * These are scratch objects reused on every call; getDisplayRect returns displayRect itself,
     * so a caller's rectangle changes on the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private PhotoViewListeners.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // super is called because this class's own setScaleType ignores its argument; MATRIX mode
        // is what makes setImageMatrix take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets GestureDetector go on to deliver scroll
                // and tap events for the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch, two-finger scroll events are ignored so that panning does not
                // fight the scale focus point.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkBoundsAndApply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 tolerance absorbs float error: a scale of 2.4999 after clamping still
                // counts as zoomed in, so a double tap returns to 1.
                if (getScale() < DOUBLE_TAP_SCALE - 0.01f) {
                    setScale(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                } else {
                    setScale(1f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Gives fractions of the image size; for example, with rect.left 100, width
                    // 400 and a tap at x=300, x is 0.5.
                    float x = (e.getX() - rect.left) / rect.width();
                    float y = (e.getY() - rect.top) / rect.height();
                    photoTapListener.onPhotoTap(PhotoView.this, x, y);
                    return true;
                }
                // Taps outside the image, or taps when no listener is set, fall back to an
                // ordinary view click.
                return performClick();
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewListeners.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /** 只支持矩阵方式显示，其它缩放方式被忽略 */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // 缩放由本View控制
    }

    /** 当前相对完整显示的放大倍数 */
    public float getScale() {
        // Reading MSCALE_X alone gives the scale because only uniform postScale and postTranslate
        // are ever applied to suppMatrix, so it never holds rotation or skew; 1 means fitted.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** 以(focusX, focusY)为中心缩放到scale倍（限制在1到MAX_SCALE） */
    public void setScale(float scale, float focusX, float focusY) {
        // Clamps, then converts to a relative factor because postScale multiplies the current
        // scale; for example, current 2 with a request for 8 clamps to 4, giving factor 2.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkBoundsAndApply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // An out-of-range pinch is clamped by changing the factor; for example, scale 3.5 with
        // factor 1.5 targets 5.25, so the factor becomes 4/3.5, about 1.14.
        float target = getScale() * factor;
        if (target < 1f) {
            factor = 1f / getScale();
        } else if (target > MAX_SCALE) {
            factor = MAX_SCALE / getScale();
        }
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkBoundsAndApply();
    }

    /** 图片当前在View上的位置；没有图片时为null */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        // Returns null when there is no drawable or it has no intrinsic size, which stops the
        // bounds logic and the tap callback.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // The base matrix is applied first and supp after it, so the focus points and translations
        // in suppMatrix are in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** 图片比View小的方向居中，大的方向不露出边缘 */
    private void checkBoundsAndApply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Each axis is centred when the image is no larger than the content area; otherwise
            // any gap at an edge is closed. For example, with height 1000, no padding and a
            // 600-tall image whose top is at 150, dy=200-150=50; with a 1500-tall image whose top
            // is at 20, dy=-20.
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top + getPaddingTop();
            } else if (rect.top > getPaddingTop()) {
                dy = getPaddingTop() - rect.top;
            } else if (rect.bottom < height + getPaddingTop()) {
                dy = height + getPaddingTop() - rect.bottom;
            }
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left + getPaddingLeft();
            } else if (rect.left > getPaddingLeft()) {
                dx = getPaddingLeft() - rect.left;
            } else if (rect.right < width + getPaddingLeft()) {
                dx = width + getPaddingLeft() - rect.right;
            }
            // The correction goes into suppMatrix so that later gestures build on the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getDrawMatrix());
    }

    /** 按View大小重算完整居中的矩阵，并回到原大小 */
    private void resetMatrix() {
        Drawable d = getDrawable();
        // Clearing suppMatrix as well means any new image or new size returns to the fitted view
        // at scale 1.
        baseMatrix.reset();
        suppMatrix.reset();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the content size is 0, so the base matrix stays identity; the next
        // setFrame call recomputes it.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            // CENTER keeps the aspect ratio and fits the whole image; for example, a 2000x1000
            // image in a 1000x1000 area is scaled by 0.5 and shifted down 250.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getDrawMatrix());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before this class's fields exist
        if (suppMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The matrix is recomputed only when the frame actually changed, so a layout pass that
        // keeps the same frame keeps the user's zoom.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable the view behaves like a plain ImageView.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // 放大时由本View处理拖动，不让外层（如ViewPager）拦截
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        // Both detectors see every event; handled is true if either one consumed it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // Once a second finger touches, the parent is blocked from intercepting so the pinch is
        // not taken away mid-gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }
}
