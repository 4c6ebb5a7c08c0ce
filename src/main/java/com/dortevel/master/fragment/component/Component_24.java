package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Toggle image component: the image "image" ({"image_url","width","height", action keys}) in FWToggleImageView; a tap runs its action.
 */
public class Component_24 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_toggle_image;
    }
}
