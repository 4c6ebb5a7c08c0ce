package com.dortevel.master.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dortevel.master.listener.EndlessRecyclerOnScrollListener;
import com.dortevel.master.listener.ScrollListener;

/**
 * RecyclerView of a screen's components. getMyJson() makes it ask for the screen's next page
 * when it is scrolled near its end (paginated screens only).
 */
public class FWRecyclerView extends RecyclerView {

    private EndlessRecyclerOnScrollListener pageListener;

    public FWRecyclerView(Context context) {
        super(context);
    }

    public FWRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FWRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void getMyJson() {
        if (pageListener != null) {
            removeOnScrollListener(pageListener);
        }
        pageListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                ScrollListener.loadNextPage(FWRecyclerView.this);
            }
        };
        addOnScrollListener(pageListener);
    }
}
