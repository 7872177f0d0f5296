package com.talvovik.Model;

/**
 * The video details of a video page's player response.
 */
public class YoutubeMeta {

    private final String videoId;
    private final String title;
    private final String author;
    private final String lengthSeconds;

    public YoutubeMeta(String videoId, String title, String author, String lengthSeconds) {
        this.videoId = videoId;
        this.title = title;
        this.author = author;
        this.lengthSeconds = lengthSeconds;
    }
}
