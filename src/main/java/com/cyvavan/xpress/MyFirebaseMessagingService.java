/*
 * Saves each push token the service receives in the private "fcm" preferences and reads the latest
 * back for any caller holding a context.
 */
package com.cyvavan.xpress;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String PREFERENCES = "fcm";
    private static final String TOKEN = "token";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(TOKEN, token).apply();
    }

    static String getSavedToken(Context context) {
        // Gives an empty string until a token has been saved.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN, "");
    }
}
