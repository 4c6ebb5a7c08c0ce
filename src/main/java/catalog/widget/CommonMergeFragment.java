package catalog.widget;

import android.app.Fragment;

import com.dortevel.master.global.AppGlobals;

/**
 * Base of the framework screens that live beside the catalogue (login, contact us, feedback...):
 * the opener sets the screen title and a flag before showing it.
 */
public class CommonMergeFragment extends Fragment {

    public String title;
    /** 0: opened from the drawer (the toolbar's button opens it); 2: opened by another screen (it goes back). */
    public int flag;

    /** Each time the screen shows, its title goes to the toolbar. */
    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            AppGlobals.getInstance().mainActivity.setScreenTitle(title, 0);
            AppGlobals.getInstance().mainActivity.setBackEnabled(flag == 2);
        }
    }
}
