/*
 * Turns a scanned text into an action for the screen that owns the scanner. onScanSuccess takes
 * the JSON from the "info" parameter of an http or https address and, when its schemeName matches
 * this app's company interest, passes type and data to resolve; other web addresses go to
 * toWebActivity and the rest to onError. resolve either answers at once or sends one request
 * through the activity, whose listeners dismiss the loading dialog and report the result by type.
 */
package com.zenvolio.app.module.base.barcode;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.network.restful.api.request.account.InterestGetIdResponse;
import com.zenvolio.app.network.restful.api.request.account.UsersRoleScanIdResponse;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a scanned text. The app's own codes are links to its download page whose parameter
 * "info" is JSON: {"type", "schemeName": "com.zenvolio.app-&lt;company interest id&gt;", "data"}.
 * By type: 1 a user role {rid}, 2 an interest {iid}, 3 a VIP code {iid, rid, extTime}, 4 an
 * activity's sign-in mark {activityId}, 5 an order to check {orderId}, 6 a trip check-in point
 * {iid, rid, tripId, addrId} (the code of the role that checks in). Any other web address opens
 * as a web page; anything else, or a code the server does not know, is an error.
 */
public class ProtocolAnalysis {

    /**
     * Receives every outcome on the screen's side; showLoadingDialog is called just before a
     * request is sent, and each response or network error calls dismissLoadingDialog before its
     * result callback.
     */
    public interface ScanImageUiCallBack {
        void showLoadingDialog();

        void dismissLoadingDialog();

        void onProcessRoleSuccess(UsersRoleScanIdResponse response);

        void onActivityMarkSuccess();

        void onProcessVipCodeSuccess(long interestId, long roleId, long extTime);

        void onCheckOrder(long orderId);

        void onTripCheckIn(String message);

        void onProcessInterestSuccess(InterestGetIdResponse response);

        void onError();

        void toWebActivity(String url);
    }

    /**
     * Held as SuperActivity because resolve needs getBindIid and executeRequest; the constructor's
     * cast throws ClassCastException for any other Activity.
     */
    private final SuperActivity activity;
    private final ScanImageUiCallBack callBack;

    public ProtocolAnalysis(Activity activity, ScanImageUiCallBack callBack) {
        this.activity = (SuperActivity) activity;
        this.callBack = callBack;
    }

    /**
     * A plain word such as "hello" is no web address, so info and code are null and it ends in
     * onError; an http address with no info, or with another schemeName, opens as a web page
     * instead.
     */
    public void onScanSuccess(String text) {
        boolean webAddress = text.startsWith("http://") || text.startsWith("https://");
        String info = webAddress ? Uri.parse(text).getQueryParameter("info") : null;
        try {
            // Info that is present but not a JSON object throws here and ends in onError rather
            // than opening the address.
            JSONObject code = info == null ? null : new JSONObject(info);
            String schemeName = "com.zenvolio.app-" + activity.getString(R.string.company_interest_id);
            if (code != null && schemeName.equals(code.optString("schemeName"))) {
                // getInt and getJSONObject throw when type or data is missing, and resolve throws
                // when a field its type needs is absent; both land in the catch below, so a
                // malformed app code never opens as a web page.
                resolve(code.getInt("type"), code.getJSONObject("data"));
                return;
            }
        } catch (JSONException e) {
            callBack.onError();
            return;
        }
        if (webAddress)
            callBack.toWebActivity(text);
        else
            callBack.onError();
    }

    /**
     * Types 4 and 6 act as the current user, so without a role for the activity's bound interest
     * they report onError; type 5 needs no server call.
     */
    private void resolve(int type, final JSONObject data) throws JSONException {
        UserRole role = BaseApplication.getCurrentUserRole(activity.getBindIid());
        ApiParam param = new ApiParam();
        switch (type) {
            case 1:
                param.setUrl(Url.USERS_ROLE_SCAN_ID);
                param.setResponseClazz(UsersRoleScanIdResponse.class);
                param.putParam("rid", data.getLong("rid"));
                break;
            case 2:
                param.setUrl(Url.INTEREST_GET_ID);
                param.setResponseClazz(InterestGetIdResponse.class);
                param.putParam("iid", data.getLong("iid"));
                break;
            case 3:
                param.setUrl(Url.VIP_CODE_CHECK);
                param.setResponseClazz(ApiResponse.class);
                param.putParam("iid", data.getLong("iid"));
                param.putParam("rid", data.getLong("rid"));
                param.putParam("extTime", data.getLong("extTime"));
                break;
            case 4:
                if (role == null) {
                    callBack.onError();
                    return;
                }
                param.setUrl(Url.ACTIVITY_MARK);
                param.setResponseClazz(ApiResponse.class);
                param.putParam("activityId", data.getLong("activityId"));
                param.putParam("rid", role.getId());
                break;
            case 5:
                callBack.onCheckOrder(data.getLong("orderId"));
                return;
            case 6:
                if (role == null) {
                    callBack.onError();
                    return;
                }
                param.setUrl(Url.MY_TRIP_ROAD_CHECKIN);
                param.setResponseClazz(ApiResponse.class);
                param.putParam("tripId", data.getLong("tripId"));
                param.putParam("iid", data.getLong("iid"));
                param.putParam("rid", role.getId());
                // The code's rid is the role being checked in, sent as checkRid, while rid is the
                // scanner's own role.
                param.putParam("checkRid", data.getLong("rid"));
                param.putParam("addrId", data.getLong("addrId"));
                break;
            default:
                callBack.onError();
                return;
        }
        callBack.showLoadingDialog();
        // The response class chosen above decides the cast in the success branch, so a type's URL
        // and response class must change together.
        activity.executeRequest(new ApiRequest<>(param, new MyResponseListener<AbstractResponse>(activity, false) {
            @Override
            public void onResponse(AbstractResponse response) {
                super.onResponse(response);
                callBack.dismissLoadingDialog();
                if (!response.isSuccess()) {
                    callBack.onError();
                } else if (type == 1) {
                    callBack.onProcessRoleSuccess((UsersRoleScanIdResponse) response);
                } else if (type == 2) {
                    callBack.onProcessInterestSuccess((InterestGetIdResponse) response);
                } else if (type == 3) {
                    // These values were already read with getLong before sending, so optLong finds
                    // them present.
                    callBack.onProcessVipCodeSuccess(data.optLong("iid"), data.optLong("rid"), data.optLong("extTime"));
                } else if (type == 4) {
                    callBack.onActivityMarkSuccess();
                } else {
                    // Only type 6 reaches this branch: type 5 and unknown types return before any
                    // request.
                    callBack.onTripCheckIn(response.getMsg());
                }
            }
        }, new MyResponseErrorListener(activity, false) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network failure ends like a refused response: dialog dismissed, then onError.
                callBack.dismissLoadingDialog();
                callBack.onError();
            }
        }), false);
    }
}
