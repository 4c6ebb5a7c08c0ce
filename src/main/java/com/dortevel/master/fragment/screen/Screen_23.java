/*
 * Scans a QR code with a ZXing camera view, then opens the decoded text. If some activity handles
 * it as a VIEW URI, that activity is launched; otherwise the text is shown in a dialog. The camera
 * runs only between onResume and onPause, and stops as soon as a code is read.
 */
package com.dortevel.master.fragment.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.zxing.Result;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;

import java.util.List;

public class Screen_23 extends BaseScreen2 implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    public Screen_23() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mScannerView = new ZXingScannerView(this.getActivity());
        this.mScannerView.setResultHandler(this);
        // Stopped right after creation so that the camera starts only from onResume.
        this.stopCamera();
        return this.mScannerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks the permission helper when the view is created, before onResume starts the camera.
        AppGlobals.getInstance().permissionHelper.checkPermission(7, 7);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d("Scan Result", "" + rawResult.getText());

        this.stopCamera();
        this.startNewScreen(rawResult.getText());
    }

    /**
     * Parses the scanned text as a URI for ACTION_VIEW and lists the activities that can open it.
     */
    public void startNewScreen(String result) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(result));
        // Only activities that accept implicit intents are listed.
        List<ResolveInfo> matches = AppGlobals.getInstance().mainActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(matches.size() > 0) {
            // Pinning the intent to the first match's package launches it without a chooser.
            intent.setPackage(matches.get(0).activityInfo.packageName);

            try {
                // The scanner is popped from the back stack before launching; any exception from
                // either call is ignored.
                AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
                this.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // With no handler, shows the raw text in a cancelable dialog, then goes back from the
            // scanner.
            AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.getInstance().mainActivity);
            builder.setTitle("QR Result");
            builder.setMessage(result);
            builder.setCancelable(true);
            builder.setNegativeButton("OK", new Screen_23.DialogOkListener());
            AlertDialog alert = builder.create();
            alert.show();
            AppGlobals.getInstance().mainActivity.onBackPressed();
        }

    }

    public void startCamera() {
        this.mScannerView.startCamera();
    }

    public void stopCamera() {
        this.mScannerView.stopCamera();
    }

    /**
     * Does nothing on click, since an AlertDialog button press already dismisses the dialog.
     */
    private class DialogOkListener implements DialogInterface.OnClickListener {
        private DialogOkListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
}
