// Stand-in for barteksc's AndroidPdfViewer (com.github.barteksc.pdfviewer.listener.OnPageChangeListener), which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

/** The page shown changed; page counts from 1. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
