package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Form field: a text input (hint: the JSON's "label" text); the typed text is sent with the form.
 */
public class Component_44 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_form_text;
    }
}
