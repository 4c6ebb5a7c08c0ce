package com.dortevel.master.bean;

/**
 * A screen reference kept as a view tag.
 */
public class Screen {
    public int screenId;
}
