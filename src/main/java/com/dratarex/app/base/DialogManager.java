/*
 * Keeps one process-wide loading dialog: callers set a context, then showMessage or showEmpty
 * build a fresh LoadingDialog with that caption and show it, and dismiss closes it and drops the
 * reference.
 */
package com.dratarex.app.base;

import android.content.Context;

import java.lang.ref.WeakReference;

import com.dratarex.app.dialog.LoadingDialog;

public class DialogManager {
    private static DialogManager instance;
    private LoadingDialog dialog;
    /**
     * Held weakly so the manager does not keep an activity alive; it stays empty until setContext
     * is called.
     */
    private WeakReference<Context> contextRef = new WeakReference<Context>(null);
    private String message;
    protected DialogManager() {}

    public static DialogManager getInstance() {
        if(instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }
    public DialogManager setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        return instance;
    }

    public void showMessage(String message) {
        this.message = message;
        // Closing and nulling the dialog first means a new one is created on every call, bound to
        // the most recent context.
        dismiss();

        if (dialog == null) {
            dialog = new LoadingDialog(this.contextRef.get(),this.message);
        }

        if (dialog.isShowing() == false) {
            dialog.setCaption(this.message);
            // Failures from show() are printed rather than thrown to the caller.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showEmpty() {
        this.message = "";
        dismiss();

        if (dialog == null) {
            dialog = new LoadingDialog(this.contextRef.get(),this.message);
        }

        if (dialog.isShowing() == false) {
            dialog.setCaption(this.message);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing(){
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }
    public void dismiss(){
        if (dialog != null) {
            try {
                // Exceptions are ignored and the reference is cleared either way, so a later show
                // starts from scratch.
                dialog.dismiss();
            } catch (Exception e) {
            }
            dialog = null;
        }
    }

}
