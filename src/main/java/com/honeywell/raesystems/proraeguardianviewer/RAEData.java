/*
 * Edits the display settings: the number of records, allowed from 50 to 300, and the default
 * device view, both stored through DatabaseHandler. onCreate inserts a default settings row when
 * the table is empty. It then snapshots thirteen trimmed column values per stored row into
 * old_record and fills the form. The save button validates and writes the records count, language
 * and view, then rebuilds the same thirteen-value list in new_record and compares the two position
 * by position. The save button and the back key then either just finish or restart RAEMain,
 * depending on whether anything changed and on the logout value read from DataBaseHelper.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * default_view starts as "0" and keeps its last mapped value between clicks. old_record is filled
 * only in onCreate, while new_record is cleared and refilled before every comparison.
 */
public class RAEData extends Activity {
    EditText e_records;
    Spinner s_language;
    Button b_save;
    RadioGroup rg_dev_default;
    String dev_default,language,records,old_records,old_dev_default,setting_change;
    List<Record> rec;
    String default_view = "0";
    boolean result_rec = true;
    ArrayList<String> new_record = new ArrayList<>();
    ArrayList<String> old_record = new ArrayList<> ();
    DatabaseHandler mdHandler;
    private String restore = "";
    List<FetchRecord> login_rec;
    private String flag = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_dialog_layout);

        e_records = (EditText)findViewById(R.id.e_records);
        s_language = (Spinner)findViewById(R.id.s_lang);
        b_save = (Button)findViewById(R.id.b_save_data);
        rg_dev_default = (RadioGroup)findViewById(R.id.rg_dev_default);

        try {
            // This sets the same private cursor drawable on the records field. Any reflection
            // failure is ignored.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(e_records, R.drawable.cursor);

        } catch (Exception ignored) {
        }

        mdHandler = new DatabaseHandler(RAEData.this);

        try {
            mdHandler.createDataBase();
        } catch (IOException ioe) {
            // An IOException from createDataBase is only printed, and setup continues.
            ioe.printStackTrace();
        }

        int num_rows = mdHandler.num_records();
        //No settings stored yet, so insert the default values.
        if(num_rows == 0){
            mdHandler.insertSettingValues("1", "0", "0", "0", "50", "english", "0", "0", "local", "degree", "0", "0", "0", "0");
        }

        rec = mdHandler.getAllSettings();

        // The order of these thirteen values is what the index-by-index comparison relies on.
        // new_record must be built in exactly the same order.
        for (Record r: rec)
        {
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

        // The settings are read a second time, untrimmed, for the form. With several rows the last
        // row's values win.
        rec = mdHandler.getAllSettings();

        for (Record r: rec)
        {
            old_records = r.getRecords();
            old_dev_default = r.getDevDefault();
        }
        // An empty stored count is shown as "50".
        if(old_records.equalsIgnoreCase(""))
            e_records.setText("50");
        else
            e_records.setText(old_records);

        // "" or "0" selects Data Records, "1" Data Graph and any other value, such as "2", Device Details.
        if(old_dev_default.equalsIgnoreCase("") || old_dev_default.equalsIgnoreCase("0"))
            rg_dev_default.check(R.id.r_records);
        else{
            if(old_dev_default.equalsIgnoreCase("1")) {
                rg_dev_default.check(R.id.r_graphs);
            }
            else
                rg_dev_default.check(R.id.r_details);
        }
        rec.clear();
        mdHandler.close();


        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Fetching the checked radio button from the radio group
                int id= rg_dev_default.getCheckedRadioButtonId();
                View radioButton = rg_dev_default.findViewById(id);
                // The checked id is turned into a child index and then into the RadioButton
                // itself. The button's label text, not its id, decides the stored value.
                int radioId = rg_dev_default.indexOfChild(radioButton);
                RadioButton btn = (RadioButton) rg_dev_default.getChildAt(radioId);
                dev_default = (String) btn.getText();

                // For example, the label "Data Graph" maps to "1". A label that matches none of
                // the three leaves default_view at its previous value.
                if(dev_default.equalsIgnoreCase("Data Records")) {
                    default_view = "0";
                }
                else if(dev_default.equalsIgnoreCase("Data Graph")) {
                    default_view = "1";
                }
                else if(dev_default.equalsIgnoreCase("Device Details")) {
                    default_view = "2";
                }

                records = e_records.getText().toString();
                e_records.clearFocus();
                // Language is always saved as "english", whatever the spinner shows.
                language = "english";

                // Empty input restores the old count, shows the range message and brings
                // RAESettings forward with CLEAR_TOP. This screen is not finished here, and the
                // comparison below still runs.
                if(records.equalsIgnoreCase("") || records.isEmpty()){
                    e_records.setText(old_records);
                    Toast.makeText(RAEData.this,"Records should be between 50 ~ 300.",Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(RAEData.this, RAESettings.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else {
                    if(records.equalsIgnoreCase("") || records.isEmpty()){}
                    else {
                        // Both bounds are inclusive: "50" and "300" are saved, while "49" and
                        // "301" take the same path as empty input.
                        if(Integer.parseInt(records) <= 300 && Integer.parseInt(records)>=50 ) {

                            int num_rows = mdHandler.num_records();
                            // The row is inserted when the table is empty and updated otherwise.
                            if(num_rows == 0){
                                mdHandler.insertDataValues(records,language,default_view);
                                Toast.makeText(RAEData.this,"Settings saved successfully!",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                mdHandler.updateDataValues(records, language, default_view);
                                Toast.makeText(RAEData.this, "Settings saved successfully!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            e_records.setText(old_records);
                            Toast.makeText(RAEData.this,"Records should be between 50 ~ 300.",Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(RAEData.this, RAESettings.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                }

                // The settings are re-read after the write, or after a rejection, in which case
                // nothing was written.
                rec = mdHandler.getAllSettings();

                new_record.clear();
                for (Record r: rec)
                {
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

                // The loop stops at the first mismatch. For example, changing the count from "50"
                // to "100" makes index 3 differ and sets result_rec to false. If new_record is
                // empty, the loop does nothing and result_rec keeps its value from the previous
                // call.
                for (int i = 0; i < new_record.size(); i++) {
                    if (old_record.get(i).equalsIgnoreCase(new_record.get(i)))
                        result_rec = true;
                    else {
                        result_rec = false;
                        break;
                    }
                }

                // The logout value comes from the separate DataBaseHelper table. Because flag
                // starts as "", a table with no rows counts as not "1".
                DataBaseHelper mdHelper = new DataBaseHelper(RAEData.this);
                login_rec = mdHelper.getAllContents();
                mdHelper.close();

                for (FetchRecord r : login_rec) {
                    flag = r.getLogout();
                }

                // Unlike the account screen's save, unchanged settings close this screen when the
                // button is pressed.
                if((result_rec) && (restore.equalsIgnoreCase(""))  && (!flag.equalsIgnoreCase("1"))){
                    finish();
                }

                // Any changed value, a restore of "yes" or a logout value of "1" restarts RAEMain
                // with CLEAR_TOP and finishes this screen.
                if((!result_rec) || (restore.equalsIgnoreCase("yes")) || (flag.equalsIgnoreCase("1"))){
                    Intent i = new Intent(RAEData.this,RAEMain.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("setting_change",setting_change);
                    startActivity(i);
                    finish();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same read-back, comparison and logout lookup as the save button, but
        // writes nothing first.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            rec = mdHandler.getAllSettings();

            new_record.clear();
            for (Record r: rec)
            {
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

            for (int i = 0; i < new_record.size(); i++) {
                if (old_record.get(i).equalsIgnoreCase(new_record.get(i)))
                    result_rec = true;
                else {
                    result_rec = false;
                    break;
                }
            }

            DataBaseHelper mdHelper = new DataBaseHelper(RAEData.this);
            login_rec = mdHelper.getAllContents();
            mdHelper.close();

            for (FetchRecord r : login_rec) {
                flag = r.getLogout();
            }

            if((result_rec) && (restore.equalsIgnoreCase(""))  && (!flag.equalsIgnoreCase("1"))){
                this.finish();
            }

            if((!result_rec) || (restore.equalsIgnoreCase("yes")) || (flag.equalsIgnoreCase("1"))){
                Intent i = new Intent(RAEData.this,RAEMain.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("setting_change",setting_change);
                startActivity(i);
                finish();
            }
        }

        // Every key, including back after the branches above, still reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
