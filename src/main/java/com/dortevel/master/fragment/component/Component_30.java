package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * HTML component: the HTML in "html" {"text"} shown in an FWWebView with the app's style.css.
 */
public class Component_30 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_html;
    }
}
