/*
 * Activity that shows the rae_instruct layout and closes itself when a touch ends.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Shows the instructions over the main screen; a tap closes it.
 */
public class RAEInstruct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rae_instruct);
    }

    /**
     * Only a lifted finger finishes the screen, so a press alone leaves it open; every event is
     * reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }
}
