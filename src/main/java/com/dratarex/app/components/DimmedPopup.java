/*
 * Shows a given content view in a PopupWindow centered in the anchor's window. show() closes any
 * popup already open, builds a new one, runs the optional content callback, and displays it. When
 * the popup is dismissed, onDismiss calls setWindowAlpha(1.0f) to bring the activity window back
 * to full opacity, so callers that dim the window with setWindowAlpha get it restored
 * automatically.
 */
package com.dratarex.app.components;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class DimmedPopup implements PopupWindow.OnDismissListener {

    public interface PopupContent {
        void initView();
    }

    private Activity activity;
    private View anchor;
    private PopupWindow popup;
    private int popupWidth;
    private int popupHeight;
    private boolean focusable;
    private PopupContent contentCallback;
    private View popupContent;

    public DimmedPopup(View anchor, Activity activity, View popupContent, int popupWidth, int popupHeight, boolean focusable) {
        this.activity = activity;
        this.anchor = anchor;
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        this.focusable = focusable;
        this.popupContent = popupContent;
    }

    public void show() {
        // The old popup's dismiss listener is removed before closing it, so replacing a popup does
        // not trigger the alpha reset.
        if (popup != null) {
            popup.setOnDismissListener(null);
            popup.dismiss();
        }
        popup = new PopupWindow(popupContent, popupWidth, popupHeight, focusable);
        popup.setOnDismissListener(this);
        if (contentCallback != null) {
            contentCallback.initView();
        }

        // setFocusable(false) here overrides the focusable value given to the constructor.
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        // Read as ARGB, 0xffffff has alpha 0, so this background is fully transparent.
        popup.setBackgroundDrawable(new ColorDrawable(0xffffff));
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup.update();
    }

    /**
     * Alpha runs from 0.0 (transparent) to 1.0 (opaque) and is applied to the whole activity
     * window, with the dim-behind flag added.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = alpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    public void setContentCallback(PopupContent callback) {
        contentCallback = callback;
    }

    public void dismiss() {
        // Dismissing fires onDismiss through the listener, which restores alpha; popup is then
        // cleared so a second call does nothing.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1.0f);
    }
}
