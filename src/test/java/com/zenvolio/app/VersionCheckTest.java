/*
 * Drives the app's start-up version check under Robolectric against seeded server data. Each test
 * launches the index screen, waits for the newest dialog and asserts what the update offer leads
 * to. setUp makes the listed newest version code 2 with a description and signs the user in before
 * any launch, and tests that also set minVersionCode 2 expect the offer to be forced. An ad added
 * to the server data shows whether control moves on from the update dialog to the ad dialog, and
 * ShadowDialog.reset between two launches makes awaitDialog wait for the second launch's own
 * dialog.
 */
package com.zenvolio.app;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.core.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The seeded record for the newest version; Gson hands back the nested object itself, so edits
     * made here, even inside a test, change the seeded data.
     */
    private JsonObject newest;

    @Before
    public void setUp() {
        newest = Harness.seed().getAsJsonObject("versions").getAsJsonObject("Zenvolio");
        // Version code 2 is what these tests treat as newer than the running build, so the update
        // dialog is expected on launch.
        newest.addProperty("versionCode", 2);
        newest.addProperty("description", "修复已知问题");
        Harness.signIn(Harness.user());
    }

    /**
     * Runs the looper until some dialog has been shown and returns the newest one; after
     * ShadowDialog.reset it waits for a dialog created after the reset.
     */
    private Dialog awaitDialog() {
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateShowsTheDialogAndDownloads() {
        Harness.launch();
        View dialog = awaitDialog().getWindow().getDecorView();
        assertNotNull(Harness.findByText(dialog, "版本更新"));
        assertNotNull(Harness.findByText(dialog, "修复已知问题"));

        // Accepting the update must enqueue exactly one download, show the progress toast and
        // dismiss the dialog.
        Harness.findByText(dialog, "立即更新").performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("版本正在下载，请在通知栏查看进度.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterGoesOnToTheAds() {
        Harness.server().db().getAsJsonArray("ads").add(Harness.ad(5, 1, "今日活动"));
        Harness.launch();
        // Putting the update off must let the ad dialog follow, found by the ad's title.
        Harness.findByText(awaitDialog().getWindow().getDecorView(), "以后更新").performClick();
        assertNotNull(Harness.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今日活动"));
    }

    @Test
    public void forcedUpdateClosesTheAppOnLaterOrBack() {
        // A minimum version code equal to the newest one makes the update mandatory.
        newest.addProperty("minVersionCode", 2);
        Harness.server().db().getAsJsonArray("ads").add(Harness.ad(5, 1, "今日活动"));
        IndexActivity activity = Harness.launch().get();
        Dialog update = awaitDialog();
        Harness.findByText(update.getWindow().getDecorView(), "以后更新").performClick();
        // On a forced update, putting it off finishes the activity instead of moving on.
        assertTrue(activity.isFinishing());
        // no ad opens on the closing screen
        assertEquals(update, ShadowDialog.getLatestDialog());

        // Cleared so that awaitDialog below waits for the second launch's dialog rather than
        // returning the first one.
        ShadowDialog.reset();
        activity = Harness.launch().get();
        // The back key on the forced dialog must close the app as well.
        awaitDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateIsOfferedOnceADayUnlessForced() {
        // Today's date in the "date" preference marks the offer as already made today.
        SharedPreferencesUtils.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        Harness.server().db().getAsJsonArray("ads").add(Harness.ad(5, 1, "今日活动"));
        // already offered today: the answer goes on to the ads
        Harness.launch();
        assertNotNull(Harness.findByText(awaitDialog().getWindow().getDecorView(), "今日活动"));
        // The dialog found is the ad, so no update dialog was shown.
        assertTrue(Harness.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "版本更新") == null);

        ShadowDialog.reset();
        // Forcing the update overrides the once-a-day rule even with today's date stored.
        newest.addProperty("minVersionCode", 2);
        Harness.launch();
        assertNotNull(Harness.findByText(awaitDialog().getWindow().getDecorView(), "版本更新"));
    }
}
