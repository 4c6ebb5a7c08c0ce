package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Banner carousel: the "list_array" images turn by themselves in FWAutoScrollViewPager, with page dots.
 */
public class Component_25 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_carousel;
    }
}
