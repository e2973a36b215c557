/*
 * Shows the checkout page in a WebView built from the bundled checkout.html. onCreate first
 * records whether the app was installed more than three days ago in a static flag that JSInterface
 * later passes to the page. It then wires the WebView and its JavaScript bridge, parses the static
 * MainActivity.appDataJson, and lets HtmlParserXpress fill the HTML placeholders and supply the
 * theme colours. The colours must be read before initWindow, which parses them, and the page is
 * loaded last. Back presses and link clicks are handed to the page or to an external app rather
 * than handled natively.
 */
package com.cyvavan.xpress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity {

    WebView webView;
    private JSONObject appDataParsed;
    /**
     * Static so they keep the values from the latest checkout parse; both are set in onCreate
     * before initWindow reads them.
     */
    private static String colorPrimary;
    private static String colorPrimaryDark;
    /**
     * Static so JSInterface.apply_automatic_cupon can read it; once set to true it stays true for
     * the rest of the process.
     */
    public static boolean app_is_more_than_three_days_old = false;
    public static long first_install_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the lookup fails, the previous static value is kept, initially 0, which makes the
            // three-day check below come out true.
            first_install_time = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Setting if the app is more than three days old
        // To offer an additional incentive on checkout.html
        Calendar three_days_ago = Calendar.getInstance();
        three_days_ago.setTimeInMillis(first_install_time);
        // Adding days rolls over month ends; an install at noon on the 30th of a 31-day month
        // gives noon on the 2nd, and the flag turns true once now passes that moment.
        three_days_ago.add(Calendar.DAY_OF_MONTH, 3);

        if(three_days_ago.getTime().before(new Date())){
            app_is_more_than_three_days_old = true;
        }

        initWebView();

        parseAppDataJson();

        AssetsHtmlReader assetsHtmlReader = new AssetsHtmlReader(this);
        String checkout_html = assetsHtmlReader.getHtml("checkout.html");

        HtmlParserXpress parser = new HtmlParserXpress(this, checkout_html, appDataParsed);
        parser.parseGeneralHtml();
        parser.parseCheckoutHtml();
        checkout_html = parser.getParsedHtml();

        colorPrimary = parser.getData("colorPrimary");
        colorPrimaryDark = parser.getData("colorPrimaryDark");

        initWindow();

        // The asset base URL lets relative links and images in the page resolve to files in the
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", checkout_html, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity; the page's onAndroidBackPressed decides, and it can
        // close the checkout through the bridge's finishCheckout.
        webView.loadUrl("javascript:onAndroidBackPressed()");
    }

    void parseAppDataJson(){
        // Starts from an empty object so that a parse failure leaves every getData lookup
        // returning an empty string instead of failing on null.
        appDataParsed = new JSONObject();
        try {
            appDataParsed = new JSONObject(MainActivity.appDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initWindow(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor needs a value such as "#3F51B5", so colorPrimaryDark must already
            // hold one from the parser.
            window.setStatusBarColor(Color.parseColor(colorPrimaryDark));

            // Set the task description for lollipop.
            String title = getString(R.string.title_activity_main);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_xpress);
            // Sets the title, icon and colour shown for this task in the recent apps screen.
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(title, icon, Color.parseColor(colorPrimary));
            setTaskDescription(td);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorPrimary)));
            actionBar.setTitle(getString(R.string.title_activity_main));
            actionBar.setDisplayShowTitleEnabled(true);

            // Desactivar la vista personalizada del ActionBar
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebView(){
        webView = findViewById(R.id.checkoutWebView);

        final JSInterface jsInterface = new JSInterface(this, webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.JSInterface; calls to it arrive on a background
        // thread.
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        // Lets the page use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath(this.getFilesDir().getPath() + this.getPackageName() + "/databases/");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebSettings settings = webView.getSettings();
            settings.setSafeBrowsingEnabled(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(CheckoutActivity.this)
                    .setTitle("Advertencia")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create();

                alertDialog.show();
                return true;
            };

            // For Javascript Confirm
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(CheckoutActivity.this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
                return true;
            }

            // Para permitir la geolocalizacion en webview
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to the requesting origin for this request only; false means the
                // grant is not remembered.
                callback.invoke(origin, true, false);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            // Abrir la url fuera de la app y cerrar el checkout con resultado OK
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
        });
    }
}
