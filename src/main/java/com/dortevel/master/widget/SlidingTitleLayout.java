/*
 * Builds a scrollable row of text tabs from a ViewPager's adapter and keeps the highlight in step
 * with the pager. setViewPager() must run after the pager has its adapter. It rebuilds the tabs
 * from the page titles, wires each tab to its page, and listens for page changes to call
 * selectTab(). The single LinearLayout child holds the tabs, and a tab's index always equals its
 * page index.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title strip for a ViewPager: one tab per page title. Tapping a tab shows its page, and the tab
 * of the shown page is highlighted and scrolled into view.
 */
public class SlidingTitleLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;

    public SlidingTitleLayout(Context context) {
        this(context, null);
    }

    public SlidingTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip across the full width when the tabs together are
        // narrower than the view.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager viewPager) {
        // Old tabs are removed first, so a repeated call rebuilds the strip instead of appending
        // to it. With no adapter the strip stays empty.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // This is 16 dp in pixels. For example, density 2 gives 32 px of side padding and 16 px at
        // top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Highlights the page already shown, because the listener above fires only on later page
        // changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // Unselected tabs are dimmed to 60% opacity.
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        // getChildAt returns null for a position with no tab, for example when there are no tabs,
        // so nothing scrolls then.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the selected tab's left edge meets the view's left edge, as far as the
            // scroll range allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }
}
