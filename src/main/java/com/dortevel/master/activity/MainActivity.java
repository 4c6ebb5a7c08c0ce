/*
 * Hosts the screen framework. onCreate builds the views and fills AppGlobals with this activity,
 * new shared helpers and the overlay views, then asks for the splash; when the app's data is
 * already stored, it also sets up the views and syncs changed screens. Screens and other fragments
 * replace content_frame on the back stack. The show methods and a back-stack listener keep
 * currentFragment, the navigator's currentScreen and the toolbar in line with what is shown. The
 * toolbar button goes back or works the drawer, depending on backEnabled.
 */
package com.dortevel.master.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.data.PrefsStore;
import com.dortevel.master.f.RequestManager;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.global.IdProvider;
import com.dortevel.master.global.SocialFeedHandler;
import com.dortevel.master.navigation.ScreenNavigator;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.util.FontProvider;
import com.dortevel.master.util.PermissionHelper;
import com.dortevel.master.widget.FWListView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import catalog.utils.VolleyApp;

/**
 * The one activity: a drawer (the app's menu), a toolbar, the screen container and the overlay
 * views (progress, loading, load more, no internet, splash logo), a footer with the ad. It makes
 * the framework's shared objects, fills AppGlobals and starts the splash.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Intent extras read by handleIntent: the action code, and its data (a screen id for action
     * "1").
     */
    public static final String ACTION_TAG = "ACTION_TAG";
    public static final String ACTION_DATA = "ACTION_DATA";

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public AdView adView;
    /**
     * The fragment last put in the content frame; search() chooses how to search by its type.
     */
    public Fragment currentFragment;

    private ActionBarDrawerToggle drawerToggle;
    private FWListView navigationList;
    /**
     * When true, the toolbar's navigation button acts as Back instead of working the drawer.
     */
    private boolean backEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework's state (AppGlobals, navigator) is made anew here, so old screens are not
        // restored: the app starts again from the splash.
        super.onCreate(null);
        // Fresco must be initialised before setContentView inflates any of its views from the
        // layout.
        initFresco();
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        adView = (AdView) findViewById(R.id.adView);
        navigationList = (FWListView) findViewById(R.id.nav_list);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // the menu opens once the app's data is in place (setupViews)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is Back first, then closing an open drawer, then opening the drawer
                // only when it is unlocked; before setupViews the button does nothing.
                if (backEnabled) {
                    onBackPressed();
                } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else if (drawerLayout.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        AppGlobals globals = AppGlobals.getInstance();
        globals.mainActivity = this;
        globals.context = getApplicationContext();
        globals.preferences = new PrefsStore(globals.context);
        globals.screenManager = new ScreenNavigator();
        globals.dataFetcher = new RequestManager();
        globals.fonts = new FontProvider(globals.context);
        globals.permissionHelper = new PermissionHelper(globals.context);
        globals.socialFeedHandler = new SocialFeedHandler(globals.context);
        globals.idProvider = new IdProvider(globals.context);
        // Without a VolleyApp instance the tracker stays unset, and trackScreen then sends
        // nothing.
        if (VolleyApp.getInstance() != null) {
            globals.tracker = VolleyApp.getInstance().getTracker();
        }
        globals.appId = getString(R.string.app_id);
        globals.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing device id becomes the empty string, so globals.deviceId is never null.
        if (globals.deviceId == null) {
            globals.deviceId = "";
        }
        globals.authorId = globals.preferences.getAuthorId();
        globals.dirtyCheckCompleted = false;
        globals.dirtyCheckInProgress = false;

        globals.progressView = findViewById(R.id.progress);
        globals.loadingView = findViewById(R.id.loading);
        globals.loadMoreView = findViewById(R.id.loadMore);
        globals.noInternetView = findViewById(R.id.noInternet);
        globals.splashLogoView = findViewById(R.id.splashLogo);
        globals.footer = findViewById(R.id.footer);
        // A tap on the no-internet overlay asks the navigator to retry loading.
        globals.noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.getInstance().screenManager.retryLoading();
            }
        });

        // Keeps currentFragment, the navigator's currentScreen and the toolbar in line with the
        // fragment left on view after a pop, a change that the show methods do not see.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
                if (shown != null) {
                    currentFragment = shown;
                    if (shown instanceof BasicScreen) {
                        AppGlobals.getInstance().screenManager.currentScreen = (BasicScreen) shown;
                        updateToolbar(shown);
                    }
                }
            }
        });

        // Requested before setupViews, so the splash comes first; showScreen later pops it when
        // the first real screen replaces it.
        AppGlobals.getInstance().screenManager.showSplash(false);
        if (globals.preferences.isDataLoaded()) {
            // no splash this time: the views are set up at once
            setupViews();
            // a later start: the server tells which stored screens changed (SCREEN_DIRTY_FINISHED reloads the shown one)
            globals.dataFetcher.syncDirtyScreens();
        }
        // The launch intent, for example from a notification, is handled after all setup, so
        // handleIntent finds the preferences and the navigator in place.
        handleIntent(getIntent());
    }

    /** Fresco once per process, without native code (Java memory chunks and transcoder). */
    private void initFresco() {
        if (!Fresco.hasBeenInitialized()) {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .setDownsampleEnabled(true)
                    .experiment().setNativeCodeDisabled(true)
                    .build();
            Fresco.initialize(getApplicationContext(), config, null, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /** ACTION_TAG "1": show the screen whose id is in ACTION_DATA (audio notification). */
    private void handleIntent(Intent intent) {
        // Only ACTION_TAG "1" is handled. A missing or non-numeric ACTION_DATA ends in the
        // NumberFormatException caught below.
        if (intent == null || !"1".equals(intent.getStringExtra(ACTION_TAG))) {
            return;
        }
        try {
            int screenId = Integer.parseInt(intent.getStringExtra(ACTION_DATA));
            ScreenNavigator navigator = AppGlobals.getInstance().screenManager;
            // Navigates only once the app's data is stored, and not when that screen is already
            // current, so repeated taps do not stack copies of it.
            if (AppGlobals.getInstance().preferences.isDataLoaded()
                    && (navigator.currentScreen == null || navigator.currentScreen.screenId != screenId)) {
                navigator.navigateToScreen(screenId, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(),
                        false, 0, 0, false, "", null, true);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a framework screen in the content frame; its back-stack entry is named by the screen
     * id. The splash is taken off the back stack when the first screen replaces it.
     */
    public void showScreen(Fragment screen, int navigationMode, boolean addToStack) {
        FragmentManager fragmentManager = getFragmentManager();
        ScreenNavigator navigator = AppGlobals.getInstance().screenManager;
        // Popping with a null name and the inclusive flag empties the whole back stack, so Back
        // from the first real screen cannot return to the splash.
        if (navigator.currentScreen instanceof ScreenFragmentSplash && screen != navigator.currentScreen) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (navigationMode == ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal()) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(R.id.content_frame, screen);
        if (addToStack) {
            // The entry name is the screen id as text, for example "42", or the simple class name
            // for a fragment that is not a BasicScreen.
            String name = screen instanceof BasicScreen ? "" + ((BasicScreen) screen).screenId
                    : screen.getClass().getSimpleName();
            transaction.addToBackStack(name);
        }
        // commitAllowingStateLoss lets navigation run after onSaveInstanceState without throwing,
        // but the change may be lost if the state is restored.
        transaction.commitAllowingStateLoss();
        // Set at once because the commit runs later, and the back-stack listener fires only when
        // the stack changes.
        currentFragment = screen;
        if (screen instanceof BasicScreen) {
            navigator.currentScreen = (BasicScreen) screen;
        }
        updateToolbar(screen);
    }

    /** Shows any other fragment (catalogue, login, ...) on the back stack, named by its class. */
    public void showFragment(Fragment fragment) {
        // An open drawer is closed first, so that a menu pick does not leave it over the new
        // fragment.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
        // Unlike showScreen, this always adds to the back stack, uses no transition and leaves the
        // toolbar as it is.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        currentFragment = fragment;
        if (fragment instanceof BasicScreen) {
            AppGlobals.getInstance().screenManager.currentScreen = (BasicScreen) fragment;
        }
    }

    /**
     * Rebuilds the drawer: the app's menu entries (preferences' screens JSON), followed by the
     * given catalogue categories when there are any.
     */
    public void updateMenu(ArrayList categories) {
        // Entries from the screens JSON come first, in order. Bad or missing JSON leaves only the
        // categories.
        List<ComponentHolder> items = new ArrayList<ComponentHolder>();
        try {
            JSONArray screens = new JSONObject(AppGlobals.getInstance().preferences.getScreensJson())
                    .optJSONArray("screens");
            for (int i = 0; screens != null && i < screens.length(); i++) {
                JSONObject entry = screens.optJSONObject(i);
                if (entry != null) {
                    items.add(menuItem(entry));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (categories != null) {
            Gson gson = new Gson();
            for (Object category : categories) {
                // A category that is already a ComponentHolder is used as it is. Any other
                // category is turned into JSON by Gson and read like a screens entry, so it needs
                // the same key names.
                if (category instanceof ComponentHolder) {
                    items.add((ComponentHolder) category);
                } else {
                    try {
                        items.add(menuItem(new JSONObject(gson.toJson(category))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The drawer list takes its items from its tag, so the tag is set before getMyJson is
        // called.
        navigationList.setTag(items);
        navigationList.getMyJson();
    }

    private ComponentHolder menuItem(JSONObject entry) {
        ComponentHolder holder = new ComponentHolder();
        holder.componentJsonObject = entry;
        // optInt gives 0 and optString gives "" for missing keys, so an entry without those keys
        // still makes an item.
        holder.component.screenId = entry.optInt("screen_id");
        holder.component.linkTO = entry.optInt("linkto_screenid");
        holder.component.islinked_to_catalogue = entry.optInt("is_link_to_catalogue");
        holder.component.catalogue_component = entry.optString("catalogue_component");
        holder.initializeComponent();
        return holder;
    }

    /** Title in the toolbar; iconRes (when not 0) becomes the navigation icon. */
    public void setScreenTitle(String title, int iconRes) {
        toolbar.setTitle(title);
        // A custom icon also turns backEnabled off, so the button then works the drawer.
        if (iconRes != 0) {
            backEnabled = false;
            toolbar.setNavigationIcon(iconRes);
        }
    }

    /** The toolbar's navigation button goes back (true) or opens the drawer (false). */
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        // The drawer indicator is hidden while the button acts as Back, and syncState redraws it
        // when it returns.
        drawerToggle.setDrawerIndicatorEnabled(!enabled);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
        if (!enabled) {
            drawerToggle.syncState();
        }
    }

    /** Title of the shown screen: its title, else the "title" of its screen JSON. */
    public void updateToolbar(Fragment fragment) {
        toolbar.setVisibility(View.VISIBLE);
        // The toolbar is shown for every fragment, but only BasicScreens that are not the splash
        // change the title or the back state.
        if (!(fragment instanceof BasicScreen) || fragment instanceof ScreenFragmentSplash) {
            return;
        }
        BasicScreen screen = (BasicScreen) fragment;
        String title = screen.title;
        if (title == null && screen.screenProperties != null) {
            try {
                JSONObject json = new JSONObject(screen.screenProperties);
                Object value = json.opt("title");
                // "title" may hold an object, whose "text" is used, or a plain string. For
                // example, {"title":{"text":"News"}} gives News.
                title = value instanceof JSONObject ? ((JSONObject) value).optString("text") : json.optString("title");
            } catch (JSONException e) {
                // Properties that cannot be parsed leave the title as it is.
                title = null;
            }
        }
        if (title != null) {
            // the activity's title, so that the app label set after onCreate does not replace it
            setTitle(title);
        }
        // A screen with a parent (parentId not 0) gets a Back button; a top-level screen gets the
        // drawer indicator.
        setBackEnabled(screen.parentId != 0);
    }

    /** Once the app's data is in place: colours from the preferences, the ad footer, the drawer. */
    public void setupViews() {
        PrefsStore preferences = AppGlobals.getInstance().preferences;
        toolbar.setBackgroundColor(AppUtils.parseColor(preferences.getBarColor()));
        toolbar.setVisibility(View.VISIBLE);
        View padding = findViewById(R.id.actionBarPadding);
        if (padding != null) {
            padding.setVisibility(View.VISIBLE);
        }
        AppGlobals.getInstance().splashLogoView.setVisibility(View.GONE);
        AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // An AdView's ad unit can be set only once, so it is set here only when the layout gave
        // none.
        if (adView.getAdUnitId() == null && !preferences.getAdUnitId().isEmpty()) {
            adView.setAdUnitId(preferences.getAdUnitId());
        }
        // An empty ad unit hides the footer and loads no ad.
        if (!preferences.getAdUnitId().isEmpty()) {
            AppGlobals.getInstance().footer.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            AppGlobals.getInstance().footer.setVisibility(View.GONE);
        }
    }

    public void trackScreen(String name, int id) {
        if (AppGlobals.getInstance().tracker != null) {
            // An id of 0 sends the name alone, for example "Home"; otherwise the id is appended,
            // as in "Home 42".
            AppGlobals.getInstance().tracker.setScreenName(id == 0 ? name : name + " " + id);
            AppGlobals.getInstance().tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * After a sign-in: when the app asked for it at start (login state 1), the start goes on
     * from the splash with the new session.
     */
    public void onUserLoggedIn() {
        PrefsStore preferences = AppGlobals.getInstance().preferences;
        // Other login states leave the flow alone. State 1 is cleared and marked handled, and
        // currentScreen is reset before the splash is shown again.
        if (preferences.getLoginState() == 1) {
            preferences.setLoginState(0);
            preferences.setLoginHandled(true);
            AppGlobals.getInstance().screenManager.currentScreen = null;
            AppGlobals.getInstance().screenManager.showSplash(true);
        }
    }

    /**
     * A component's action: 1 calls the number in actionData, 11 shares actionData (an image
     * address); other actions open the component's link.
     */
    public void handleAction(View v, int actionType, String actionData, String actionMessage, ComponentHolder holder,
                             String jsonKey) {
        Intent intent = null;
        // ACTION_DIAL only opens the dialer with the number and does not place the call.
        switch (actionType) {
            case 1:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actionData));
                break;
            case 11:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, actionData);
                // An empty or null message gives the chooser no title.
                intent = Intent.createChooser(intent, actionMessage == null || actionMessage.isEmpty() ? null : actionMessage);
                break;
            default:
                if (holder != null) {
                    AppGlobals.getInstance().screenManager.onComponentClick(holder);
                }
                break;
        }
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // When no app can handle the intent, the action message is shown as a toast
                // instead.
                Toast.makeText(this, actionMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The toolbar's search (R.menu.toolbar_menu): a query opens the search screen (the catalogue's in the catalogue), or searches again on it. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // Submitting clears focus, which hides the keyboard, and then runs search. Text changes
        // return false, so the view keeps its default handling.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    private void search(String text) {
        // in the catalogue (its screens are CommonRetailFragments) the query searches its products
        if (currentFragment instanceof catalog.ui.fragment.SearchFragment) {
            ((catalog.ui.fragment.SearchFragment) currentFragment).getText(text);
            return;
        } else if (currentFragment instanceof catalog.widget.CommonRetailFragment) {
            catalog.ui.fragment.SearchFragment searchFragment = new catalog.ui.fragment.SearchFragment();
            Bundle searched = new Bundle();
            searched.putString("searchedtext", text);
            searchFragment.setArguments(searched);
            showFragment(searchFragment);
            return;
        }
        ScreenNavigator navigator = AppGlobals.getInstance().screenManager;
        // A search screen that is already current searches again in place instead of stacking
        // another one. Otherwise a new one gets the query as its "text" argument and goes on the
        // back stack.
        if (navigator.currentScreen instanceof Screen_17) {
            ((Screen_17) navigator.currentScreen).getText(text);
        } else {
            Screen_17 screen = new Screen_17();
            Bundle arguments = new Bundle();
            arguments.putString("text", text);
            screen.setArguments(arguments);
            showScreen(screen, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }

    /** A file picked for the form screen's file field (request codes 12-15, Screen_21.fileBrowser) is uploaded. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BasicScreen screen = AppGlobals.getInstance().screenManager.currentScreen;
        // Handled only for a successful result with a request code from 12 to 15 while the current
        // screen is the form screen. The request code is passed on to uploadFile.
        if (resultCode == RESULT_OK && requestCode >= 12 && requestCode <= 15 && screen instanceof Screen_21) {
            String path = FilePickerActivity.getPath(this, data);
            if (path != null) {
                ((Screen_21) screen).uploadFile(path, requestCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
