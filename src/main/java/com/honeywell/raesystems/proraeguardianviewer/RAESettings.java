/*
 * Runs the settings screen as a tab container whose seven tabs (Data, Time, GPS, Units, Account,
 * Sitemap, Help) each run their own activity. On creation it makes sure the settings table has a
 * row, seeding defaults if it is empty, and keeps a snapshot of the stored settings as trimmed
 * strings. The back button reads the settings again and compares them with that snapshot. It also
 * reads a logout value through a second database helper, then either just finishes or relaunches
 * RAEMain with a change marker. The restore button opens a confirmation dialog that writes the
 * defaults back and relaunches RAEMain with restore and tab extras. Tab highlighting is set by
 * hand at start-up and afterwards by a change listener keyed on the tab tags.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ActivityGroup so that its LocalActivityManager can host the tab activities as embedded
 * children; onCreate hands that manager to the TabHost.
 */
public class RAESettings extends ActivityGroup {
	/**
	 * i_back runs the change check before leaving; i_restore opens the restore confirmation
	 * dialog.
	 */
	ImageView i_back, i_restore;
	TabHost tabHost;
	/**
	 * Settings database handler, created and closed in onCreate and called again later by the back
	 * and restore listeners.
	 */
	DatabaseHandler mdHandler;
	/**
	 * Records read from the settings table; onCreate and the back listener each refill it before
	 * use.
	 */
	List<Record> rec;
	/**
	 * setting_change is sent to RAEMain as an extra. restore and flag steer the back decision.
	 * sel_tab carries the current tab index when restoring. get_sel_tab, when non-empty, picks the
	 * starting tab at the end of onCreate.
	 */
	String setting_change = "yes", restore = "", sel_tab = "", get_sel_tab = "",
			flag = "";
	/**
	 * Rows from DataBaseHelper; only the logout value of the last row is used, copied into flag.
	 */
	List<FetchRecord> login_rec;
	/**
	 * new_record and old_record hold the settings flattened to 13 trimmed strings per record in a
	 * fixed getter order, so the same index in both lists names the same field of the same record.
	 */
	ArrayList<String> new_record = new ArrayList<String>();
	ArrayList<String> old_record = new ArrayList<String>();
	/**
	 * Result of the last comparison: true when every compared position matched. It starts true, so
	 * a comparison that checks nothing counts as unchanged.
	 */
	boolean result_rec = true;

	// Overriding the onCreate method of parent class
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must provide settings_tabhost, i_back and i_restore; findViewById returns
		// null for any id it cannot find.
		setContentView(R.layout.settings);

		// Getting the view values of layout xml
		tabHost = (TabHost) findViewById(R.id.settings_tabhost);
		i_back = (ImageView) findViewById(R.id.i_back);
		i_restore = (ImageView) findViewById(R.id.i_restore);

