/*
 * Starts the app's catalog page. onCreate wires a JavaScript-enabled WebView, fetches the app data
 * JSON with a progress bar, and posts the app id and version to the tracker as a separate task.
 * When the fetch answers, processFinish either shows the error text or fills the productos.html
 * asset with that data and loads it. From then on, pageLoaded sends back presses to the page's
 * script instead of the system.
 */
package com.cyvavan.xpress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AsyncTaskHTTP.AsyncResponse {

    /**
     * Public and static, and set only after the text parses as a JSON object, so an error text
     * never lands here.
     */
    public static String appDataJson;
    WebView webView;
    private boolean pageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initWebView();

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // This activity is the AsyncResponse, so the fetch's result, whether data or error text,
        // comes back through processFinish.
        new AsyncTaskHTTP(this, progressBar).execute(getString(R.string.app_data_url));

        List<Pair> postParams = new ArrayList<>();
        postParams.add(new Pair<>("app_id", BuildConfig.APPLICATION_ID));
        postParams.add(new Pair<>("version", BuildConfig.VERSION_NAME));
        // Not tied to the fetch: the tracker post goes out even if the app data fails.
        new AppTrackerHTTP(postParams).execute(getString(R.string.tracker_url));
    }

    @Override
    public void processFinish(String json_result) {
        JSONObject appDataParsed;
        try {
            appDataParsed = new JSONObject(json_result);
        } catch (JSONException e) {
            // No app data: "HTTP ERROR CODE: ..." or the connection's error
            Snackbar.make(webView, json_result, Snackbar.LENGTH_LONG).show();
            return;
        }
        appDataJson = json_result;

        AssetsHtmlReader assetsHtmlReader = new AssetsHtmlReader(this);
        String productos_html = assetsHtmlReader.getHtml("productos.html");

        HtmlParserXpress parser = new HtmlParserXpress(this, productos_html, appDataParsed);
        parser.parseGeneralHtml();
        parser.parseProductosHtml();

        webView.loadDataWithBaseURL("file:///android_asset/", parser.getParsedHtml(), "text/html", "UTF-8", null);
        // Set only once a page is loaded; until then onBackPressed gives back to the system.
        pageLoaded = true;
    }

    @Override
    public void onBackPressed() {
        // Sin página no hay onAndroidBackPressed(): atrás sale como siempre
        if (!pageLoaded) {
            super.onBackPressed();
            return;
        }
        webView.loadUrl("javascript:onAndroidBackPressed()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compra terminada en checkout.html
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            webView.loadUrl("javascript:onCheckoutSuccess()");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebView() {
        webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before any page loads, so its script finds the bridge under the name
        // JSInterface.
        webView.addJavascriptInterface(new JSInterface(this, webView), "JSInterface");
        // DOM storage lets the page use localStorage.
        webView.getSettings().setDomStorageEnabled(true);

        // Para que se muestren los alert() de la página
        webView.setWebChromeClient(new WebChromeClient());
    }
}
