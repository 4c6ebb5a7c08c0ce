/*
 * Sets the holder's layout resource to sub_component_5 once the base ComponentHolder
 * initialization has finished.
 */
package com.dortevel.master.fragment.sub.component;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ComponentHolder;

public class SubComponent_5 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.sub_component_5;
    }
}
