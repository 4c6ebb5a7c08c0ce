package com.dortevel.master.fragment.component;

import com.dortevel.master.base.ComponentHolder;
import com.instappy.riyaz.tv.R;

/**
 * Audio component: plays "audio" {"audio_url"} in FWAudio through the app-wide FWMediaController, under the "heading" text.
 */
public class Component_26 extends ComponentHolder {

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        layoutId = R.layout.component_audio;
    }
}
