package catalog.utils;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class VolleyApp extends Application {
    public static synchronized VolleyApp getInstance() {
        return sInstance;
    }

    /**
     * Called when the application is starting, before any activity, service,
     * or receiver objects (excluding content providers) have been created.
     * Implementations should be as quick as possible (for example using
     * lazy initialization of state) since the time spent in this function
     * directly impacts the performance of starting the first activity,
     * service, or receiver in a process.
     * If you override this method, be sure to call super.onCreate().
     */

    @Override
    public void onCreate() {
        super.onCreate();
        mRequestQueue = Volley.newRequestQueue(this);
        getTracker();
        sInstance = this;
    }

    private RequestQueue mRequestQueue;

    private static VolleyApp sInstance;

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(2);
            analytics.setDryRun(false);
            tracker = analytics.newTracker(Utility.getAppPreferences(getApplicationContext()).getString(Constants.GOOGLE_ANALYTICS_ID,"UA-XXXXXXXX-X"));
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        } catch (Exception e) {
            Log.e("ANALYTICS", "Failed to initialize Google Analytics V4");
        }
        return tracker;
    }
}
