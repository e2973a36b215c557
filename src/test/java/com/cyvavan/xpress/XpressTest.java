package com.cyvavan.xpress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

// The shop-server stand-in on the settings' port, and the app started as its launcher starts it
@RunWith(RobolectricTestRunner.class)
public abstract class XpressTest {

    /**
     * Relative to the working directory the tests run in.
     */
    static final Path APP_DATA = Path.of("stubs/server/appdata.json");
    ShopServer server;

    @Before
    public void startServer() throws Exception {
        // 8443 must be the port in the app's data and tracker URLs.
        server = new ShopServer(8443, APP_DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // MainActivity once its fetch has ended: its page loaded, or its error shown
    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either outcome ends the wait. waitFor never fails on timeout, so the callers' asserts
        // report what went wrong.
        waitFor(() -> shadowOf(main.webView).getLastLoadDataWithBaseURL() != null || ShadowToast.getLatestToast() != null);
        return main;
    }

    // The page's gotoCheckout, and the activity that it starts for result 10
    static CheckoutActivity openCheckout(MainActivity main) {
        jsInterface(main.webView).gotoCheckout();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 10 is the request code MainActivity.onActivityResult acts on.
        assertEquals(10, started.requestCode);
        return Robolectric.buildActivity(CheckoutActivity.class, started.intent).setup().get();
    }

    // What the page's JavaScript calls as JSInterface
    static JSInterface jsInterface(WebView webView) {
        return (JSInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Each idle runs whatever background work has
        // posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
