/*
 * Lets the user pick radiation, wind speed and temperature units from three spinners and saves
 * them as numeric codes in the settings table. onCreate snapshots every settings row into
 * old_record, turns the stored codes back into spinner labels and selects them with getIndex. The
 * save button maps the chosen labels to codes, inserts or updates the row, then rereads the table
 * and compares it with the snapshot; the back key does the same comparison without saving. Both
 * then close the screen when nothing changed and no logout flag is set, or reopen RAEMain on a
 * cleared stack otherwise.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RAEUnits extends Activity {

	Button b_save_units;
	List<Record> rec;
	Spinner s_temp, s_wind, s_radiation;
	String setting_change, radiation, wind, temperature, old_radiation = "",
			old_wind = "", old_temperature = "";
	DatabaseHandler mdHandler;
	List<FetchRecord> login_rec;
	/**
	 * This is kept between comparisons and starts true, so comparing zero rows counts as
	 * unchanged.
	 */
	boolean result_rec = true;
	ArrayList<String> new_record = new ArrayList<String>();
	/**
	 * Holds 13 trimmed values per settings row in a fixed order; new_record must be built in the
	 * same order for the index-by-index check to hold.
	 */
	ArrayList<String> old_record = new ArrayList<String>();
	private String flag = "";
	private String restore = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.units_dialog_layout);

		s_radiation = (Spinner) findViewById(R.id.s_radiation);
		s_wind = (Spinner) findViewById(R.id.s_windspeed);
		s_temp = (Spinner) findViewById(R.id.s_temperature);

		b_save_units = (Button) findViewById(R.id.b_save_units);

		mdHandler = new DatabaseHandler(this);
		// An IOException here is only printed; onCreate goes on and reads the settings anyway.
		try {
			mdHandler.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();

		}

		/*
		 * We get the old settings here and store it in array list. We compare the old
		 * settings and new ones onBackPress. If both are not same then we
		 * go for exit
		 */
		rec = mdHandler.getAllSettings();
		for (Record r : rec) {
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

		/* Here we get the Unit Settings to display them correctly */
		rec = mdHandler.getAllSettings();
		// With no row these stay "" and the spinners keep their defaults. With several rows, the
		// last row wins.
		for (Record r : rec) {
			old_radiation = r.getRadiation();
			old_wind = r.getWind();
			old_temperature = r.getTemperature();
		}

		// Codes map to labels as follows: radiation 0 "uR/h", 1 "uSv/h"; wind 0 "m/sec", 1 "Km/h",
		// 2 "mph"; temperature 0 °C, 1 °F. Any other stored code leaves that spinner's selection
		// unchanged.
		if ((old_radiation.equalsIgnoreCase("0"))) {
			old_radiation = "uR/h";
			s_radiation.setSelection(getIndex(s_radiation, old_radiation));
		} else if ((old_radiation.equalsIgnoreCase("1"))) {
			old_radiation = "uSv/h";
			s_radiation.setSelection(getIndex(s_radiation, old_radiation));
		}

		if ((old_wind.equalsIgnoreCase("0"))) {
			old_wind = "m/sec";
			s_wind.setSelection(getIndex(s_wind, old_wind));
		} else if ((old_wind.equalsIgnoreCase("1"))) {
			old_wind = "Km/h";
			s_wind.setSelection(getIndex(s_wind, old_wind));
		} else if ((old_wind.equalsIgnoreCase("2"))) {
			old_wind = "mph";
			s_wind.setSelection(getIndex(s_wind, old_wind));
		}

		if ((old_temperature.equalsIgnoreCase("0"))) {
			old_temperature = "\u00b0C";
			s_temp.setSelection(getIndex(s_temp, old_temperature));
		} else if ((old_temperature.equalsIgnoreCase("1"))) {
			old_temperature = "\u00b0F";
			s_temp.setSelection(getIndex(s_temp, old_temperature));
		}

		/* Here we set the unit settings from text to values */
		b_save_units.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Each spinner item is read as text, and these labels must match the ones used in
				// onCreate for a save and a reload to agree.
				radiation = s_radiation.getSelectedItem().toString();
				wind = s_wind.getSelectedItem().toString();
				temperature = s_temp.getSelectedItem().toString();

				// A label not listed here is stored as its own text rather than as a code; on
				// reload it matches no code, so the spinner keeps its default.
				if (radiation.equalsIgnoreCase("uR/h")) {
					radiation = "0";
				} else if (radiation.equalsIgnoreCase("uSv/h")) {
					radiation = "1";
				}

				if (wind.equalsIgnoreCase("m/sec")) {
					wind = "0";
				} else if (wind.equalsIgnoreCase("Km/h")) {
					wind = "1";
				} else if (wind.equalsIgnoreCase("mph")) {
					wind = "2";
				}

				if (temperature.equalsIgnoreCase("\u00b0C")) {
					temperature = "0";
				} else if (temperature.equalsIgnoreCase("\u00b0F")) {
					temperature = "1";
				}

				// get access to the underlying writeable database
				DatabaseHandler mdHandler = new DatabaseHandler(RAEUnits.this);
				try {
					mdHandler.createDataBase();
				} catch (IOException e) {
					e.printStackTrace();

				}
				// With no settings row yet, one is inserted with the three codes; otherwise the
				// existing data is updated.
				int num_rows = mdHandler.num_records();

				if (num_rows == 0) {

					// add some data
					mdHandler.insertUnitsValues(radiation, wind, temperature);

					final Toast toast = Toast
							.makeText(getApplicationContext(),
									"Settings saved successfully!",
									Toast.LENGTH_SHORT);
					toast.show();

					// Cancels the confirmation toast 500 ms after it appears.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							toast.cancel();
						}
					}, 500);

				} else {

					// update the existing data
					mdHandler.updateUnitsValues(radiation, wind, temperature);

					final Toast toast = Toast
							.makeText(getApplicationContext(),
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

				// The table is reread after the write so the comparison uses the stored values
				// rather than the spinner selections.
				rec = mdHandler.getAllSettings();
				new_record.clear();
				for (Record r : rec) {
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

				// result_rec is false at the first position whose values differ, ignoring case and
				// surrounding spaces, or that old_record lacks. It is true only if every position matched.
				int size = new_record.size();
				// With an empty new_record the loop never runs and result_rec keeps its previous
				// value; extra entries in old_record are never checked.
				for (int i = 0; i < size; i++) {
					if (i >= old_record.size() || !old_record.get(i).equalsIgnoreCase(new_record.get(i))) {
						result_rec = false;

						break;
					} else {
						result_rec = true;
					}
				}

				DataBaseHelper mdHelper = new DataBaseHelper(RAEUnits.this);
				login_rec = mdHelper.getAllContents();
				mdHelper.close();

				// The last row's logout value wins; without rows, flag keeps its previous value,
				// initially "".
				for (FetchRecord r : login_rec) {
					flag = r.getLogout();
				}

				// For example, changing wind from "m/sec" to "mph" turns code "0" into "2", so
				// result_rec becomes false and RAEMain opens; saving the same units with restore
				// "" and flag "0" just closes the screen.
				if (result_rec && restore.equalsIgnoreCase("")
						&& !flag.equalsIgnoreCase("1"))
					finish();
				else if (!result_rec || restore.equalsIgnoreCase("yes")
						|| flag.equalsIgnoreCase("1")) {

					Intent i = new Intent(RAEUnits.this, RAEMain.class);
					// CLEAR_TOP closes whatever sits above an existing RAEMain in the task instead
					// of stacking another copy.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("setting_change", setting_change);
					startActivity(i);
					finish();
				}
			}

		});
	}

	/**
	 * Scans every item and returns the position of the last one whose own equals accepts myString,
	 * or 0 when none does. With string items case matters: "mph" in ["m/sec", "Km/h", "mph"] gives
	 * 2, while "MPH" gives 0.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(myString)) {
				index = i;
			}
		}
		return index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key repeats the save path's comparison and routing without writing, so it
		// reacts to any table change since onCreate's snapshot or to a set logout flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			rec = mdHandler.getAllSettings();
			new_record.clear();
			for (Record r : rec) {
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

			int size = new_record.size();
			for (int i = 0; i < size; i++) {
				if (i >= old_record.size() || !old_record.get(i).equalsIgnoreCase(new_record.get(i))) {
					result_rec = false;

					break;
				} else {
					result_rec = true;
				}
			}

			DataBaseHelper mdHelper = new DataBaseHelper(RAEUnits.this);
			login_rec = mdHelper.getAllContents();
			mdHelper.close();

			for (FetchRecord r : login_rec) {
				flag = r.getLogout();
			}

			if (result_rec && restore.equalsIgnoreCase("")
					&& !flag.equalsIgnoreCase("1")) {
				finish();
			} else if (!result_rec || restore.equalsIgnoreCase("yes")
					|| flag.equalsIgnoreCase("1")) {

				Intent i = new Intent(RAEUnits.this, RAEMain.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("setting_change", setting_change);
				startActivity(i);
				finish();
			}
		}

		// The key still reaches the superclass after the routing above.
		return super.onKeyDown(keyCode, event);
	}

}
