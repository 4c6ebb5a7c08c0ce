package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Image component: the image "image" ({"image_url","width","height"}) with an optional caption
 * "left_label_up"; a tap follows link_to.
 */
public class Component_2 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_image;
    }
}
