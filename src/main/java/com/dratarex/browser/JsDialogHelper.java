/*
 * Builds the AlertDialogs behind web page alert, confirm and prompt calls and the geolocation
 * request, reporting the user's choice through ResultCallback.gotResult. Each show method keeps
 * its dialog in one field so dismiss can cancel it. Cancelling runs the OnCancelListener where one
 * is set, which reports false. Back on key up reports the result directly and closes the dialog
 * with dismiss, which does not run the cancel listener, so one tap gives one result.
 */
package com.dratarex.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;

public class JsDialogHelper {

    private final Context context;

    /**
     * Holds only the most recently shown dialog, so dismiss reaches that one alone.
     */
    private AlertDialog dialog;


    /**
     * Interface for passing result.
     *
     */
    public interface ResultCallback {

        /**
         * success is true for a positive answer; result carries text only from showPrompt's OK
         * button and is null otherwise.
         */
        void gotResult(boolean success, String result);
    }


    public JsDialogHelper(Context context) {
        this.context = context;
    }


    public void dismiss() {
        if (null != dialog) {
            // cancel, not dismiss, so alert, confirm and the geolocation prompt report false
            // through their cancel listeners; showPrompt has no cancel listener, so it reports
            // nothing here.
            dialog.cancel();
        }
    }


    public void showGeolocationPrompt(
            String origin,
            GeolocationPermissions.Callback allowCallback,
            final ResultCallback resultCallback) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);

        dlg.setMessage(context.getResources().getString(R.string.geo_location));

        // Outside touches cannot close it; only the buttons, Back or dismiss() end it.
        dlg.setCancelable(false);

        dlg.setPositiveButton(context.getResources().getString(R.string.agree),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.gotResult(true, null);
                    }
                }
        );

        dlg.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.gotResult(false, null);
                    }
                }
        );

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached when dismiss() cancels this dialog.
                resultCallback.gotResult(false, null);
            }
        });

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // 返回键监听
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back reports a refusal once, on key up, and closes the prompt.
                if (KeyEvent.KEYCODE_BACK == keyCode) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        resultCallback.gotResult(false, null);
                        // dismiss skips the cancel listener, so the refusal is reported only once.
                        dialog.dismiss();
                    }

                    return true;
                }

                // Every other key is consumed as well, so no key reaches the default dialog
                // handling.
                return true;
            }
        });

        // show() returns the dialog, which is kept for dismiss.
        dialog = dlg.show();
    }


    public void showAlert(String message, final ResultCallback resultCallback) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setMessage(message);
        // Cancelable, so touching outside reaches onCancel with a false result.
        dlg.setCancelable(true);
        dlg.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.gotResult(true, null);
                    }
                });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resultCallback.gotResult(false, null);
            }
        });

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Unlike confirm and geolocation, Back here reports true, the same as OK.
                        resultCallback.gotResult(true, null);
                        dialog.dismiss();
                    }

                    return true;
                }

                return true;
            }
        });

        dialog = dlg.show();
    }


    public void showPrompt(String message, String defaultValue, final ResultCallback resultCallback) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);

        dlg.setMessage(message);

        // A null defaultValue leaves the field empty.
        final EditText input = new EditText(context);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        dlg.setView(input);
        // Not cancelable and with no key listener, so Back does nothing and only OK or Cancel
        // report a result.
        dlg.setCancelable(false);
        dlg.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so an empty field yields "" with success
                        // true.
                        String userInput = input.getText().toString();
                        resultCallback.gotResult(true, userInput);
                    }
                });

        dlg.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.gotResult(false, null);
                    }
                });


        dialog = dlg.show();
    }


    public void showConfirm(String message, final ResultCallback resultCallback) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);

        dlg.setMessage(message);
        // Touching outside cancels the dialog, which reaches onCancel and reports false.
        dlg.setCancelable(true);
        dlg.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.gotResult(true, null);
                    }
                });
        dlg.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCallback.gotResult(false, null);
                    }
                });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resultCallback.gotResult(false, null);
            }
        });

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Back reports false once, on key up, like the Cancel button.
                        resultCallback.gotResult(false, null);
                        dialog.dismiss();
                    }

                    return true;
                }

                return true;
            }
        });

        dialog = dlg.show();
    }
}
