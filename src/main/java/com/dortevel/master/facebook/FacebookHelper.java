/*
 * Runs a Facebook login through the SDK's LoginManager. Building the helper initializes the SDK,
 * registers a callback that forwards success, cancel and error to the listener, and immediately
 * asks for the two read permissions. The hosting activity has to pass its onActivityResult to the
 * helper so that the CallbackManager can deliver the login outcome. At most one helper exists
 * until clearInstance is called.
 */
package com.dortevel.master.facebook;

import android.app.Activity;
import android.content.Intent;

import catalog.listener.FacebookResponseUpdate;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * One Facebook login at a time: creating the helper starts the login with the "public_profile"
 * and "email" permissions and hands its outcome to the listener.
 */
public class FacebookHelper {

    private static FacebookHelper instance;

    private final CallbackManager callbackManager;

    private FacebookHelper(Activity activity, final FacebookResponseUpdate listener) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onloginsuccess(loginResult);
            }

            @Override
            public void onCancel() {
                listener.onlogincancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onloginerror(error);
            }
        });
        // The login starts here, so a new login only begins when getInstance has to build a new
        // helper.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public static FacebookHelper getInstance(Activity activity, FacebookResponseUpdate listener) {
        // While an instance exists, the activity and listener passed in are ignored and the first
        // listener keeps receiving results.
        if (instance == null) {
            instance = new FacebookHelper(activity, listener);
        }
        return instance;
    }

    /**
     * The next getInstance call then builds a new helper and starts a new login.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the activity does not forward its result here, none of the three listener methods is
        // ever called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
