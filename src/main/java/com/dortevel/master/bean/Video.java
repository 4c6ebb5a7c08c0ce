package com.dortevel.master.bean;

import com.dortevel.master.widget.FWImageView;

/**
 * One video an image component offers for offline viewing: its file name, remote URL, local copy
 * path, and the download state FWImageView keeps for it in AppGlobals.videos.
 */
public class Video {
    public String name;
    public String videoUrl;
    public String videoLocalPath;
    public boolean inQueue;
    public boolean success;
    /** 1 while the storage permission is being asked for this video, otherwise 0. */
    public int currentClicked;
    public FWImageView fwImageView;
}
