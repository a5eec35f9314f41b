// Stand-in for barteksc's AndroidPdfViewer (com.github.barteksc.pdfviewer.PDFView), which no registry here serves: opens the file with android.graphics.pdf.PdfRenderer and shows one page at a time, fitted to the view's width; a swipe turns the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

/**
 * Pages count from 1, as in the library's 1.x versions. getPageWidth/getPageHeight give the shown
 * size of a page: the view's width and the height that keeps the page's proportions (the page's
 * own size in points until the view is laid out).
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int pageCount = 0;
    private int currentPage = 0;
    private float pageRatio = 1f;
    private int pagePointsWidth = 0;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private boolean swipeEnabled = true;
    private OnPageChangeListener pageChangeListener;
    private final GestureDetector gestures;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled) {
                    return false;
                }
                float v = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX : velocityY;
                jumpTo(v < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The page shown, from 1; 0 before a document is loaded. */
    public int getCurrentPage() {
        return currentPage;
    }

    public float getPageWidth() {
        return getWidth() > 0 ? getWidth() : pagePointsWidth;
    }

    public float getPageHeight() {
        return getPageWidth() * pageRatio;
    }

    /** Shows page (from 1, kept within the document) and reports it to the page listener. */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        page = Math.max(1, Math.min(page, pageCount));
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /** Closes the document. */
    public void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            descriptor = null;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        bitmapPage = -1;
        pageCount = 0;
        currentPage = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || currentPage == 0 || getWidth() == 0) {
            return;
        }
        if (bitmapPage != currentPage || pageBitmap == null || pageBitmap.getWidth() != getWidth()) {
            renderPage();
        }
        if (pageBitmap != null) {
            float top = Math.max(0, (getHeight() - pageBitmap.getHeight()) / 2f);
            canvas.drawBitmap(pageBitmap, 0, top, null);
        }
    }

    private void renderPage() {
        PdfRenderer.Page page = renderer.openPage(currentPage - 1);
        try {
            int width = getWidth();
            int height = Math.max(1, (int) (width * (float) page.getHeight() / page.getWidth()));
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
            pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            bitmapPage = currentPage;
        } finally {
            page.close();
        }
    }

    private void open(File file, int defaultPage, boolean swipe, OnLoadCompleteListener onLoad,
                      OnPageChangeListener onPageChange) {
        recycle();
        swipeEnabled = swipe;
        pageChangeListener = onPageChange;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            Log.e(TAG, "can't open " + file, e);
            recycle();
            return;
        }
        pageCount = renderer.getPageCount();
        if (pageCount > 0) {
            PdfRenderer.Page first = renderer.openPage(0);
            pagePointsWidth = first.getWidth();
            pageRatio = first.getWidth() > 0 ? (float) first.getHeight() / first.getWidth() : 1f;
            first.close();
        }
        if (onLoad != null) {
            onLoad.loadComplete(pageCount);
        }
        jumpTo(defaultPage);
    }

    /** Settings for loading a document; load() opens it. */
    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private boolean swipe = true;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        /** The page overview; this stand-in has none. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            this.swipe = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        /**
         * The document opens here on the calling thread, and loadComplete fires before load()
         * returns, before the default page is shown. The library instead decodes on a background
         * task and reports completion later.
         */
        public void load() {
            open(file, defaultPage, swipe, onLoad, onPageChange);
        }
    }
}
