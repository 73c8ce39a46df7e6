/*
 * Holds endpoint constants, each made by appending a path to the inherited SERVER_URL, so changing
 * the server in the core base class moves every one of them at once. Callers hand a constant to a
 * request, as the trip screen does with TRIP_ROAD_GET through ApiParam.setUrl. Two paths can share
 * a prefix: "/trip/road/checkin" is the start of "/trip/road/checkin/list", so the two must be
 * kept as separate constants.
 */
package com.zenvolio.app.config;

/**
 * The server's addresses that the app's modules use, beside the core's, built from the same
 * server address.
 */
public class Url extends com.zenvolio.core.config.Url {

    public static final String USERS_ROLE_SCAN_ID = SERVER_URL + "/users/role/scan";
    public static final String INTEREST_GET_ID = SERVER_URL + "/interest/get";
    public static final String VIP_CODE_CHECK = SERVER_URL + "/integral/vip/check";
    public static final String ACTIVITY_MARK = SERVER_URL + "/activity/mark";
    /**
     * Live endpoints: listing, fetching, creating and deleting a live, and listing, deleting and
     * recommending its items.
     */
    public static final String LIVE_LIST = SERVER_URL + "/live/list";
    public static final String LIVE_GET = SERVER_URL + "/live/get";
    public static final String LIVE_CREATE = SERVER_URL + "/live/create";
    public static final String LIVE_DEL = SERVER_URL + "/live/delete";
    public static final String LIVE_ITEM_LIST = SERVER_URL + "/live/item/list";
    public static final String LIVE_ITEM_DEL = SERVER_URL + "/live/item/delete";
    public static final String LIVE_RECOMMEND_LIST = SERVER_URL + "/live/recommend/list";
    public static final String LIVE_RECOMMEND_UPDATE = SERVER_URL + "/live/recommend/update";
    public static final String HOME_PAGE_URL = SERVER_URL + "/home/page";
    public static final String HOME_TYPE_FLOW_URL = SERVER_URL + "/home/flow";
    /**
     * Trip endpoints: checking in at a point, the trips joined, the check-ins made, a trip's
     * points and a trip itself.
     */
    public static final String MY_TRIP_ROAD_CHECKIN = SERVER_URL + "/trip/road/checkin";
    public static final String MY_TRIP_ROAD_JOINLIST = SERVER_URL + "/trip/road/joinlist";
    public static final String MY_CHECKIN_TRIP_ROAD = SERVER_URL + "/trip/road/checkin/list";
    public static final String TRIP_ROAD_POINTS_GET = SERVER_URL + "/trip/road/points";
    public static final String TRIP_ROAD_GET = SERVER_URL + "/trip/road/get";

    /** the app's web pages, and the shared pages of activities (followed by "&lt;iid&gt;/detail/&lt;id&gt;") */
    public static final String COMMON_HEAD_URL_H5 = "https://m.zenvolio.example";
    /**
     * Only a prefix; for interest 5 and activity 9 the full page is this value followed by
     * "5/detail/9".
     */
    public static final String H5_SHARE_EVENT_LIST = COMMON_HEAD_URL_H5 + "/app/act/";
}
