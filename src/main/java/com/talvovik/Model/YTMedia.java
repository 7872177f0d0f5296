package com.talvovik.Model;

/**
 * One stream format of a video page's player response.
 */
public class YTMedia {

    private final int itag;
    private final String mimeType;
    private final String url;

    public YTMedia(int itag, String mimeType, String url) {
        this.itag = itag;
        this.mimeType = mimeType;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
