package com.honeywell.raesystems.proraeguardianviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows the site map page (rae_web2 in main_dragdrop).
 */
public class HelpWebView extends WebView {

    public HelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
