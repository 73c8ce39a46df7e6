package com.zenvolio.core.network.restful.api.request.account;

import java.util.List;

/**
 * An interest (community) with the bottom menu that it configures for its members.
 */
public class Interest {

    private List<InterestMenuItem> menuInfo;

    public List<InterestMenuItem> getMenuInfo() {
        return menuInfo;
    }
}
