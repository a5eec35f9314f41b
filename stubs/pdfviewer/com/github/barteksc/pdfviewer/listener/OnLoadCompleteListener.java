// Stand-in for barteksc's AndroidPdfViewer (com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener), which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

/** The document is open; nbPages is its page count. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
