/*
 * Sends a join request for one interest through the activity's request queue and reports back
 * once. On success the roles in the answer replace the session's roles and the listener gets 0
 * with them. An unsuccessful answer gives -1 with whatever roles came back, and a network error
 * gives -1 with null.
 */
package com.zenvolio.core.util;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.List;

/**
 * Joins the user to an interest; the user's roles, the new one among them, are kept in the session.
 */
public class JoinInInterestUtil {

    public interface JoinInListener {
        /**
         * @param code 0 when joined
         */
        void back(int code, List<UserRole> roles);
    }

    public static class JoinInResponse extends ApiResponse {
        /**
         * Filled by parsing the response and read directly by the listener code in this class.
         */
        private List<UserRole> t;
    }

    public static void joinInInterestRequest(SuperActivity activity, long iid, final JoinInListener listener) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.INTEREST_JOIN);
        param.setResponseClazz(JoinInResponse.class);
        param.putParam("iid", iid);
        activity.executeRequest(new ApiRequest<>(param, new MyResponseListener<JoinInResponse>(activity) {
            @Override
            public void onResponse(JoinInResponse response) {
                // The base listener's handling runs before the roles are stored or the listener is
                // called.
                super.onResponse(response);
                if (response.isSuccess())
                    BaseApplication.setUserRoles(response.t);
                // -1 covers any unsuccessful answer, and the roles passed along may then be null.
                listener.back(response.isSuccess() ? 0 : -1, response.t);
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listener.back(-1, null);
            }
        }), true);
    }
}
