/*
 * Lets the user switch three sitemap settings on or off, stores them in the settings table through
 * DatabaseHandler, and decides where to go next. onCreate takes a snapshot of every settings row
 * in old_record and sets the toggles from the stored zone, route and panel values. Both the save
 * button and the back key rebuild new_record from the database, compare it with that snapshot, and
 * read the logout flag through DataBaseHelper. Unchanged settings with no logout flag just close
 * the screen; a change or a set flag reopens RAEMain on a cleared stack.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RAESitemaps extends Activity {

	ToggleButton cb_zone, cb_nroute, cb_spanel;
	Button b_save_sitemaps;
	String spanel, zone, nroute, setting_change, old_zone = "", old_nroute = "",
			old_spanel = "";
	List<Record> rec;
	DatabaseHandler mdHandler;
	List<FetchRecord> login_rec;
	/**
	 * This is a field, so it keeps its value between comparisons; it starts true, so a comparison
	 * over zero rows counts as unchanged.
	 */
	boolean result_rec = true;
	/**
	 * Both lists hold 13 trimmed values per row in one fixed order, so equal indexes refer to the
	 * same column of the same row.
	 */
	ArrayList<String> new_record = new ArrayList<String>();
	ArrayList<String> old_record = new ArrayList<String>();
	private String flag = "";
	private String restore = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitemap_layout);

		cb_zone = (ToggleButton) findViewById(R.id.cb_zone);
		cb_nroute = (ToggleButton) findViewById(R.id.cb_nroute);
		cb_spanel = (ToggleButton) findViewById(R.id.cb_spanel);

		cb_zone.setText(null);
		cb_zone.setTextOn(null);
		cb_zone.setTextOff(null);

		cb_nroute.setText(null);
		cb_nroute.setTextOn(null);
		cb_nroute.setTextOff(null);

		cb_spanel.setText(null);
		cb_spanel.setTextOn(null);
		cb_spanel.setTextOff(null);

		b_save_sitemaps = (Button) findViewById(R.id.b_save_sitemaps);

		mdHandler = new DatabaseHandler(this);
		// If createDataBase throws an IOException, the error is only printed and onCreate goes on
		// to read the settings.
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
		// The order here must match the order used when new_record is built, or the index-by-index
		// comparison reports a change.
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

		/*
		 * Here we get the Sitemap settings to change the state of the
		 * togglebuttons
		 */
		rec = mdHandler.getAllSettings();
		// With no row these stay "" and the toggles show on, the table's default. With several
		// rows, the last row wins.
		for (Record r : rec) {
			old_zone = r.getZone();
			old_nroute = r.getNRoute();
			old_spanel = r.getSPanel();
		}

		// A stored "1" means off and any other value shows the toggle on; for example, zone "0"
		// checks cb_zone.
		if (old_zone.equalsIgnoreCase("1"))
			cb_zone.setChecked(false);
		else
			cb_zone.setChecked(true);

		if (old_nroute.equalsIgnoreCase("1"))
			cb_nroute.setChecked(false);
		else
			cb_nroute.setChecked(true);

		if (old_spanel.equalsIgnoreCase("1"))
			cb_spanel.setChecked(false);
		else
			cb_spanel.setChecked(true);

		b_save_sitemaps.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// This reverses the mapping in onCreate: checked is saved as "0" and unchecked as
				// "1", so a saved value reloads to the same toggle state.
				if (cb_zone.isChecked())
					zone = "0";
				else
					zone = "1";

				if (cb_nroute.isChecked())
					nroute = "0";
				else
					nroute = "1";

				if (cb_spanel.isChecked())
					spanel = "0";
				else
					spanel = "1";

				// get access to the underlying writeable database
				DatabaseHandler mdHandler = new DatabaseHandler(
						RAESitemaps.this);
				try {
					mdHandler.createDataBase();
				} catch (IOException e) {
					e.printStackTrace();

				}
				// With no settings row yet a new one is inserted; otherwise the existing data is
				// updated with the three values.
				int num_rows = mdHandler.num_records();

				if (num_rows == 0) {

					// add some data
					mdHandler.insertSitemapValues(zone, nroute, spanel);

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
					mdHandler.updateSitemapValues(zone, nroute, spanel);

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

				// The table is reread after the write so the comparison sees what was actually
				// stored, not just the toggle states.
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
				// If new_record is empty the loop does not run and result_rec keeps its earlier
				// value; entries of old_record beyond new_record's length are never checked.
				for (int i = 0; i < size; i++) {
					if (i >= old_record.size() || !old_record.get(i).equalsIgnoreCase(new_record.get(i))) {
						result_rec = false;

						break;
					} else {
						result_rec = true;
					}
				}

				DataBaseHelper mdHelper = new DataBaseHelper(RAESitemaps.this);
				login_rec = mdHelper.getAllContents();
				mdHelper.close();

				// The last row's logout value wins; with no rows, flag keeps its earlier value,
				// initially "".
				for (FetchRecord r : login_rec) {
					flag = r.getLogout();
				}

				// For example, no change with restore "" and flag "0" only closes the screen,
				// while changing zone from "0" to "1" makes result_rec false and opens RAEMain
				// instead.
				if (result_rec && restore.equalsIgnoreCase("")
						&& !flag.equalsIgnoreCase("1"))
					finish();
				else if (!result_rec || restore.equalsIgnoreCase("yes")
						|| flag.equalsIgnoreCase("1")) {

					Intent i = new Intent(RAESitemaps.this, RAEMain.class);
					// CLEAR_TOP closes the activities above an existing RAEMain in the task
					// instead of stacking another copy on top.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("setting_change", setting_change);
					startActivity(i);
					finish();
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key repeats the save button's comparison and routing without writing anything,
		// so it reacts to any table change since onCreate's snapshot or to a set logout flag.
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

			DataBaseHelper mdHelper = new DataBaseHelper(RAESitemaps.this);
			login_rec = mdHelper.getAllContents();
			mdHelper.close();

			for (FetchRecord r : login_rec) {
				flag = r.getLogout();
			}

			if (result_rec && restore.equalsIgnoreCase("")
					&& !flag.equalsIgnoreCase("1"))
				finish();
			else if (!result_rec || restore.equalsIgnoreCase("yes")
					|| flag.equalsIgnoreCase("1")) {

				Intent i = new Intent(RAESitemaps.this, RAEMain.class);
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
