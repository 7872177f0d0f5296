/*
 * A serializable bean for one list item: string id, name, file path and album, plus two int
 * settings for pitch and speed that start at 0. VideoModel extends it and adds a video id.
 */
package com.talvovik.Model;

import java.io.Serializable;

/**
 * Being Serializable lets an item be put into an Intent or Bundle as a single extra.
 */
public class AudioListModel implements Serializable {

    String Id;
    String Name;
    String Path;
    String Album;
    int Pitch_setting = 0;
    int Speed_setting = 0;

    public AudioListModel() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public String getAlbum() {
        // Never returns null: an unset album reads as an empty string, so callers can display or
        // compare it without a null check.
        return Album == null ? "" : Album;
    }

    public void setAlbum(String album) {
        Album = album;
    }

    public int getPitch_setting() {
        return Pitch_setting;
    }

    public void setPitch_setting(int pitch_setting) {
        Pitch_setting = pitch_setting;
    }

    public int getSpeed_setting() {
        return Speed_setting;
    }

    public void setSpeed_setting(int speed_setting) {
        Speed_setting = speed_setting;
    }
}
