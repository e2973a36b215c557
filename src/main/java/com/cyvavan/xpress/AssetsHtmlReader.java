/*
 * Reads a whole file from the app's assets into a String, sizing the buffer from the stream's
 * available() count.
 */
package com.cyvavan.xpress;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

class AssetsHtmlReader {

    private Context context;

    // Constructor
    AssetsHtmlReader(Context context) {
        this.context = context;
    }



    String getHtml(String fileName) {
        int size = 0;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            size = is.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening failed, size stays 0 and the null stream's NullPointerException is caught
        // below, so an empty string is returned.
        byte[] buffer = new byte[size];

        try {
            is.read(buffer);
            is.close();
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }

        return new String(buffer);
    }
}
