package com.talvovik.Model;

/**
 * One caption track of a video page's player response.
 */
public class YTSubtitles {

    private final String baseUrl;
    private final String languageCode;
    private final String name;

    public YTSubtitles(String baseUrl, String languageCode, String name) {
        this.baseUrl = baseUrl;
        this.languageCode = languageCode;
        this.name = name;
    }
}
