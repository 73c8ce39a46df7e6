/*
 * Checks H5Activity's own frame around the web view: the title taken from the page or from an
 * extra, hiding the right icon, the close button and going back through the web view's history,
 * and showing JS alerts as dialogs. Each test seeds and signs in, opens the activity through Page,
 * then calls the web view's chrome and view clients directly through its shadow instead of loading
 * a real page.
 */
package com.zenvolio.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.activity.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

    private static final String URL = "https://m.zenvolio.example/app/act/1/detail/42";

    @Before
    public void setUp() {
        Harness.seed();
        Harness.signIn(Harness.user());
    }

    @Test
    public void pageLoadsShowsItsTitleAndGoesBackThroughItsHistory() {
        Page page = Page.open(URL);
        assertEquals(URL, page.shadow().getLastLoadedUrl());
        page.shadow().getWebChromeClient().onReceivedTitle(page.webView, "周末徒步");
        assertEquals("周末徒步", ((TextView) page.activity.findViewById(R.id.appbar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.appbar_right).getVisibility());

        // the user follows a link on the page
        page.shadow().pushEntryToHistory(URL);
        page.shadow().pushEntryToHistory(URL + "/more");
        // Finishing a page that has history before it shows the close button.
        page.shadow().getWebViewClient().onPageFinished(page.webView, URL + "/more");
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.appbar_close).getVisibility());
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void titleExtraAndHiddenShareIcon() {
        // A "title" extra fixes the title, so the page's own title later does not replace it.
        // is_hidden_right_icon hides the right icon from the start.
        Page page = new Page(new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("url", URL).putExtra("title", "目的地").putExtra("is_hidden_right_icon", true));
        assertEquals(View.GONE, page.activity.findViewById(R.id.appbar_right).getVisibility());
        page.shadow().getWebChromeClient().onReceivedTitle(page.webView, "页面标题");
        assertEquals("目的地", ((TextView) page.activity.findViewById(R.id.appbar_title)).getText().toString());
    }

    @Test
    public void jsAlertShowsADialog() {
        Page page = Page.open(URL);
        // The JsResult callback does nothing; only the dialog's message is checked.
        page.shadow().getWebChromeClient().onJsAlert(page.webView, URL, "报名成功", new JsResult(result -> { }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("报名成功", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
