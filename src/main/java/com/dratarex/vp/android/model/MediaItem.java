package com.dratarex.vp.android.model;

import java.util.ArrayList;

/**
 * What VPPlayer plays: a title, its sources (the first one is played) and the free trial length in
 * minutes (0: no limit).
 */
public class MediaItem {
    private String title;
    private int trylookTime;
    private ArrayList<MediaSource> sources = new ArrayList<MediaSource>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTrylookTime() {
        return trylookTime;
    }

    public void setTrylookTime(int trylookTime) {
        this.trylookTime = trylookTime;
    }

    public ArrayList<MediaSource> getSources() {
        return sources;
    }

    public void setSources(ArrayList<MediaSource> sources) {
        this.sources = sources;
    }
}
