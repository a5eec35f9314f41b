package com.dratarex.vp.android.model;

/**
 * One playable address of a MediaItem. type is AppConstants.MediaTypes: 0 audio, 1 video.
 */
public class MediaSource {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
