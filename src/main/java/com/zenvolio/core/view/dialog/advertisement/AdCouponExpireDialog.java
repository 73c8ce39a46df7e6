/*
 * Turns a JSON array of coupons into one text block and shows it in the text ad's frame. The block
 * is a header line followed by one line per coupon with its name, amount and end date, and an
 * empty array leaves only the header.
 */
package com.zenvolio.core.view.dialog.advertisement;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zenvolio.core.bean.CouponsBean;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.List;

/**
 * Tells the user of coupons about to expire; its content is the list of coupons.
 */
public class AdCouponExpireDialog extends AdTextDialog {

    public AdCouponExpireDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setAdContent(String content) {
        // The anonymous TypeToken keeps the list's element type, which erasure would otherwise
        // drop, so Gson builds CouponsBean items and not plain maps.
        List<CouponsBean> coupons = (List<CouponsBean>) MyGsonUtils.fromJson(content, new TypeToken<List<CouponsBean>>() {
        }.getType());
        StringBuilder text = new StringBuilder("您有优惠券即将过期");
        for (CouponsBean coupon : coupons)
            text.append('\n').append(coupon.getName()).append("  ¥").append(coupon.getMoney())
                    .append("  有效期至").append(coupon.getEndTime());
        super.setAdContent(text.toString());
    }
}
