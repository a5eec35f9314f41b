/*
 * Draws the barcode scanner overlay: a mask around the camera framing rectangle, white corner
 * brackets, a scan line that steps down the frame, two centred hint lines, and dots for candidate
 * points from the decoder. On every draw the framing rectangle is read from CameraManager, and
 * nothing is drawn while it is null. addPossibleResultPoint collects points between frames, and
 * each draw shows the new batch large and the previous batch small and faded. Without a result
 * bitmap, onDraw schedules its own redraw of the frame area, which keeps the overlay animating.
 * With a result bitmap, that bitmap is drawn in the frame and the loop stops; clearResultBitmap
 * invalidates the view and restarts it.
 */
package com.dratarex.app.modules.common.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.yunyidoctor.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ViewfinderView
        extends View {
    /**
     * Static, so every instance shares the density of whichever view was constructed last; it
     * scales the corner length, text size and text offsets.
     */
    private static float density;
    /**
     * Set on the first draw that gets a framing rectangle, so the scan line starts at the frame's
     * top only once, not on every frame.
     */
    boolean scanLineInited;
    private int cornerLength;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int pointColor;
    /**
     * Points added since the last draw; onDraw swaps in a fresh set and keeps this one as
     * lastPossiblePoints.
     */
    private Collection<ResultPoint> possiblePoints;
    /**
     * Points drawn in the previous frame, shown again as faded small dots; null when that frame
     * had none.
     */
    private Collection<ResultPoint> lastPossiblePoints;
    private Paint paint;
    private int scanLineY;
    private int frameBottom;

    public ViewfinderView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        density = paramContext.getResources().getDisplayMetrics().density;
        // Corner bracket arm length in pixels, for example 40 at density 2.0.
        this.cornerLength = ((int) (20.0F * density));
        this.paint = new Paint();
        Resources localResources = getResources();
        this.maskColor = localResources.getColor(R.color.viewfinder_mask);
        this.resultColor = localResources.getColor(R.color.result_view);
        this.pointColor = localResources.getColor(R.color.possible_result_points);
        this.possiblePoints = new HashSet(5);
    }

    public void clearResultBitmap() {
        this.resultBitmap = null;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint paramResultPoint) {
        this.possiblePoints.add(paramResultPoint);
    }

    public void onDraw(Canvas paramCanvas) {
        Rect localRect = null;
        try {
            localRect = CameraManager.get().getFramingRect();
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        // CameraManager may throw or return null before the camera is ready; both cases skip this
        // frame, and no redraw is scheduled from here.
        if (localRect == null) {
            return;
        }
        if (!this.scanLineInited) {
            this.scanLineInited = true;
            this.scanLineY = localRect.top;
            this.frameBottom = localRect.bottom;
        }

        int i = paramCanvas.getWidth();
        int j = paramCanvas.getHeight();
        // The four rectangles below cover everything outside the frame; the +1 on the right and
        // bottom edges leaves the frame's own edge pixels unmasked.
        this.paint.setColor(this.resultBitmap != null ? this.resultColor : this.maskColor);
        paramCanvas.drawRect(0.0F, 0.0F, i, localRect.top, this.paint);
        paramCanvas.drawRect(0.0F, localRect.top, localRect.left, localRect.bottom + 1, this.paint);
        paramCanvas.drawRect(localRect.right + 1, localRect.top, i, localRect.bottom + 1, this.paint);
        paramCanvas.drawRect(0.0F, localRect.bottom + 1, i, j, this.paint);
        // A result bitmap replaces brackets, scan line, text and points, and the early return also
        // skips the delayed redraw.
        if (this.resultBitmap != null) {
            this.paint.setAlpha(255);
            paramCanvas.drawBitmap(this.resultBitmap, localRect.left, localRect.top, this.paint);
            return;
        }

        // -1 is opaque white in ARGB.
        this.paint.setColor(-1);

        // Each corner is two bars 10 px thick and cornerLength long, one horizontal and one
        // vertical, drawn inside the frame.
        paramCanvas.drawRect(localRect.left, localRect.top, localRect.left +
                this.cornerLength, localRect.top + 10, this.paint);
        paramCanvas.drawRect(localRect.left, localRect.top, localRect.left + 10, localRect.top +
                this.cornerLength, this.paint);
        paramCanvas.drawRect(localRect.right - this.cornerLength, localRect.top, localRect.right, localRect.top +
                10, this.paint);
        paramCanvas.drawRect(localRect.right - 10, localRect.top, localRect.right, localRect.top +
                this.cornerLength, this.paint);
        paramCanvas.drawRect(localRect.left, localRect.bottom - 10, localRect.left +
                this.cornerLength, localRect.bottom, this.paint);
        paramCanvas.drawRect(localRect.left, localRect.bottom - this.cornerLength, localRect.left + 10, localRect.bottom, this.paint);
        paramCanvas.drawRect(localRect.right - this.cornerLength, localRect.bottom -
                10, localRect.right, localRect.bottom, this.paint);
        paramCanvas.drawRect(localRect.right - 10, localRect.bottom - this.cornerLength, localRect.right, localRect.bottom, this.paint);
        // Moves 5 px per frame and wraps to the top once it reaches the bottom; with a frame from
        // 100 to 400 it wraps after 60 frames.
        this.scanLineY += 5;
        if (this.scanLineY >= localRect.bottom) {
            this.scanLineY = localRect.top;
        }
        paramCanvas.drawRect(localRect.left + 5, this.scanLineY - 3, localRect.right - 5, this.scanLineY +
                3, this.paint);

        // setColor resets alpha to the colour's own alpha, so setAlpha(96) must come after it to
        // make the hint text translucent.
        this.paint.setColor(-1);
        this.paint.setTextSize(16.0F * density);
        this.paint.setAlpha(96);
        this.paint.setTypeface(Typeface.create("System", 1));//Typeface.BOLD
        Rect rect = new Rect();
        paint.getTextBounds(getResources().getString(R.string.scan_text), 0, getResources().getString(R.string.scan_text).length(), rect);

        String str = getResources().getString(R.string.scan_text);
        // Centres the text on the view width, for example (1080 / 2) - (300 / 2) = 390, and places
        // its baseline 30 dp below the frame; the second line goes 60 dp below.
        paramCanvas.drawText(str, getMeasuredWidth() / 2 - rect.width() / 2, localRect.bottom + density * 30.0F, this.paint);
        Rect rect2 = new Rect();
        paint.getTextBounds(getResources().getString(R.string.qrcode_function), 0, getResources().getString(R.string.qrcode_function).length(), rect2);

        String str2 = getResources().getString(R.string.qrcode_function);
        paramCanvas.drawText(str2, getMeasuredWidth() / 2 - rect2.width() / 2, localRect.bottom + 2 * density * 30.0F, this.paint);
        // Both references are taken before the swap so the new batch and the previous one can be
        // drawn in the same pass.
        Collection<ResultPoint> localCollection1 = this.possiblePoints;
        Collection<ResultPoint> localCollection2 = this.lastPossiblePoints;
        if (localCollection1.isEmpty()) {
            this.lastPossiblePoints = null;
        } else {
            this.possiblePoints = new HashSet(5);
            this.lastPossiblePoints = localCollection1;
            this.paint.setAlpha(255);
            this.paint.setColor(this.pointColor);
            Iterator localIterator1 = localCollection1.iterator();

            while (localIterator1.hasNext()) {
                ResultPoint localResultPoint1 = (ResultPoint) localIterator1.next();
                // Point coordinates are offset by the frame's left and top, so they are taken as
                // relative to the framing rectangle.
                paramCanvas.drawCircle(localRect.left + localResultPoint1.getX(), localRect.top + localResultPoint1.getY(), 6.0F, this.paint);
            }
        }

        if (localCollection2 != null) {
            this.paint.setAlpha(127);
            this.paint.setColor(this.pointColor);
            Iterator localIterator2 = localCollection2.iterator();

            while (localIterator2.hasNext()) {
                ResultPoint localResultPoint2 = (ResultPoint) localIterator2.next();
                paramCanvas.drawCircle(localRect.left + localResultPoint2.getX(), localRect.top + localResultPoint2.getY(), 3.0F, this.paint);
            }
        }

        // Invalidates only the frame area after 10 ms, which advances the scan line and the
        // points; the mask and text outside it are not redrawn by this call.
        postInvalidateDelayed(10L, localRect.left, localRect.top, localRect.right, localRect.bottom);
    }
}
