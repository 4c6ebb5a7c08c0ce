/*
 * Runs the splash stage: it holds the splash for at least five seconds, starts app registration or
 * the first data download meanwhile, and then hands off to the initial screen, the login screen or
 * a dirty-screen sync. launchFrameWorkFragments is the central decision method, called on view
 * creation, on resume, on updateView and once by the timer. Before the timer fires it only calls
 * recursiveLoop, which picks the next network step from stored preferences. After the timer,
 * splashTimeOut, appDirtySplash, isDataLoaded and the login state choose the branch.
 * saveCatalogAppBasics sends a catalogue request whose reply onRequestCompleted stores as colours,
 * currency and categories in preferences.
 */
package com.dortevel.master.fragment.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.beans.Main_Catagory;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.common.CatalogueGlobalSinglton;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BaseListScreen;
import com.dortevel.master.gcm.RegistrationIntentService;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.ui.CurrentScreen;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.dialog.ErrorDialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenFragmentSplash extends BaseListScreen implements AppRequest
{
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * True unless data was already loaded when the view was created. When true, the post-timeout
     * path opens the initial screen; when false, it goes through recursiveLoop to
     * syncDirtyScreens.
     */
    public boolean appDirtySplash=true;
    /**
     * When true, recursiveLoop does nothing; this class only reads it.
     */
    public boolean launchFailed = false;
    public int retryCount;
    /**
     * Set only by the delayed runnable. Every branch that leaves the splash requires it.
     */
    boolean splashTimeOut = false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    View rootView;
    SimpleDraweeView simpleDraweeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Data already on the device means this launch syncs dirty screens rather than doing the
         // first-run handoff.
         if(AppGlobals.getInstance().preferences.isDataLoaded())
         {
             appDirtySplash=false;
         }
        // The view and its timer are created once per fragment instance. A later onCreateView
        // reuses rootView and schedules no second timer.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_splash, container, false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    splashTimeOut = true;
                    launchFrameWorkFragments();
                }
            }, SPLASH_TIME_OUT);
        }
        // Also runs immediately, while splashTimeOut is still false, so registration or the launch
        // request starts during the wait.
        launchFrameWorkFragments();

        return rootView;
    }
    /**
     * Picks one network step per call and is re-entered through launchFrameWorkFragments each time
     * state may have changed. With no stored components it calls registerApp. With components but
     * no data at login state 0 it sends launch data. Otherwise it hands over to a CurrentScreen.
     */
    public void recursiveLoop() {

        if(!launchFailed) {

            if (!AppGlobals.getInstance().preferences.getComponents().isEmpty()) {
                // First-download path: launch data is sent, and GCM registration starts only if
                // Play Services pass. Offline, only the no-internet view is shown and nothing is
                // retried here.
                if (!AppGlobals.getInstance().preferences.isDataLoaded() && AppGlobals.getInstance().preferences.getLoginState() == 0) {
                    if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
                        AppGlobals.getInstance().dataFetcher.sendLaunchData();
                        // checkPlayServices returns false for both recoverable and unsupported
                        // devices, so registration is skipped in both cases.
                        if (checkPlayServices()) {
                            // Start IntentService to register this application with GCM.
                            Intent intent = new Intent(AppGlobals.getInstance().mainActivity, RegistrationIntentService.class);
                            AppGlobals.getInstance().mainActivity.startService(intent);
                        }
                    } else {

                        AppGlobals.getInstance().noInternetView.setVisibility(View.VISIBLE);
                    }
                }
                else {

                    // Reached when data is loaded or the login state is not 0. Dirty screens sync
                    // only when data was already loaded at creation.
                    if (!appDirtySplash)
                    {Log.e("DIRTY","from recurcive loop");

                        AppGlobals.getInstance().dataFetcher.syncDirtyScreens();
                    }

                    // A new CurrentScreen replaces the global one on every pass through this
                    // branch.
                    AppGlobals.getInstance().currentScreen = new CurrentScreen();
                }

            } else {
                if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
                    AppGlobals.getInstance().dataFetcher.registerApp();
                } else {
                    // Offline with no components: the logo and loader are hidden in favour of the
                    // no-internet view and an error dialog.
                    AppGlobals.getInstance().noInternetView.setVisibility(View.VISIBLE);
                    AppGlobals.getInstance().splashLogoView.setVisibility(View.GONE);
                    AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
                    // getResources throws IllegalStateException when the fragment is not attached,
                    // for example if the timer fires after detach. Catching it keeps the view
                    // changes above.
                    try {
                        ErrorDialogHelper.getInstance().show(getResources().getString(R.string.faliure),
                                getResources().getString(R.string.un_network), R.drawable.server_error);
                    }catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void updateView() {
        // Each update re-runs the launch decision, so newly loaded data can complete the handoff.
        super.updateView();
        launchFrameWorkFragments();
    }



    public void launchFrameWorkFragments(){
        // Example: timer fired, data loaded, appDirtySplash true and login state 0 means catalogue
        // basics are requested, the menu and views are set up, and the initial screen opens. The
        // same state with appDirtySplash false falls to the third branch instead.
        if(splashTimeOut && AppGlobals.getInstance().preferences.isDataLoaded() && appDirtySplash && AppGlobals.getInstance().preferences.getLoginState()==0) {
            saveCatalogAppBasics();

                AppGlobals.getInstance().mainActivity.updateMenu(null);

            // An IllegalStateException from setAdUnitId is only logged, so setupViews and
            // openInitialScreen still run.
            try {
                AppGlobals.getInstance().mainActivity.adView.setAdUnitId(AppGlobals.getInstance().preferences.getAdUnitId());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            AppGlobals.getInstance().mainActivity.setupViews();
            AppGlobals.getInstance().screenManager.openInitialScreen();

      }
      else if(splashTimeOut && AppGlobals.getInstance().preferences.getLoginState()==1) {
            Login_Fragment.getInstance().logoutFromFacebook();
            AppGlobals.getInstance().loginFragment  =  Login_Fragment.getInstance();
               Login_Fragment.getInstance().flag = 2;
                Login_Fragment.getInstance().title = "Login";
                AppGlobals.getInstance().mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, Login_Fragment.getInstance()).commitAllowingStateLoss();
            }

        else if(splashTimeOut)
        {
            AppGlobals.getInstance().loadingView.setVisibility(View.VISIBLE);
            recursiveLoop();
        } else {
            recursiveLoop();
        }
    }
    /**
     * Scans the stored screens JSON for screens with is_link_to_catalogue 1 and linkto_screenid
     * -1. Each match sets the catalogue app type and requests that catalogue's basics. Any
     * exception stops the scan for the remaining screens.
     */
    private void saveCatalogAppBasics() {
        try {

            String screensJson = AppGlobals.getInstance().preferences.getScreensJson();
            JSONObject screens = new JSONObject(screensJson);
            JSONArray jsonArray = screens.optJSONArray("screens");
            // A missing "screens" array gives null here, and the resulting exception is caught
            // below.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject screen = jsonArray.optJSONObject(i);
                // optInt yields 0 for absent keys, so screens without these fields never match.
                int is_link_to_catalogue = screen.optInt("is_link_to_catalogue");
                int linkto_screenid = screen.optInt("linkto_screenid");
                if (is_link_to_catalogue == 1 && linkto_screenid==-1) {
                    JSONObject cateLogueObj = screen.optJSONObject("catalogue_component");
                    String catalog_app_id = cateLogueObj.optString("catalogue_app_id");
                    String type = cateLogueObj.optString("app_type");
                    // A non-numeric app_type makes Integer.valueOf throw, ending the scan through
                    // the catch.
                    CatalogueGlobalSinglton.getInstance().appType = Integer.valueOf(type);


                    if (catalog_app_id != null && !catalog_app_id.isEmpty()) {
                        // A different catalogue app invalidates the stored wishlist
                        if (!Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("catalog_app_id", "").equalsIgnoreCase(catalog_app_id)) {
                            WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).clearTable();
                        }

                        // The response comes back to onRequestCompleted on this fragment. The id
                        // is saved afterwards, so the next launch compares against it. Several
                        // matching screens each send a request, and the last id wins.
                        ApiRequests.getInstance().getCatalogAppBaics(AppGlobals.getInstance().mainActivity, this, catalog_app_id);
                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("catalog_app_id", catalog_app_id).apply();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppGlobals.getInstance().mainActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, AppGlobals.getInstance().mainActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Push Alert Token", "This device is not supported.");
                AppGlobals.getInstance().mainActivity.finish();
            }
            // Both the dialog case and the finish case report failure.
            return false;
        }
        return true;
    }

        @Override
        public void onSaveInstanceState (Bundle outState){
            super.onSaveInstanceState(outState);
        }

    @Override
    public void onResume() {
        super.onResume();
        launchFrameWorkFragments();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {

    }

    /**
     * Only a non-null GET_CATALOG_APPBASICS response is handled; every other request is ignored.
     */
    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {

        if(task.getJsonResponse() != null)
        {
            if (requestParam == Constants.RequestParam.GET_CATALOG_APPBASICS) {
                ArrayList< Main_Catagory> arrayListMainCategory =  new ArrayList<>();
                Gson _gson = new Gson();
                ResponseBean baseModel = _gson.fromJson(task.getJsonResponse().toString(), ResponseBean.class);
                // Any result other than "success" (case-insensitive) leaves the stored preferences
                // untouched.
                if (baseModel.getResponse().result.equalsIgnoreCase("success")) {
                    ScreenData screenData = baseModel.screen_data;
                    arrayListMainCategory = screenData.getCategoryArray();
                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("theme_color", screenData.getBackground_color()).apply();
                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("text_color", screenData.getFont_color()).apply();
                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("discount_color", screenData.getDiscount_color()).apply();

                    if (screenData.defaultcurrency != null) {
                        // The currency object is stored as Gson JSON so it can be deserialised
                        // later.
                        String currency = _gson.toJson(screenData.defaultcurrency);
                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString("defaultcurrency", currency).apply();
                    }
                    // A null or empty category list keeps any previously stored category JSON.
                    if (arrayListMainCategory != null && arrayListMainCategory.size() > 0) {
                        Gson gson = new Gson();
                        String json = gson.toJson(arrayListMainCategory);
                        AppGlobals.getInstance().preferences.setCategoryJson(json);
                    }
                }

            }

        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {

    }
}
