package com.zenvolio.app.network.restful.api.request.account;

import com.google.gson.JsonObject;
import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The role that a scanned code names, as the server shows it.
 */
public class UsersRoleScanIdResponse extends ApiResponse {

    private JsonObject roleScanInfo;

    public JsonObject getRoleScanInfo() {
        return roleScanInfo;
    }
}
