/*
 * Keeps the latest Firebase messaging token in a field and saves it under
 * MyPreferences.refreshedToken. Saving happens before the superclass call. If saving throws, the
 * error is printed and onNewToken still reaches super, so that token is simply not stored.
 */
package com.talvovik.firabase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.talvovik.netutils.MyPreferences;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseIIDService";

    String refreshedToken;
    MyPreferences myPreferences;

    public MyFirebaseInstanceIDService() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onNewToken(String token) {
        // The stored value is the token handed in as token.
        refreshedToken = token;
        Log.e(TAG, "Refreshed token received");
        try {
            myPreferences = new MyPreferences(MyFirebaseInstanceIDService.this);
            myPreferences.setPreferences(MyPreferences.refreshedToken, refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onNewToken(token);
    }
}
