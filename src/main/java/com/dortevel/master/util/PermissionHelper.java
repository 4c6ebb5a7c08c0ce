package com.dortevel.master.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions by code: 1 location, 2 phone call, 3 read storage, 4 calendar, 5 accounts,
 * 6 write storage, 7 camera. A missing permission is asked for from MainActivity with the given
 * request code; the methods answer whether it is granted now.
 */
public class PermissionHelper {

    private static final String[][] PERMISSIONS = {
            {},
            {Manifest.permission.ACCESS_FINE_LOCATION},
            {Manifest.permission.CALL_PHONE},
            {Manifest.permission.READ_EXTERNAL_STORAGE},
            {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
            {Manifest.permission.GET_ACCOUNTS},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.CAMERA}};

    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /** True when granted; otherwise asks for it and answers false. */
    public boolean checkPermission(int permissionCode, int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS[permissionCode]) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        Activity activity = AppGlobals.getInstance().mainActivity;
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
        return false;
    }
}
