/*
 * Builds every server address as a string constant from one base, SERVER_URL, which comes from the
 * system property zenvolio.server or a local default. Two further bases hang off it:
 * YUN_SERVER_URL adds /yun and ORDER_SERVER_URL adds /order. Each endpoint appends a fixed path to
 * one of these three bases. All values are fixed when the class is first initialized.
 */
package com.zenvolio.core.config;

/**
 * The server's addresses. All are built from one setting, the system property
 * "zenvolio.server" (scheme, host and port of the server).
 */
public class Url {

    /**
     * Read once, when the class initializes, so setting the property later changes nothing here.
     * The value should have no trailing slash: every path below begins with one, and a base ending
     * in / would give a double slash before each path.
     */
    public static final String SERVER_URL = System.getProperty("zenvolio.server", "http://localhost:8080");

    public static final String APP_VERSION_CHECK_URL = SERVER_URL + "/app/version/check";
    public static final String LBS_NEARBY_USERS_CREATE_URL = SERVER_URL + "/lbs/nearby/users/create";
    public static final String FRIENDSHIPS_CREATE_URL = SERVER_URL + "/friendships/create";
    public static final String FRIENDSHIPS_DESTROY_URL = SERVER_URL + "/friendships/destroy";
    public static final String CONTACT_LIST = SERVER_URL + "/contacts/list";
    public static final String VERIFY_LIVE_PASSWORD = SERVER_URL + "/live/password/verify";
    public static final String COURSEWARE_CONTENT_LIST = SERVER_URL + "/courseware/list";
    public static final String COURSEWARE_CONTENT_DELETE = SERVER_URL + "/courseware/delete";
    public static final String COURSEWARE_CONTENT_UPDATE = SERVER_URL + "/courseware/update";
    public static final String COURSEWARE_PICTURE_LIST = SERVER_URL + "/courseware/pictures";
    /** the live rooms' server: their live state, likes and lotteries */
    public static final String YUN_SERVER_URL = SERVER_URL + "/yun";
    /**
     * The addresses from here through VIDEO_CREATE_RECOMMEND add /yun to the base. For a base S,
     * VIDEO_DETAIL is S/yun/online/get.
     */
    public static final String VIDEO_DETAIL = YUN_SERVER_URL + "/online/get";
    public static final String VIDEO_LIST = YUN_SERVER_URL + "/online/list";
    public static final String ONLINE_GET_BY_RID = YUN_SERVER_URL + "/online/list/role";
    public static final String UPDATE_LIVE = YUN_SERVER_URL + "/online/update";
    public static final String ALI_LIVE_VISITOR = YUN_SERVER_URL + "/online/visitors";
    public static final String VERIFY_VIDEO_PASSWORD = YUN_SERVER_URL + "/online/password/verify";
    public static final String START_LOTTERY = YUN_SERVER_URL + "/online/lottery/start";
    public static final String ALI_LIVE_UPDATE_PPT = YUN_SERVER_URL + "/online/ppt/update";
    public static final String VIDEO_CREATE_RECOMMEND = YUN_SERVER_URL + "/online/recommend/update";
    /**
     * From here the addresses again append straight to SERVER_URL, without /yun.
     */
    public static final String COLLECT_VISITOR_INFO = SERVER_URL + "/visitor/info/collect";
    public static final String COMPONENT_COMMENT_ADD = SERVER_URL + "/comn/comment/add";
    public static final String INTEREST_JOIN = SERVER_URL + "/interest/join";
    public static final String COMN_PRAISE = SERVER_URL + "/comn/praise";
    public static final String SALE_MARK = SERVER_URL + "/sale/mark";
    public static final String COUNT_SALE_SHARE = SERVER_URL + "/sale/share/count";
    public static final String ORDER_SERVER_URL = SERVER_URL + "/order";
    /**
     * Both order addresses add /order and then a /v1 path. For a base S this one is
     * S/order/v1/order/create/pay.
     */
    public static final String ORDER_CREATE_WITH_PAY_PARAMS = ORDER_SERVER_URL + "/v1/order/create/pay";
    public static final String WEIXIN_PAY_ORDER_CREATE = ORDER_SERVER_URL + "/v1/order/pay/weixin";
    /** Aliyun OSS: the uploads' endpoint and bucket */
    public static final String OSS_ENDPOINT = SERVER_URL;
    /**
     * A literal, so unlike the other addresses it is a compile-time constant, and Java copies its
     * value into the classes that use it.
     */
    public static final String OSS_BUCKET = "zenvolio";
}
