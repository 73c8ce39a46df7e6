/*
 * Tests the QR scanner screen as the home screen launches it through BaseUtils.toBarcodeCapture.
 * Each test opens it, hands a decoded result straight to barcodeResult, and then checks what
 * follows: the screen started, the dialog or toast shown, or records added to the seeded db. The
 * codes are built by code(), which wraps a type and a data JSON in the app's download link. setUp
 * seeds the interest, vip, activity and trip records the codes point at. tearDown closes every
 * scanner that open() launched.
 */
package com.zenvolio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.qc.ScanInterestInfoActivity;
import com.zenvolio.app.activity.qc.ScanRoleInfoActivity;
import com.zenvolio.app.module.base.barcode.BarcodeCaptureActivity;
import com.zenvolio.app.module.base.integral.activity.ScanVipInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderQrCodeCheckActivity;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.core.activity.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner, opened as the home tab opens it, handed decoded codes as zxing hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * In-memory data the app's requests read and write in these tests; assertions look at records
     * it gains, such as signed and checkIns.
     */
    private JsonObject db;
    private BarcodeCaptureActivity scanner;
    /**
     * Every scanner controller opened by open(), kept so tearDown can close each one; the failure
     * test opens two.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        // frames come when the clock reaches them, as on a device, not all at once: the laser's
        // endless animation would otherwise keep the looper from ever being idle
        ShadowChoreographer.setPaused(true);
        db = Harness.seed();
        // Records the codes refer to: interest 3, a vip of interest 1 for role 71, activity 12,
        // and trip 5 with point 51 titled 观景台, whose title appears in the check-in dialog.
        db.add("interests", Harness.json("[{\"id\":3,\"name\":\"徒步社\"}]"));
        db.add("vips", Harness.json("[{\"iid\":1,\"rid\":71,\"extTime\":1798000000}]"));
        db.add("activities", Harness.json("[{\"id\":12,\"name\":\"周末徒步\"}]"));
        db.add("trips", Harness.json("[{\"id\":5,\"points\":[{\"id\":51,\"type\":2,\"title\":\"观景台\"}]}]"));
        Harness.signIn(Harness.user());
    }

    /** Closes the scanners, which stop listening to the network. */
    @org.junit.After
    public void tearDown() {
        // Walks each controller through pause, stop and destroy, in the order Android calls them.
        for (org.robolectric.android.controller.ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
    }

    private BarcodeCaptureActivity open() {
        // A real home screen, so toBarcodeCapture starts the scanner as the app does; the intent
        // it records is then replayed to build the scanner.
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        BaseUtils.toBarcodeCapture(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("QR_CODE", intent.getStringExtra("SCAN_FORMATS"));
        opened.add(Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup());
        // The last controller added is the one just opened, so after a second open() the field
        // points at the new screen.
        scanner = (BarcodeCaptureActivity) opened.get(opened.size() - 1).get();
        // scanning starts once the screen is laid out; offline, the hint shows at once
        Harness.idleUntil(() -> scanner.findViewById(com.zenvolio.app.R.id.scannerLaser).getVisibility() == View.VISIBLE
                || scanner.findViewById(com.zenvolio.app.R.id.network_hint).getVisibility() == View.VISIBLE);
        return scanner;
    }

    /** A code of the app, as it makes them: its download link with the code's JSON. */
    static String code(int type, String data) {
        // The data JSON goes unescaped into the info parameter; for example, code(5,
        // "{\"orderId\":1001}") ends in
        // info={"type":5,"schemeName":"com.zenvolio.app-1","data":{"orderId":1001}}.
        return "http://www.download.example/down.html?iid=1&info={\"type\":" + type
                + ",\"schemeName\":\"com.zenvolio.app-1\",\"data\":" + data + "}";
    }

    private void scan(String text) {
        // Calls the scanner's result callback directly, with no camera; the result carries only
        // text and the QR_CODE format, with null raw bytes, points and source image.
        scanner.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    private Intent awaitStarted(Class<? extends Activity> screen) {
        // The scanner finishes once it hands a code on, so by then the next screen's intent has
        // been recorded; getNextStartedActivity also removes it from the queue.
        Harness.idleUntil(scanner::isFinishing);
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private View awaitDialog() {
        // Done only when a dialog exists and its view holds a 确定 button, which both the failure
        // and the check-in dialogs carry.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Harness.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void transparentAppBarLiesOverTheScannersView() {
        open();
        int[] bar = new int[2], view = new int[2];
        scanner.findViewById(com.zenvolio.app.R.id.appbar).getLocationInWindow(bar);
        scanner.findViewById(com.zenvolio.app.R.id.zxing_barcode_scanner).getLocationInWindow(view);
        // Equal window y positions mean the app bar starts at the scanner view's top edge, drawn
        // over it rather than above it.
        assertEquals(bar[1], view[1]);
    }

    @Test
    public void roleCodeOpensTheRole() {
        open();
        scan(code(1, "{\"rid\":71}"));
        Intent role = awaitStarted(ScanRoleInfoActivity.class);
        assertTrue(role.getStringExtra("extra_data").contains("\"id\":71"));
    }

    @Test
    public void interestCodeOpensTheInterest() {
        open();
        scan(code(2, "{\"iid\":3}"));
        assertTrue(awaitStarted(ScanInterestInfoActivity.class).getStringExtra("extra_data").contains("徒步社"));
    }

    @Test
    public void vipCodeOpensTheMember() {
        open();
        scan(code(3, "{\"iid\":1,\"rid\":71,\"extTime\":1798000000}"));
        Intent vip = awaitStarted(ScanVipInfoActivity.class);
        // Each field of the code's data reaches the member screen as a long extra under its own
        // key.
        assertEquals(1, vip.getLongExtra("intrest_id", 0));
        assertEquals(71, vip.getLongExtra("role_id", 0));
        assertEquals(1798000000L, vip.getLongExtra("extra_time", 0));
    }

    @Test
    public void signInMarkSignsIn() {
        open();
        scan(code(4, "{\"activityId\":12}"));
        Harness.idleUntil(scanner::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The sign-in is stored on activity 12 as the role id 71, the first entry of its signed
        // array.
        assertEquals("71", db.getAsJsonArray("activities").get(0).getAsJsonObject().getAsJsonArray("signed").get(0).getAsString());
    }

    @Test
    public void orderCodeOpensItsCheck() {
        open();
        scan(code(5, "{\"orderId\":1001}"));
        assertEquals(1001, awaitStarted(OutdoorOrderQrCodeCheckActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void tripCheckInCodeChecksTheRoleIn() {
        open();
        scan(code(6, "{\"iid\":1,\"rid\":88,\"tripId\":5,\"addrId\":51}"));
        View dialog = awaitDialog();
        assertNotNull(Harness.findByText(dialog, "观景台打卡成功"));
        // The check-in records the rid carried by the code, 88, not the signed-in role.
        assertEquals("88", db.getAsJsonArray("checkIns").get(0).getAsJsonObject().get("rid").getAsString());
        Harness.findByText(dialog, "确定").performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void webAddressOpensTheWebPage() {
        open();
        scan("https://m.zenvolio.example/app/trip/share/5");
        assertEquals("https://m.zenvolio.example/app/trip/share/5", awaitStarted(H5Activity.class).getStringExtra("url"));
    }

    @Test
    public void codeThatResolvesToNothingFailsAndCloses() {
        open();
        // Role 999 is not in the seeded db, so resolving fails and the failure dialog shows;
        // confirming it closes the scanner.
        scan(code(1, "{\"rid\":999}"));
        View dialog = awaitDialog();
        assertNotNull(Harness.findByText(dialog, "数据加载失败"));
        Harness.findByText(dialog, "确定").performClick();
        assertTrue(scanner.isFinishing());

        // A fresh scanner, since the first has finished; plain text that is neither an app code
        // nor a web address fails the same way.
        open();
        scan("not a code");
        assertNotNull(Harness.findByText(awaitDialog(), "数据加载失败"));
    }

    @Test
    public void failedRequestShowsTheFailure() {
        // Role 71 has already signed in to activity 12, so the sign-in request fails: the failure
        // dialog shows and no success toast appears.
        db.getAsJsonArray("activities").get(0).getAsJsonObject().add("signed", Harness.json("[\"71\"]"));
        open();
        scan(code(4, "{\"activityId\":12}"));
        assertNotNull(Harness.findByText(awaitDialog(), "数据加载失败"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondResultIsIgnoredWhileTheFirstIsResolved() {
        open();
        scan(code(1, "{\"rid\":71}"));
        // the network reconnects meanwhile
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.idle(50);
        scan(code(2, "{\"iid\":3}"));
        awaitStarted(ScanRoleInfoActivity.class);
        // Extra time for any late start, then every remaining started intent is drained to show
        // that none targets the interest screen.
        Harness.idle(500);
        for (Intent started; (started = shadowOf(scanner).getNextStartedActivity()) != null; )
            assertFalse(started.getComponent() != null && ScanInterestInfoActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void offlineScanningPausesUntilTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Offline before opening, so the hint shows at once and open() returns on the hint rather
        // than on the laser.
        shadowOf(connectivity).setActiveNetworkInfo(offline);
        open();
        assertEquals(View.VISIBLE, scanner.findViewById(com.zenvolio.app.R.id.network_hint).getVisibility());
        scan(code(5, "{\"orderId\":1001}"));
        // While offline a scanned code is not acted on and the scanner stays open.
        assertFalse(scanner.isFinishing());

        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The active network info is already switched, so when this broadcast reaches the scanner
        // its check sees the network as connected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.idle(50);
        assertEquals(View.GONE, scanner.findViewById(com.zenvolio.app.R.id.network_hint).getVisibility());
        // The same code, scanned again once the network is back, now opens the order check.
        scan(code(5, "{\"orderId\":1001}"));
        assertEquals(1001, awaitStarted(OutdoorOrderQrCodeCheckActivity.class).getLongExtra("id", 0));
    }
}
