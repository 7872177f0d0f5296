package com.talvovik.Model;

/** A device or playlist video: the fields of a list item, plus the YouTube video id. */
public class VideoModel extends AudioListModel {

    String Video_id;

    public VideoModel() {
    }

    public String getVideo_id() {
        return Video_id;
    }

    public void setVideo_id(String video_id) {
        Video_id = video_id;
    }
}
