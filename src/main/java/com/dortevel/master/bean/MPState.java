package com.dortevel.master.bean;

/**
 * Shared audio player state: initialize is set once the first audio tap has started buffering.
 */
public class MPState {
    public boolean initialize;
}
