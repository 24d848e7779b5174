// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served by a
// reachable registry): a crash-report service, not rebuilt. Messages go to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
