/*
 * Lets the user choose between degree and decimal display for GPS coordinates, stores the choice
 * in the settings table as "degree" or "decimal", and then closes or restarts the main screen.
 * onCreate takes a snapshot of every settings field into old_record and checks the radio button
 * for the saved format. The save button maps the checked label to a stored value, inserts or
 * updates the row, rereads all settings and compares them with the snapshot. The back key runs
 * only the comparison. A changed field, or a logout value of "1", returns to RAEMain instead of
 * simply closing.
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
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RAEGps extends Activity{

	//Radio button
	RadioButton r_decimal, r_degree;

	//Radio Group
	RadioGroup rg_gps;

	//Button
	Button  b_save_gps;

	//GPS Format 
	String gps, old_gps = "degree";

	//Database HandlerClass
	DatabaseHandler mdHandler;
	List<Record> rec;
	List<FetchRecord> login_rec;

	//Handle Settings Changed
	String setting_change;
	/**
	 * Logout value of the last login row read; "1" forces a return to RAEMain.
	 */
	private String flag = "";
	/**
	 * True when every compared field matched; keeps its earlier value if a reread returns no rows.
	 */
	boolean result_rec=true;

	ArrayList<String> new_record = new ArrayList<String>();
	/**
	 * Snapshot of all trimmed settings fields taken once in onCreate; later comparisons always use
	 * it, even after an earlier save.
	 */
	ArrayList<String> old_record = new ArrayList<String>();

	//Handle Setting Restored
	private String restore = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.gps_dialog_layout);

		rg_gps = (RadioGroup) findViewById(R.id.rg_gps);
		b_save_gps = (Button) findViewById(R.id.b_save_gps);
		r_decimal = (RadioButton) findViewById(R.id.r_decimal);
		r_degree = (RadioButton) findViewById(R.id.r_degree);

		//Change RadioButton image on Checked & UnChecked action
		r_decimal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The button images are swapped by hand so the custom radio drawables track the
				// checked state, including the check() call made while loading.
				if(isChecked)
					r_decimal.setButtonDrawable(R.drawable.radio_sel);
				else
					r_decimal.setButtonDrawable(R.drawable.radio_unsel);
			}
		});

		r_degree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked)
					r_degree.setButtonDrawable(R.drawable.radio_sel);
				else
					r_degree.setButtonDrawable(R.drawable.radio_unsel);
			}
		});

		//Creating DatabaseHandler Object
		mdHandler = new DatabaseHandler(this);

		//Creating the database
		try {
			// Must run before the queries below; an IOException is only printed.
			mdHandler.createDataBase();
		} catch (IOException e) {

			e.printStackTrace();
		}

		//Retrieving applicaton settings 
		rec = mdHandler.getAllSettings();

		// Thirteen fields per row in a fixed order that the rereads repeat, so indexes line up for
		// the comparison.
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

		//Getting GPS format from db
		rec = mdHandler.getAllSettings();
		// With several rows, the last row's GPS format is used; with none, the table's default "degree".
		for(Record r:rec){

			old_gps=r.getGPSFormat();
		}

		//Checking radio buttons
		if(old_gps.equalsIgnoreCase("degree")){

			rg_gps.check(R.id.r_degree);
		}
		else{

			rg_gps.check(R.id.r_decimal);
		}

		b_save_gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// get checked radio button id and get view for radio button from radio button id
				int id = rg_gps.getCheckedRadioButtonId();
				View radioButton = rg_gps.findViewById(id);

				// index of radio button 
				int radioId = rg_gps.indexOfChild(radioButton);

				// current checked radio button
				RadioButton btn = (RadioButton) rg_gps.getChildAt(radioId);

				// Label of the checked radio button; its first six characters decide the stored
				// value.
				gps = (String) btn.getText();
				// Math.min keeps substring in range for labels shorter than six characters. For
				// example a label "Decimal Degrees" gives "Decima", which is saved as "decimal"; a
				// label matching neither prefix is saved as its first six characters.
				String gps1 = gps.substring(0, Math.min(gps.length(), 6));

				//Changing GPS format as per selection
				if(gps1.equalsIgnoreCase("Decima")){

					gps1 = "decimal";
				}
				else if(gps1.equalsIgnoreCase("Degree")){

					gps1 = "degree";
				}

				// This local handler shadows the field for the rest of the click, so the save and
				// the reread below use it, while back-key handling uses the field.
				DatabaseHandler mdHandler = new DatabaseHandler(RAEGps.this);

				//Creating the database
				try {
					mdHandler.createDataBase();
				} catch (IOException e) {

					e.printStackTrace();
				}

				//getting number of rows in db
				int num_rows = mdHandler.num_records();


				// An empty table gets a new row; otherwise only the existing row's GPS column is
				// updated.
				if(num_rows == 0)

				{
					mdHandler.insertGpsValues(gps1);//Inserting gps format into db

					final Toast toast = Toast.makeText(getApplicationContext(),
							"Settings saved successfully!",
							Toast.LENGTH_SHORT);

					toast.show();

					// Cancels the toast after 500 ms, earlier than LENGTH_SHORT, via a Handler
					// bound to the thread handling the click.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							toast.cancel(); 
						}
					}, 500);
				}

				else{

					mdHandler.updateGpsValues(gps1);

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

				// Cleared so a repeated save does not append after the previous reread.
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

				// The first differing field marks the settings as changed. Comparison ignores case
				// and uses trimmed values; a field old_record lacks counts as different.
				for(int i=0; i<new_record.size();i++){

					if(i < old_record.size() && old_record.get(i).equalsIgnoreCase(new_record.get(i))){

						result_rec=true;
					}
					else{

						result_rec=false;
						break;
					}
				}

				// Opened only to read the login rows, then closed.
				DataBaseHelper mdHelper = new DataBaseHelper(RAEGps.this);

				//CHeck user previous login status
				login_rec = mdHelper.getAllContents();
				mdHelper.close();

				for(FetchRecord r: login_rec){

					// Only the last row's logout value is kept.
					flag=r.getLogout();
				}

				// Settings unchanged, nothing restored and no logout flag: the screen just closes.
				if(result_rec && restore.equalsIgnoreCase("") && (!flag.equalsIgnoreCase("1"))){

					finish();

				}
				else if(!result_rec || restore.equalsIgnoreCase("yes") || (flag.equalsIgnoreCase("1"))){

					// A changed field, a restore of "yes" or a logout value of "1" starts RAEMain,
					// dropping activities stacked above it.
					Intent i = new Intent(RAEGps.this, RAEMain.class);
					// clear activities on top
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("setting_change", setting_change);

					startActivity(i);
					finish();

				}
			}

		});
	}

	//Backbutton Handling
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

		if (keyCode == KeyEvent.KEYCODE_BACK){

			// Back runs the same comparison as save but writes nothing, so only values already
			// stored count as changes.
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

			DataBaseHelper mdHelper = new DataBaseHelper(RAEGps.this);

			//CHeck user previous login status
			login_rec = mdHelper.getAllContents();
			mdHelper.close();

			for(FetchRecord r: login_rec){

				flag=r.getLogout();
			}

			if(result_rec && restore.equalsIgnoreCase("") && (!flag.equalsIgnoreCase("1"))){

				finish();

			}
			else if(!result_rec || restore.equalsIgnoreCase("yes") || (flag.equalsIgnoreCase("1"))){

				Intent i = new Intent(RAEGps.this, RAEMain.class);
				// clear activities on top
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("setting_change", setting_change);

				startActivity(i);
				finish();

			}

		} 
		// The key event still reaches the default handler after the checks above.
		return super.onKeyDown(keyCode, event);
	}
}
