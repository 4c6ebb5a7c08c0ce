package com.dortevel.master.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dortevel.master.base.ComponentFragment;
import com.dortevel.master.base.ComponentHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Day-by-day pager: the map holds one component per day title; the titles, in sorted order, are
 * the page titles, and each page shows its day's component.
 */
public class DayPagerAdapter extends FragmentPagerAdapter {

    private final HashMap<String, ComponentHolder> days;
    private final List<String> titles;

    @SuppressWarnings("unchecked")
    public DayPagerAdapter(FragmentManager fm, HashMap map) {
        super(fm);
        days = map == null ? new HashMap<String, ComponentHolder>() : (HashMap<String, ComponentHolder>) map;
        titles = new ArrayList<String>(days.keySet());
        Collections.sort(titles);
    }

    @Override
    public Fragment getItem(int position) {
        return new ComponentFragment().setComponent(days.get(titles.get(position)));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
