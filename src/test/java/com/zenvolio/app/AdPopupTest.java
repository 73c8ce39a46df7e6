/*
 * Checks under Robolectric which ad dialog, if any, appears on each app start. Each test adds ads
 * to the seeded ads array and signs a user in or leaves the guest. launchForAd then starts the app
 * and compares the count of shown dialogs before and after. The last test shows that shown ad ids
 * are kept in a stored list that limits repeats.
 */
package com.zenvolio.app;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.zenvolio.core.util.SharedPreferencesUtils;
import com.zenvolio.core.view.dialog.advertisement.AdCouponExpireDialog;
import com.zenvolio.core.view.dialog.advertisement.AdImageTextDialog;
import com.zenvolio.core.view.dialog.advertisement.AdPosterDialog;
import com.zenvolio.core.view.dialog.advertisement.AdTextDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdPopupTest {

    private JsonArray ads;

    @Before
    public void setUp() {
        ads = Harness.seed().getAsJsonArray("ads");
    }

    /** Starts the app and waits for the next ad dialog, or for nothing when none is due. */
    private Dialog launchForAd(boolean expected) {
        // Counted before launch so that only a dialog appearing afterwards is taken as this
        // start's ad.
        int shown = ShadowDialog.getShownDialogs().size();
        Harness.launch();
        if (!expected) {
            // With no ad expected, the test waits a fixed idle span and then requires the count to
            // be unchanged.
            Harness.idle(1500);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            return null;
        }
        Harness.idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachAdShowsOnceByItsType() {
        Harness.signIn(Harness.user());
        String image = System.getProperty("zenvolio.server") + "/ad.png";
        // The second argument picks the dialog class, as the assertions below check: 1 text, 2
        // image with text, 3 poster, 4 coupons. Successive launches take the ads in id order.
        ads.add(Harness.ad(1, 1, "周末徒步报名开始"));
        ads.add(Harness.ad(2, 2, "{\"image\":\"" + image + "\",\"text\":\"新店开业\"}"));
        ads.add(Harness.ad(3, 3, image));
        ads.add(Harness.ad(4, 4, "[{\"name\":\"满100减20\",\"money\":\"20\",\"endTime\":\"2026-12-31\"}]"));

        Dialog text = launchForAd(true);
        assertEquals(AdTextDialog.class, text.getClass());
        assertNotNull(Harness.findByText(text.getWindow().getDecorView(), "周末徒步报名开始"));
        Dialog imageText = launchForAd(true);
        assertEquals(AdImageTextDialog.class, imageText.getClass());
        assertNotNull(Harness.findByText(imageText.getWindow().getDecorView(), "新店开业"));
        assertEquals(AdPosterDialog.class, launchForAd(true).getClass());
        Dialog coupons = launchForAd(true);
        assertEquals(AdCouponExpireDialog.class, coupons.getClass());
        // The expected text follows AdCouponExpireDialog's layout: header, newline, name, two
        // spaces, the yuan sign and amount, two spaces, then the end-date label and date.
        assertNotNull(Harness.findByText(coupons.getWindow().getDecorView(), "您有优惠券即将过期\n满100减20  ¥20  有效期至2026-12-31"));
        // All four ads have now been shown once, so a fifth start finds nothing due.
        launchForAd(false);
    }

    @Test
    public void couponAdWithoutCouponsIsSkipped() {
        Harness.signIn(Harness.user());
        ads.add(Harness.ad(1, 4, "[]"));
        ads.add(Harness.ad(2, 1, "第二条"));
        assertNotNull(Harness.findByText(launchForAd(true).getWindow().getDecorView(), "第二条"));
    }

    @Test
    public void guestGetsNoAds() {
        ads.add(Harness.ad(1, 1, "周末徒步报名开始"));
        launchForAd(false);
    }

    @Test
    public void moreThanSixtyShownAdsAreForgotten() {
        Harness.signIn(Harness.user());
        // Builds a list of id 1 plus ids 100 to 159, sixty-one ids in all, and stores it under the
        // key.
        StringBuilder shown = new StringBuilder("[1");
        for (int id = 100; id < 160; id++)
            shown.append(", ").append(id);
        SharedPreferencesUtils.put("ad_id_list_71", shown.append(']').toString());
        ads.add(Harness.ad(1, 1, "再次展示"));

        assertNotNull(Harness.findByText(launchForAd(true).getWindow().getDecorView(), "再次展示"));
        // The overlong list was dropped, so ad 1 counted as unshown; after it is shown, the list
        // holds only its id.
        assertEquals("[1]", SharedPreferencesUtils.getString("ad_id_list_71", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
