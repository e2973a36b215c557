/*
 * Sends a form-encoded HTTPS POST in the background and ignores the reply. The caller passes the
 * key/value pairs to the constructor and the URL as the first argument to execute. doInBackground
 * opens the connection, writes the body built by getQuery, and reads only the response code. Any
 * failure is printed and swallowed, so the caller never learns whether the request succeeded.
 */
package com.cyvavan.xpress;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AppTrackerHTTP extends AsyncTask<String, Void, Void> {

    private List<Pair> postParams;

    // Constructor
    AppTrackerHTTP(List<Pair> postParams) {
        this.postParams = postParams;
    }

    @Override
    protected Void doInBackground(String... strings) {

        try {
            URL url = new URL(strings[0]);
            // The cast requires an https URL; any other scheme throws ClassCastException, which
            // the catch below absorbs, so nothing is sent.
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(15000); /* milliseconds */
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");

            // Setear TLS
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults, so
            // certificates are still checked against the system trust store.
            sslcontext.init(null, null, new SecureRandom());

            urlConnection.setSSLSocketFactory(sslcontext.getSocketFactory());


            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(getQuery(postParams));
            writer.flush();
            writer.close();
            os.close();

            // Reading the response code makes the connection send the buffered body and finish the
            // exchange; the code itself is discarded.
            urlConnection.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the pairs as key=value separated by "&", URL-encoding both sides as UTF-8; for example
     * ("a","1") and ("b","x y") give "a=1&b=x+y", and an empty list gives an empty body. A null
     * key or value throws NullPointerException, which ends the request in doInBackground's catch.
     */
    private String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(Objects.requireNonNull(pair.first).toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(Objects.requireNonNull(pair.second).toString(), "UTF-8"));
        }

        return result.toString();
    }
}
