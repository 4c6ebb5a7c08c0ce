/*
 * A ViewPager whose content is chosen by a list type read from XML attribute index 3. Only the
 * day_list type does anything. getMyJson takes a HashMap from this view's own tag, builds a
 * DayPagerAdapter on the current screen's child fragment manager, and links the pager to a
 * SlidingTitleLayout colored with the app's primary color. getMyJson is not run on attach, so the
 * tag must hold the map before it is called.
 */
package com.dortevel.master.widget;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.adapter.DayPagerAdapter;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import java.util.HashMap;

public class FWViewPager extends ViewPager {
    int defaultPage = 0;
    String text;
    int parentDepth;

    private boolean swipeEnabled = false;
    FrameLayout parallaxView;

    String listType;
    private boolean flinging = false;

    public FWViewPager(Context context) {
        super(context);
        init();
    }
    public FWViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();

    }
    private void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void getMyJson() {
        View view = this;
        for (int i = 0; i < parentDepth; i++) {
            view = (View) view.getParent();
        }
        HashMap map = null;
        try {

            // list_array is left alone and any type other than day_list does nothing; a null
            // listType throws and is only printed.
            if(!listType.equalsIgnoreCase("list_array")) {
                if (listType.equalsIgnoreCase("day_list")) {
                    map = (HashMap) getTag();
                    FragmentManager fm = AppGlobals.getInstance().screenManager.currentScreen.getChildFragmentManager();

                    setAdapter(new DayPagerAdapter(fm,map));
                    // The title strip is looked up by id under the direct parent, so it must sit
                    // inside that parent.
                    SlidingTitleLayout slidingTitleLayout = (SlidingTitleLayout) ((View)getParent()).findViewById(R.id.sliding_title);
                    slidingTitleLayout.setBackgroundColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getPrimaryColor()));
                    slidingTitleLayout.setViewPager(this);


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same TextViewPlus styleable as the other widgets, with index 3 giving the list
     * type instead of a JSON key; any failure leaves the fields at their defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            text = a.getString(0);
            parentDepth = a.getInt(1, 0);
            listType = a.getString(3);

        } catch (Exception e) {

        }
        a.recycle();
    }


    public void setParallaxImageView(FrameLayout parallaxView) {
        this.parallaxView = parallaxView;
    }
}
