package com.zenvolio.core.network.restful.api.request.account;

/**
 * One entry of an interest's bottom menu.
 */
public class InterestMenuItem {

    private String name;

    public InterestMenuItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
