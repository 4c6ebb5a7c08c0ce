package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Form field: a file ("label", the chosen file's name, a "button" that opens the file browser for
 * "file_type"); the uploaded file's name is sent with the form.
 */
public class Component_45 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_form_file;
    }
}
