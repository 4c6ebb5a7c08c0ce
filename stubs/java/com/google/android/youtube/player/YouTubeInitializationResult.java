// Stand-in for the YouTube Android Player API: the outcome of initialising a player.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    DEVELOPER_KEY_INVALID;

    /** None of the outcomes this stand-in gives can be fixed by the user. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).setPositiveButton(android.R.string.ok, null).create();
    }
}
