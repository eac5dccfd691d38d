/*
 * Shows the bundled license page from the app assets in a WebView, and closes the screen when the
 * close icon is tapped.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Loads a page with EULA info.
 */
public class AppEula extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_eula);

        WebView wv_eula = (WebView)findViewById(R.id.wv_eula);
        ImageView ic_dialog_close = (ImageView)findViewById(R.id.ic_dialog_close);

        // JavaScript and file access are turned on for the page loaded from assets; wide viewport
        // with overview mode fits the page to the screen width at first, and built-in zoom lets
        // the user enlarge it.
        wv_eula.getSettings().setJavaScriptEnabled(true);
        wv_eula.getSettings().setAllowFileAccess(true);
        wv_eula.getSettings().setUseWideViewPort(true);
        wv_eula.getSettings().setLoadWithOverviewMode(true);
        wv_eula.getSettings().setBuiltInZoomControls(true);

        wv_eula.loadUrl("file:///android_asset/legal_en.html");

        // Close button
        ic_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this activity, so the user goes back to the screen that opened it.
                finish();
            }
        });

    }
}
