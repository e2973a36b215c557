/*
 * Fetches a URL with a GET in the background and hands the response text to a callback on the UI
 * thread. The constructor takes the AsyncResponse listener and a ProgressBar that is moved through
 * 1, 5, 45, 75 and 100 as the request advances. The callback always receives a String-like result:
 * the body, an "HTTP ERROR CODE" message, or an exception message.
 */
package com.cyvavan.xpress;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskHTTP extends AsyncTask<String, String, String> {

    /**
     * Implemented by the caller to receive whatever doInBackground returned, once onPostExecute
     * runs.
     */
    public interface AsyncResponse {
        void processFinish(String json_result);
    }

    private AsyncResponse delegate = null;
    @SuppressLint("StaticFieldLeak")
    private ProgressBar pbar;

    AsyncTaskHTTP(AsyncResponse delegate, ProgressBar pbar){
        this.delegate = delegate;
        this.pbar = pbar;
    }

    @Override
    protected void onPreExecute() {

        pbar.setProgress(1);
    }


    /**
     * Returns the body only for a 200 reply; any other status becomes "HTTP ERROR CODE: n", and an
     * exception becomes its message, which may be null.
     */
    @Override
    protected String doInBackground(String... strings) {

        BufferedReader reader = null;

        try {
            URL url = new URL(strings[0]);

            // Create the  urlConnection
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(15000); /* milliseconds */
            urlConnection.setRequestMethod("GET");

            pbar.setProgress(5);


            // Get response code
            int responseCode = urlConnection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                pbar.setProgress(45);

                // Read data sent from server
                reader = new BufferedReader(
                        new InputStreamReader(
                                urlConnection.getInputStream()
                        )
                );
                StringBuilder output = new StringBuilder();
                String line;
                // readLine strips line terminators, so a body of "a\nb" is returned as "ab".
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                }

                pbar.setProgress(75);

                return output.toString();
            } else {
                return "HTTP ERROR CODE: " + urlConnection.getResponseCode();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A return in finally overrides the one in try, so a failure while closing
                    // replaces an already read body with this message.
                    return "IO Exception: " + e.getMessage();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {

        pbar.setProgress(100);
        // Runs on the UI thread after doInBackground, so the listener can touch views directly.
        delegate.processFinish(s);
    }

}
