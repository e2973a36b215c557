/*
 * Exposes native actions to page JavaScript in a WebView, bound by the activity that creates it.
 * Bridge methods are called on a background thread, so anything touching views or the WebView is
 * posted with runOnUiThread. Replies reach the page by loading "javascript:" URLs that call
 * functions the page defines. Several methods end or start activities: gotoCheckout opens
 * CheckoutActivity for a result, and the finish methods close the owning activity, one of them
 * reporting RESULT_OK.
 */
package com.cyvavan.xpress;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RatingBar;

class JSInterface {

    private AppCompatActivity activity;
    private WebView webView;

    JSInterface(AppCompatActivity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void showRatingDialog(){
        // Dialog creation has to happen on the UI thread, not the bridge thread that called this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog rankDialog = new Dialog(activity);
                rankDialog.setContentView(R.layout.rank_dialog);
                rankDialog.setCancelable(true);

                RatingBar ratingBar = rankDialog.findViewById(R.id.dialog_ratingbar);
                Button updateButton = rankDialog.findViewById(R.id.rank_dialog_button);

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    // Any rating, of any value, dismisses the dialog and opens the store page; the
                    // rating itself is not kept.
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        rankDialog.dismiss();

                        // Open Google Play / Playstore to place a rating
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                        // To count with Play market backstack, After pressing back button,
                        // to taken back to our application, we need to add following flags to intent.
                        goPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            activity.startActivity(goPlayStore);
                        } catch (ActivityNotFoundException e) {
                            // Falls back to the store's web page when no app handles market:
                            // links.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                });

                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rankDialog.dismiss();
                    }
                });

                rankDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void getFcmToken(){
        // The saved token is read on the bridge thread, then injected into the page as a quoted
        // string argument to setFcmToken.
        final String token = MyFirebaseMessagingService.getSavedToken(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setFcmToken('" + token + "')");
            }
        });
    }

    @JavascriptInterface
    public void showFetchingErrorSnackbar(String message){
        Snackbar.make(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @JavascriptInterface
    public void gotoCheckout(){
        Intent myIntent = new Intent(activity, CheckoutActivity.class);
        // Request code 10 identifies the checkout's result when it returns to this activity.
        activity.startActivityForResult(myIntent, 10);
    }

    /**
     * Before Android M permissions are granted at install time, so they count as held and this
     * returns false.
     */
    private boolean doesNotHavePermission(String permission){

        boolean hasPermission = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return !hasPermission;
    }

    @JavascriptInterface
    public void checkGeolocationPermissions(){
        // The page is told to show its notice only when either location permission is missing;
        // nothing is sent when both are held.
        if( doesNotHavePermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
            doesNotHavePermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:noticeRequestForGeolocationPermissions()");
                }
            });
        }
    }

    @JavascriptInterface
    public void askForGeolocationPermissions(){
        // Asks for both location permissions in one system prompt, tagged with request code 0.
        ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION },0);
    }

    @JavascriptInterface
    public void finishCheckoutSuccess(){
        // The success result lets the activity that opened the checkout tell a completed order
        // from a plain close.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @JavascriptInterface
    public void finishCheckout(){
        // Closes without setting a result, so the caller sees the default RESULT_CANCELED.
        activity.finish();
    }

    @JavascriptInterface
    public void finishMain(){
        activity.finish();
    }

    @JavascriptInterface
    public void apply_automatic_cupon(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static flag is concatenated as a JavaScript boolean literal, producing
                // apply_automatic_cupon(true) or apply_automatic_cupon(false).
                webView.loadUrl("javascript:apply_automatic_cupon(" + CheckoutActivity.app_is_more_than_three_days_old + ")");
            }
        });
    }

}
