/*
 * Drives CheckoutActivity through the shared harness. Each test starts MainActivity against the
 * sample server data, has its page call gotoCheckout and builds the checkout from the intent
 * started for result. The tests cover the filled page and action bar, how the page's alert,
 * confirm and geolocation prompts are answered, the three ways a checkout ends with its result
 * code, and the automatic coupon that depends on install age.
 */
package com.cyvavan.xpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CheckoutActivityTest extends XpressTest {

    @Test
    public void gotoCheckoutOpensTheFilledCheckout() throws Exception {
        CheckoutActivity checkout = openCheckout(startMain());

        String page = shadowOf(checkout.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<title>Munrrou</title>"));
        assertTrue(page.contains("Cuenta: 123-456789/0 - CBU: 0720000788000012345678"));
        assertTrue(page.contains("<span class='advertence'>Los precios pueden variar.</span>"));
        // Only the payment that the sample data turns off gets a display: none rule; cash stays
        // visible.
        assertTrue(page.contains("#btnPagoMP { display: none; }"));
        assertFalse(page.contains("#btnPagoEfectivo { display"));
        assertEquals(Color.parseColor("#303F9F"), checkout.getWindow().getStatusBarColor());
        assertEquals("Munrrou", checkout.getActionBar().getTitle());
    }

    @Test
    public void thePagesDialogsAnswerIt() throws Exception {
        CheckoutActivity checkout = openCheckout(startMain());
        WebChromeClient chrome = shadowOf(checkout.webView).getWebChromeClient();
        // The receiver ignores the answer; each JsResult's shadow records whether it was confirmed
        // or cancelled.
        JsResult.ResultReceiver page = result -> { };

        JsResult alerted = new JsResult(page);
        chrome.onJsAlert(checkout.webView, null, "Falta la dirección", alerted);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Advertencia", shadowOf(alert).getTitle());
        assertEquals("Falta la dirección", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler is posted to the main looper, so the looper is idled before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alerted.getResult());

        JsResult confirmed = new JsResult(page);
        chrome.onJsConfirm(checkout.webView, null, "¿Confirmás el pedido?", confirmed);
        // Each click answers the latest dialog before the next confirm opens one, so the two
        // results do not mix.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsResult cancelled = new JsResult(page);
        chrome.onJsConfirm(checkout.webView, null, "¿Confirmás el pedido?", cancelled);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed.getResult());
        assertFalse(shadowOf(confirmed).wasCancelled());
        assertTrue(shadowOf(cancelled).wasCancelled());
        JsResult dismissed = new JsResult(page);
        chrome.onJsConfirm(checkout.webView, null, "¿Confirmás el pedido?", dismissed);
        // Cancelling the dialog, not only its negative button, must count as a cancelled confirm.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dismissed).wasCancelled());

        List<Boolean> granted = new ArrayList<>();
        // The callback must be called exactly once, with allow true.
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> granted.add(allow));
        assertEquals(List.of(true), granted);
    }

    @Test
    public void checkoutEndsByPaymentByBackOrByALink() throws Exception {
        MainActivity main = startMain();

        CheckoutActivity paid = openCheckout(main);
        // Each ending uses a new checkout from the same main activity: paid gives RESULT_OK, back
        // then finishCheckout gives RESULT_CANCELED.
        jsInterface(paid.webView).finishCheckoutSuccess();
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());

        CheckoutActivity left = openCheckout(main);
        left.onBackPressed();
        assertEquals("javascript:onAndroidBackPressed()", shadowOf(left.webView).getLastLoadedUrl());
        jsInterface(left.webView).finishCheckout();
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());

        CheckoutActivity linked = openCheckout(main);
        String mercadoPago = "https://www.mercadopago.com.ar/";
        // True means the WebView does not load the link itself; an ACTION_VIEW intent opens it
        // outside and the checkout finishes with RESULT_OK.
        assertTrue(shadowOf(linked.webView).getWebViewClient().shouldOverrideUrlLoading(linked.webView, mercadoPago));
        Intent outside = shadowOf(linked).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(mercadoPago), outside.getData());
        assertTrue(linked.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(linked).getResultCode());
    }

    @Test
    public void theAutomaticCouponGoesToInstallsOlderThanThreeDays() throws Exception {
        MainActivity main = startMain();
        PackageInfo installed = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());

        // Four days back is 4 × 24 × 3600 × 1000 = 345,600,000 ms before now, past the three-day
        // limit.
        installed.firstInstallTime = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        CheckoutActivity old = openCheckout(main);
        jsInterface(old.webView).apply_automatic_cupon();
        assertEquals("javascript:apply_automatic_cupon(true)", shadowOf(old.webView).getLastLoadedUrl());

        // A new install is a new process: the flag starts false
        CheckoutActivity.app_is_more_than_three_days_old = false;
        installed.firstInstallTime = System.currentTimeMillis();
        CheckoutActivity fresh = openCheckout(main);
        jsInterface(fresh.webView).apply_automatic_cupon();
        assertEquals("javascript:apply_automatic_cupon(false)", shadowOf(fresh.webView).getLastLoadedUrl());
    }
}
