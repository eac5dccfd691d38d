/*
 * Shows a single toggle for whether help is shown and stores it as the "show_help" flag in the
 * private "prefs" preferences. onCreate loads the flag into the toggle, using true when nothing
 * has been saved yet. The save button writes the toggle back, shows a brief confirmation and
 * closes the screen.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

public class RAEHelp extends Activity {
	Button b_save_help;
	ToggleButton cb_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_dialog_layout);
        
        b_save_help = (Button) findViewById(R.id.b_save_help);
        cb_help = (ToggleButton) findViewById(R.id.cb_help);
        
        // Clearing the label and both state texts leaves the toggle without any on/off caption.
        cb_help.setText(null);
        cb_help.setTextOn(null);
        cb_help.setTextOff(null);
        
        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        
		if(settings.getBoolean("show_help", true)) {
			cb_help.setChecked(true);
		} else {
			cb_help.setChecked(false);
		}
        
        b_save_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		
	    		// finish() only asks for the activity to close, so editor.apply() below still runs
	    		// after either branch and persists the value.
	    		if(cb_help.isChecked()) {
	    			editor.putBoolean("show_help",true);
	    			final Toast toast = Toast.makeText(getApplicationContext(), "Settings saved successfully!", Toast.LENGTH_SHORT);
					toast.show();

					// The delayed cancel cuts the short toast off after 500 ms.
					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 
					     public void run() { 
					         toast.cancel(); 
					     } 
					}, 500);
					finish();
	    		} else {
	    			editor.putBoolean("show_help",false);
					final Toast toast = Toast.makeText(getApplicationContext(), "Settings saved successfully!", Toast.LENGTH_SHORT);
					toast.show();

					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 
					     public void run() { 
					         toast.cancel(); 
					     } 
					}, 500);
					finish();
	    		}
	            editor.apply();
			}
		});
        
        
    }
}
