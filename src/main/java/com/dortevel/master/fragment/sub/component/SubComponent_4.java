/*
 * Holds a component that uses the component_5 layout and, unlike the plain holders, builds its own
 * ComponentFragment. It hands itself to that fragment through setComponent before returning it.
 */
package com.dortevel.master.fragment.sub.component;

import android.app.Fragment;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ComponentFragment;
import com.dortevel.master.base.ComponentHolder;

public class SubComponent_4 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_5;
    }

    @Override
    public Fragment createFragment() {
        ComponentFragment componentFragment = new ComponentFragment();
        componentFragment.setComponent(this);
        return componentFragment;
    }
}
