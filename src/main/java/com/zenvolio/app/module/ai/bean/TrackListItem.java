package com.zenvolio.app.module.ai.bean;

/**
 * A track of the track list: its title, cover and time.
 */
public class TrackListItem {

    private String title;
    private String cover;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getTime() {
        return time;
    }
}
