package com.zenvolio.core.config;

/**
 * The server's addresses. All are built from one setting, the system property
 * "zenvolio.server" (scheme, host and port of the server).
 */
public class Url {

    public static final String SERVER_URL = System.getProperty("zenvolio.server", "http://localhost:8080");

    public static final String APP_VERSION_CHECK_URL = SERVER_URL + "/app/version/check";
    public static final String LBS_NEARBY_USERS_CREATE_URL = SERVER_URL + "/lbs/nearby/users/create";
}
