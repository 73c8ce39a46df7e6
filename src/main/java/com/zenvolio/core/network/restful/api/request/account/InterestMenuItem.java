package com.zenvolio.core.network.restful.api.request.account;

/**
 * One entry of an interest's bottom menu: its name, and the type of the page it shows
 * ("home": the home page, "trips": the user's trips, "lives": the live rooms, "courseware": the
 * user's courseware folders).
 */
public class InterestMenuItem {

    private String name;
    private String type;

    public InterestMenuItem(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
