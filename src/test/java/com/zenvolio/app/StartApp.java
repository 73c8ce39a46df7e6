/*
 * Starts the app the way a launch does and records the first screen. It seeds the server's data
 * from a JSON file, signs in the first user and sets a default device place only when none is
 * given. It then launches IndexActivity and waits until a dialog shows or a location reaches the
 * server. The decor view is drawn into a fixed 720x1280 bitmap, with any showing dialog centred
 * over a dimmed backdrop. The visible texts and the stored location are printed and the bitmap is
 * saved as a PNG; drawing comes first because printing skips views that have not been laid out.
 */
package com.zenvolio.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (mvn -B test -Dtest=StartApp): the server stand-in with stubs/server/seed.json,
 * its first user signed in, the device at the setting "device.location" (a place in Shenzhen
 * unless given), then the launcher intent. Prints the texts the screen shows and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.server().seed(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        JsonObject user = Harness.user();
        Harness.signIn(user);
        // Only set when absent, so a device.location passed on the command line wins over the
        // default.
        if (System.getProperty("device.location") == null)
            System.setProperty("device.location", "22.5431,114.0579,深圳市");

        IndexActivity activity = Harness.launch().get();
        // The wait ends on either outcome: a dialog has appeared, or the app has written a
        // "locations" entry into the server's db.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null || Harness.server().db().has("locations"));
        Harness.idle(1000);

        // lay the screen and its dialog out as drawn, then tell what they show
        View screen = activity.getWindow().getDecorView();
        // The screen is laid out to exactly this size, so the saved image matches these numbers.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen, canvas, 720, 1280);
        View dialogView = null;
        // Dismissed dialogs are skipped; if several still show, the last one in the list is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing())
                dialogView = dialog.getWindow().getDecorView();
        }
        if (dialogView != null) {
            // Alpha 120 of 255 paints black at about 47% over the already drawn screen, so the
            // dialog stands out.
            canvas.drawARGB(120, 0, 0, 0);
            // AT_MOST lets the dialog wrap its content but keeps it at least 80 px narrower than
            // the screen.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            // Centres the dialog; for example, a measured 600x400 moves the origin to (60, 440).
            // The translation comes after the screen is drawn, so only the dialog is shifted.
            canvas.translate((720 - dialogView.getMeasuredWidth()) / 2f, (1280 - dialogView.getMeasuredHeight()) / 2f);
            draw(dialogView, canvas, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
        }
        // The ids printed below come from the seeded user and the server's db after the run.
        System.out.println("== IndexActivity, signed in as user " + user.get("id"));
        // Relies on draw having given every view a height, since printTexts drops views with
        // height 0.
        printTexts(screen);
        if (dialogView != null) {
            System.out.println("== dialog");
            printTexts(dialogView);
        }
        // Prints "null" when the app never reported a location and the wait ended on a dialog
        // instead.
        System.out.println("== location reported to the server: " + Harness.server().db().get("locations"));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start-screen.png");
    }

    /**
     * Measures with EXACTLY, lays the view out at the origin and draws it; any translation already
     * on the canvas decides where it lands.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView. Any view that is not VISIBLE
     * or has zero height is skipped together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
