/*
 * Edits the four connection values (host, username, password and port) kept in the DataBaseHelper
 * table. onCreate reads the stored rows into the form and keeps them in the old_* fields. The save
 * button validates the input, writes it, reads the table back into the new_* fields and compares
 * old with new. The save button and the back key then make the same choice. If nothing changed,
 * restore is empty and the logout value is not "1", the screen stays open on save or closes on
 * back. Otherwise RAEMain is restarted.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Fields are shared between onCreate, the save listener and onKeyDown. old_* hold the values
 * loaded when the screen opened and are never reassigned afterwards, so every later comparison is
 * against that first state and not against the last save.
 */
public class RAEAccount extends Activity {

    Button b_save_account;
    DataBaseHelper mdHelper;
    List<FetchRecord> rec ;
    String old_host,old_username,old_password,old_port,host,username,password,port;
    EditText e_change_host,e_change_username,e_change_password,e_change_port;
    boolean result_rec = true;
    String new_host,new_username,new_password,new_port;
    String setting_change;
    List<FetchRecord> login_rec;
    private String restore = "";
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_layout);

        e_change_host = (EditText)findViewById(R.id.e_change_host);
        e_change_username = (EditText)findViewById(R.id.e_change_username);
        e_change_password = (EditText)findViewById(R.id.e_change_password);
        e_change_port = (EditText)findViewById(R.id.e_change_port);
        // Host, username and port get a visible-password text type. The password field keeps the
        // input type set in the layout.
        e_change_host.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
        e_change_username.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
        e_change_port.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);

        try {
            // Reflection writes TextView's private cursor drawable resource so all four fields
            // draw R.drawable.cursor. If the field is missing or inaccessible, the exception is
            // swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(e_change_host, R.drawable.cursor);
            f.set(e_change_username, R.drawable.cursor);
            f.set(e_change_password, R.drawable.cursor);
            f.set(e_change_port, R.drawable.cursor);

        } catch (Exception ignored) {
        }

        mdHelper = new DataBaseHelper(this);
        try {
            mdHelper.createDataBase();
        } catch (IOException ioe) {
            // An IOException from createDataBase is only printed, and loading continues.
            ioe.printStackTrace();
        }

        rec = mdHelper.getAllContents();
        mdHelper.close();

        // With several rows the last row's values win. With no rows the old_* fields stay null.
        for (FetchRecord r: rec)
        {
            old_host = r.getHost();
            old_username = r.getUsername();
            old_password = r.getPassword();
            old_port = r.getPort();
        }
        e_change_host.setText(old_host);
        e_change_username.setText(old_username);
        e_change_password.setText(old_password);
        e_change_port.setText(old_port);

        b_save_account = (Button) findViewById(R.id.b_save_account);
        b_save_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so " 8080 " is both compared and stored as "8080".
                host = e_change_host.getText().toString().trim();
                username = e_change_username.getText().toString().trim();
                password = e_change_password.getText().toString().trim();
                port = e_change_port.getText().toString().trim();

                if(host.equalsIgnoreCase("") || username.equalsIgnoreCase("") || password.equalsIgnoreCase("") || port.equalsIgnoreCase("")){
                    Toast.makeText(RAEAccount.this, "Fields cannot be blank.", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Only the length is checked: "1" is rejected, while any two or more
                    // characters, such as "80" or "ab", pass.
                    if(port.length() < 2){
                        Toast.makeText(RAEAccount.this, "Please fill valid port number.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Host, username and port are compared ignoring case, the password exactly.
                        // Both branches write all four values.
                        if (!(host.equalsIgnoreCase(old_host)) || !(username.equalsIgnoreCase(old_username)) || !(password.equals(old_password)) || !(port.equalsIgnoreCase(old_port))) {
                            // The first argument is "1" when at least one value differs from what
                            // was loaded, and "0" when all four match.
                            mdHelper.updateValues("1", host, username, password, port);

                            final Toast toast = Toast.makeText(getApplicationContext(), "Settings saved successfully!", Toast.LENGTH_SHORT);
                            toast.show();
                            // Cancelling the toast after 500 ms shows it for less time than
                            // LENGTH_SHORT would.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toast.cancel();
                                }
                            }, 500);
                        } else {
                            mdHelper.updateValues("0", host, username, password, port);

                            final Toast toast = Toast.makeText(getApplicationContext(), "Settings saved successfully!", Toast.LENGTH_SHORT);
                            toast.show();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toast.cancel();
                                }
                            }, 500);
                        }
                    }
                }

                // This runs whether or not validation passed. After a rejected input the table
                // keeps its earlier values.
                rec = mdHelper.getAllContents();

                for (FetchRecord r: rec)
                {
                    new_host = r.getHost();
                    new_username = r.getUsername();
                    new_password = r.getPassword();
                    new_port = r.getPort();
                }

                // Each step ANDs with the one before. For example, an equal host but a username of
                // "admin" against "admin2" sets false at the username check, and the later checks
                // keep it false.
                if (old_host.equalsIgnoreCase(new_host))
                    result_rec = true;
                else result_rec = false;

                if (result_rec && old_username.equalsIgnoreCase(new_username))
                    result_rec = true;
                else result_rec = false;

                if (result_rec && old_password.equals(new_password))
                    result_rec = true;
                else result_rec = false;

                if (result_rec && old_port.equalsIgnoreCase(new_port))
                    result_rec = true;
                else result_rec = false;

                // A fresh local helper shadows the field and is opened only to read the logout
                // value. The last row's value wins.
                DataBaseHelper mdHelper = new DataBaseHelper(RAEAccount.this);
                login_rec = mdHelper.getAllContents();
                mdHelper.close();

                for (FetchRecord r : login_rec) {
                    flag = r.getLogout();
                }

                // The empty branch keeps the user on this screen when nothing changed, restore is
                // empty and logout is not "1".
                if ((result_rec && (restore.equalsIgnoreCase("")) && (!flag.equalsIgnoreCase("1")))) {
                } else {
                    if ((!result_rec || (restore.equalsIgnoreCase("yes"))) || (flag.equalsIgnoreCase("1"))) {
                        Intent i = new Intent(RAEAccount.this, RAEMain.class);
                        // CLEAR_TOP drops any activities stacked above an existing RAEMain, and
                        // finish removes this screen as well.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("setting_change", setting_change);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
    }
    /**
     * Back repeats the save listener's comparison and logout lookup. The only difference is that
     * the unchanged case finishes this screen instead of staying.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            rec = mdHelper.getAllContents();
            for (FetchRecord r: rec)
            {
                new_host = r.getHost();
                new_username = r.getUsername();
                new_password = r.getPassword();
                new_port = r.getPort();
            }

            if (old_host.equalsIgnoreCase(new_host))
                result_rec = true;
            else result_rec = false;

            if (result_rec && old_username.equalsIgnoreCase(new_username))
                result_rec = true;
            else result_rec = false;

            if (result_rec && old_password.equals(new_password))
                result_rec = true;
            else result_rec = false;

            if (result_rec && old_port.equalsIgnoreCase(new_port))
                result_rec = true;
            else result_rec = false;

            DataBaseHelper mdHelper = new DataBaseHelper(RAEAccount.this);
            login_rec = mdHelper.getAllContents();
            mdHelper.close();

            for (FetchRecord r : login_rec) {
                flag = r.getLogout();
            }

            if ((result_rec && (restore.equalsIgnoreCase("")) && (!flag.equalsIgnoreCase("1")))) {
                this.finish();
            } else {
                if ((!result_rec || (restore.equalsIgnoreCase("yes"))) || (flag.equalsIgnoreCase("1"))) {
                    Intent i = new Intent(RAEAccount.this, RAEMain.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("setting_change", setting_change);
                    startActivity(i);
                    finish();
                }
            }
        }
        // Every key, including back after the branches above, still reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
