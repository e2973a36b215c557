/*
 * Tests the calls that the page's JavaScript makes on JSInterface, each against a started
 * MainActivity: the rating dialog and where a rating sends the user, the saved push token handed
 * back to the page, the fetching-error snackbar, and the location-permission check and request.
 */
package com.cyvavan.xpress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JSInterfaceTest extends XpressTest {

    /**
     * Application id of the sample build, which both store links carry.
     */
    private static final String PACKAGE = "com.cyvavan.xpress.munrrou";

    @Test
    public void aRatingOpensTheStoreAndTheButtonDismisses() throws Exception {
        MainActivity main = startMain();
        JSInterface page = jsInterface(main.webView);

        page.showRatingDialog();
        Dialog rank = ShadowDialog.getLatestDialog();
        assertTrue(rank.isShowing());
        ((RatingBar) rank.findViewById(R.id.dialog_ratingbar)).setRating(5);
        assertFalse(rank.isShowing());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), shadowOf(main).getNextStartedActivity().getData());

        // No store app: the store's web page
        shadowOf(main.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        page.showRatingDialog();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ratingbar)).setRating(4);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());

        page.showRatingDialog();
        Dialog later = ShadowDialog.getLatestDialog();
        // The dialog's own button closes it.
        later.findViewById(R.id.rank_dialog_button).performClick();
        assertFalse(later.isShowing());
    }

    @Test
    public void thePushTokenReachesThePage() throws Exception {
        // The token is saved through the service alone, before the activity starts; the page then
        // gets it back quoted inside setFcmToken.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-123");
        MainActivity main = startMain();

        jsInterface(main.webView).getFcmToken();
        assertEquals("javascript:setFcmToken('token-123')", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void theFetchingErrorShowsItsMessage() throws Exception {
        MainActivity main = startMain();

        jsInterface(main.webView).showFetchingErrorSnackbar("No se pudieron cargar los productos");
        // The snackbar stub posts its toast to the main looper, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No se pudieron cargar los productos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageHearsOfMissingLocationPermissionsAndAsksForBoth() throws Exception {
        MainActivity main = startMain();
        JSInterface page = jsInterface(main.webView);
        String fine = Manifest.permission.ACCESS_FINE_LOCATION, coarse = Manifest.permission.ACCESS_COARSE_LOCATION;

        shadowOf(main.getApplication()).grantPermissions(fine, coarse);
        page.checkGeolocationPermissions();
        // With both permissions granted the page is told nothing, so no URL is loaded at all.
        assertNull(shadowOf(main.webView).getLastLoadedUrl());

        // One missing permission is enough for the page to be notified.
        shadowOf(main.getApplication()).denyPermissions(coarse);
        page.checkGeolocationPermissions();
        assertEquals("javascript:noticeRequestForGeolocationPermissions()", shadowOf(main.webView).getLastLoadedUrl());

        page.askForGeolocationPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request names both permissions, fine first, even though only coarse was denied.
        assertArrayEquals(new String[]{fine, coarse}, request.requestedPermissions);
    }
}
