package com.dortevel.master.dialog;

import android.support.v7.app.AlertDialog;

import com.dortevel.master.global.AppGlobals;

/**
 * One error dialog at a time on MainActivity (title, message, icon, OK).
 */
public class ErrorDialogHelper {

    private static ErrorDialogHelper instance;
    private AlertDialog dialog;

    public static synchronized ErrorDialogHelper getInstance() {
        if (instance == null) {
            instance = new ErrorDialogHelper();
        }
        return instance;
    }

    /** Replaces a dialog still shown. Throws IllegalStateException when the activity is gone. */
    public void show(String title, String message, int iconRes) {
        if (AppGlobals.getInstance().mainActivity == null || AppGlobals.getInstance().mainActivity.isFinishing()) {
            throw new IllegalStateException("no activity to show the dialog on");
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(AppGlobals.getInstance().mainActivity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }
}
