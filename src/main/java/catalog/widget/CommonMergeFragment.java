package catalog.widget;

import android.app.Fragment;

/**
 * Base of the framework screens that live beside the catalogue (login, contact us, feedback...):
 * the opener sets the screen title and a flag before showing it.
 */
public class CommonMergeFragment extends Fragment {

    public String title;
    public int flag;
}
