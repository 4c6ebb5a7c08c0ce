/*
 * Base class for YouTube player screens that handles a failed player initialization. A
 * user-recoverable error shows the library's recovery dialog, and any other error shows a long
 * toast with the result text. When the dialog's activity returns, initialization is retried
 * through the provider the subclass supplies, using the developer key string resource.
 */
package com.dortevel.master.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.instappy.riyaz.tv.R;

public abstract class YoutubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code from the recovery dialog triggers a retry, not only success.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization after returning from the recovery dialog
            getPlayerProvider().initialize(getResources().getString(R.string.dev_key), this);
        }
    }

    protected abstract YouTubePlayer.Provider getPlayerProvider();
}
