// Stand-in for the Facebook Android SDK: Facebook login. There is no Facebook app or login dialog
// here: a user who already holds an access token is signed in with it, any other login attempt
// ends with an error through the registered callback (on the main thread, as after a dialog).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    target.onSuccess(new LoginResult(token, new HashSet<String>(permissions)));
                } else {
                    target.onError(new FacebookException("Facebook login is not available on this device"));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
