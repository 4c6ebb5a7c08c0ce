package catalog.widget;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dortevel.master.global.AppGlobals;

/**
 * Base of the catalogue screens: keeps the screen title and refreshes the screen each time it is
 * shown (first show, back navigation, unhidden).
 */
public class CommonRetailFragment extends Fragment {

    public String screen_title;

    /** Reloads or redraws what the screen shows; subclasses do their own part. */
    public void refreshView() {
        if (screen_title != null) {
            AppGlobals.getInstance().mainActivity.setScreenTitle(screen_title, 0);
        }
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
