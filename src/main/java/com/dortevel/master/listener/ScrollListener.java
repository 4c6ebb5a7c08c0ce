package com.dortevel.master.listener;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.dortevel.master.base.BaseListScreen;
import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

/**
 * Loads the next page of the current screen when its component list is scrolled to the end
 * (screens whose data is paginated). Used by the FW lists.
 */
public class ScrollListener implements AbsListView.OnScrollListener {

    private final Context context;
    private int previousTotal = 0;

    public ScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotal) {
            previousTotal = 0;
        }
        if (totalItemCount > previousTotal && firstVisibleItem + visibleItemCount >= totalItemCount
                && AppUtils.isNetworkAvailable(context) && loadNextPage(view)) {
            previousTotal = totalItemCount;
        }
    }

    /**
     * Asks for the next page of the current screen when the list belongs to it and the screen is
     * paginated: a search screen asks its own next results, a stored screen asks the server for
     * the components after those it holds (they arrive through updateView). Returns whether a
     * page was asked for.
     */
    public static boolean loadNextPage(View list) {
        BasicScreen screen = AppGlobals.getInstance().screenManager.currentScreen;
        if (screen == null || !screen.pagination || !isInside(list, screen.getView())) {
            return false;
        }
        if (screen instanceof BaseListScreen) {
            screen.updateView();
        } else {
            AppGlobals.getInstance().screenManager.loadScreenData(screen.screenId, screen.componentList.size(), false);
        }
        return true;
    }

    private static boolean isInside(View view, View root) {
        if (root == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        if (view == root) {
            return true;
        }
        while (parent != null) {
            if (parent == root) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
