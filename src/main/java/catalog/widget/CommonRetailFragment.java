package catalog.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import catalog.io.http.BaseTask;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

/**
 * Base of the catalogue screens: keeps the screen title and refreshes the screen each time it is
 * shown (first show, back navigation, unhidden).
 */
public class CommonRetailFragment extends Fragment {

    public String screen_title;
    /** Set by the screens that show the back arrow. */
    protected boolean backEnabled;
    /** Shown while the screen's request runs (screens that send requests). */
    protected View progress;

    /** Reloads or redraws what the screen shows; subclasses do their own part. */
    public void refreshView() {
        if (screen_title != null) {
            AppGlobals.getInstance().mainActivity.setScreenTitle(screen_title, 0);
        }
        if (backEnabled) {
            AppGlobals.getInstance().mainActivity.setBackEnabled(true);
        }
    }

    /** True when the device is online; otherwise tells the user so. */
    protected boolean networkAvailable() {
        if (Utility.isNetworkConnectionAvailable(getActivity())) {
            return true;
        }
        Utility.displayToastMessage(R.string.no_internet_alert);
        return false;
    }

    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.VISIBLE);
    }

    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        Utility.displayToastMessage(R.string.try_again);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshView();
        }
    }

    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry backStackEntry) {
        screen_title = screenTitle;
        AppGlobals.getInstance().mainActivity.setScreenTitle(screenTitle, 0);
    }

    public void sendStringToAnalytics(String screenName) {
        AppGlobals.getInstance().mainActivity.trackScreen(screenName, 0);
    }
}
