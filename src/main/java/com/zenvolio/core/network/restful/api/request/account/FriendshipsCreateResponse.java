package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The answer to following a role.
 */
public class FriendshipsCreateResponse extends ApiResponse {
}
