/*
 * Lays out a screen as a collapsing image header above tabbed pages. componentList entry 0 feeds
 * the header image and two text views. Entry 1's "list_array" is parsed into pagerComponentList,
 * one TabFragment per page. Tabs report list scrolling back through ScrollTabHolder: onScroll
 * slides the header up with the current tab, and onPageSelected tells a newly shown tab where the
 * header sits so its list lines up. Every resume clears the list and rebuilds the screen, and
 * build failures fall back to mainActivity.showScreen.
 */
package com.dortevel.master.fragment.screen;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.base.ComponentFragment;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.base.ScrollTabHolder;
import com.dortevel.master.base.TabFragment;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.widget.FWParallaxImageView;
import com.dortevel.master.widget.FWTextView;
import com.dortevel.master.widget.FWViewPager;
import catalog.utils.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Screen_10 extends BaseScreen2 implements ViewPager.OnPageChangeListener, ScrollTabHolder {

    FWParallaxImageView headerImage;
    FWViewPager viewPager;
    FWTextView text4,text5;
    SlidingTabLayout slidingTabLayout;
    /**
     * mheaderHeight is the header's pixel height scaled to screen width. minHeaderTranslation is
     * the furthest the header may move up, a negative value.
     */
    int mheaderHeight,minHeaderTranslation;
    List<ComponentHolder> pagerComponentList;
    View rootView;
    LinearLayoutManager linearLayoutManager;
    FragmentPagerAdapter fragmentPagerAdapter;
    FrameLayout header;

    @Override
    public void initializeScreen() {
        super.initializeScreen();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_10, container, false);
        header = (FrameLayout)rootView.findViewById(R.id.header);
        headerImage = (FWParallaxImageView)rootView.findViewById(R.id.headerImage);
        viewPager = (FWViewPager)rootView.findViewById(R.id.viewPager);
        text4 = (FWTextView)rootView.findViewById(R.id.text4);
        text5 = (FWTextView)rootView.findViewById(R.id.text5);
        getScreenComponent();
        setBackground();
        setScreenData();
        return rootView;
    }

    @Override
    public void setBackground() {
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        // Each update reloads the components and rebuilds the whole pager.
        getScreenComponent();
        setScreenData();
    }

    private void setScreenData()
    {
        try {
            // With fewer than two components nothing is bound and the views stay empty.
            if (componentList.size() > 1) {
                getHeaderHeight();

                headerImage.setTag(componentList.get(0));
                headerImage.getMyJson();

                text4.setTag(componentList.get(0));
                text4.bindData(0);

                text5.setTag(componentList.get(0));
                text5.bindData(0);

                viewPager.setTag(componentList.get(1));
                viewPager.setParallaxImageView(header);
                slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
                pagerComponentList = new ArrayList<>();
                try {
                    // If parsing fails, pagerComponentList stays empty and the pager shows zero
                    // pages.
                    pagerComponentList = AppGlobals.getInstance().screenManager.parseSubComponents(componentList.get(1).component.screenId, componentList.get(1).component.componentId, componentList.get(1).componentJsonObject.getJSONArray("list_array"), "4");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ViewPager raises limits below 1 to 1, so adjacent pages are still kept.
                viewPager.setOffscreenPageLimit(0);
                fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), componentList, header);
                fragmentPagerAdapter.setTabHolderScrollingContent(this);
                viewPager.setAdapter(fragmentPagerAdapter);
                // Tab labels come from each page's tab_heading, in page order.
                slidingTabLayout.setViewPager(viewPager, fragmentPagerAdapter.getTitles());
                slidingTabLayout.setOnPageChangeListener(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppGlobals.getInstance().mainActivity.showScreen(this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(),true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        try
        {
            ScrollTabHolder currentHolder = fragmentPagerAdapter.getScrollTabHolders().get(i);
            // The header translation is zero or negative. For example, a 600 px header moved up
            // 200 px gives 400, the header space still visible, which the tab scrolls to match.
            currentHolder.adjustScroll((int) (mheaderHeight + ViewCompat.getTranslationY(header)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                ScrollTabHolder currentHolder = fragmentPagerAdapter.getScrollTabHolders().get(0);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the page in view moves the header; scrolling in hidden tabs is ignored.
        if (viewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // The header follows the list up but stops at minHeaderTranslation. For example,
            // scrollY 800 with minimum -520 gives max(-800, -520) = -520.
            ViewCompat.setTranslationY(header, Math.max(-scrollY, minHeaderTranslation));
        }
    }

    /**
     * Estimates the list's scroll offset and assumes all rows share the first visible row's
     * height. For example, first visible 0 with top -50 gives 50. First visible 2, top -10, row
     * height 100 and header 600 gives 10 + 200 + 600 = 810.
     */
    public int getScrollY(AbsListView view) {
        View firstChild = view.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = firstChild.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mheaderHeight;
        }
        return -top + firstVisiblePosition * firstChild.getHeight() + headerHeight;
    }

    public void getHeaderHeight()
    {
        try {
            JSONObject image = componentList.get(0).componentJsonObject.optJSONObject("image");
            int width = image.optInt("width");
            int height = image.optInt("height");
            // A width of 0 becomes 1 so the scaling below cannot divide by zero.
            if (width == 0)
                width = 1;
            // Scales the image's aspect ratio to screen width, for example 800 * 1080 / 1200 =
            // 720. Multiplying first keeps integer precision.
            mheaderHeight = height * AppUtils.getScreenWidth() / width;
            // The header can rise until only dimension_200 pixels of it remain visible.
            minHeaderTranslation = -mheaderHeight + getResources().getDimensionPixelSize(R.dimen.dimension_200);
        }
        catch (Exception e)
        {
            // The if guards only the clear; showScreen runs for every exception.
            if(componentList.size()>0)
            componentList.clear();
                AppGlobals.getInstance().mainActivity.showScreen(this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first makes updateView reload everything instead of reusing stale components.
        componentList.clear();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);

    }

    public class FragmentPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        private List<ComponentHolder> componentList;
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
        private ScrollTabHolder mListener;
        FrameLayout _header;

        public FragmentPagerAdapter(FragmentManager fm, List<ComponentHolder> componentList, FrameLayout headerView) {
            super(fm);
            this.componentList = componentList;
            _header = headerView;
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions without a cached fragment.
            // Each new tab gets the header height and is registered by position for
            // onPageSelected.
            TabFragment tabFragment = (TabFragment) ComponentFragment.create(position, mheaderHeight);
            tabFragment.component = pagerComponentList.get(position);
            mScrollTabHolders.put(position, tabFragment);
            if (mListener != null) {
                tabFragment.setScrollTabHolder(mListener);
            }
            return tabFragment;
        }

        @Override
        public int getCount() {
            // Page count and pages come from the outer pagerComponentList, not from this adapter's
            // componentList field.
            return (pagerComponentList.size());
        }

        public JSONObject getJsonObject(int position)
        {
            // Stays null when the page has no tab_heading or the position is out of range.
            JSONObject jsonObject = null;
            try {
                jsonObject = pagerComponentList.get(position).componentJsonObject.optJSONObject("tab_heading");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonObject;
        }

        // Tab titles: the "text" of each page's tab_heading.
        public ArrayList<String> getTitles() {
            ArrayList<String> titles = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                JSONObject heading = getJsonObject(i);
                titles.add(heading == null ? "" : heading.optString("text"));
            }
            return titles;
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
    }

}
