package com.zenvolio.core.network.restful.api.request.account;

import java.util.List;

/**
 * An interest (community): its image and the bottom menu that it configures for its members.
 */
public class Interest {

    private long iid;
    private String image;
    private List<InterestMenuItem> menuInfo;

    public long getIid() {
        return iid;
    }

    public String getImage() {
        return image;
    }

    public List<InterestMenuItem> getMenuInfo() {
        return menuInfo;
    }
}
