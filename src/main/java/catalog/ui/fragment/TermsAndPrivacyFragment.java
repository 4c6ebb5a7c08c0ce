/*
 * Builds the terms and privacy screen: a ViewPager backed by TermsAndPrivacyPager and a
 * SlidingTabLayout whose indicator uses the theme colour.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.adapter.TermsAndPrivacyPager;
import catalog.utils.SlidingTabLayout;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * Terms and privacy: two tabs over TermsAndPrivacyPager (TermsAndConditionFragment, PrivacyFragment).
 */
public class TermsAndPrivacyFragment extends CommonRetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_and_privacy, container, false);
        screen_title = getString(R.string.orders_terms_and_privacy);
        backEnabled = true;
        ViewPager pager = (ViewPager) view.findViewById(R.id.termsPager);
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // kept and removed together with it.
        pager.setAdapter(new TermsAndPrivacyPager(getChildFragmentManager()));
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.termsTabs);
        tabs.setSelectedIndicatorColors(Utility.getThemeColor());
        // Labels are paired with pages by position, so this order has to match the pager's page
        // order.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.orders_terms_tab));
        titles.add(getString(R.string.orders_privacy_tab));
        tabs.setViewPager(pager, titles);
        return view;
    }

}
