/*
 * Checks that on first launch the app takes the device location, given as "lat,lng,name" in the
 * device.location system property. It saves the location in shared preferences under keys ending
 * in 71 and reports it into the seeded db under locations.
 */
package com.zenvolio.app;

import com.google.gson.JsonObject;
import com.zenvolio.core.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @After
    public void tearDown() {
        // Cleared so the location set by the test does not leak into later tests run in the same
        // JVM.
        System.clearProperty("device.location");
    }

    @Test
    public void firstStartSavesAndReportsTheRolesLocation() {
        JsonObject db = Harness.seed();
        Harness.signIn(Harness.user());
        System.setProperty("device.location", "22.5431,114.0579,深圳市");
        Harness.launch();
        Harness.idleUntil(() -> db.has("locations"));

        assertEquals(22.5431f, SharedPreferencesUtils.getFloat("lat71", 0), 0.0001f);
        assertEquals(114.0579f, SharedPreferencesUtils.getFloat("lng71", 0), 0.0001f);
        assertEquals("深圳市", SharedPreferencesUtils.getString("location71", ""));
        JsonObject reported = db.getAsJsonObject("locations").getAsJsonObject("7");
        assertEquals(22.5431, reported.get("lat").getAsDouble(), 0.0001);
        assertEquals(114.0579, reported.get("lng").getAsDouble(), 0.0001);
    }
}
