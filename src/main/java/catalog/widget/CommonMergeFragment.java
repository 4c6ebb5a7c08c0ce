package catalog.widget;

import android.app.Fragment;

import com.dortevel.master.global.AppGlobals;

/**
 * Base of the framework screens that live beside the catalogue (login, contact us, feedback...):
 * the opener sets the screen title and a flag before showing it; the title shows in the toolbar
 * while the screen is shown.
 */
public class CommonMergeFragment extends Fragment {

    public String title;
    public int flag;

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            AppGlobals.getInstance().mainActivity.setScreenTitle(title, 0);
        }
    }
}
