// Stand-in for Firebase's FirebaseMessagingService (served by no registry here): a plain Service. The push service
// itself is not rebuilt; whoever stands for it hands the new token to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
