/*
 * Shows a single image. The base class fills componentList, and the first component, if there is
 * one, is attached to the image view as its tag. updateView reloads the components and tags the
 * view again; when the list is empty the old tag stays.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.widget.FWImageView;

public class Screen_18 extends BaseScreen2 {
    View rootView;
    FWImageView imageView;


    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.screen_18, viewGroup, false);
        this.imageView = (FWImageView) this.rootView.findViewById(R.id.image);
        // Must come before setScreen, which reads the list this call fills.
        getScreenComponent();
        setScreen();
        return this.rootView;
    }

    private void setScreen() {
        if (componentList.size() > 0)
            imageView.setTag(componentList.get(0));
    }

    @Override
    public void updateView() {
        super.updateView();
        getScreenComponent();
        if (componentList.size() > 0)
            setScreen();
    }
}
