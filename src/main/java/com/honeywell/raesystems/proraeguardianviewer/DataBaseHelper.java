package com.honeywell.raesystems.proraeguardianviewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored login (host, username, password, port and the logout flag), kept in the login table
 * of the same database file that DatabaseHandler copies from the assets.
 */
public class DataBaseHelper extends DatabaseHandler {

    private static String DB_TABLE = "login";

    //DB fields
    private static String LOGOUT = "logout";
    private static String HOST = "host";
    private static String USERNAME = "username";
    private static String PASSWORD = "password";
    private static String PORT = "port";

    public DataBaseHelper(Context context) {
        super(context);
    }

    public List<FetchRecord> getAllContents() {
        List<FetchRecord> recordList = new ArrayList<FetchRecord>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(DB_TABLE, new String[]{LOGOUT, HOST, USERNAME, PASSWORD, PORT}, null, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FetchRecord rec = new FetchRecord();
                rec.setLogout(cursor.getString(0));
                rec.setHost(cursor.getString(1));
                rec.setUsername(cursor.getString(2));
                rec.setPassword(cursor.getString(3));
                rec.setPort(cursor.getString(4));
                recordList.add(rec);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return recordList;
    }

    public void insertValues(String logout, String host, String username, String password, String port) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, loginValues(logout, host, username, password, port));
        db.close();
    }

    public void updateValues(String logout, String host, String username, String password, String port) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Like the settings updates, an empty where clause updates every row of the table.
        db.update(DB_TABLE, loginValues(logout, host, username, password, port), "", null);
        db.close();
    }

    private ContentValues loginValues(String logout, String host, String username, String password, String port) {
        ContentValues values = new ContentValues();
        values.put(LOGOUT, logout);
        values.put(HOST, host);
        values.put(USERNAME, username);
        values.put(PASSWORD, password);
        values.put(PORT, port);
        return values;
    }
}
