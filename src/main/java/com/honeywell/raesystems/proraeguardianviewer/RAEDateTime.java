/*
 * Lets the user pick a date format, a time format and GMT or local time. Each choice is stored as
 * a short code in the settings table, and the screen then either closes or restarts the main
 * screen. onCreate takes a snapshot of every settings field into old_record and loads the saved
 * codes into the spinners and the radio group. The save button turns the on-screen labels back
 * into codes, inserts or updates the row, rereads the table into new_record and compares it with
 * the snapshot; the back key runs the same comparison without saving. A changed field, or a logout
 * value of "1", sends control to RAEMain instead of simply closing.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RAEDateTime extends Activity{

	//Spinner
	Spinner s_dateformat, s_timeformat;

	//RadioGroup
	RadioGroup rg_gmt_local;

	//RadioButton
	RadioButton gmt, local;

	//Button
	Button b_save_datetime;

	//Date, Time, GMT-Local Spinner value
	String date_format, old_df,time_format, old_tf, gmt_local, old_time;

	//DatabaseHandler & DatabaseHelper
	DatabaseHandler mdHandler;
	/**
	 * Rows returned by getAllSettings; each reread replaces the list, so it only ever holds the
	 * latest query.
	 */
	List<Record> rec;
	List<FetchRecord> login_rec;

	//Handle Setting Changed
	String setting_change;
	/**
	 * Logout value of the last login row read; "1" forces a return to RAEMain instead of just
	 * closing this screen.
	 */
	private String flag = "";
	/**
	 * Outcome of the last old/new comparison; true means every compared field matched. When a
	 * reread yields no rows the comparison loop does not run, so the value from before is kept,
	 * true at first.
	 */
	boolean result_rec=true;

	/**
	 * Thirteen trimmed fields per settings row, in the same order as old_record, rebuilt after a
	 * save or on back.
	 */
	ArrayList<String> new_record = new ArrayList<String>();
	/**
	 * Filled once in onCreate and never refreshed, so every later comparison is against the
	 * settings as they were when the screen opened, even after an earlier save.
	 */
	ArrayList<String> old_record = new ArrayList<String>();

	//Handle Setting Restored
	private String restore = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_dialog_layout);

		s_dateformat = (Spinner) findViewById(R.id.s_date);
		s_timeformat = (Spinner) findViewById(R.id.s_time);
		rg_gmt_local = (RadioGroup) findViewById(R.id.rg_gmtlocal);
		b_save_datetime = (Button) findViewById(R.id.b_save_datetime);
		gmt = (RadioButton) findViewById(R.id.r_gmt);
		local = (RadioButton) findViewById(R.id.r_local);


		//Change RadioButton image on Checked & UnChecked action
		gmt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The button images are swapped by hand so the custom radio drawables follow the
				// checked state; this also fires for the check() calls made further down while
				// loading saved settings, since the listeners are set first.
				if(isChecked)
					gmt.setButtonDrawable(R.drawable.radio_sel); 
				else
					gmt.setButtonDrawable(R.drawable.radio_unsel);
			}
		});
		
		local.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				if(isChecked)
					local.setButtonDrawable(R.drawable.radio_sel);
				else
					local.setButtonDrawable(R.drawable.radio_unsel);
			}
		});

		//Creating DatabaseHandler object
		mdHandler = new DatabaseHandler(this);

		//Creating the database
		try {
			// Must run before the queries below; an IOException is only printed, and the reads
			// still go ahead.
			mdHandler.createDataBase();
		} catch (IOException e) {

			e.printStackTrace();
		}

		//Retrieving applicaton settings 
		rec = mdHandler.getAllSettings();

		// Fields are appended row by row in a fixed order that the rereads repeat, so equal
		// indexes in old_record and new_record refer to the same column of the same row.
		for(Record r:rec){

			old_record.add(r.getSPanel().trim());
			old_record.add(r.getNRoute().trim());
			old_record.add(r.getZone().trim());
			old_record.add(r.getRecords().trim());
			old_record.add(r.getLanguage().trim());
			old_record.add(r.getDateFormat().trim());
			old_record.add(r.getTimeFormat().trim());
			old_record.add(r.getGMTLocal().trim());
			old_record.add(r.getGPSFormat().trim());
			old_record.add(r.getRadiation().trim());
			old_record.add(r.getWind().trim());
			old_record.add(r.getTemperature().trim());
			old_record.add(r.getDevDefault().trim());
		}

		// Each pass overwrites the three values, so with several rows the last row's formats are
		// the ones shown.
		rec = mdHandler.getAllSettings();
		for(Record r:rec){

			old_df = r.getDateFormat();  
			old_tf = r.getTimeFormat();
			old_time=r.getGMTLocal();
		}

		//Getting date format saved in db 
		if(old_df != null && !(old_df.equalsIgnoreCase(""))){

			// Stored codes "0" to "4" map to spinner labels; for example a stored "3" becomes
			// "yy/mm/dd" and getIndex finds its position. A non-empty code outside this range sets
			// no selection here.
			if(old_df.equalsIgnoreCase("0")){

				old_df="yyyy-mm-dd";
				s_dateformat.setSelection(getIndex(s_dateformat, old_df));
			}
			else if(old_df.equalsIgnoreCase("1")){

				old_df="yy-mm-dd";
				s_dateformat.setSelection(getIndex(s_dateformat, old_df));
			}
			else if(old_df.equalsIgnoreCase("2")){

				old_df="yyyy/mm/dd";
				s_dateformat.setSelection(getIndex(s_dateformat, old_df));
			}
			else if(old_df.equalsIgnoreCase("3")){

				old_df="yy/mm/dd";
				s_dateformat.setSelection(getIndex(s_dateformat, old_df));
			}
			else if(old_df.equalsIgnoreCase("4")){

				old_df="mm/dd/yy";
				s_dateformat.setSelection(getIndex(s_dateformat, old_df));
			}
		}
		else{

			// Null or empty means no format was saved yet, so the label for code "0" is shown.
			old_df="yyyy-mm-dd";
			s_dateformat.setSelection(getIndex(s_dateformat, old_df));
		}

		//Getting time format saved in db
		if(old_tf == null || old_tf.equalsIgnoreCase("")){

			// After this default the chain below matches none of its digit codes, so this
			// selection stands.
			old_tf = "HH:MM:SS (24Hour)";
			s_timeformat.setSelection(getIndex(s_timeformat, old_tf));

		}

		// Codes "0" to "3" map to labels; for example a stored "2" selects "HH:MM:SS (24Hour)".
		if(old_tf.equalsIgnoreCase("0")){

			old_tf = "HH:MM:SS AM/PM (12Hour)";
			s_timeformat.setSelection(getIndex(s_timeformat, old_tf));
		}
		else if(old_tf.equalsIgnoreCase("1")){

			old_tf = "HH:MM AM/PM (12Hour)";
			s_timeformat.setSelection(getIndex(s_timeformat, old_tf));
		}
		else if(old_tf.equalsIgnoreCase("2")){

			old_tf = "HH:MM:SS (24Hour)";
			s_timeformat.setSelection(getIndex(s_timeformat, old_tf));
		}
		else if(old_tf.equalsIgnoreCase("3")){

			old_tf = "HH:MM (24Hour)";
			s_timeformat.setSelection(getIndex(s_timeformat, old_tf));
		}

		//Getting GMT/Local time format saved in db
		if(old_time != null && !(old_time.equalsIgnoreCase(""))){

			// Only "local" and "gmt" are recognised, in any case; for any other non-empty value
			// this code checks neither button.
			if(old_time.equalsIgnoreCase("local")){

				old_time="local";
				rg_gmt_local.check(R.id.r_local);
			}
			else if(old_time.equalsIgnoreCase("gmt")){

				old_time="gmt";
				rg_gmt_local.check(R.id.r_gmt);
			}
		}
		else{

			// Nothing saved yet, so local time is preselected.
			old_time="local";
			rg_gmt_local.check(R.id.r_local);

		}

		//Saving values by User selection
		b_save_datetime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//get date,time,gmt/local selection from UI
				date_format = s_dateformat.getSelectedItem().toString();
				// Read at click time, so the save reflects whatever the spinners show now.
				time_format = s_timeformat.getSelectedItem().toString();

				// get checked radio button id and get view for radio button from radio button id
				int id = rg_gmt_local.getCheckedRadioButtonId();
				View radioButton = rg_gmt_local.findViewById(id);

				// index of radio button 
				int radioId = rg_gmt_local.indexOfChild(radioButton);

				// current checked radio button
				RadioButton btn = (RadioButton) rg_gmt_local.getChildAt(radioId);
				// Label text of the checked button, turned below into the stored value "gmt" or
				// "local".
				gmt_local = (String) btn.getText();

				//Saving date format
				if(date_format.equalsIgnoreCase("yyyy-mm-dd")){

					// Inverse of the mapping in onCreate, so "yyyy-mm-dd" is saved as "0". A label
					// outside the five known ones is saved as written.
					date_format = "0";
				}
				else if(date_format.equalsIgnoreCase("yy-mm-dd")){

					date_format = "1";		
				}
				else if(date_format.equalsIgnoreCase("yyyy/mm/dd")){

					date_format="2";
				}
				else if(date_format.equalsIgnoreCase("yy/mm/dd")){

					date_format="3";
				}
				else if(date_format.equalsIgnoreCase("mm/dd/yy")){

					date_format = "4";
				}

				//Saving time format
				if(time_format.equalsIgnoreCase("HH:MM:SS AM/PM (12Hour)")){

					// Inverse of the time mapping in onCreate; for example "HH:MM (24Hour)" is
					// saved as "3".
					time_format="0";
				}
				else if(time_format.equalsIgnoreCase("HH:MM AM/PM (12Hour)")){

					time_format="1";
				}
				else if(time_format.equalsIgnoreCase("HH:MM:SS (24Hour)")){

					time_format="2";
				}
				else if(time_format.equalsIgnoreCase("HH:MM (24Hour)")){

					time_format="3";
				}

				//Saving GMT/Local format
				if(gmt_local.equalsIgnoreCase("GMT")){

					// Labels are matched ignoring case: "GMT" is saved as "gmt" and "Local Time"
					// as "local"; any other label is stored unchanged.
					gmt_local="gmt";
				}
				else if(gmt_local.equalsIgnoreCase("Local Time")){

					gmt_local="local";
				}

				//getting number of rows in db
				int num_rows = mdHandler.num_records();

				// An empty table gets a new row; otherwise the existing row's date, time and
				// GMT/local columns are updated.
				if(num_rows == 0)

				{
					mdHandler.insertDateTimeValues(date_format, time_format, gmt_local);//Inserting date,time,gmt/local values into db

					final Toast toast = Toast.makeText(getApplicationContext(),
							"Settings saved successfully!",
							Toast.LENGTH_SHORT);

					toast.show();

					// The toast is cancelled after 500 ms, well before LENGTH_SHORT would end it,
					// through a Handler bound to the thread handling the click.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							toast.cancel(); 
						}
					}, 500);


				}

				else{

					mdHandler.updateDateTimeValues(date_format, time_format, gmt_local);//Update date,time,gmt/local values into db

					final Toast toast = Toast.makeText(getApplicationContext(),
							"Settings saved successfully!",
							Toast.LENGTH_SHORT);

					toast.show();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							toast.cancel(); 
						}
					}, 500);

				}

				//Fetch updated settings from DB for comparison
				rec = mdHandler.getAllSettings();

				// Cleared first so a second save does not append its fields after those of the
				// previous reread.
				new_record.clear();
				for(Record r:rec){

					new_record.add(r.getSPanel().trim());
					new_record.add(r.getNRoute().trim());
					new_record.add(r.getZone().trim());
					new_record.add(r.getRecords().trim());
					new_record.add(r.getLanguage().trim());
					new_record.add(r.getDateFormat().trim());
					new_record.add(r.getTimeFormat().trim());
					new_record.add(r.getGMTLocal().trim());
					new_record.add(r.getGPSFormat().trim());
					new_record.add(r.getRadiation().trim());
					new_record.add(r.getWind().trim());
					new_record.add(r.getTemperature().trim());
					new_record.add(r.getDevDefault().trim());
				}

				// The loop stops at the first field that differs, leaving result_rec false. A field
				// that old_record lacks (the table was empty at open) counts as different.
				for(int i=0; i<new_record.size();i++){

					if(i < old_record.size() && old_record.get(i).equalsIgnoreCase(new_record.get(i))){

						result_rec=true;
					}
					else{

						result_rec=false;
						break;
					}
				}

				// Opened only to read the login rows and closed right after the read.
				DataBaseHelper mdHelper = new DataBaseHelper(RAEDateTime.this);

				//Check user logged in status
				login_rec = mdHelper.getAllContents();
				mdHelper.close();

				for(FetchRecord r: login_rec){

					// Only the last row's logout value survives the loop.
					flag=r.getLogout();
				}

				// Settings unchanged, nothing restored and no logout flag: this screen just
				// closes.
				if(result_rec && restore.equalsIgnoreCase("") && (!flag.equalsIgnoreCase("1"))){

					finish();

				}
				else if(!result_rec || restore.equalsIgnoreCase("yes") || (flag.equalsIgnoreCase("1"))){

					// Any changed field, a restore of "yes" or a logout value of "1" starts
					// RAEMain; FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing
					// RAEMain.
					Intent i = new Intent(RAEDateTime.this, RAEMain.class);

					// clear activities on top
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("setting_change", setting_change);

					startActivity(i);
					finish();

				}
			}

		});

	}

	//For getting index selected in Spinners
	private int getIndex(Spinner spinner, String myString) {
		// Returns the last position whose item equals myString exactly, case-sensitive, or 0 when
		// none does, so an unknown label selects the first entry.
		int index = 0;

		for (int i=0;i<spinner.getCount();i++){
			if (spinner.getItemAtPosition(i).equals(myString)){
				index = i;
			}
		}
		return index;
	}

	//Backbutton Handling
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

		if (keyCode == KeyEvent.KEYCODE_BACK){

			// Back repeats the save path's comparison without writing anything, so only changes
			// already stored in the table count as changed.
			rec = mdHandler.getAllSettings();

			new_record.clear();
			for(Record r:rec){

				new_record.add(r.getSPanel().trim());
				new_record.add(r.getNRoute().trim());
				new_record.add(r.getZone().trim());
				new_record.add(r.getRecords().trim());
				new_record.add(r.getLanguage().trim());
				new_record.add(r.getDateFormat().trim());
				new_record.add(r.getTimeFormat().trim());
				new_record.add(r.getGMTLocal().trim());
				new_record.add(r.getGPSFormat().trim());
				new_record.add(r.getRadiation().trim());
				new_record.add(r.getWind().trim());
				new_record.add(r.getTemperature().trim());
				new_record.add(r.getDevDefault().trim());
			}

			for(int i=0; i<new_record.size();i++){

				if(i < old_record.size() && old_record.get(i).equalsIgnoreCase(new_record.get(i))){

					result_rec=true;
				}
				else{

					result_rec=false;
					break;
				}
			}

			DataBaseHelper mdHelper = new DataBaseHelper(RAEDateTime.this);

			//Check user logged in status
			login_rec = mdHelper.getAllContents();
			mdHelper.close();

			for(FetchRecord r: login_rec){

				flag=r.getLogout();
			}

			if(result_rec && restore.equalsIgnoreCase("") && (!flag.equalsIgnoreCase("1"))){

				finish();

			}
			else if(!result_rec || restore.equalsIgnoreCase("yes") || (flag.equalsIgnoreCase("1"))){

				Intent i = new Intent(RAEDateTime.this, RAEMain.class);
				// clear activities on top
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("setting_change", setting_change);
				startActivity(i);
				finish();

			}

		} 
		// The back event is still passed to the default handler after the checks above.
		return super.onKeyDown(keyCode, event);
	}


}
