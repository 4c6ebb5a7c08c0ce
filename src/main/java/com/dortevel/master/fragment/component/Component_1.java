package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Text component: a row with the texts "left_label_up" and "left_label_down"; a tap follows link_to.
 */
public class Component_1 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_text;
    }
}
