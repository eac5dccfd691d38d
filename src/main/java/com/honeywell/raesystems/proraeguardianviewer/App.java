/*
 * Application subclass that starts Localytics automatic integration when the app process is
 * created.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Application;

import com.localytics.android.Localytics;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Localytics.autoIntegrate(this);

    }
}
