package catalog.ui.fragment;

import com.dortevel.master.global.AppGlobals;

/**
 * Child categories of the category named by "category_id", shown like the catalogue home.
 */
public class Screen_2 extends Screen_1_updated {

    @Override
    public void refreshView() {
        super.refreshView();
        AppGlobals.getInstance().mainActivity.setBackEnabled(true);
    }
}
