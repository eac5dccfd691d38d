package com.honeywell.raesystems.proraeguardianviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The three shadows let the real TabHost build the tab indicators and have each tab's activity
 * built through Robolectric, which tab() and background() rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.TabActivities.class})
public class SettingsTest {

    // Built fresh before every test; tests that need another instance, such as after this one is
    // finishing, build their own.
    private RAESettings settings;

    /** The state after a login: the database copied from the assets, with the stored login. */
    @Before
    public void openSettings() throws IOException {
        DataBaseHelper login = new DataBaseHelper(RuntimeEnvironment.getApplication());
        login.createDataBase();
        login.insertValues("0", "127.0.0.1", "admin", "admin123", "8080");
        // setup() runs the whole create, start and resume sequence, so the tabs and the first
        // tab's activity exist before any test body runs.
        settings = Robolectric.buildActivity(RAESettings.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T tab(int index) {
        // Selecting a tab makes the shadowed manager build a new activity, which reads the
        // database again. Selecting the tab that is already current does nothing, so tests pass
        // through tab(0) before reopening a tab.
        settings.tabHost.setCurrentTab(index);
        // The unchecked cast is only checked at the caller's assignment, so asking for the wrong
        // tab type fails there with a ClassCastException.
        return (T) settings.getLocalActivityManager().getCurrentActivity();
    }

    private static Record stored() {
        // A new handler on each call reads the row as it is after the last save; get(0) needs at
        // least one settings row to exist.
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllSettings().get(0);
    }

    private static int background(TabWidget tabs, int index) {
        // Gives the drawable resource the tab background was inflated from, so the selected tab
        // can be told from the unselected ones.
        return shadowOf(tabs.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsScreenHasSevenTabsAndMarksTheSelectedOne() {
        TabWidget tabs = settings.tabHost.getTabWidget();
        assertEquals(7, tabs.getTabCount());
        String[] titles = {"Data", "Time", "GPS", "Units", "Account", "Sitemap", "Help"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        // Tab 0 starts out selected; after tab 2 is chosen, that tab carries the selected drawable
        // and tab 0 falls back to tab_unsel.
        assertEquals(R.drawable.tab_bg_img_b, background(tabs, 0));
        assertTrue(tab(2) instanceof RAEGps);
        assertEquals(R.drawable.tab_bg_img_b, background(tabs, 2));
        assertEquals(R.drawable.tab_unsel, background(tabs, 0));
    }

    @Test
    public void restoreWritesTheDefaultsAndReopensTheMainScreen() {
        // GPS format is set to "decimal" first so that the restore can be seen to set it back to
        // "degree".
        new DatabaseHandler(settings).updateGpsValues("decimal");
        settings.i_restore.performClick();
        // The restore click opens a confirmation dialog, and the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Restore default settings?", ((TextView) dialog.findViewById(R.id.are_u_sure)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("degree", stored().getGPSFormat());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(RAEMain.class.getName(), main.getComponent().getClassName());
        assertEquals("yes", main.getStringExtra("restore"));
    }

    @Test
    public void backFinishesWhenNothingChangedAndReopensTheMainScreenOtherwise() {
        // With the stored data left as openSettings wrote it, two back clicks only finish the
        // screen and start no other activity.
        settings.i_back.performClick();
        settings.i_back.performClick();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Changing the units after this instance was created counts as a change, so back opens the
        // main screen instead of just finishing.
        RAESettings changed = Robolectric.buildActivity(RAESettings.class).setup().get();
        new DatabaseHandler(changed).updateUnitsValues("1", "0", "0");
        changed.i_back.performClick();
        assertEquals(RAEMain.class.getName(), shadowOf(changed).getNextStartedActivity().getComponent().getClassName());

        RAESettings loggedOut = Robolectric.buildActivity(RAESettings.class).setup().get();
        // Setting the login row's first value to "1" is also seen as a change.
        new DataBaseHelper(loggedOut).updateValues("1", "127.0.0.1", "admin", "admin123", "8080");
        loggedOut.i_back.performClick();
        assertEquals(RAEMain.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSaveWithoutAStoredLoginOrSettingsRow() {
        SQLiteDatabase db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // With the login row gone, saving an untouched GPS tab still just finishes.
        db.delete("login", null, null);
        RAEGps unchanged = tab(2);
        unchanged.findViewById(R.id.b_save_gps).performClick();
        assertTrue(unchanged.isFinishing());
        assertNull(shadowOf(unchanged).getNextStartedActivity());

        // With no settings row, the GPS tab shows degree as its default, and saving writes a row
        // and opens the main screen.
        db.delete("settings", null, null);
        RAEGps gps = Robolectric.buildActivity(RAEGps.class).setup().get();
        assertTrue(((RadioButton) gps.findViewById(R.id.r_degree)).isChecked());
        gps.findViewById(R.id.b_save_gps).performClick();
        assertEquals(RAEMain.class.getName(), shadowOf(gps).getNextStartedActivity().getComponent().getClassName());

        // Saving the time tab without a settings row stores "local"; stored() works here only
        // because the save wrote a new row.
        db.delete("settings", null, null);
        RAEDateTime time = Robolectric.buildActivity(RAEDateTime.class).setup().get();
        time.findViewById(R.id.b_save_datetime).performClick();
        assertEquals("local", stored().getGMTLocal());
        assertEquals(RAEMain.class.getName(), shadowOf(time).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataTabStoresRecordsAndDefaultView() {
        RAEData data = tab(0);
        ((EditText) data.findViewById(R.id.e_records)).setText("120");
        ((RadioButton) data.findViewById(R.id.r_graphs)).setChecked(true);
        data.findViewById(R.id.b_save_data).performClick();
        assertEquals("120", stored().getRecords());
        // Choosing graphs as the default view is stored as "1".
        assertEquals("1", stored().getDevDefault());
        assertEquals(RAEMain.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());

        // A new instance shows graphs checked again, and saving it untouched keeps "1".
        RAEData reopened = Robolectric.buildActivity(RAEData.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.r_graphs)).isChecked());
        reopened.findViewById(R.id.b_save_data).performClick();
        assertEquals("1", stored().getDevDefault());
    }

    @Test
    public void recordsOutsideFiftyToThreeHundredAreRefused() {
        // 49 and 301 lie just outside the range and empty text is refused too; each is rejected
        // with a toast, and the stored value stays at the starting "50".
        for (String records : new String[]{"49", "301", ""}) {
            RAEData data = Robolectric.buildActivity(RAEData.class).setup().get();
            ((EditText) data.findViewById(R.id.e_records)).setText(records);
            data.findViewById(R.id.b_save_data).performClick();
            assertEquals("Records should be between 50 ~ 300.", ShadowToast.getTextOfLatestToast());
            assertEquals("50", stored().getRecords());
        }
        // Both bounds are inclusive: 50 and 300 are stored as typed.
        for (String records : new String[]{"50", "300"}) {
            RAEData data = Robolectric.buildActivity(RAEData.class).setup().get();
            ((EditText) data.findViewById(R.id.e_records)).setText(records);
            data.findViewById(R.id.b_save_data).performClick();
            assertEquals(records, stored().getRecords());
        }
    }

    @Test
    public void timeTabStoresFormatCodesAndShowsThemAgain() {
        RAEDateTime time = tab(1);
        ((Spinner) time.findViewById(R.id.s_date)).setSelection(3);
        ((Spinner) time.findViewById(R.id.s_time)).setSelection(3);
        ((RadioButton) time.findViewById(R.id.r_gmt)).setChecked(true);
        // Spinner positions are stored as their index (position 3 becomes "3") rather than their
        // text; the reopened tab maps index 3 back to yy/mm/dd and HH:MM (24Hour).
        time.findViewById(R.id.b_save_datetime).performClick();
        assertEquals("3", stored().getDateFormat());
        assertEquals("3", stored().getTimeFormat());
        assertEquals("gmt", stored().getGMTLocal());

        // Switching away and back builds a new tab activity, so what it shows comes from the
        // database and not from the old instance.
        tab(0);
        RAEDateTime again = tab(1);
        assertEquals("yy/mm/dd", ((Spinner) again.findViewById(R.id.s_date)).getSelectedItem());
        assertEquals("HH:MM (24Hour)", ((Spinner) again.findViewById(R.id.s_time)).getSelectedItem());
        assertTrue(((RadioButton) again.findViewById(R.id.r_gmt)).isChecked());
    }

    @Test
    public void gpsTabStoresDecimalOrDegree() {
        RAEGps gps = tab(2);
        // With no GPS format changed since the database was created, degree is the checked
        // default.
        assertTrue(((RadioButton) gps.findViewById(R.id.r_degree)).isChecked());
        ((RadioButton) gps.findViewById(R.id.r_decimal)).setChecked(true);
        gps.findViewById(R.id.b_save_gps).performClick();
        assertEquals("decimal", stored().getGPSFormat());
        tab(0);
        RAEGps again = tab(2);
        assertTrue(((RadioButton) again.findViewById(R.id.r_decimal)).isChecked());
    }

    @Test
    public void unitsTabStoresUnitCodesAndShowsThemAgain() {
        RAEUnits units = tab(3);
        ((Spinner) units.findViewById(R.id.s_radiation)).setSelection(1);
        ((Spinner) units.findViewById(R.id.s_windspeed)).setSelection(2);
        ((Spinner) units.findViewById(R.id.s_temperature)).setSelection(1);
        // Indices 1, 2 and 1 are stored as "1", "2" and "1", and shown again as uSv/h, mph and °F.
        units.findViewById(R.id.b_save_units).performClick();
        assertEquals("1", stored().getRadiation());
        assertEquals("2", stored().getWind());
        assertEquals("1", stored().getTemperature());

        tab(0);
        RAEUnits again = tab(3);
        assertEquals("uSv/h", ((Spinner) again.findViewById(R.id.s_radiation)).getSelectedItem());
        assertEquals("mph", ((Spinner) again.findViewById(R.id.s_windspeed)).getSelectedItem());
        assertEquals("\u00b0F", ((Spinner) again.findViewById(R.id.s_temperature)).getSelectedItem());
    }

    @Test
    public void sitemapTabStoresTheToggles() {
        RAESitemaps sitemaps = tab(5);
        ToggleButton zone = sitemaps.findViewById(R.id.cb_zone);
        assertTrue(zone.isChecked());
        zone.setChecked(false);
        sitemaps.findViewById(R.id.b_save_sitemaps).performClick();
        // The stored value is inverted: the unchecked zone toggle is saved as "1", and the checked
        // nroute toggle as "0".
        assertEquals("1", stored().getZone());
        assertEquals("0", stored().getNRoute());
        tab(0);
        RAESitemaps again = tab(5);
        assertFalse(((ToggleButton) again.findViewById(R.id.cb_zone)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.cb_nroute)).isChecked());
    }

    @Test
    public void helpTabStoresWhetherInstructionsShowAtStart() {
        RAEHelp help = tab(6);
        ToggleButton show = help.findViewById(R.id.cb_help);
        assertTrue(show.isChecked());
        show.setChecked(false);
        help.findViewById(R.id.b_save_help).performClick();
        // This toggle is kept in the "prefs" shared preferences under show_help, not in the
        // database; the default of true means a missing key would also fail.
        assertFalse(help.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("show_help", true));
    }

    @Test
    public void accountChangeIsStoredAndTheMainScreenSendsToLoginWithIt() throws Exception {
        RAEAccount account = tab(4);
        EditText host = account.findViewById(R.id.e_change_host);
        EditText port = account.findViewById(R.id.e_change_port);
        assertEquals("127.0.0.1", host.getText().toString());
        assertEquals("8080", port.getText().toString());

        // A host of a single space counts as blank, and the port "8" is refused; neither rejected
        // save changes the stored port, which stays 8080.
        host.setText(" ");
        account.findViewById(R.id.b_save_account).performClick();
        assertEquals("Fields cannot be blank.", ShadowToast.getTextOfLatestToast());
        host.setText("127.0.0.1");
        port.setText("8");
        account.findViewById(R.id.b_save_account).performClick();
        assertEquals("Please fill valid port number.", ShadowToast.getTextOfLatestToast());
        assertEquals("8080", new DataBaseHelper(account).getAllContents().get(0).getPort());

        try (StandInServer server = new StandInServer()) {
            port.setText(String.valueOf(server.port));
            account.findViewById(R.id.b_save_account).performClick();
            FetchRecord stored = new DataBaseHelper(account).getAllContents().get(0);
            assertEquals(String.valueOf(server.port), stored.getPort());
            assertEquals("1", stored.getLogout());

            // The main screen is built from the intent the account tab started; it shows the
            // applied-settings dialog, and its OK button sends the new port on to login as
            // changed_port.
            RAEMain main = Robolectric.buildActivity(RAEMain.class, shadowOf(account).getNextStartedActivity()).setup().get();
            Dialog applied = ShadowDialog.getLatestDialog();
            assertEquals("New Account settings applied.", ((TextView) applied.findViewById(R.id.please_enter)).getText().toString());
            applied.findViewById(R.id.ok).performClick();
            Intent toLogin = shadowOf(main).getNextStartedActivity();
            assertEquals(String.valueOf(server.port), toLogin.getStringExtra("changed_port"));

            RAELogin login = Robolectric.buildActivity(RAELogin.class, toLogin).setup().get();
            ((EditText) login.findViewById(R.id.username)).setText("admin");
            ((EditText) login.findViewById(R.id.password)).setText("admin123");
            login.findViewById(R.id.login_btn).performClick();
            Intent[] next = new Intent[1];
            // Login does its work in the background, so the test polls while idling the main
            // looper; the one-element array lets the lambda hand out the started intent.
            StandInServer.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
            assertEquals(RAEMain.class.getName(), next[0].getComponent().getClassName());
        }
    }
}
