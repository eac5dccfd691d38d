/*
 * Stand-in for the analytics SDK that App, RAELogin and RAEMain call; no registry here serves it.
 * It keeps the members the app calls and sends nothing anywhere: events are only logged.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public final class Localytics {

    private static final String TAG = "Localytics";

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
        Log.d(TAG, "autoIntegrate " + application.getPackageName());
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.d(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
