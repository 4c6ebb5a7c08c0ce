package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Map component: an FWMapView with one marker at "latitude", "longitude", titled "heading" {"text"}.
 */
public class Component_31 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_map;
    }
}