		mdHandler = new DatabaseHandler(this);
		// An IOException from createDataBase is only printed, and the handler is queried below
		// regardless.
		try {
			mdHandler.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int num_rows = mdHandler.num_records();
		// An empty table gets one row of defaults so the snapshot below has a record to read. The
		// restore dialog writes the same 14 values, so a change to one list should be matched in
		// the other.
		if (num_rows == 0) {
			// Inserting initial values to DB
			mdHandler.insertSettingValues("1", "0", "0", "0", "50", "english",
					"0", "0", "local", "degree", "0", "0", "0", "0");
		}
		// Fetching all rows of settings
		rec = mdHandler.getAllSettings();

		// The snapshot is taken before any tab can edit the settings. The getter order here must
		// match the order in the back listener, because the lists are compared index by index.
		// Example: one record yields indexes 0 (getSPanel) through 12 (getDevDefault).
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
		// Once the snapshot is taken the list is cleared and the handler closed; only old_record
		// keeps the values.
		rec.clear();
		mdHandler.close();

		i_restore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRestoreDialog();
			}
		});

		// Back decides whether RAEMain must be relaunched. It re-reads the settings the tabs may
		// have changed, compares them with the snapshot, and checks the logout value.
		i_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rec = mdHandler.getAllSettings();

				// Cleared first so that repeated taps rebuild the list instead of appending
				// another 13 entries per record.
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

				// Compares position by position, ignoring case, and stops at the first mismatch.
				// Example: old [1, 0, english] against new [1, 0, french] sets result_rec to false
				// at index 2, while [1, 0, English] still counts as equal. With no records the
				// loop does not run and result_rec keeps its previous value.
				for (int i = 0; i < new_record.size(); i++) {
					if (!(old_record.get(i)
							.equalsIgnoreCase(new_record.get(i)))) {
						result_rec = false;
						break;
					} else {
						result_rec = true;
					}
				}
				// The logout value lives in a separate helper's table; it is read fresh on every
				// tap and the helper is closed straight after.
				DataBaseHelper mdHelper = new DataBaseHelper(
						RAESettings.this);
				login_rec = mdHelper.getAllContents();
				mdHelper.close();
				
				// Each row overwrites flag, so the last row's logout value is the one used; with
				// no rows flag keeps its previous value, which is initially empty.
				for (FetchRecord r : login_rec)
					flag = r.getLogout();
				
				// Finishes quietly only when nothing changed, no restore is marked and the logout
				// value is not 1. If the settings differ, restore is yes, or logout is 1, RAEMain
				// is relaunched instead.
				if (result_rec && restore.equalsIgnoreCase("") && !flag.equalsIgnoreCase("1")) {
					//result_rec will be 'true' only when existing and updated settings are same, comparing above
					finish();
				} else if (!result_rec || restore.equalsIgnoreCase("yes") || flag.equalsIgnoreCase("1")) {
					// CLEAR_TOP brings an existing RAEMain to the front and drops the activities
					// above it. setting_change, yes in this class, goes along as an extra.
					Intent i = new Intent(RAESettings.this, RAEMain.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("setting_change", setting_change);
					startActivity(i);
					finish();
				}
			}
		});

		// setup with the local activity manager must come before addTab for tabs whose content is
		// an Intent; without it TabHost throws an IllegalStateException.
		tabHost.setup(this.getLocalActivityManager());

		// The tags are what the change listener matches on, and the addTab order below fixes each
		// tab's widget index from 0 to 6, which both onCreate and the listener rely on.
		TabSpec tab1 = tabHost.newTabSpec("data");
		TabSpec tab2 = tabHost.newTabSpec("datetime");
		TabSpec tab3 = tabHost.newTabSpec("gps");
		TabSpec tab4 = tabHost.newTabSpec("units");
		TabSpec tab5 = tabHost.newTabSpec("accounts");
		TabSpec tab6 = tabHost.newTabSpec("sitemaps");
		TabSpec tab7 = tabHost.newTabSpec("help");

		// The strip under the tabs is turned off; selection is shown by swapping the background
		// drawable instead.
		tabHost.getTabWidget().setStripEnabled(false);

		tab1.setIndicator("Data");
		// Each tab's content is a separate activity started inside this group when the tab is
		// first shown.
		tab1.setContent(new Intent(this, RAEData.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tab2.setIndicator("Time");
		tab2.setContent(new Intent(this, RAEDateTime.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tab3.setIndicator("GPS");
		tab3.setContent(new Intent(this, RAEGps.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tab4.setIndicator("Units");
		tab4.setContent(new Intent(this, RAEUnits.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tab5.setIndicator("Account");
		tab5.setContent(new Intent(this, RAEAccount.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tab6.setIndicator("Sitemap");
		tab6.setContent(new Intent(this, RAESitemaps.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tab7.setIndicator("Help");
		tab7.setContent(new Intent(this, RAEHelp.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tab1); /* Data */
		tabHost.addTab(tab2); /* Time */
		tabHost.addTab(tab3); /* GPS */
		tabHost.addTab(tab4); /* Units */
		tabHost.addTab(tab5); /* Accounts */
		tabHost.addTab(tab6); /* Sitemap */
		tabHost.addTab(tab7); /* Help */

		// The listener is attached only after all tabs are added, so the automatic selection of
		// tab 0 during addTab does not reach it. That initial state is styled by hand below.
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.setOnTabChangedListener(tabChangeListener);
		// Tab 0 starts selected, so it gets the highlighted background and the other six get the
		// unselected one.
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.tab_bg_img_b);
		TextView tv0 = (TextView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		// The dimension resource is read as pixels, hence COMPLEX_UNIT_PX. The title then fills
		// the tab height, is centred, and may wrap onto several lines.
		tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv0.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv0.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv0.setGravity(Gravity.CENTER);
		tv0.setSingleLine(false);
		tv0.setTextColor(Color.BLACK);
		tv0.setShadowLayer(1.0f, 1, 1, R.color.Black);

		// Tabs 1 to 6 receive the same title styling as tab 0, but with the unselected background.
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.drawable.tab_unsel);
		TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv1.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv1.setGravity(Gravity.CENTER);
		tv1.setSingleLine(false);
		tv1.setTextColor(Color.BLACK);

		tabHost.getTabWidget().getChildAt(2)
				.setBackgroundResource(R.drawable.tab_unsel);
		tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);
		TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
				.findViewById(android.R.id.title);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv2.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv2.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv2.setGravity(Gravity.CENTER);
		tv2.setSingleLine(false);
		tv2.setTextColor(Color.BLACK);
		tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

		tabHost.getTabWidget().getChildAt(3)
				.setBackgroundResource(R.drawable.tab_unsel);
		TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
				.findViewById(android.R.id.title);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv3.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv3.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv3.setGravity(Gravity.CENTER);
		tv3.setSingleLine(false);
		tv3.setTextColor(Color.BLACK);
		tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

		tabHost.getTabWidget().getChildAt(4)
				.setBackgroundResource(R.drawable.tab_unsel);
		TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
				.findViewById(android.R.id.title);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv4.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv4.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv4.setGravity(Gravity.CENTER);
		tv4.setSingleLine(false);
		tv4.setTextColor(Color.BLACK);
		tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

		tabHost.getTabWidget().getChildAt(5)
				.setBackgroundResource(R.drawable.tab_unsel);
		TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
				.findViewById(android.R.id.title);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv5.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv5.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv5.setGravity(Gravity.CENTER);
		tv5.setSingleLine(false);
		tv5.setTextColor(Color.BLACK);
		tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);

		tabHost.getTabWidget().getChildAt(6)
				.setBackgroundResource(R.drawable.tab_unsel);
		TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
				.findViewById(android.R.id.title);
		tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.tab_text));
		tv6.getLayoutParams().height = LayoutParams.FILL_PARENT;
		tv6.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv6.setGravity(Gravity.CENTER);
		tv6.setSingleLine(false);
		tv6.setTextColor(Color.BLACK);
		tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

		// Switching to the selected tab, if one is set
		if (!get_sel_tab.equalsIgnoreCase("")) {
			tabHost.setCurrentTab(Integer.parseInt(get_sel_tab));
		}
	}

	// Tab Change Event Listener
	OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

		// This field initializer runs when the activity object is built, but tabHost is read only
		// inside the callback, after onCreate has assigned it. Each branch highlights the tab
		// whose index matches the tag and resets the other six to the unselected background with
		// black text and shadow. A tag outside the seven changes nothing.
		@Override
		public void onTabChanged(final String tabId) {
			if (tabId.equals("data")) {
				// The data tag is index 0 because it was added first.
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.title);
				tv1.setTextColor(Color.BLACK);
				tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.title);
				tv2.setTextColor(Color.BLACK);
				tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.title);
				tv3.setTextColor(Color.BLACK);
				tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
						.findViewById(android.R.id.title);
				tv4.setTextColor(Color.BLACK);
				tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
						.findViewById(android.R.id.title);
				tv5.setTextColor(Color.BLACK);
				tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
						.findViewById(android.R.id.title);
				tv6.setTextColor(Color.BLACK);
				tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

			} else if (tabId.equals("datetime")) {
				// The datetime tag is index 1; only the selected index is left out of the resets.
				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
				tv.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.title);
				tv2.setTextColor(Color.BLACK);
				tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.title);
				tv3.setTextColor(Color.BLACK);
				tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
						.findViewById(android.R.id.title);
				tv4.setTextColor(Color.BLACK);
				tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
						.findViewById(android.R.id.title);
				tv5.setTextColor(Color.BLACK);
				tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
						.findViewById(android.R.id.title);
				tv6.setTextColor(Color.BLACK);
				tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

			} else if (tabId.equals("gps")) {
				// The gps tag is index 2, so indexes 0, 1 and 3 to 6 are reset.
				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
				tv.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.title);
				tv1.setTextColor(Color.BLACK);
				tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.title);
				tv3.setTextColor(Color.BLACK);
				tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
						.findViewById(android.R.id.title);
				tv4.setTextColor(Color.BLACK);
				tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
						.findViewById(android.R.id.title);
				tv5.setTextColor(Color.BLACK);
				tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
						.findViewById(android.R.id.title);
				tv6.setTextColor(Color.BLACK);
				tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

			} else if (tabId.equals("units")) {
				// The units tag is index 3, added fourth.
				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
				tv.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.title);
				tv1.setTextColor(Color.BLACK);
				tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.title);
				tv2.setTextColor(Color.BLACK);
				tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
						.findViewById(android.R.id.title);
				tv4.setTextColor(Color.BLACK);
				tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
						.findViewById(android.R.id.title);
				tv5.setTextColor(Color.BLACK);
				tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
						.findViewById(android.R.id.title);
				tv6.setTextColor(Color.BLACK);
				tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

			} else if (tabId.equals("accounts")) {
				// The accounts tag is index 4, shown with the Account label.
				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
				tv.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.title);
				tv1.setTextColor(Color.BLACK);
				tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.title);
				tv2.setTextColor(Color.BLACK);
				tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.title);
				tv3.setTextColor(Color.BLACK);
				tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
						.findViewById(android.R.id.title);
				tv5.setTextColor(Color.BLACK);
				tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
						.findViewById(android.R.id.title);
				tv6.setTextColor(Color.BLACK);
				tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

			} else if (tabId.equals("sitemaps")) {
				// The sitemaps tag is index 5.
				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
				tv.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.title);
				tv1.setTextColor(Color.BLACK);
				tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.title);
				tv2.setTextColor(Color.BLACK);
				tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.title);
				tv3.setTextColor(Color.BLACK);
				tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
						.findViewById(android.R.id.title);
				tv4.setTextColor(Color.BLACK);
				tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv6 = (TextView) tabHost.getTabWidget().getChildAt(6)
						.findViewById(android.R.id.title);
				tv6.setTextColor(Color.BLACK);
				tv6.setShadowLayer(1.0f, 1, 1, R.color.Black);

			} else if (tabId.equals("help")) {
				// help is the last tab, index 6, so indexes 0 to 5 are reset.
				tabHost.getTabWidget().getChildAt(6)
						.setBackgroundResource(R.drawable.tab_bg_img_b);
				tabHost.getTabWidget().getChildAt(0)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
				tv.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(1)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.title);
				tv1.setTextColor(Color.BLACK);
				tv1.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(2)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.title);
				tv2.setTextColor(Color.BLACK);
				tv2.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(3)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.title);
				tv3.setTextColor(Color.BLACK);
				tv3.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(4)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
						.findViewById(android.R.id.title);
				tv4.setTextColor(Color.BLACK);
				tv4.setShadowLayer(1.0f, 1, 1, R.color.Black);

				tabHost.getTabWidget().getChildAt(5)
						.setBackgroundResource(R.drawable.tab_unsel);
				TextView tv5 = (TextView) tabHost.getTabWidget().getChildAt(5)
						.findViewById(android.R.id.title);
				tv5.setTextColor(Color.BLACK);
				tv5.setShadowLayer(1.0f, 1, 1, R.color.Black);
			}
		}
	};

	// Function to show restore settings dialog
	public void showRestoreDialog() {
		// Reuses the exit_dialog layout and relabels its title, message and buttons, so that
		// layout must contain exit, are_u_sure, no and yes.
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);
		// Neither an outside touch nor the back key closes the dialog; the user must choose Cancel
		// or Ok.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// Getting values from layout
		TextView exit = (TextView) dialog.findViewById(R.id.exit);
		TextView are_u_sure = (TextView) dialog.findViewById(R.id.are_u_sure);

		// Setting texts to layout controls
		exit.setText("Notice");
		are_u_sure.setText("Restore default settings?");

		// Displaying no button in dialog
		Button no = (Button) dialog.findViewById(R.id.no);
		no.setText("Cancel");

		// Displaying yes button in dialog
		Button yes = (Button) dialog.findViewById(R.id.yes);
		yes.setText("Ok");

		// Cancel button click of custom layout
		no.setOnClickListener(new OnClickListener() {
			// Cancel only closes the dialog and leaves the stored settings untouched.
			@Override
			public void onClick(View v) {
				// Dismiss the dialog
				dialog.dismiss();
			}
		});

		// Ok button click of custom layout
		yes.setOnClickListener(new OnClickListener() {
			// Ok writes the same defaults used to seed an empty table, then hands control to
			// RAEMain along with the open tab.
			@Override
			public void onClick(View v) {
				// Restoring default settings
				mdHandler.updateSettingValues("1", "0", "0", "0", "50",
						"english", "0", "0", "local", "degree", "0", "0", "0",
						"0");

				// The current tab index is sent as text, for example "3" while Units is showing.
				sel_tab = Integer.toString(tabHost.getCurrentTab());

				// Redirecting to RAE Main page
				RAESettings.this.finish();
				// finish only schedules the teardown, so startActivity and dismiss below still
				// run. Unlike the back path, this intent carries no CLEAR_TOP flag.
				Intent restore_intent = new Intent(RAESettings.this, RAEMain.class);
				restore_intent.putExtra("restore", "yes");
				restore_intent.putExtra("sel_tab", sel_tab);
				startActivity(restore_intent);
				
				// Dismiss the dialog
				dialog.dismiss();
			}
		});

		// show returns at once; the listeners above run later, when a button is tapped.
		dialog.show();
	}
}
