/*
 * A lazily created singleton of public fields that screens, requests and services read and write
 * directly. getInstance creates it under the class lock on first use. The fields themselves have
 * no locking. They stay null or false (baseUrl starts as ApiUrls.DYNAMIC_BASE_URL) until something
 * assigns them, so callers that may run before setup check for null, as RegistrationIntentService
 * does with dataFetcher.
 */
package com.dortevel.master.global;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.base.ApiUrls;
import com.dortevel.master.bean.MPState;
import com.dortevel.master.bean.Video;
import com.dortevel.master.data.PrefsStore;
import com.dortevel.master.f.RequestManager;
import com.dortevel.master.navigation.ScreenNavigator;
import com.dortevel.master.ui.CurrentScreen;
import com.dortevel.master.util.FontProvider;
import com.dortevel.master.util.PermissionHelper;
import com.dortevel.master.widget.ExoPlayerWrapper;
import com.dortevel.master.widget.FWMediaController;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * App-wide state shared by the framework: the activity, the navigator and request manager, the
 * preferences, the overlay views of MainActivity and the media players. MainActivity fills it.
 */
public class AppGlobals {

    private static AppGlobals instance;

    public static synchronized AppGlobals getInstance() {
        if (instance == null) {
            instance = new AppGlobals();
        }
        return instance;
    }

    public MainActivity mainActivity;
    /** The application context. */
    public Context context;
    public ScreenNavigator screenManager;
    /**
     * RequestThread calls its onRequestFinished on the UI thread after each request, and
     * RegistrationIntentService calls its sendPushToken.
     */
    public RequestManager dataFetcher;
    public PrefsStore preferences;
    public FontProvider fonts;
    public MPState mpState;
    public FWMediaController mediaController;
    public ExoPlayerWrapper player;
    public ArrayList<Video> videos;
    public Tracker tracker;
    public PermissionHelper permissionHelper;

    /**
     * Overlay views that RequestThread hides or shows after failed and app-invalid replies, always
     * from code posted to the UI thread.
     */
    public View noInternetView;
    public View progressView;
    public View loadingView;
    public View loadMoreView;
    public View splashLogoView;
    public View footer;

    public SocialFeedHandler socialFeedHandler;
    public IdProvider idProvider;
    public String authorId;
    public String baseUrl = ApiUrls.DYNAMIC_BASE_URL;
    public String appId;
    public String deviceId;
    /**
     * Set true by RequestThread once a dirty-screen reply (type 4) is stored. dirtyCheckInProgress
     * is true only while such a request runs and is cleared however it ends.
     */
    public boolean dirtyCheckCompleted;
    public boolean dirtyCheckInProgress;
    public CurrentScreen currentScreen;
    public Fragment loginFragment;
}
