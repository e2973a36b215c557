package com.cyvavan.xpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ProgressBar;

import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import shop.ShopServer;

public class MainActivityTest extends XpressTest {

    @Test
    public void startLoadsTheFilledCatalogAndTracksTheApp() throws Exception {
        MainActivity main = startMain();

        ShadowWebView.LoadDataWithBaseURL page = shadowOf(main.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<title>Munrrou</title>"));
        assertTrue(page.data.contains("var isDebug = false;"));
        assertTrue(page.data.contains("header { height: "));
        assertTrue(page.data.contains("<h1>Munrrou</h1><p class='tel'>Tel. 0800-555-0100</p>"));
        assertTrue(page.data.contains("<a class=\"fa fa-whatsapp\" href=\"https://wa.me/5490800555\"></a>"));
        assertTrue(page.data.contains("var minimumPurchasePrice = 500;"));
        // No #WORD# placeholder and no CSS var(-- reference may survive the parse; (?s) lets the
        // dot cross the page's newlines.
        assertFalse(page.data.matches("(?s).*(#[A-Z]+#|var\\(--).*"));
        // The progress bar ends full once the fetch has finished.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());

        // The tracker posts on its own task, so the test polls until both fields have reached the
        // server.
        waitFor(() -> server.trackerFields.size() == 2);
        assertEquals("com.cyvavan.xpress.munrrou", server.trackerFields.get("app_id"));
        assertEquals("1.9.6-munrrou", server.trackerFields.get("version"));
    }

    @Test
    public void aFailedFetchShowsItsErrorAndLoadsNoPage() throws Exception {
        // The harness's server is swapped for one on the same port whose data file is missing, so
        // /appdata answers 404.
        server.stop();
        server = new ShopServer(8443, Path.of("target/no-appdata.json"));

        MainActivity main = startMain();

        // The error text goes to the snackbar, which the stub shows as a toast.
        assertEquals("HTTP ERROR CODE: 404", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.webView).getLastLoadDataWithBaseURL());
        // With no page loaded, back goes to the system and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backHandsOverToThePageWhichEndsTheApp() throws Exception {
        MainActivity main = startMain();

        main.onBackPressed();
        assertEquals("javascript:onAndroidBackPressed()", shadowOf(main.webView).getLastLoadedUrl());

        // The page ends the app itself through finishMain.
        jsInterface(main.webView).finishMain();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFinishedCheckoutTellsThePage() throws Exception {
        MainActivity main = startMain();
        jsInterface(main.webView).gotoCheckout();
        ShadowActivity.IntentForResult checkout = shadowOf(main).getNextStartedActivityForResult();

        shadowOf(main).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        // A cancelled checkout loads nothing into the main page.
        assertNull(shadowOf(main.webView).getLastLoadedUrl());

        shadowOf(main).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:onCheckoutSuccess()", shadowOf(main.webView).getLastLoadedUrl());
    }
}
